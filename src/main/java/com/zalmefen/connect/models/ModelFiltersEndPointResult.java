/*
 * Gson maps http_response and the data array. The status is a field in the body, 200 in the
 * bundled copy, and not the HTTP status line.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Response of the filters request, also bundled as raw/filters: {"http_response": 200,
 * "data": [category, ...]}.
 */
public class ModelFiltersEndPointResult {

    private int http_response;
    private List<ModelFilterCategoryItem> data;

    public int getHttp_response() {
        return http_response;
    }

    public List<ModelFilterCategoryItem> getData() {
        return data;
    }
}
