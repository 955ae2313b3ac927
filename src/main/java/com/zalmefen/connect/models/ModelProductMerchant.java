/*
 * Carries the values shown on one merchant card of a product detail. Everything is display text
 * that Gson maps from snake_case keys, and any of it may be null.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * A merchant card in a product's detail.
 */
public class ModelProductMerchant {

    /**
     * No annotation, so JSON "name" maps directly.
     */
    private String name;
    /**
     * The full-size logo URL; logoSmallUrl is the separate small variant.
     */
    @SerializedName("logo_url")
    private String logoUrl;
    @SerializedName("logo_small_url")
    private String logoSmallUrl;
    /**
     * Savings text as shown, e.g. "Save up to AED 500".
     */
    @SerializedName("total_savings")
    private String totalSavings;
    /**
     * Card colour as hex without "#", e.g. "FF0000".
     */
    @SerializedName("color_code")
    private String colorCode;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoSmallUrl() {
        return logoSmallUrl;
    }

    public String getTotalSavings() {
        return totalSavings;
    }

    /**
     * Returns the raw hex text, so the caller adds "#" or parses it before using it as a colour.
     */
    public String getColorCode() {
        return colorCode;
    }
}
