/*
 * Gson fills an outlet from the outlet lists or the merchant detail, and the Parcel path copies
 * every field, including the nested short merchant and the attribute list, so a screen that
 * receives it sees the same data. Parcelling an outlet writes its merchant through ModelMerchant's
 * own Parcel code, which writes that merchant's outlets in turn. distance is the only field code
 * can change, through setDistance.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One outlet (branch) of a merchant, as the outlet lists and the merchant detail return it.
 * Parcelable because the selected outlet is handed to the merchant screens and the map.
 */
public class ModelOutletItem implements Parcelable {

    private long id;
    private String name;
    private String merchant_name;
    /**
     * The outlet's merchant in short form; the merchant detail request returns the full one.
     */
    private ModelMerchant merchant;
    /**
     * Parcelled as doubles, so the coordinates keep full precision across screens.
     */
    private double lat;
    private double lng;
    /**
     * Metres from the user; 0 when unknown.
     */
    private long distance;
    private String email;
    private String telephone;
    private String delivery_telephone;
    private String hotel;
    private String mall;
    private String neighborhood;
    private String human_location;
    private String billingcountry;
    private String tripadvisor_id;
    /**
     * Redeemability of the outlet's best offer; "0" when none can be redeemed.
     */
    private String top_offer_redeemability;
    @SerializedName("locked_image_url")
    private String lockedImageUrl;
    @SerializedName("merchant_categories_analytics")
    private String merchantCategoriesAnalytics;
    /**
     * A plain list, unlike the merchant's attributes; these are never stored, because
     * ModelOutletItem has no database fields.
     */
    private List<ModelOutletAttributes> attributes;

    /**
     * Parcel-only constructor that must read each field in the order writeToParcel writes it; for
     * example, moving lat after lng would silently swap the coordinates.
     */
    protected ModelOutletItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        merchant_name = in.readString();
        // readParcelable reads the class name that writeParcelable wrote, then calls
        // ModelMerchant.CREATOR; a null merchant comes back as null.
        merchant = in.readParcelable(ModelMerchant.class.getClassLoader());
        lat = in.readDouble();
        lng = in.readDouble();
        distance = in.readLong();
        email = in.readString();
        telephone = in.readString();
        delivery_telephone = in.readString();
        hotel = in.readString();
        mall = in.readString();
        neighborhood = in.readString();
        human_location = in.readString();
        billingcountry = in.readString();
        tripadvisor_id = in.readString();
        top_offer_redeemability = in.readString();
        lockedImageUrl = in.readString();
        merchantCategoriesAnalytics = in.readString();
        // Null when the written list was null; otherwise a new ArrayList built with
        // ModelOutletAttributes.CREATOR, so the items carry no database id and no merchant link.
        attributes = in.createTypedArrayList(ModelOutletAttributes.CREATOR);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public ModelMerchant getMerchant() {
        return merchant;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getDistance() {
        return distance;
    }

    /**
     * The only setter; it replaces the distance the response gave, and 0 still means unknown.
     */
    public void setDistance(long distance) {
        this.distance = distance;
    }

    public String getEmail() {
        return email;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getDelivery_telephone() {
        return delivery_telephone;
    }

    public String getHotel() {
        return hotel;
    }

    public String getMall() {
        return mall;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getHuman_location() {
        return human_location;
    }

    public String getBillingcountry() {
        return billingcountry;
    }

    public String getTripadvisor_id() {
        return tripadvisor_id;
    }

    /**
     * A string, so a check for no redeemable offer compares with "0" as text, not as a number.
     */
    public String getTop_offer_redeemability() {
        return top_offer_redeemability;
    }

    public String getLockedImageUrl() {
        return lockedImageUrl;
    }

    public String getMerchantCategoriesAnalytics() {
        return merchantCategoriesAnalytics;
    }

    public List<ModelOutletAttributes> getAttributes() {
        return attributes;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(merchant_name);
        // Passes the flags on, so the nested merchant is written under the same Parcel flags as
        // the outlet.
        dest.writeParcelable(merchant, flags);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeLong(distance);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(delivery_telephone);
        dest.writeString(hotel);
        dest.writeString(mall);
        dest.writeString(neighborhood);
        dest.writeString(human_location);
        dest.writeString(billingcountry);
        dest.writeString(tripadvisor_id);
        dest.writeString(top_offer_redeemability);
        dest.writeString(lockedImageUrl);
        dest.writeString(merchantCategoriesAnalytics);
        // writeTypedList writes each attribute through its own writeToParcel, which covers only
        // type, value and featured.
        dest.writeTypedList(attributes);
    }

    /**
     * Android and ModelMerchant's constructor use this to rebuild outlets from a Parcel.
     */
    public static final Creator<ModelOutletItem> CREATOR = new Creator<ModelOutletItem>() {
        @Override
        public ModelOutletItem createFromParcel(Parcel in) {
            return new ModelOutletItem(in);
        }

        @Override
        public ModelOutletItem[] newArray(int size) {
            return new ModelOutletItem[size];
        }
    };
}
