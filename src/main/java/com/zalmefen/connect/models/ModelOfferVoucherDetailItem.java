/*
 * Voucher lines are read-only: there are no setters and only the Parcel constructor is declared,
 * so instances come from parsing or from a Parcel. The Parcel path writes and reads title, image
 * and colour in that one order.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voucher line of an offer (title, icon and text colour). Parcelable because offers carry
 * their list of these through a Parcel.
 */
public class ModelOfferVoucherDetailItem implements Parcelable {

    private String title;
    private String image;
    private String color;

    /**
     * Reads the three strings in the order writeToParcel writes them; swapping two reads would put
     * the colour into the title.
     */
    protected ModelOfferVoucherDetailItem(Parcel in) {
        title = in.readString();
        image = in.readString();
        color = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(color);
    }

    /**
     * Android uses this to rebuild the lines when an offer is unparcelled.
     */
    public static final Creator<ModelOfferVoucherDetailItem> CREATOR = new Creator<ModelOfferVoucherDetailItem>() {
        @Override
        public ModelOfferVoucherDetailItem createFromParcel(Parcel in) {
            return new ModelOfferVoucherDetailItem(in);
        }

        @Override
        public ModelOfferVoucherDetailItem[] newArray(int size) {
            return new ModelOfferVoucherDetailItem[size];
        }
    };
}
