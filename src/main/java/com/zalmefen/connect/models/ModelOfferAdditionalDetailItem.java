/*
 * Besides parsed lines, code can build one through the no-argument constructor and the title and
 * colour setters; image has no setter, so such a line carries no icon. The Parcel path writes and
 * reads title, image and colour in that fixed order.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One extra line of an offer (title, optional icon and text colour). Parcelable because offers
 * carry their list of these through a Parcel.
 */
public class ModelOfferAdditionalDetailItem implements Parcelable {

    private String title;
    private String image;
    /**
     * A colour string such as "#ff0000".
     */
    private String color;

    public ModelOfferAdditionalDetailItem() {
    }

    /**
     * Must read the strings in the order writeToParcel writes them; each may come back null.
     */
    protected ModelOfferAdditionalDetailItem(Parcel in) {
        title = in.readString();
        image = in.readString();
        color = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image);
        dest.writeString(color);
    }

    /**
     * Android uses this to rebuild the lines when an offer unparcels its list.
     */
    public static final Creator<ModelOfferAdditionalDetailItem> CREATOR = new Creator<ModelOfferAdditionalDetailItem>() {
        @Override
        public ModelOfferAdditionalDetailItem createFromParcel(Parcel in) {
            return new ModelOfferAdditionalDetailItem(in);
        }

        @Override
        public ModelOfferAdditionalDetailItem[] newArray(int size) {
            return new ModelOfferAdditionalDetailItem[size];
        }
    };
}
