/*
 * Unwraps the user record into ModelUserProfile. Every field name equals its JSON key, and the
 * getters keep the underscores. Almost every value is a String, so numbers, dates and flags arrive
 * as text and callers compare or parse them. The exceptions are own_cheers, a boolean, and
 * validation_params, a string map.
 */
package com.zalmefen.connect.models;

import java.util.HashMap;

/**
 * Gson result of the user record call; its profile is stored by UserPrefs.saveUserProfile. Flags
 * such as push_notifications and do_not_email come as "1" or "0" text.
 */
public class ModelUserProfileResponce {

    /**
     * Null when the response has no "data" key.
     */
    private ModelUserProfile data;

    public ModelUserProfile getData() {
        return data;
    }

    public static class ModelUserProfile {

        private String email;
        private String firstname;
        private String lastname;
        /**
         * The date text is kept unparsed; the expiration date below is handled the same way.
         */
        private String date_of_birth;
        private String mobile_phone;
        private String country_of_residence;
        private String nationality;
        private String home_address;
        private String work_address;
        private String currency;
        private String member_type;
        private String membership_expiration_date;
        /**
         * A text flag, so callers compare strings; a missing key gives null.
         */
        private String using_trial;
        private String affiliate_code;
        /**
         * Text "1" or "0", compared as a string, not a boolean.
         */
        private String push_notifications;
        private String do_not_email;
        private String third_do_not_email;
        private String is_demographics_updated;
        private String verification_state;
        /**
         * A boolean, so a missing key reads as false.
         */
        private boolean own_cheers;
        /**
         * Key-value pairs from the server, the same shape as on the login and home responses.
         */
        private HashMap<String, String> validation_params;

        public String getEmail() {
            return email;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getDate_of_birth() {
            return date_of_birth;
        }

        public String getMobile_phone() {
            return mobile_phone;
        }

        public String getCountry_of_residence() {
            return country_of_residence;
        }

        public String getNationality() {
            return nationality;
        }

        public String getHome_address() {
            return home_address;
        }

        public String getWork_address() {
            return work_address;
        }

        public String getCurrency() {
            return currency;
        }

        public String getMember_type() {
            return member_type;
        }

        public String getMembership_expiration_date() {
            return membership_expiration_date;
        }

        public String getUsing_trial() {
            return using_trial;
        }

        public String getAffiliate_code() {
            return affiliate_code;
        }

        public String getPush_notifications() {
            return push_notifications;
        }

        public String getDo_not_email() {
            return do_not_email;
        }

        public String getThird_do_not_email() {
            return third_do_not_email;
        }

        public String getIs_demographics_updated() {
            return is_demographics_updated;
        }

        public String getVerification_state() {
            return verification_state;
        }

        public boolean isOwn_cheers() {
            return own_cheers;
        }

        /**
         * Returns the map Gson built, or null when the key is absent.
         */
        public HashMap<String, String> getValidation_params() {
            return validation_params;
        }
    }
}
