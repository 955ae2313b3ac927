/*
 * Gson model of one action entry read from snake_case JSON keys; only points has a getter, and
 * every field appears in toString.
 */
package com.calvitor.model.action;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Action {

    @SerializedName("button_tag")
    @Expose
    private String buttonTag;
    @SerializedName("button_id")
    @Expose
    private String buttonId;
    /**
     * Kept as text; Gson also accepts a JSON number here, so callers must parse it themselves.
     */
    @SerializedName("points")
    @Expose
    private String points;
    @SerializedName("action_type")
    @Expose
    private String actionType;
    @SerializedName("identifier")
    @Expose
    private String identifier;
    /**
     * Read as an int, so a missing is_badge key leaves 0.
     */
    @SerializedName("is_badge")
    @Expose
    private int isBadge;

    public String getPoints() {return points;}

    @Override
    public String toString() {
        return "Action{" +
                "buttonTag='" + buttonTag + '\'' +
                ", buttonId='" + buttonId + '\'' +
                ", points='" + points + '\'' +
                ", actionType='" + actionType + '\'' +
                ", identifier='" + identifier + '\'' +
                ", isBadge=" + isBadge +
                '}';
    }
}
