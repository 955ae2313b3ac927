/*
 * Unwraps the merchants response of one product into its merchant rows.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the merchants request for a product: {"data": {"merchants": [...]}}.
 */
public class ModelProductMerchantsApiResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when "merchants" is absent, empty for an empty JSON array.
         */
        private List<ModelProductMerchantItem> merchants;

        public List<ModelProductMerchantItem> getMerchants() {
            return merchants;
        }
    }
}
