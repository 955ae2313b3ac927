/*
 * A plain holder with no logic, filled field by field through its setters rather than parsed; any
 * field never set stays null, which is how a row without a PDF menu keeps menuUrl and menuTitle
 * empty.
 */
package com.zalmefen.connect.models;

/**
 * Contact row after the merchant attributes: email, website and, when the merchant has a PDF
 * menu, the menu link with its title.
 */
public class ModelMerchantAdditionalInfo {

    private String email;
    private String website;
    private String menuUrl;
    private String menuTitle;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }
}
