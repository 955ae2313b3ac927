/*
 * Holds one form field's name and value for a multipart upload; both are stored exactly as given
 * and never change afterwards.
 */
package com.zalmefen.connect.models;

/**
 * One name and value pair sent as a form field of a multipart upload.
 */
public class UrlConnectionFromField {

    private final String name;
    private final String value;

    public UrlConnectionFromField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
