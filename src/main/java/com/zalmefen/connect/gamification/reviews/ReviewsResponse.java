/*
 * Gson model of the whole reviews payload: the list of reviews plus its paging block.
 */
package com.zalmefen.connect.gamification.reviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReviewsResponse {

    /**
     * Starts empty, so getData() is not null when the "data" key is absent; the size check in
     * RecentReviewsActivity depends on this.
     */
    @SerializedName("data")
    @Expose
    public List<Review> data = new ArrayList<Review>();
    @SerializedName("paging")
    @Expose
    public Paging paging;

    /**
     *
     * @return
     * The data
     */
    public List<Review> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Reviews [data=" + data + ", paging=" + paging + "]";
    }

}
