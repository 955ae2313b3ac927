/*
 * Envelope of the badges response: cmd, success and message around a BadgesData payload. Only the
 * payload has a getter, so the other three are visible only through toString.
 */
package com.calvitor.model.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetBadgesResponse {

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
    private BadgesData data;

    public BadgesData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetBadgesInfo{" +
                "cmd='" + cmd + '\'' +
                ", success=" + success +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
