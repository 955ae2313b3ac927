/*
 * Gson model of one level entry: point counts arrive as strings, the latest-earned flag and
 * current smiles as ints, and the rest as text. Getters cover eight of the eleven fields;
 * levelTitle, levelSubTitle and levelId are read but appear only in toString.
 */
package com.calvitor.model.level;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Level {
    /**
     * Points are kept as text, so a value such as "150" must go through Integer.parseInt before
     * any arithmetic; a missing key gives null.
     */
    @SerializedName("level_total_points")
    @Expose
    private String levelTotalPoints;
    @SerializedName("level_earned_points")
    @Expose
    private String levelEarnedPoints;
    /**
     * An int, not a boolean; a missing key leaves 0.
     */
    @SerializedName("is_latest_level_earn")
    @Expose
    private int isLatestLevelEarn;
    @SerializedName("level_title")
    @Expose
    private String levelTitle;
    @SerializedName("level_sub_title")
    @Expose
    private String levelSubTitle;
    @SerializedName("level_name")
    @Expose
    private String levelName;
    @SerializedName("name_en")
    @Expose
    private String nameEn;
    @SerializedName("level_desc")
    @Expose
    private String levelDesc;
    @SerializedName("level_id")
    @Expose
    private String levelId;
    @SerializedName("level_img")
    @Expose
    private String levelImg;
    @SerializedName("current_smiles")
    @Expose
    private int currentSmiles;

    public int getCurrentSmiles() {
        return currentSmiles;
    }

    public String getLevelTotalPoints() {
        return levelTotalPoints;
    }

    public String getLevelEarnedPoints() {
        return levelEarnedPoints;
    }

    /**
     * Returns the raw int despite the "is" prefix, so callers compare it to a number rather than
     * test it as a boolean.
     */
    public int isLatestLevelEarn() {
        return isLatestLevelEarn;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public String getLevelImg() {
        return levelImg;
    }

    /**
     * Returns name_en as sent, the same key that badges expose through getSlug.
     */
    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String toString() {
        return "Level{" +
                "levelTotalPoints='" + levelTotalPoints + '\'' +
                ", levelEarnedPoints='" + levelEarnedPoints + '\'' +
                ", isLatestLevelEarn=" + isLatestLevelEarn +
                ", levelTitle='" + levelTitle + '\'' +
                ", levelSubTitle='" + levelSubTitle + '\'' +
                ", levelName='" + levelName + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", levelDesc='" + levelDesc + '\'' +
                ", levelId='" + levelId + '\'' +
                ", levelImg='" + levelImg + '\'' +
                ", currentSmiles=" + currentSmiles +
                '}';
    }
}
