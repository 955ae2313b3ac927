/*
 * Gson fills the three strings by name; name is the label shown beside the icon that key selects.
 */
package com.zalmefen.connect.models;

/**
 * One merchant attribute, e.g. "Wi-Fi". The key names its bundled icon; image_url is the
 * fallback icon.
 */
public class ModelAttributeItem {

    private String key;
    private String name;
    private String image_url;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }
}
