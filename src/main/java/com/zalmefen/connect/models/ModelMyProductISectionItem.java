/*
 * Gson fills the title from section_title and the product list; isSelected never comes from the
 * JSON, so every group starts at 0 until setIsSelected changes it.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A titled group of the products the user owns.
 */
public class ModelMyProductISectionItem {

    @SerializedName("section_title")
    private String sectionTitle;
    /**
     * Null when the JSON leaves out products.
     */
    private List<ModelMyProductItem> products;
    /**
     * 1 while the group is expanded; list state, not part of the response.
     */
    private int isSelected;

    public String getSectionTitle() {
        return sectionTitle;
    }

    public List<ModelMyProductItem> getProducts() {
        return products;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
