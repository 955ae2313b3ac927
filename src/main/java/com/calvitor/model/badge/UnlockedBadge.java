/*
 * Gson model of one earned badge from the unlockedbadges list; getters rename fields the same way
 * LockedBadge does, with getSlug returning name_en and getSmiles returning current_smiles.
 */
package com.calvitor.model.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An earned badge; it has the same fields as LockedBadge but no lock detail.
 */
public class UnlockedBadge {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("badge_id")
    @Expose
    private String badgeId;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * Read as an int, so a missing current_smiles key leaves 0.
     */
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns name_en unchanged; no slug is derived from it.
     */
    public String getSlug() {
        return nameEn;
    }

    public int getSmiles() {
        return currentSmiles;
    }

    public String getBadgeId() {
        return badgeId;
    }

    @Override
    public String toString() {
        // Field order here follows this class's declarations, which differ from the order
        // LockedBadge prints.
        return "Unlockedbadge{" +
                "name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", badgeId='" + badgeId + '\'' +
                ", desc='" + desc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", currentSmiles=" + currentSmiles +
                '}';
    }
}
