/*
 * Mutable holder of one title; the setter lets a list build dividers in code without parsing.
 */
package com.zalmefen.connect.models;

/**
 * A title row placed between the items of a mixed list.
 */
public class ModelDividerTitle {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
