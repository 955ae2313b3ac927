/*
 * Gson model of the paging block in a reviews response. Each field is read from the JSON key named
 * in its @SerializedName.
 */
package com.zalmefen.connect.gamification.reviews;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Paging {

    /**
     * Typed Object so that Gson accepts whatever JSON value appears here, null included.
     */
    @SerializedName("next")
    @Expose
    public Object next;
    @SerializedName("previous")
    @Expose
    public Object previous;
    /**
     * The counts are held as strings, not numbers.
     */
    @SerializedName("results")
    @Expose
    public String results;
    @SerializedName("total_results")
    @Expose
    public String totalResults;
    @SerializedName("skipped")
    @Expose
    public String skipped;

    @Override
    public String toString() {
        return "Paging [next=" + next + ", previous=" + previous + ", results=" + results + ", totalResults=" + totalResults + ", skipped=" + skipped + "]";
    }

}
