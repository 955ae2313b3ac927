/*
 * Gson maps section_title onto merchantSectionTitle and fills merchants from the JSON list of the
 * same name; the list is null, not empty, when the key is absent.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The top merchants of a product, shown as cards in its detail.
 */
public class ModelMerchantInfoSection {

    @SerializedName("section_title")
    private String merchantSectionTitle;
    private List<ModelProductMerchant> merchants;

    public String getMerchantSectionTitle() {
        return merchantSectionTitle;
    }

    public List<ModelProductMerchant> getMerchants() {
        return merchants;
    }
}
