/*
 * Holds the title of a search results separator row.
 */
package com.zalmefen.connect.models;

/**
 * Title row between the groups of the search results.
 */
public class ModelSeperator {

    private String title;
    /**
     * Only a setter is shown for type, and no getter.
     */
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
