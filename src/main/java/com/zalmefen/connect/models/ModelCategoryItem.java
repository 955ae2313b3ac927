/*
 * Gson fills the fields through @SerializedName from tile_id, api_name, display_name and
 * banner_image. There are no setters, so an item changes only through parsing or Java
 * deserialisation.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category as the home screen shows it; home tiles extend it. Serializable because home
 * sections, and with them their tiles, go into Intents and Bundles.
 */
public class ModelCategoryItem implements Serializable {

    @SerializedName("tile_id")
    private int tileId;
    /**
     * The category name that the offers screens are opened with, e.g. "Travel".
     */
    @SerializedName("api_name")
    private String apiName;
    @SerializedName("display_name")
    private String displayName;
    private String image;
    @SerializedName("banner_image")
    private String bannerImage;

    public int getTileId() {
        return tileId;
    }

    public String getApiName() {
        return apiName;
    }

    /**
     * Shown to the user, while requests use apiName, so the two may differ.
     */
    public String getDisplayName() {
        return displayName;
    }

    public String getImage() {
        return image;
    }

    public String getBannerImage() {
        return bannerImage;
    }
}
