/*
 * Gson model of one locked badge from the lockedbadges list, filled from the JSON keys named in
 * @SerializedName; string fields are null when their key is missing. Several getters rename their
 * field: getDescription returns desc, getSmiles returns current_smiles and getSlug returns
 * name_en.
 */
package com.calvitor.model.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A badge not yet earned; unlike UnlockedBadge it carries a lock detail. current_smiles stays 0
 * when absent.
 */
public class LockedBadge {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    /**
     * Kept as a String, so badge ids are compared as text, not as numbers.
     */
    @SerializedName("badge_id")
    @Expose
    private String badgeId;
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;
    @SerializedName("lock_detail")
    @Expose
    private String lockDetail;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSmiles() {
        return currentSmiles;
    }

    /**
     * Returns name_en unchanged; no slug is derived from it.
     */
    public String getSlug() {
        return nameEn;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public String getLockDetail() {
        return lockDetail;
    }

    @Override
    public String toString() {
        // Prints every field, including lockDetail, under the label Lockedbadge.
        return "Lockedbadge{" +
                "name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", desc='" + desc + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", badgeId='" + badgeId + '\'' +
                ", currentSmiles=" + currentSmiles +
                ", lockDetail='" + lockDetail + '\'' +
                '}';
    }
}
