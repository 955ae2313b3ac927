/*
 * Holds the title, description and image of one tutorial page.
 */
package com.zalmefen.connect.models;

import java.io.Serializable;

/**
 * One page of the app tutorial. Serializable because each page fragment keeps its item in its
 * arguments.
 */
public class TutorialApiItem implements Serializable {

    private String title;
    private String description;
    /**
     * The field name matches the JSON key, and the getter keeps the underscore.
     */
    private String image_url;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage_url() {
        return image_url;
    }
}
