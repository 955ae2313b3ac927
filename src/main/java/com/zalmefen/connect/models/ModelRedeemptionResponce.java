/*
 * Holds the redemption result: a success text, a message and, on success, a nested reference with
 * the code and id. Callers read data, then the reference number, then its two strings, and each
 * level may be null.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson result of redeeming an offer. Success comes as the text "true" or "false"; on success the
 * reference holds the code shown to the user and the redemption's id.
 */
public class ModelRedeemptionResponce {

    /**
     * A String, so callers compare it with "true"; a missing key gives null.
     */
    private String success;
    private String message;
    private RedeemptionData data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public RedeemptionData getData() {
        return data;
    }

    public static class RedeemptionData {

        /**
         * JSON "reference_no" maps to this nested object.
         */
        @SerializedName("reference_no")
        private ReferenceNo referenceNo;

        public ReferenceNo getReferenceNo() {
            return referenceNo;
        }
    }

    public static class ReferenceNo {

        /**
         * Both field names equal the JSON keys; the getters keep the underscores, and either value
         * is null when absent.
         */
        private String redemption_code;
        private String redemption_id;

        public String getRedemption_code() {
            return redemption_code;
        }

        public String getRedemption_id() {
            return redemption_id;
        }
    }
}
