/*
 * Gson fills the fields by name. Most are strings even where they hold numbers, flags or dates, so
 * readers parse them. A missing string key reads as null, but a missing count reads as 0. That
 * means for total_shares and max_number_allowed_shares a sent 0 cannot be told apart from an
 * absent key.
 */
package com.zalmefen.connect.models;

/**
 * The customer's membership state as sent along with a merchant; UserPrefs.saveCustomerUpdates
 * stores the values that are present.
 */
public class ModelCustomerItem {

    private String is_demographics_updated;
    private String verification_state;
    private String member_type;
    private String membership_expiration_date;
    private String using_trial;
    private int total_shares;
    private int max_number_allowed_shares;
    private String noboarding_redemptions_count;

    public String getIs_demographics_updated() {
        return is_demographics_updated;
    }

    public String getVerification_state() {
        return verification_state;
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

    public int getTotal_shares() {
        return total_shares;
    }

    public int getMax_number_allowed_shares() {
        return max_number_allowed_shares;
    }

    public String getNoboarding_redemptions_count() {
        return noboarding_redemptions_count;
    }
}
