/*
 * Maps the answer to an email and key validation onto two flags nested under a top-level data
 * object, read through getData and the two getters.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson result of validating an email and key pair: whether the key is valid and whether a customer
 * with that email already exists.
 */
public class ValidationModel {

    /**
     * Null when the JSON has no data object, so callers must check it before reading the flags.
     */
    private ValidationData data;

    public ValidationData getData() {
        return data;
    }

    public static class ValidationData {

        /**
         * Gson sets these by reflection; a key missing from the JSON leaves the flag at false.
         */
        @SerializedName("validation_status")
        private boolean validationStatus;
        @SerializedName("is_customer_exists")
        private boolean isCustomerExists;

        public boolean getValidationStatus() {
            return validationStatus;
        }

        public boolean getIsCustomerExists() {
            return isCustomerExists;
        }
    }
}
