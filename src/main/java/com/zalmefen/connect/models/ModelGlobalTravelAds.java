/*
 * Gson fills each field by name; banner_url_android is this platform's image, and the two iOS
 * banner fields are only carried along. The travel booking flag is kept as a string and accepts
 * both "1" and "true". is_deeplink is an int, so only a number parses into it.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * A banner above the travel countries. It opens the travel booking ("is_kaligo" "1" or "true"),
 * a deep link (is_deeplink 1) or the web URL.
 */
public class ModelGlobalTravelAds {

    private long id;
    private String banner_url_android;
    private String banner_url_ios_retina;
    private String banner_url_ios_non_retina;
    private String web_url;
    private int is_deeplink;
    @SerializedName("is_kaligo")
    private String isKaligo;

    public long getId() {
        return id;
    }

    public String getBanner_url_android() {
        return banner_url_android;
    }

    public String getBanner_url_ios_retina() {
        return banner_url_ios_retina;
    }

    public String getBanner_url_ios_non_retina() {
        return banner_url_ios_non_retina;
    }

    public String getWeb_url() {
        return web_url;
    }

    /**
     * Only 1 selects the deep link; 0, which is also the value when the key is missing, does not.
     */
    public int getIs_deeplink() {
        return is_deeplink;
    }

    public String getIsKaligo() {
        return isKaligo;
    }
}
