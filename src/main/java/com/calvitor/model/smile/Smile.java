/*
 * Gson model of one entry in the smiles list. Getters cover the reward name, description, smile
 * points, buy-button flag and nested params; points and expiration_date are read but appear only
 * in toString.
 */
package com.calvitor.model.smile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Smile {

    @SerializedName("reward_name")
    @Expose
    private String rewardName;
    /**
     * points and smile_points are separate keys filled independently; only smile_points has a
     * getter.
     */
    @SerializedName("points")
    @Expose
    private int points;
    @SerializedName("smile_desc")
    @Expose
    private String smileDesc;
    @SerializedName("smile_points")
    @Expose
    private int smilePoints;
    /**
     * An int flag, not a boolean; a missing key leaves 0.
     */
    @SerializedName("show_buy_button")
    @Expose
    private int showBuyButton;
    /**
     * Kept as the raw string; it is not parsed into a date.
     */
    @SerializedName("expiration_date")
    @Expose
    private String expirationDate;
    /**
     * Null when the apiparams key is missing.
     */
    @SerializedName("apiparams")
    @Expose
    private ApiParams apiParams;

    public String getRewardName() {
        return rewardName;
    }

    public String getSmileDesc() {
        return smileDesc;
    }

    public int getSmilePoints() {
        return smilePoints;
    }

    public int getShowBuyButton() {
        return showBuyButton;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    @Override
    public String toString() {
        return "Smile{" +
                "rewardName='" + rewardName + '\'' +
                ", points=" + points +
                ", smileDesc='" + smileDesc + '\'' +
                ", smilePoints=" + smilePoints +
                ", showBuyButton=" + showBuyButton +
                ", expirationDate='" + expirationDate + '\'' +
                ", apiparams=" + apiParams +
                '}';
    }
}
