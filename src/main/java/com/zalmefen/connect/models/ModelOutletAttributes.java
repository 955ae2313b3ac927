/*
 * Gson fills type, value and featured from the JSON, and ORMLite stores those three plus a
 * generated id and the owning merchant's id. The Parcel path carries only the three JSON fields,
 * so an unparcelled attribute has id 0 and no merchant, and storing it needs setModelMerchant
 * first.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * One attribute shown on an outlet or merchant row: a text label or an image icon. Stored through
 * ORMLite with the favourite merchant it belongs to, and parcelled with its outlet or merchant
 * (without the database id and merchant link).
 */
public class ModelOutletAttributes implements Parcelable {

    /**
     * The database generates it on insert; it is 0 on any attribute that has not been stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * "text" or "image".
     */
    @DatabaseField
    private String type;
    /**
     * The label, or the image URL.
     */
    @DatabaseField
    private String value;
    /**
     * Gson maps is_featured here; it stays false when the key is absent.
     */
    @SerializedName("is_featured")
    @DatabaseField
    private boolean featured;
    /**
     * Links the row to the stored merchant; ModelMerchant's attributes collection is filled from
     * it.
     */
    @DatabaseField(foreign = true)
    private ModelMerchant modelMerchant;

    /**
     * ORMLite needs this no-argument constructor to build attributes read from the table.
     */
    public ModelOutletAttributes() {
    }

    /**
     * Reads type, value and featured in the order writeToParcel writes them.
     */
    protected ModelOutletAttributes(Parcel in) {
        type = in.readString();
        value = in.readString();
        featured = in.readByte() != 0;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setModelMerchant(ModelMerchant modelMerchant) {
        this.modelMerchant = modelMerchant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
        dest.writeByte((byte) (featured ? 1 : 0));
    }

    public static final Creator<ModelOutletAttributes> CREATOR = new Creator<ModelOutletAttributes>() {
        @Override
        public ModelOutletAttributes createFromParcel(Parcel in) {
            return new ModelOutletAttributes(in);
        }

        @Override
        public ModelOutletAttributes[] newArray(int size) {
            return new ModelOutletAttributes[size];
        }
    };
}
