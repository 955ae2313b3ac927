/*
 * Gson fills the single field by name; it is null when the response lacks it.
 */
package com.zalmefen.connect.models;

/**
 * Gson result of a ride price estimate; the estimate is display text, shown as it comes.
 */
public class CareemPriceResponse {

    private String estimate;

    public String getEstimate() {
        return estimate;
    }
}
