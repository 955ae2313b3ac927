/*
 * Holds one merchant row of a product's merchant list. Field names equal the JSON keys, and the
 * getters keep the underscores.
 */
package com.zalmefen.connect.models;

/**
 * A merchant in the list of a product's merchants. The flags arrive as "true" or "false".
 */
public class ModelProductMerchantItem {

    private String name;
    private String logo_small_url;
    private String cuisine;
    /**
     * Comma-separated category names.
     */
    private String category;
    /**
     * The three flags are Strings, so callers compare text such as "true". A missing key gives
     * null, not "false".
     */
    private String is_cheers;
    private String is_delivery;
    private String is_more_sa;

    public String getName() {
        return name;
    }

    public String getLogo_small_url() {
        return logo_small_url;
    }

    public String getCuisine() {
        return cuisine;
    }

    /**
     * Returns the raw comma-separated text; splitting it is left to the caller.
     */
    public String getCategory() {
        return category;
    }

    public String getIs_cheers() {
        return is_cheers;
    }

    public String getIs_delivery() {
        return is_delivery;
    }

    public String getIs_more_sa() {
        return is_more_sa;
    }
}
