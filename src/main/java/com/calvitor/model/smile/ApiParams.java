/*
 * Gson model of the apiparams object nested in each Smile, read from snake_case keys; every field
 * has a getter. The two ints default to 0 and the three strings to null when their keys are
 * missing.
 */
package com.calvitor.model.smile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiParams {

    /**
     * A numeric id, unlike the string ids used by badges and levels.
     */
    @SerializedName("app_action_id")
    @Expose
    private int appActionId;
    @SerializedName("app_action_name")
    @Expose
    private String appActionName;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * An int, so a missing vip_group_id reads as 0.
     */
    @SerializedName("vip_group_id")
    @Expose
    private int vipGroupId;
    @SerializedName("product_code")
    @Expose
    private String productCode;

    public int getAppActionId() {
        return appActionId;
    }

    public String getAppActionName() {
        return appActionName;
    }

    public String getType() {
        return type;
    }

    public int getVipGroupId() {
        return vipGroupId;
    }

    public String getProductCode() {
        return productCode;
    }

    @Override
    public String toString() {
        return "Apiparams{" +
                "appActionId=" + appActionId +
                ", appActionName='" + appActionName + '\'' +
                ", type='" + type + '\'' +
                ", vipGroupId=" + vipGroupId +
                ", productCode='" + productCode + '\'' +
                '}';
    }
}
