/*
 * Holds the yearly savings figures of the home tile, read by Gson and serialised along with the
 * tile.
 */
package com.zalmefen.connect.models;

import java.io.Serializable;

/**
 * Savings block of the home savings tile. Serializable like the tile that holds it.
 */
public class ModelSavingsHome implements Serializable {

    /**
     * A double, so fractional savings survive; the label is separate ready-to-show text.
     */
    private double savings_this_year;
    private String savings_this_year_label;
    /**
     * A long, so very large smile counts still fit.
     */
    private long smiles_earned;
    private int offers_used;

    public double getSavings_this_year() {
        return savings_this_year;
    }

    public String getSavings_this_year_label() {
        return savings_this_year_label;
    }

    public long getSmiles_earned() {
        return smiles_earned;
    }

    public int getOffers_used() {
        return offers_used;
    }
}
