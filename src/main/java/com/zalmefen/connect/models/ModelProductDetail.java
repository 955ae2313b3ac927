/*
 * Represents one entry of the product detail list. Callers tell the kinds apart by which getter
 * returns non-null, and each part maps to its own JSON key.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * One section of the product detail list; exactly one of the three parts is set.
 */
public class ModelProductDetail {

    /**
     * Gson fills only the keys present in this JSON entry, so an entry with just
     * "merchant_info_section" leaves this field and productSupplements null.
     */
    @SerializedName("product_info_section")
    private ModelProductInfoSection productInfoSection;
    @SerializedName("merchant_info_section")
    private ModelMerchantInfoSection merchantInfoSection;
    @SerializedName("product_supplements")
    private ModelProductSupplements productSupplements;

    /**
     * Returns null when this entry is a different kind of section.
     */
    public ModelProductInfoSection getProductInfoSection() {
        return productInfoSection;
    }

    public ModelMerchantInfoSection getMerchantInfoSection() {
        return merchantInfoSection;
    }

    public ModelProductSupplements getProductSupplements() {
        return productSupplements;
    }
}
