/*
 * Holds one group of merchant attributes under its section name.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * A named group of merchant attributes, e.g. "Facilities".
 */
public class ModelSectionAttributeItem {

    private String section_name;
    /**
     * Null when the JSON has no "attributes" key.
     */
    private List<ModelAttributeItem> attributes;

    public String getSection_name() {
        return section_name;
    }

    public List<ModelAttributeItem> getAttributes() {
        return attributes;
    }
}
