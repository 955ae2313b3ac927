/*
 * Gson model of a reviewer's location; name and id are typed Object, so any JSON value is kept as
 * is.
 */
package com.zalmefen.connect.gamification.reviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLocation {

    @SerializedName("name")
    @Expose
    public Object name;
    @SerializedName("id")
    @Expose
    public Object id;

    @Override
    public String toString() {
        return "UserLocation [name=" + name + ", id=" + id + "]";
    }

}
