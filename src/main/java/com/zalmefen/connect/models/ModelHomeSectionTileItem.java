/*
 * Extends ModelCategoryItem with what one home tile shows: identifier, logo, welcome title,
 * messages, texts, colors and image for the top area, deep link data and a nested savings object.
 * Gson fills annotated fields from the snake_case keys named in @SerializedName and the rest from
 * keys equal to their field names. Each getter and setter only stores or returns one field.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelHomeSectionTileItem extends ModelCategoryItem {

    private String identifier;
    private String logo;
    @SerializedName("welcome_title")
    private String welcomeTitle;
    private String message;
    /**
     * message and messages are independent fields; setting one does not change the other.
     */
    private List<String> messages;

    /**
     * Accessors for deep_link, declared just below; the JSON key is the field name deep_link.
     */
    public String getDeepLink() {
        return deep_link;
    }

    public void setDeepLink(String deep_link) {
        this.deep_link = deep_link;
    }

    private String deep_link;


    public Boolean getIsDeepLink() {
        return is_deep_link;
    }

    public void setIsDeepLink(Boolean is_deep_link) {
        this.is_deep_link = is_deep_link;
    }

    /**
     * Boxed Boolean, so it stays null when never set and getIsDeepLink can return null; using that
     * result directly in an if throws NullPointerException.
     */
    private Boolean is_deep_link;

    @SerializedName("foreground_text")
    private String foregroundText;
    /**
     * Colors are kept as strings; nothing here parses or checks their format.
     */
    @SerializedName("main_top_text_color")
    private String mainTopTextColor;
    @SerializedName("main_top_image")
    private String mainTopImage;
    @SerializedName("main_top_color")
    private String mainTopColor;
    @SerializedName("foreground_text_additional")
    private String foregroundTextAdditional;

    /**
     * Nested object that stays null unless set or filled from the response.
     */
    private ModelSavingsHome savings;

    public ModelSavingsHome getSavings() {
        return savings;
    }

    public void setSavings(ModelSavingsHome savings) {
        this.savings = savings;
    }

    public void setForegroundText(String foregroundText) {
        this.foregroundText = foregroundText;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setWelcomeTitle(String welcomeTitle) {
        this.welcomeTitle = welcomeTitle;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setMainTopTextColor(String mainTopTextColor) {
        this.mainTopTextColor = mainTopTextColor;
    }

    public void setMainTopImage(String mainTopImage) {
        this.mainTopImage = mainTopImage;
    }

    public void setMainTopColor(String mainTopColor) {
        this.mainTopColor = mainTopColor;
    }

    public void setForegroundTextAdditional(String foregroundTextAdditional) {
        this.foregroundTextAdditional = foregroundTextAdditional;
    }


    public String getForegroundText() {
        return foregroundText;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLogo() {
        return logo;
    }

    public String getWelcomeTitle() {
        return welcomeTitle;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getMainTopTextColor() {
        return mainTopTextColor;
    }

    public String getMainTopImage() {
        return mainTopImage;
    }

    public String getMainTopColor() {
        return mainTopColor;
    }

    public String getForegroundTextAdditional() {
        return foregroundTextAdditional;
    }
}
