/*
 * Holds a travel country's name, code and region, each as text.
 */
package com.zalmefen.connect.models;

/**
 * A country of the travel offers, grouped by its region.
 */
public class ModelTravelCountry {

    private String name;
    /**
     * Country code, e.g. "AE"; it also names the bundled flag image.
     */
    private String shortname;
    /**
     * The region is raw text; countries whose text is identical fall into the same group.
     */
    private String region;

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public String getRegion() {
        return region;
    }
}
