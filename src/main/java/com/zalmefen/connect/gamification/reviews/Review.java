/*
 * Gson model of one review. Each JSON key maps to the public field named by its @SerializedName.
 * RecentReviewsActivity reads only the title, text and rating image URL through the three getters.
 * Every field is public and appears in toString.
 */
package com.zalmefen.connect.gamification.reviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Review {

    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("location_id")
    @Expose
    public String locationId;
    @SerializedName("published_date")
    @Expose
    public String publishedDate;
    /**
     * A primitive int, so a review without a "rating" key reads as 0.
     */
    @SerializedName("rating")
    @Expose
    public int rating;
    @SerializedName("helpful_votes")
    @Expose
    public String helpfulVotes;
    @SerializedName("rating_image_url")
    @Expose
    public String ratingImageUrl;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("trip_type")
    @Expose
    public String tripType;
    @SerializedName("travel_date")
    @Expose
    public String travelDate;
    @SerializedName("text")
    @Expose
    public String text;
    /**
     * Nested author object, also parsed by Gson.
     */
    @SerializedName("user")
    @Expose
    public ReviewUser user;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("owner_response")
    @Expose
    public Object ownerResponse;
    @SerializedName("subratings")
    @Expose
    public List<Object> subratings = new ArrayList<Object>();
    @SerializedName("id")
    @Expose
    public String id;

    /**
     *
     * @return
     * The ratingImageUrl
     */
    public String getRatingImageUrl() {
        return ratingImageUrl;
    }

    /**
     *
     * @return
     * The text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * @return
     * The title
     */
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Data [id=" + id + ", lang=" + lang + ", locationId=" + locationId + ", publishedDate=" + publishedDate + ", rating=" + rating + ", helpfulVotes=" + helpfulVotes + ", ratingImageUrl=" + ratingImageUrl + ", url=" + url + ", tripType=" + tripType + ", travelDate=" + travelDate + ", text=" + text + ", user=" + user + ", title=" + title + ", ownerResponse=" + ownerResponse + ", subratings=" + subratings + "]";
    }

}
