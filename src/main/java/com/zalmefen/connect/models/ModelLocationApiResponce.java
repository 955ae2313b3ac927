/*
 * Gson fills the status, the version and data.locations into ModelLocationItem objects. version is
 * a string, for example "12", so readers compare or parse it themselves.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the locations request, also bundled as raw/locations: {"http_response": 200,
 * "version": "12", "data": {"locations": [...]}}.
 */
public class ModelLocationApiResponce {

    private int http_response;
    /**
     * Version of the location list, stored with the language to tell when to fetch it again.
     */
    private String version;
    private Data data;

    public int getHttp_response() {
        return http_response;
    }

    public String getVersion() {
        return version;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * Null when the data object has no locations key.
         */
        private List<ModelLocationItem> locations;

        public List<ModelLocationItem> getLocations() {
            return locations;
        }
    }
}
