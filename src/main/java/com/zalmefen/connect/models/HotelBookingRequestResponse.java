/*
 * The response has two levels of status. The outer success flag and message say whether the
 * request was handled. The inner data says whether the enquiry was stored and carries its own
 * message.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson result of a hotel booking enquiry. The request counts as handled when success is true and
 * the message reads "success"; whether the enquiry was saved is told by the data.
 */
public class HotelBookingRequestResponse {

    private boolean success;
    private String message;
    /**
     * Null when the body has no data key, so check isSuccess and the message before reading it.
     */
    private HotelBookingData data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public HotelBookingData getData() {
        return data;
    }

    public static class HotelBookingData {

        @SerializedName("is_enquiry_saved")
        private boolean isEnquirySaved;
        private String message;

        /**
         * The doubled Is comes from the field name isEnquirySaved; the JSON key is
         * is_enquiry_saved.
         */
        public boolean isIsEnquirySaved() {
            return isEnquirySaved;
        }

        public String getMessage() {
            return message;
        }
    }
}
