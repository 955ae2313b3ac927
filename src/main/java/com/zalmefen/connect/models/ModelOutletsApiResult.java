/*
 * Holds what Gson reads from the outlets request for the list, search and map screens, all wrapped
 * in a single data object. Gson fills each field whose name matches a JSON key. A key that is
 * absent leaves its field null, so callers check each list before they use it.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the outlets request (lists, search and map): {"data": {"outlets": [...],
 * "featured_merchants": [...], "search_results": [...], "promote_user_to_buy_product": {...}}}.
 * Every part may be missing.
 */
public class ModelOutletsApiResult {

    /**
     * Null when the response has no "data" key, so every getter chain starts with a null check.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * An absent "outlets" key gives null here, not an empty list; an empty JSON array gives an
         * empty list.
         */
        private List<ModelOutletItem> outlets;
        private List<ModelMerchant> featured_merchants;
        /**
         * Place suggestions for a search by name.
         */
        private List<ModelSearchSuggestionItem> search_results;
        /**
         * Set when the list is empty because the user owns no product that unlocks it.
         */
        @SerializedName("promote_user_to_buy_product")
        private ModelNoOutletsMessage promoteUserToBuyProduct;

        public List<ModelOutletItem> getOutlets() {
            return outlets;
        }

        public List<ModelMerchant> getFeatured_merchants() {
            return featured_merchants;
        }

        public List<ModelSearchSuggestionItem> getSearch_results() {
            return search_results;
        }

        public ModelNoOutletsMessage getPromoteUserToBuyProduct() {
            return promoteUserToBuyProduct;
        }
    }
}
