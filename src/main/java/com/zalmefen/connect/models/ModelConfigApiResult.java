/*
 * Gson fills data with four parts: a flat list of key, value and os entries; the cart URL; the
 * customer profile, reusing the type from ModelUserProfileResponce; and the pending shared-offer
 * entries. Config values are all strings, so whoever reads a version or switch parses or compares
 * it.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result of the app configuration call: config entries, the cart link, the customer's profile
 * and the shared offers waiting for the user's answer.
 */
public class ModelConfigApiResult {

    private ModelConfigData data;

    public ModelConfigData getData() {
        return data;
    }

    public static class ModelConfigData {

        /**
         * One key can appear more than once, once per os; nothing here picks the entry for this
         * platform.
         */
        private List<ModelConfigItem> config;
        @SerializedName("cart_url")
        private String cartUrl;
        /**
         * Uses the user profile response's own profile type, so both responses parse the customer
         * the same way.
         */
        private ModelUserProfileResponce.ModelUserProfile customer;
        /**
         * Null or empty when nothing is waiting; each entry groups one sender's offers.
         */
        private List<ModelEntryObject> offer_pinging_pending;

        public List<ModelConfigItem> getConfig() {
            return config;
        }

        public String getCartUrl() {
            return cartUrl;
        }

        public ModelUserProfileResponce.ModelUserProfile getCustomer() {
            return customer;
        }

        public List<ModelEntryObject> getOffer_pinging_pending() {
            return offer_pinging_pending;
        }
    }

    /**
     * One configuration value, e.g. the version of a data set ("countries", "locations",
     * "filters") or the analytics switch ("log_analytics") for one os.
     */
    public static class ModelConfigItem {

        private String key;
        private String value;
        private String os;

        public String getKey() {
            return key;
        }

        /**
         * Always text, even for numbers and switches; a version 12 arrives as the string "12".
         */
        public String getValue() {
            return value;
        }

        /**
         * Platform the entry applies to; it is returned as sent and compared by the reader.
         */
        public String getOs() {
            return os;
        }
    }

    /**
     * Offers that another user shared with this user, waiting to be accepted or declined as one
     * entry.
     */
    public static class ModelEntryObject {

        /**
         * The id that the sharing accept call takes as entry_id.
         */
        private String entry_id;
        private String sender_name;
        private List<ModelSharedOffer> offers;

        public String getEntry_id() {
            return entry_id;
        }

        public String getSender_name() {
            return sender_name;
        }

        public List<ModelSharedOffer> getOffers() {
            return offers;
        }
    }

    public static class ModelSharedOffer {

        private String offer_name;
        /**
         * Date the offer is valid to, e.g. "2020-03-05T10:00:00GMT".
         */
        private String offer_valid_to;
        private String category;
        @SerializedName("logo_small_url")
        private String logoSmallUrl;

        public String getOffer_name() {
            return offer_name;
        }

        /**
         * Returned as unparsed text, with the zone name following the time directly.
         */
        public String getOffer_valid_to() {
            return offer_valid_to;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoSmallUrl() {
            return logoSmallUrl;
        }
    }
}
