/*
 * Gson fills both fields; expiryDate stays the raw string, so any date comparison first needs
 * parsing with a pattern that accepts the numeric zone offset.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * A product the user owns.
 */
public class ModelMyProductItem {

    private String name;
    /**
     * ISO date with a numeric zone, e.g. "2020-05-01T10:00:00+0400".
     */
    @SerializedName("expiry_date")
    private String expiryDate;

    public String getName() {
        return name;
    }

    public String getExpiryDate() {
        return expiryDate;
    }
}
