/*
 * Gson fills description and image by name and maps bottom_button_title onto bottomButtonTitle;
 * with no setters the message is read-only after parsing, and each field is null when its key is
 * absent.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * What an empty outlet list shows when the user owns no product that unlocks it: a text, an
 * image and the title of the button that leads to the products.
 */
public class ModelNoOutletsMessage {

    private String description;
    private String image;
    @SerializedName("bottom_button_title")
    private String bottomButtonTitle;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getBottomButtonTitle() {
        return bottomButtonTitle;
    }
}
