/*
 * Holds the redemption history grouped in three levels. Data has the yearly total and the current
 * year. Each month entry has its count and its list of redemptions. Each redemption carries the
 * code, time, merchant, outlet, ids, category, logo and saving. Callers walk data, then the
 * months, then the redemptions, and each level may be null when its key is missing.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson result of the redemption history: the user's redemptions grouped by month, with the year's
 * total.
 */
public class RedemptionHistoryModel {

    /**
     * A real boolean here, unlike the text flags of other responses; a missing key reads as false.
     */
    private boolean success;
    private RedemptionHistoryData data;

    public boolean getSuccess() {
        return success;
    }

    public RedemptionHistoryData getData() {
        return data;
    }

    public static class RedemptionHistoryData {

        /**
         * Ints default to 0 when their keys are missing.
         */
        @SerializedName("total_redemptions")
        private int totalRedemptions;
        @SerializedName("current_year")
        private int currentYear;
        /**
         * JSON "month_wise_redemptions" maps here; the field and getter keep the double m as
         * spelled.
         */
        @SerializedName("month_wise_redemptions")
        private List<MonthWiseRedemption> monthWiseRedemmptions;

        public int getTotalRedemptions() {
            return totalRedemptions;
        }

        public int getCurrentYear() {
            return currentYear;
        }

        public List<MonthWiseRedemption> getMonthWiseRedemmptions() {
            return monthWiseRedemmptions;
        }
    }

    public static class MonthWiseRedemption {

        /**
         * The month name as text; the list below holds that month's redemptions in server order.
         */
        private String month;
        /**
         * The server's count for the month. It is held apart from the size of the redemptions
         * list.
         */
        @SerializedName("redemption_count")
        private int redemptionCount;
        private List<Redemption> redemptions;

        public String getMonth() {
            return month;
        }

        public int getRedemptionCount() {
            return redemptionCount;
        }

        public List<Redemption> getRedemptions() {
            return redemptions;
        }
    }

    public static class Redemption {

        /**
         * The redemption's reference code.
         */
        private String code;
        /**
         * Time of the redemption, e.g. "2019-05-05T09:07:00+0400".
         */
        private String date;
        private String merchant;
        private String outlet;
        /**
         * A long, 0 when missing; outletId works the same way.
         */
        @SerializedName("merchant_id")
        private long merchantId;
        @SerializedName("outlet_id")
        private long outletId;
        private String category;
        @SerializedName("logo_url")
        private String logoUrl;
        /**
         * A double, so fractional savings survive.
         */
        private double savings;

        public String getCode() {
            return code;
        }

        public String getDate() {
            return date;
        }

        public String getMerchant() {
            return merchant;
        }

        public String getOutlet() {
            return outlet;
        }

        public long getMerchantId() {
            return merchantId;
        }

        public long getOutletId() {
            return outletId;
        }

        public String getCategory() {
            return category;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public double getSavings() {
            return savings;
        }
    }
}
