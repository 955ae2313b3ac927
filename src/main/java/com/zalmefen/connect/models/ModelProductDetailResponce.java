/*
 * Unwraps the product details response into the list of detail sections in server order. Each
 * section is a ModelProductDetail, which holds one of its three parts.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the product details request: {"data": {"product_details": [section, ...]}}.
 */
public class ModelProductDetailResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Maps JSON "product_details"; null if the key is missing.
         */
        @SerializedName("product_details")
        private List<ModelProductDetail> productDetails;

        public List<ModelProductDetail> getProductDetails() {
            return productDetails;
        }
    }
}
