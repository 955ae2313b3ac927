/*
 * Envelope of the smiles response: cmd, success and message around a SmilesData payload. Only the
 * payload has a getter, so the other three are visible only through toString.
 */
package com.calvitor.model.smile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSmilesResponse {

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
    private SmilesData data;

    public SmilesData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GetSmiles{" +
                "cmd='" + cmd + '\'' +
                ", success=" + success +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
