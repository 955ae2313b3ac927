/*
 * Holds the savings summary that Gson reads from the response, in three parts. The headline
 * amounts come as doubles with a currency code. The graph data is one float per period, plotted in
 * list order. The progress data pairs each category's savings with the total savings, so a caller
 * can draw a bar from their ratio. All numbers default to 0 and all lists to null when their keys
 * are missing.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Gson result of the savings summary, by month or by year as asked: the amount saved, one graph
 * point per period and one progress row per category.
 */
public class ModelRedemptionSummeryResponse {

    /**
     * The response status as a number; 0 when the key is absent.
     */
    private int http_response;
    private RedemptionSummeryObject data;

    public int getHttp_response() {
        return http_response;
    }

    public RedemptionSummeryObject getData() {
        return data;
    }

    public static class RedemptionSummeryObject {

        /**
         * Currency code text shown with the amounts.
         */
        private String currency;
        /**
         * Name of the current month, shown before the savings title.
         */
        private String current_month;
        /**
         * Doubles hold fractional amounts; each is 0 when its key is missing.
         */
        private double current_month_saving;
        private double life_time_saving;
        /**
         * Null when absent; the list length sets how many graph points there are.
         */
        private List<GraphData> graph_data;
        private List<ProgressData> progress_data;

        public String getCurrency() {
            return currency;
        }

        public String getCurrent_month() {
            return current_month;
        }

        public double getCurrent_month_saving() {
            return current_month_saving;
        }

        public double getLife_time_saving() {
            return life_time_saving;
        }

        public List<GraphData> getGraph_data() {
            return graph_data;
        }

        public List<ProgressData> getProgress_data() {
            return progress_data;
        }
    }

    /**
     * One point of the savings graph, in list order.
     */
    public static class GraphData {

        /**
         * A float, as the graph takes it; a missing value reads as 0.
         */
        private float value;

        public float getValue() {
            return value;
        }
    }

    /**
     * The savings of one category against the total savings, shown as a progress bar.
     */
    public static class ProgressData {

        private String name;
        private String currency;
        /**
         * A bar's fill is savings divided by total_savings, for example 50 of 200 gives a quarter.
         * Both are 0 when their keys are missing.
         */
        private double savings;
        private double total_savings;

        public String getName() {
            return name;
        }

        public String getCurrency() {
            return currency;
        }

        public double getSavings() {
            return savings;
        }

        public double getTotal_savings() {
            return total_savings;
        }
    }
}
