/*
 * Gson parses each element of the times list into a CareemTime by field name. When the key is
 * absent, the initialiser's empty list stays in place.
 */
package com.zalmefen.connect.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson result of a ride time estimate: one entry per car product available near the pickup point.
 */
public class CareemTimeResponse {

    /**
     * Empty by default, so callers can take its size when the response has no times.
     */
    private List<CareemTime> times = new ArrayList<>();

    public List<CareemTime> getTimes() {
        return times;
    }

    public static class CareemTime {

        /**
         * Identifies the car product; display_name is its label.
         */
        private int product_id;
        private String display_name;
        /**
         * Seconds until a car can arrive; callers divide by 60 for minutes.
         */
        private long eta;

        public int getProduct_id() {
            return product_id;
        }

        public String getDisplay_name() {
            return display_name;
        }

        /**
         * Raw seconds; for example, 420 gives 7 minutes after the division by 60.
         */
        public long getEta() {
            return eta;
        }
    }
}
