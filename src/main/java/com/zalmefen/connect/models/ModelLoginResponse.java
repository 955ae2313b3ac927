/*
 * Gson fills the three fields from the JSON keys of the same names, and with no setters the object
 * is read-only after parsing; data stays null when the JSON leaves it out.
 */
package com.zalmefen.connect.models;

/**
 * Gson envelope of a sign-in or registration; http_response is 200 when the call succeeded, and
 * the user's data then holds the login info.
 */
public class ModelLoginResponse {

    private int http_response;
    private String message;
    private ModelLoginInfo data;

    public int getHttp_response() {
        return http_response;
    }

    public String getMessage() {
        return message;
    }

    public ModelLoginInfo getData() {
        return data;
    }
}
