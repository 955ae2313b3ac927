/*
 * Holds the result of a smiles purchase at two levels. The outer success and message cover the
 * request. The inner data repeats success and message for the purchase itself. For example, outer
 * true with inner false means the request was taken but the purchase did not go through.
 */
package com.zalmefen.connect.models;

/**
 * Gson result of spending smiles on a reward. The outer flag says the request was accepted; the
 * data's flag says whether the purchase itself went through.
 */
public class SmilesPurchaseResponse {

    /**
     * A boolean, false when the key is missing.
     */
    private boolean success;
    private String message;
    private Data data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * False both on a failed purchase and when the key is absent.
         */
        private boolean success;
        /**
         * Shown to the user; the text "0" stands for no message.
         */
        private String message;

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }
}
