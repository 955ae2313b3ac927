/*
 * Holds one delivery rule row that ORMLite maps through its @DatabaseField annotations, with a
 * plain getter and setter for each column and no checks in any of them. The two static methods
 * return column names as strings, so queries can filter by api_name or location_id without
 * spelling the names out. They must stay equal to the field names, because ORMLite by default
 * takes each column name from its field name; renaming a field without updating these strings
 * breaks those queries.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

public class ModelDeliveryRule {

    /**
     * Returns the column name of the api_name field below, not of the category field, so a filter
     * built from it matches on api_name values.
     */
    public static String getCategoryAPIName() {
        return "api_name";
    }

    public static String getLocationColumnName() {
        return "location_id";
    }


    /**
     * id is the primary key, so two objects with the same id refer to the same stored row and
     * saving the second one targets that row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String delivery_desc;
    @DatabaseField
    private String delivery_title;
    @DatabaseField
    private String delivery_image;
    @DatabaseField
    private String delivery_product_title;

    /**
     * Stored as free text; nothing here checks or parses a date format.
     */
    @DatabaseField
    private String date_today;
    @DatabaseField
    private String category;
    /**
     * category_id, product_id and location_id are primitive ints, so a value that was never set
     * reads as 0, not null.
     */
    @DatabaseField
    private int category_id;
    @DatabaseField
    private int product_id;
    @DatabaseField
    private String product_sku;
    @DatabaseField
    private String api_name;
    /**
     * This is the column getLocationColumnName names. It is an int here, while ModelLocationItem
     * keys locations by a String id, so matching the two needs a conversion.
     */
    @DatabaseField
    private int location_id;

    public String getApi_name() {
        return api_name;
    }

    public String getCategory() {
        return category;
    }

    public int getCategory_id() {
        return category_id;
    }

    public String getDate_today() {
        return date_today;
    }

    public String getDelivery_desc() {
        return delivery_desc;
    }

    public String getDelivery_image() {
        return delivery_image;
    }

    public String getDelivery_product_title() {
        return delivery_product_title;
    }

    public String getDelivery_title() {
        return delivery_title;
    }

    public int getId() {
        return id;
    }

    public int getLocation_id() {
        return location_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    public void setApi_name(String api_name) {
        this.api_name = api_name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public void setDate_today(String date_today) {
        this.date_today = date_today;
    }

    public void setDelivery_desc(String delivery_desc) {
        this.delivery_desc = delivery_desc;
    }

    public void setDelivery_image(String delivery_image) {
        this.delivery_image = delivery_image;
    }

    public void setDelivery_product_title(String delivery_product_title) {
        this.delivery_product_title = delivery_product_title;
    }

    public void setDelivery_title(String delivery_title) {
        this.delivery_title = delivery_title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }
}
