/*
 * Describes one location as an ORMLite row keyed by a string id: name, currency, flag, language,
 * coordinates, background data, savings image URLs and several switches. getLocationIDColumnName
 * returns the id column name so queries can pick a location. Accessors store and return values
 * with no checks.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

public class ModelLocationItem {

    /**
     * Must match the id field, whose column name ORMLite takes from the field name.
     */
    public static String getLocationIDColumnName() {
        return "id";
    }

    /**
     * Returned as an int, not a boolean; nothing here limits it to 0 and 1, so callers decide how
     * other values read.
     */
    public int getIs_careem_enabled() {
        return is_careem_enabled;
    }


    /**
     * Primary key as a String, while ModelDeliveryRule stores location_id as an int.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String currency;
    @DatabaseField
    private String flag;
    @DatabaseField
    private boolean is_show_category;
    /**
     * lat and lng default to 0.0, which is also a valid coordinate, so 0 cannot tell an unset
     * position from a real one.
     */
    @DatabaseField
    private double lat;
    @DatabaseField
    private double lng;
    @DatabaseField
    private String language;
    @DatabaseField
    private boolean active;
    @DatabaseField
    private String background;
    @DatabaseField
    private boolean reload_background;
    @DatabaseField
    private String savings_image_url;
    @DatabaseField
    private String savings_small_image_url;
    @DatabaseField
    private int is_careem_enabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    /**
     * Keeps the field's name instead of the usual isX form, so tools that pair getters and setters
     * by JavaBean names may not match it with setIs_show_category.
     */
    public boolean is_show_category() {
        return is_show_category;
    }

    public void setIs_show_category(boolean is_show_category) {
        this.is_show_category = is_show_category;
    }

    public boolean isReload_background() {
        return reload_background;
    }

    public void setReload_background(boolean reload_background) {
        this.reload_background = reload_background;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSavings_image_url() {
        return savings_image_url;
    }

    public void setSavings_image_url(String savings_image_url) {
        this.savings_image_url = savings_image_url;
    }

    public String getSavings_small_image_url() {
        return savings_small_image_url;
    }

    public void setSavings_small_image_url(String savings_small_image_url) {
        this.savings_small_image_url = savings_small_image_url;
    }

    public void setIs_careem_enabled(int is_careem_enabled) {
        this.is_careem_enabled = is_careem_enabled;
    }
}
