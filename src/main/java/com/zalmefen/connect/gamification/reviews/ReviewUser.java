/*
 * Gson model of a review's author: a username and a nested UserLocation, both printed by toString.
 */
package com.zalmefen.connect.gamification.reviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewUser {

    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("user_location")
    @Expose
    public UserLocation userLocation;

    @Override
    public String toString() {
        return "User [username=" + username + ", userLocation=" + userLocation + "]";
    }

}
