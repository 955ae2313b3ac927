/*
 * Holds the product type that is handed into product screens through their arguments.
 */
package com.zalmefen.connect.models;

import java.io.Serializable;

/**
 * Holds the product type that the product screens are opened with.
 */
public class ModelProductsApiResult {

    /**
     * A product (a book of offers). Serializable so it can go into fragment arguments.
     */
    public static class Product implements Serializable {

        /**
         * 0 when the JSON carries no id; sku is null in the same case.
         */
        private long id;
        private String sku;

        public long getId() {
            return id;
        }

        public String getSku() {
            return sku;
        }
    }
}
