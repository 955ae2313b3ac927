/*
 * Gson fills the three string fields from keys of the same names; num_reviews stays a string, so
 * showing or comparing it as a number needs parsing.
 */
package com.zalmefen.connect.models;

/**
 * TripAdvisor rating of an outlet. Counts arrive as strings.
 */
public class ModelOutletTAInfo {

    private String location_id;
    private String num_reviews;
    private String rating_image_url;

    public String getLocation_id() {
        return location_id;
    }

    public String getNum_reviews() {
        return num_reviews;
    }

    public String getRating_image_url() {
        return rating_image_url;
    }
}
