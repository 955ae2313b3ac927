/*
 * Unwraps the tutorial response in three levels: data, the tutorial, then its background image and
 * ordered pages. Each level is null when its key is missing.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson result of the tutorial call: a background image and the tutorial's pages in order.
 */
public class TutorialApiResponse {

    /**
     * The response status as a number; 0 when absent.
     */
    private int http_response;
    private TutorialData data;

    public int getHttp_response() {
        return http_response;
    }

    public TutorialData getData() {
        return data;
    }

    public static class TutorialData {

        /**
         * Null when "tutorial" is missing.
         */
        private Tutorial tutorial;

        public Tutorial getTutorial() {
            return tutorial;
        }
    }

    public static class Tutorial {

        private String background_image;
        /**
         * JSON "app_tutorial" maps here; the pages stay in server order.
         */
        @SerializedName("app_tutorial")
        private ArrayList<TutorialApiItem> appTutorial;

        public String getBackground_image() {
            return background_image;
        }

        public ArrayList<TutorialApiItem> getAppTutorial() {
            return appTutorial;
        }
    }
}
