/*
 * The nested Data class mirrors the inner JSON object so Gson can reach the products array; it is
 * static, so it needs no outer instance to be created.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the user's products request: {"data": {"products": [section, ...]}}.
 */
public class ModelMyProductsResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelMyProductISectionItem> products;

        public List<ModelMyProductISectionItem> getProducts() {
            return products;
        }
    }
}
