/*
 * Unwraps the unfriend response to its status text.
 */
package com.zalmefen.connect.models;

/**
 * Gson result of removing a friend; the status is the text shown to the user.
 */
public class ModelUnfriendResponse {

    private ModelUnfriendData data;

    public ModelUnfriendData getData() {
        return data;
    }

    public static class ModelUnfriendData {

        /**
         * Null when the key or data is missing.
         */
        private String unfriend_status;

        public String getUnfriend_status() {
            return unfriend_status;
        }
    }
}
