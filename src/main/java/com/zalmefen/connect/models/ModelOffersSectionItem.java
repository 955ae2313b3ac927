/*
 * Gson fills a section from the merchant response, and the section then goes two ways: into the
 * merchant's list and, cloned, into each of its offers. Since clone gives a shallow copy, the copy
 * placed in an offer must get a new value through setOffers_to_display; clearing the shared list
 * instead would also empty the original section. With the list nulled, parcelling an offer writes
 * its section detail without writing the section's offers a second time.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One offer section of a merchant: the offers of one product, dine-in or delivery. Each offer
 * keeps a clone of its section, with the offer list nulled, as its section detail; that copy
 * travels inside the offer's Parcel.
 */
public class ModelOffersSectionItem implements Parcelable, Cloneable {

    private String section_name;
    private long product_id;
    private String product_sku;
    /**
     * The product to buy in order to unlock this section's offers; 0 when there is none.
     */
    private long purchase_product_id;
    /**
     * The three flags are parcelled as single bytes, 1 for true, in the order they are declared.
     */
    private boolean is_delivery_section;
    private boolean is_pinged_section;
    private boolean is_show_purchase_button;
    private List<ModelSectionedOfferItem> offers_to_display;

    /**
     * The only declared constructor; it reads the fields in the exact order writeToParcel writes
     * them.
     */
    protected ModelOffersSectionItem(Parcel in) {
        section_name = in.readString();
        product_id = in.readLong();
        product_sku = in.readString();
        purchase_product_id = in.readLong();
        is_delivery_section = in.readByte() != 0;
        is_pinged_section = in.readByte() != 0;
        is_show_purchase_button = in.readByte() != 0;
        // A null list was written as null and comes back as null.
        offers_to_display = in.createTypedArrayList(ModelSectionedOfferItem.CREATOR);
    }

    /**
     * A shallow copy: the clone shares the offer list until it is replaced.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works only because the class implements Cloneable; Object.clone would otherwise throw
        // CloneNotSupportedException.
        return super.clone();
    }

    public String getSection_name() {
        return section_name;
    }

    public long getProduct_id() {
        return product_id;
    }

    public String getProduct_sku() {
        return product_sku;
    }

    /**
     * Lets code replace the sku the response gave, which is the key of this section's offers in
     * the offer list.
     */
    public void setProduct_sku(String product_sku) {
        this.product_sku = product_sku;
    }

    public long getPurchase_product_id() {
        return purchase_product_id;
    }

    public boolean is_delivery_section() {
        return is_delivery_section;
    }

    public boolean is_pinged_section() {
        return is_pinged_section;
    }

    public boolean is_show_purchase_button() {
        return is_show_purchase_button;
    }

    public List<ModelSectionedOfferItem> getOffers_to_display() {
        return offers_to_display;
    }

    public void setOffers_to_display(List<ModelSectionedOfferItem> offers_to_display) {
        this.offers_to_display = offers_to_display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(section_name);
        dest.writeLong(product_id);
        dest.writeString(product_sku);
        dest.writeLong(purchase_product_id);
        dest.writeByte((byte) (is_delivery_section ? 1 : 0));
        dest.writeByte((byte) (is_pinged_section ? 1 : 0));
        dest.writeByte((byte) (is_show_purchase_button ? 1 : 0));
        // Each offer is written by its own writeToParcel; a null list writes only a null marker.
        dest.writeTypedList(offers_to_display);
    }

    public static final Creator<ModelOffersSectionItem> CREATOR = new Creator<ModelOffersSectionItem>() {
        @Override
        public ModelOffersSectionItem createFromParcel(Parcel in) {
            return new ModelOffersSectionItem(in);
        }

        @Override
        public ModelOffersSectionItem[] newArray(int size) {
            return new ModelOffersSectionItem[size];
        }
    };
}
