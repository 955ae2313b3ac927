/*
 * Holds the shared offers history that Gson reads from the response, under a "results" key rather
 * than "data". It is a list of shared offers, each with offer, merchant, people, date, category
 * and logo. One shape serves both directions, so only one of the sender and recipient names is
 * expected to be filled for a given list.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result of the shared offers history, the same shape for offers received and offers sent.
 * A received offer names its sender, a sent one its recipient.
 */
public class ModelReceivedOffersApiResult {

    /**
     * Null when the response has no "results" key.
     */
    private ModelReceivedOffersResults results;

    public ModelReceivedOffersResults getResults() {
        return results;
    }

    public static class ModelReceivedOffersResults {

        /**
         * JSON "shared_offers"; null if absent, in server order otherwise.
         */
        @SerializedName("shared_offers")
        private List<ModelReceivedOffersObject> sharedOffers;

        public List<ModelReceivedOffersObject> getSharedOffers() {
            return sharedOffers;
        }
    }

    /**
     * One shared offer; every field is a String that Gson maps from its snake_case key.
     */
    public static class ModelReceivedOffersObject {

        @SerializedName("offer_name")
        private String offerName;
        @SerializedName("merchant_name")
        private String merchantName;
        /**
         * Filled for offers received; for offers sent this is usually null.
         */
        @SerializedName("sender_name")
        private String senderName;
        @SerializedName("recipient_name")
        private String recipientName;
        /**
         * Date the offer was shared, e.g. "2020-03-05T10:00:00GMT".
         */
        @SerializedName("created_date")
        private String createdDate;
        private String category;
        @SerializedName("logo_small_url")
        private String logoSmallUrl;

        public String getOfferName() {
            return offerName;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getSenderName() {
            return senderName;
        }

        /**
         * The getter name is spelled as it stands; it returns recipientName.
         */
        public String getRecipienName() {
            return recipientName;
        }

        /**
         * Returns the date text unparsed; any formatting is up to the caller.
         */
        public String getCreatedDate() {
            return createdDate;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoSmallUrl() {
            return logoSmallUrl;
        }
    }
}
