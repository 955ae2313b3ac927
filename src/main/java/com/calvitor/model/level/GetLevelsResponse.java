/*
 * Envelope of the levels response: cmd, success and message around a LevelsData payload. Only the
 * payload has a getter, so the other three are visible only through toString.
 */
package com.calvitor.model.level;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetLevelsResponse {

    @SerializedName("cmd")
    @Expose
    private String cmd;
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Null when the data key is missing.
     */
    @SerializedName("data")
    @Expose
    private LevelsData data;

    public LevelsData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetLevelsInfo{" +
                "cmd='" + cmd + '\'' +
                ", success=" + success +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
