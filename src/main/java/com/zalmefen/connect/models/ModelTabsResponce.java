/*
 * Unwraps the tabs response into its list of offer tabs, in server order.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the tabs request: {"data": {"tabs": [...]}}.
 */
public class ModelTabsResponce {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when "tabs" is missing.
         */
        private List<ModelOffersTab> tabs;

        public List<ModelOffersTab> getTabs() {
            return tabs;
        }
    }
}
