/*
 * Holds only a title, set through its setter while the attribute rows are built, so the list can
 * draw a header row.
 */
package com.zalmefen.connect.models;

/**
 * Title row put before each attribute section of a merchant.
 */
public class ModelMerchantAttributesSeperator {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
