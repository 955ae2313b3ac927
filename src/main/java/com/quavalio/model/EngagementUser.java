/*
 * A plain holder that the app fills with setters. Engagement.registerUser copies its profile
 * fields into the register request body, and PushPopupView reads its look fields each time a popup
 * is built. Engagement keeps the object itself, so changing a look field later changes the next
 * popup.
 */
package com.quavalio.model;

/**
 * The app's user as the messaging server registers it, with the look of the SDK's push popup:
 * header colours ("#RRGGBB") and the name of the header image among the app's resources of the
 * given directory type (such as "drawable").
 */
public class EngagementUser {

    /**
     * Sent as user_id and stored by registerUser; later request bodies carry that stored id.
     */
    private String userID;
    private String firstName;
    private String lastName;
    private String email;
    private String country;
    /**
     * Latitude and longitude are text, so they are sent in the body as strings, not numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * Sent as company_key.
     */
    private String companyKey;
    /**
     * Sent as active; false unless set.
     */
    private boolean active;
    /**
     * Used as the popup background only when the message has no colour that parses; white is used
     * when neither parses.
     */
    private String pushNotificationHeaderBackgroundColor;
    /**
     * Title and body colours apply to every popup while this user is registered; the message
     * cannot override them.
     */
    private String pushNotificationHeaderTitleTextColor;
    private String pushNotificationHeaderBodyTextColor;
    /**
     * A resource name, looked up only when the message names no image.
     */
    private String pushNotificationHeaderImage;
    /**
     * When true, the popup shows no icon even if one is found.
     */
    private boolean pushBannerIconHidden;
    /**
     * Passed as the resource type to getIdentifier; null means "drawable".
     */
    private String imagesDirectoryName;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(String companyKey) {
        this.companyKey = companyKey;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPushNotificationHeaderBackgroundColor() {
        return pushNotificationHeaderBackgroundColor;
    }

    public void setPushNotificationHeaderBackgroundColor(String color) {
        this.pushNotificationHeaderBackgroundColor = color;
    }

    public String getPushNotificationHeaderTitleTextColor() {
        return pushNotificationHeaderTitleTextColor;
    }

    public void setPushNotificationHeaderTitleTextColor(String color) {
        this.pushNotificationHeaderTitleTextColor = color;
    }

    public String getPushNotificationHeaderBodyTextColor() {
        return pushNotificationHeaderBodyTextColor;
    }

    public void setPushNotificationHeaderBodyTextColor(String color) {
        this.pushNotificationHeaderBodyTextColor = color;
    }

    public String getPushNotificationHeaderImage() {
        return pushNotificationHeaderImage;
    }

    public void setPushNotificationHeaderImage(String image) {
        this.pushNotificationHeaderImage = image;
    }

    public boolean isPushBannerIconHidden() {
        return pushBannerIconHidden;
    }

    public void setPushBannerIconHidden(boolean hidden) {
        this.pushBannerIconHidden = hidden;
    }

    public String getImagesDirectoryName() {
        return imagesDirectoryName;
    }

    public void setImagesDirectoryName(String imagesDirectoryName) {
        this.imagesDirectoryName = imagesDirectoryName;
    }
}
