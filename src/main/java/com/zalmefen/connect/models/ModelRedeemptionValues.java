/*
 * Describes one row for ORMLite, where each @DatabaseField becomes a column: all text except the
 * generated id and isSync. Values are set and read through plain getters and setters, while
 * ORMLite reads and writes the annotated fields directly. The two static methods return column
 * names as strings, which query code can use to name a column.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

public class ModelRedeemptionValues {

    /**
     * The annotation gives no columnName, so ORMLite names the column after the field. This
     * literal must stay equal to the redeemption_ref_no field name if either one is renamed.
     */
    public static String getRefNoColumnName() {
        return "redeemption_ref_no";
    }


    @DatabaseField
    private String transaction_id;

    /**
     * Same rule as getRefNoColumnName: the returned literal has to track the transaction_id field
     * name.
     */
    public static String getTransactionColumnName() {
        return "transaction_id";
    }


    /**
     * The database assigns this key when the row is inserted, and ORMLite writes it back into the
     * object. Before that it holds the int default of 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
   private String session_token;

    @DatabaseField

   private String user_id;

    @DatabaseField

   private String offer_id;

    @DatabaseField

   private String outlet_id;

    @DatabaseField

   private String redeemption_ref_no;

    @DatabaseField

   private String merchant_id;

    @DatabaseField

   private String merchant_pin;

    /**
     * Stored as a text column like most fields here, so any numeric value has to be parsed by
     * whoever reads it.
     */
    @DatabaseField

   private String quantity;

    @DatabaseField

   private String language;

    @DatabaseField

   private String currency;

    @DatabaseField

   private String time_zone;

    @DatabaseField

   private String product_id;


    @DatabaseField

   private String redemption_time;

    /**
     * Coordinates are kept as text, so any ordering or comparison done in the database is by
     * string: "10.5" sorts before "9.1".
     */
    @DatabaseField
    private String lat;

    @DatabaseField
    private String lng;

    @DatabaseField
    private String is_reattempt;

    @DatabaseField
    private String isshared;

    /**
     * The only int column besides id; a value never set is stored as 0.
     */
    @DatabaseField
    private int isSync;

    public String getCurrency() {
        return currency;
    }

    public int getId() {
        return id;
    }

    public int getIsSync() {
        return isSync;
    }

    public String getIs_reattempt() {
        return is_reattempt;
    }

    public String getIsshared() {
        return isshared;
    }

    public String getLanguage() {
        return language;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public String getMerchant_pin() {
        return merchant_pin;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getRedeemption_ref_no() {
        return redeemption_ref_no;
    }

    public String getRedemption_time() {
        return redemption_time;
    }

    public String getSession_token() {
        return session_token;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public void setIs_reattempt(String is_reattempt) {
        this.is_reattempt = is_reattempt;
    }

    public void setIsshared(String isshared) {
        this.isshared = isshared;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setMerchant_pin(String merchant_pin) {
        this.merchant_pin = merchant_pin;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setOutlet_id(String outlet_id) {
        this.outlet_id = outlet_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setRedeemption_ref_no(String redeemption_ref_no) {
        this.redeemption_ref_no = redeemption_ref_no;
    }

    public void setRedemption_time(String redemption_time) {
        this.redemption_time = redemption_time;
    }

    public void setSession_token(String session_token) {
        this.session_token = session_token;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
