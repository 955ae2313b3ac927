/*
 * Gson fills all five fields by name, and any missing one reads as false, null or 0. A code of 0
 * therefore means the body carried no code.
 */
package com.zalmefen.connect.models;

/**
 * Gson shape of the body of a failed API call, parsed by ApiClient when the server answers with
 * an error status. The server names the status in more than one field, so callers check each.
 */
public class ModelErrorResponce {

    private boolean success;
    private String message;
    /**
     * The API's own error code, e.g. 70 when a merchant is no longer available, or an HTTP status
     * such as 403.
     */
    private int code;
    private int http_response;
    private int status_code;

    /**
     * Gson sets the field directly, so the getter's name has no effect on parsing.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public int getHttp_response() {
        return http_response;
    }

    public int getStatus_code() {
        return status_code;
    }
}
