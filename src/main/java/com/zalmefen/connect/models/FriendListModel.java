/*
 * Gson fills data.user_friends_ranking into UserFriendsRanking objects. It maps the snake_case
 * keys through @SerializedName and the remaining fields by name. The list keeps the response's
 * order; this model does not sort it.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result of the friends ranking: the user's friends, the user included, with their savings.
 */
public class FriendListModel {

    private FriendListData data;

    public FriendListData getData() {
        return data;
    }

    public static class FriendListData {

        @SerializedName("user_friends_ranking")
        private List<UserFriendsRanking> userFriendsRanking;

        public List<UserFriendsRanking> getUserFriendsRanking() {
            return userFriendsRanking;
        }
    }

    public static class UserFriendsRanking {

        /**
         * Compared with the signed-in user's id to tell the user's own row apart.
         */
        @SerializedName("user_id")
        private long userId;
        private String name;
        @SerializedName("profile_image")
        private String profileImage;
        /**
         * Read as text, while savings is a long, so a fractional savings value in the response
         * makes Gson's parse fail.
         */
        private String currency;
        private long savings;

        /**
         * A long, so it must be compared with the signed-in id as a long as well.
         */
        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getCurrency() {
            return currency;
        }

        public long getSavings() {
            return savings;
        }
    }
}
