/*
 * Holds the result of adding a VIP key. On success, data combines the login fields inherited from
 * ModelLoginInfo with the key's own flags. Callers check the success text first and then read
 * data.
 */
package com.zalmefen.connect.models;

/**
 * Gson result of adding a VIP key. Success comes as the text "true" or "false"; on success the
 * data is the user's login info, stored like a sign-in, with the cheers and product state of the
 * key.
 */
public class ModelVipKeyApiResult {

    /**
     * A String, so callers compare it with "true"; a missing key gives null.
     */
    private String success;
    private String message;
    private ModelVipKeyData data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ModelVipKeyData getData() {
        return data;
    }

    /**
     * Gson also fills fields inherited from ModelLoginInfo, so one JSON object supplies both the
     * login and the key values.
     */
    public static class ModelVipKeyData extends ModelLoginInfo {

        /**
         * 1 when the key's offers need the age confirmation.
         */
        private int is_cheers;
        /**
         * 0 while the key's product is not yet unlocked for the user.
         */
        private int is_product_unlocked;
        /**
         * A String, and null when the key is absent.
         */
        private String location_id;

        public int getIs_cheers() {
            return is_cheers;
        }

        public int getIs_product_unlocked() {
            return is_product_unlocked;
        }

        public String getLocation_id() {
            return location_id;
        }
    }
}
