/*
 * Holds a home screen response as read by Gson: top-level status fields and a nested data object.
 * Fields without @SerializedName map to JSON keys equal to their field names, while the annotated
 * fields of the inner class read the snake_case keys given. ModelHomeInfoData carries the list of
 * home sections, a map of validation parameters and several settings kept as strings. The getters
 * return the stored references, so changes to the returned list or map change this object.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModelHomeScreenInfo {

    private int code;
    private int http_response;
    private String cmd;
    private ModelHomeInfoData data;

    public String getCmd() {
        return cmd;
    }

    public int getCode() {
        return code;
    }

    public int getHttp_response() {
        return http_response;
    }

    public ModelHomeInfoData getData() {
        return data;
    }

    private String message;
    /**
     * success is a String rather than a boolean, so callers compare its text.
     */
    private String success;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setHttp_response(int http_response) {
        this.http_response = http_response;
    }

    public void setData(ModelHomeInfoData data) {
        this.data = data;
    }

    /**
     * Non-static inner class; building one outside Gson needs an outer instance, as in outer.new
     * ModelHomeInfoData().
     */
    public class ModelHomeInfoData {

        @Expose
        @SerializedName("validation_params")
        private HashMap<String, String> validationParams;
        /**
         * Starts as an empty list when the object is constructed; setHomeSections replaces the
         * reference and can make it null.
         */
        private List<ModelHomeSectionItem> home_sections = new ArrayList<>();
        @SerializedName("kaligo_encrypted_string")
        private String kaligoEncryptedString;
        @SerializedName("kaligo_sign_in_api_endpoint")
        private String kaligoSignInApiEndpoint;
        /**
         * This enable flag and locationVersion arrive as strings, so any check compares text
         * rather than a boolean or a number.
         */
        @SerializedName("is_kaligo_travel_enable")
        private String isKaligoTravelEnable;
        @SerializedName("location_version")
        private String locationVersion;

        public List<ModelHomeSectionItem> getHomeSections() {
            return home_sections;
        }

        public String getIsKaligoTravelEnable() {
            return isKaligoTravelEnable;
        }

        public String getKaligoEncryptedString() {
            return kaligoEncryptedString;
        }

        public String getKaligoSignInApiEndpoint() {
            return kaligoSignInApiEndpoint;
        }

        public String getLocationVersion() {
            return locationVersion;
        }

        public HashMap<String, String> getValidationParams() {
            return validationParams;
        }

        public void setHomeSections(List<ModelHomeSectionItem> home_sections) {
            this.home_sections = home_sections;
        }

        public void setIsKaligoTravelEnable(String isKaligoTravelEnable) {
            this.isKaligoTravelEnable = isKaligoTravelEnable;
        }

        public void setKaligoEncryptedString(String kaligoEncryptedString) {
            this.kaligoEncryptedString = kaligoEncryptedString;
        }

        public void setKaligoSignInApiEndpoint(String kaligoSignInApiEndpoint) {
            this.kaligoSignInApiEndpoint = kaligoSignInApiEndpoint;
        }

        public void setLocationVersion(String locationVersion) {
            this.locationVersion = locationVersion;
        }

        public void setValidationParams(HashMap<String, String> validationParams) {
            this.validationParams = validationParams;
        }
    }
}
