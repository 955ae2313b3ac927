/*
 * Unwraps the travel countries response into its countries and its global travel ads. Both lists
 * are null when their keys are missing.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the countries request with istravel=true: {"data": {"countries": [...],
 * "global_travel_ads": [...]}}.
 */
public class ModelTravelCountriesResult {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<ModelTravelCountry> countries;
        /**
         * The field keeps the JSON key name, while its getter uses camel case.
         */
        private List<ModelGlobalTravelAds> global_travel_ads;

        public List<ModelTravelCountry> getCountries() {
            return countries;
        }

        public List<ModelGlobalTravelAds> getGlobalTravelAds() {
            return global_travel_ads;
        }
    }
}
