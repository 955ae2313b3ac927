/*
 * One object serves both as Gson's parse target and as an ORMLite row. Most JSON keys equal the
 * field names. The static column-name getters let queries by location and by category avoid string
 * literals, but they must be kept in step with the field names by hand. Only getters exist for the
 * limit and messages, so a rule is read exactly as it was parsed or stored.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Rule for offers of a category that need an age confirmation (cheers), for one location and
 * category. Comes from the cheers configuration and is kept as an ORMLite row; every field is
 * stored under its field name.
 */
public class ModelCheersRule {

    /**
     * Column name for lookup by location; it must stay equal to the location_id field name.
     */
    public static String getLocationColumnName() {
        return "location_id";
    }

    /**
     * Column name for lookup by category; it must stay equal to the api_name field name.
     */
    public static String getCategoryAPIName() {
        return "api_name";
    }

    /**
     * Primary key sent with each rule, as with delivery rules; batchCreate needs it.
     */
    @DatabaseField(id = true)
    private int id;

    /**
     * Id of the location the rule belongs to; queries reach it through getLocationColumnName.
     */
    @DatabaseField
    private int location_id;
    /**
     * Category the rule applies to, in the form that CommonUtils.formatText gives category names.
     */
    @DatabaseField
    private String api_name;
    /**
     * The user's age must be above this number of years.
     */
    @DatabaseField
    private int age_limit;
    /**
     * The server's current date in ISO form (yyyy-MM-dd), the day ages are counted to.
     */
    @DatabaseField
    private String date_today;
    @DatabaseField
    private String age_restriction_message;
    /**
     * May hold the placeholder DD/MM/YYYY, replaced by the date of birth.
     */
    @DatabaseField
    private String consent_confirmation_message;
    @DatabaseField
    private String redemption_confirm_message;
    @DatabaseField
    private String message_for_legal_terms;
    @DatabaseField
    private String product_information;
    @DatabaseField
    private String cheers_logo_url;
    @DatabaseField
    @SerializedName("drinking_age_confirmation_message")
    private String drinkingAgeConfirmationMessage;
    @DatabaseField
    @SerializedName("not_interested_in_cheers_offers_message")
    private String notInterestedInCheersOffersMessage;
    @DatabaseField
    @SerializedName("error_message_to_select_an_option")
    private String errorMessageToSelectAnOption;

    /**
     * The comparison is strict: with 18, a user exactly 18 years old on date_today does not pass,
     * and a user of 19 does.
     */
    public int getAge_limit() {
        return age_limit;
    }

    /**
     * Returned as the raw string, so a caller parses it as yyyy-MM-dd before counting an age up to
     * it.
     */
    public String getDate_today() {
        return date_today;
    }

    public String getAge_restriction_message() {
        return age_restriction_message;
    }

    /**
     * Returned with the DD/MM/YYYY placeholder still in place; the caller does the replacement.
     */
    public String getConsent_confirmation_message() {
        return consent_confirmation_message;
    }

    public String getRedemption_confirm_message() {
        return redemption_confirm_message;
    }

    public String getMessage_for_legal_terms() {
        return message_for_legal_terms;
    }

    public String getProduct_information() {
        return product_information;
    }

    public String getCheers_logo_url() {
        return cheers_logo_url;
    }

    public String getDrinkingAgeConfirmationMessage() {
        return drinkingAgeConfirmationMessage;
    }

    public String getNotInterestedInCheersOffersMessage() {
        return notInterestedInCheersOffersMessage;
    }

    public String getErrorMessageToSelectAnOption() {
        return errorMessageToSelectAnOption;
    }
}
