/*
 * Gson fills message and data by name. data is null when the response omits it, and a missing
 * success key reads as false.
 */
package com.zalmefen.connect.models;

/**
 * Gson result of buying an offer back with smiles; the purchase went through only when the data's
 * success flag is set.
 */
public class ModelBuyBackOfferResponse {

    private String message;
    private ModelBuyBackData data;

    public String getMessage() {
        return message;
    }

    public ModelBuyBackData getData() {
        return data;
    }

    public static class ModelBuyBackData {

        private boolean success;

        public boolean isSuccess() {
            return success;
        }
    }
}
