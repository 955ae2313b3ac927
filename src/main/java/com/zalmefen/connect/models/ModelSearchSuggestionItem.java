/*
 * Holds one place suggestion from a search, with a name and icon to show.
 */
package com.zalmefen.connect.models;

/**
 * A place suggestion in the search results, e.g. a neighbourhood. type and value go into the
 * outlet query as "type=value".
 */
public class ModelSearchSuggestionItem {

    private String name;
    private String icon;
    /**
     * For example, a type "area" with a value "12" becomes "area=12" in the outlet query.
     */
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
