/*
 * Gson fills data.countries into an ArrayList of CountryItemModel; the list is null when the
 * countries key is absent.
 */
package com.zalmefen.connect.models;

import java.util.ArrayList;

/**
 * Gson envelope of the country list, the same shape in the bundled country file and the country
 * API.
 */
public class ModelCountriesApiResponce {

    private ModelCountriesData data;

    public ModelCountriesData getData() {
        return data;
    }

    public static class ModelCountriesData {

        /**
         * The order in this list is the response's; each item's position decides the picker order.
         */
        private ArrayList<CountryItemModel> countries;

        public ArrayList<CountryItemModel> getCountries() {
            return countries;
        }
    }
}
