/*
 * Data object of the badges response, splitting badges into the unlockedbadges and lockedbadges
 * lists; with no initializer, a list whose key is missing comes back null.
 */
package com.calvitor.model.badge;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BadgesData {

    @SerializedName("unlockedbadges")
    @Expose
    private List<UnlockedBadge> unlockedBadges;
    @SerializedName("lockedbadges")
    @Expose
    private List<LockedBadge> lockedBadges;

    public List<UnlockedBadge> getUnlockedBadges() {
        return unlockedBadges;
    }

    public List<LockedBadge> getLockedBadges() {
        return lockedBadges;
    }

    @Override
    public String toString() {
        // Labelled Data, the same label that LevelsData and SmilesData print.
        return "Data{" +
                "unlockedbadges=" + unlockedBadges +
                ", lockedbadges=" + lockedBadges +
                '}';
    }
}
