/*
 * Holds the result of a login or registration call together with profile and device details, as a
 * plain object with one getter and setter per field. Most values are Strings, including
 * push_notifications, is_demographics_updated, onboarding_limit and onboarding_redeemed, so
 * anything numeric or boolean in them must be parsed by callers. Only user_already_exist, new_user
 * and registration_required are primitive booleans. validation_params has the same
 * string-to-string map shape as the validation parameters in the home screen data.
 */
package com.zalmefen.connect.models;

import java.util.HashMap;

public class ModelLoginInfo {
    private String user_id;
    private String push_notifications;
    private String date_of_birth;
    private String home_address;
    private String work_address;
    private String message;
    private String nationality;
    private String currency;
    private String is_demographics_updated;
    private String member_type;
    private String device_install_token;
    /**
     * Primitive booleans default to false, so a response that omits the key reads the same as an
     * explicit false.
     */
    private boolean user_already_exist;
    private String user_already_exist_message;
    private boolean new_user;
    private String onboarding_status;
    private String onboarding_limit;
    private String onboarding_redeemed;
    private boolean registration_required;
    private String device_os;
    private String device_model;

    /**
     * getValidation_params returns this same map, so changes made through the returned reference
     * change this object.
     */
    private HashMap<String, String> validation_params;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPush_notifications() {
        return push_notifications;
    }

    public void setPush_notifications(String push_notifications) {
        this.push_notifications = push_notifications;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public String getMember_type() {
        return member_type;
    }

    public String getOnboarding_status() {
        return onboarding_status;
    }

    public void setOnboarding_status(String onboarding_status) {
        this.onboarding_status = onboarding_status;
    }

    /**
     * Limit and redeemed counts are Strings, so they must be parsed before comparing: as text
     * "10".compareTo("9") is negative, because '1' sorts before '9'.
     */
    public String getOnboarding_limit() {
        return onboarding_limit;
    }

    public void setOnboarding_limit(String onboarding_limit) {
        this.onboarding_limit = onboarding_limit;
    }

    public String getOnboarding_redeemed() {
        return onboarding_redeemed;
    }

    public void setOnboarding_redeemed(String onboarding_redeemed) {
        this.onboarding_redeemed = onboarding_redeemed;
    }

    public void setMember_type(String member_type) {
        this.member_type = member_type;
    }

    public String getIs_demographics_updated() {
        return is_demographics_updated;
    }

    public void setIs_demographics_updated(String is_demographics_updated) {
        this.is_demographics_updated = is_demographics_updated;
    }

    public String getDevice_install_token() {
        return device_install_token;
    }

    public void setDevice_install_token(String device_install_token) {
        this.device_install_token = device_install_token;
    }




    public String getHome_address() {
        return home_address;
    }

    public void setHome_address(String home_address) {
        this.home_address = home_address;
    }

    public String getWork_address() {
        return work_address;
    }

    public void setWork_address(String work_address) {
        this.work_address = work_address;
    }

    public HashMap<String, String> getValidation_params() {
        return validation_params;
    }

    public void setValidation_params(HashMap<String, String> validation_params) {
        this.validation_params = validation_params;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_os() {
        return device_os;
    }

    public void setDevice_os(String device_os) {
        this.device_os = device_os;
    }

    /**
     * message and user_already_exist_message are separate fields; each setter changes only its
     * own.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isUser_already_exist() {
        return user_already_exist;
    }

    public void setUser_already_exist(boolean user_already_exist) {
        this.user_already_exist = user_already_exist;
    }

    /**
     * Uses a get prefix for a boolean, unlike isNew_user and isUser_already_exist; all three
     * return the field as stored.
     */
    public boolean getRegistration_required() {
        return registration_required;
    }

    public void setRegistration_required(boolean registration_required) {
        this.registration_required = registration_required;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public void setNew_user(boolean new_user) {
        this.new_user = new_user;
    }

    /**
     * Set separately from user_already_exist; nothing here keeps the message and the flag
     * consistent.
     */
    public String getUser_already_exist_message() {
        return user_already_exist_message;
    }

    public void setUser_already_exist_message(String user_already_exist_message) {
        this.user_already_exist_message = user_already_exist_message;
    }
}
