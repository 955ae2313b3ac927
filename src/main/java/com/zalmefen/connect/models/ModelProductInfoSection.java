/*
 * Holds the text lines and the price table for the top of a product detail. The summaries are
 * plain strings. Prices stay a raw Gson JsonObject so that currencies can vary without new fields.
 */
package com.zalmefen.connect.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The summary lines and prices at the top of a product's detail.
 */
public class ModelProductInfoSection {

    /**
     * Each summary maps from its snake_case key, and any of them is null when absent.
     */
    @SerializedName("product_summary")
    private String productSummary;
    @SerializedName("offer_summary")
    private String offerSummary;
    @SerializedName("category_summary")
    private String categorySummary;
    @SerializedName("savings_summary")
    private String savingsSummary;
    @SerializedName("travel_summary")
    private String travelSummary;
    /**
     * Price by currency name, e.g. {"AED": "120"}; kept as JSON so its text parses as a
     * JSONObject.
     */
    private JsonObject prices;

    public String getProductSummary() {
        return productSummary;
    }

    public String getOfferSummary() {
        return offerSummary;
    }

    public String getCategorySummary() {
        return categorySummary;
    }

    public String getSavingsSummary() {
        return savingsSummary;
    }

    public String getTravelSummary() {
        return travelSummary;
    }

    /**
     * Returns the stored Gson tree itself, or null when "prices" is missing. Calling toString
     * gives JSON text such as {"AED":"120"}.
     */
    public JsonObject getPrices() {
        return prices;
    }
}
