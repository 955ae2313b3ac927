/*
 * Holds one product record as plain fields with getters and setters, and carries it between
 * Android components as a Parcel. writeToParcel writes every field in a fixed sequence, and the
 * Parcel constructor reads them back in that same sequence through readFromParcel, so the two
 * lists must always change together. The static CREATOR is what the platform calls to rebuild
 * single instances and arrays from a Parcel.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ModelProductItem implements Parcelable {


    private long id;

    private String image;


    /**
     * Crosses the parcel as a string list; a null list is written as a negative length and comes
     * back as null, not as an empty list.
     */
    private ArrayList<String> categories;


    private String name;
    private String details;


    private String magento_product_id;

    private String also_text;

    private String language;

    private String giftId;

    private String sku;

    private String type;

    private String edition;

    private String valid_to;

    private String description;

    private String url;


    /**
     * Declared as Object so it can hold whatever structure is assigned to it. Across a parcel only
     * its toString() text is written, so a copy built from a Parcel holds a String (or null) here.
     */
    private Object prices;

    /**
     * Travels as a 32-bit int between prices and is_cheers, so it is one of the few parcel slots
     * that is not a string.
     */
    private int location_id;

    private String is_cheers;

    private String title_color;
    private String color_code;


    public String getAlso_text() {
        return also_text;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getColor_code() {
        return color_code;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public String getEdition() {
        return edition;
    }

    public String getGiftId() {
        return giftId;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getIs_cheers() {
        return is_cheers;
    }

    public String getLanguage() {
        return language;
    }

    public int getLocation_id() {
        return location_id;
    }

    public String getMagento_product_id() {
        return magento_product_id;
    }

    public String getName() {
        return name;
    }

    public Object getPrices() {
        return prices;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle_color() {
        return title_color;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getValid_to() {
        return valid_to;
    }

    /**
     * Returns the same field as getIs_cheers, so setIs_cheers changes what both accessors report.
     */
    public String is_cheers() {
        return is_cheers;
    }

    public void setAlso_text(String also_text) {
        this.also_text = also_text;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIs_cheers(String is_cheers) {
        this.is_cheers = is_cheers;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public void setMagento_product_id(String magento_product_id) {
        this.magento_product_id = magento_product_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrices(Object prices) {
        this.prices = prices;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setTitle_color(String title_color) {
        this.title_color = title_color;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setValid_to(String valid_to) {
        this.valid_to = valid_to;
    }

    /**
     * The only constructor declared here; every field is filled from the Parcel by readFromParcel,
     * which consumes values in the exact sequence writeToParcel produced.
     */
    public ModelProductItem(Parcel in){
        readFromParcel(in);
    }

    /**
     * Uses the raw Creator type, yet both methods return ModelProductItem values; the platform
     * finds this static field by the name CREATOR when unparcelling.
     */
    public static final Creator CREATOR = new Creator() {
        public ModelProductItem createFromParcel(Parcel in) {
            return new ModelProductItem(in);
        }

        public ModelProductItem[] newArray(int size) {
            return new ModelProductItem[size];
        }
    };


    /**
     * Reads values by position only, so each read must match the type and place of its write. For
     * example, swapping the reads for name and details would silently exchange them, and adding a
     * field on one side only shifts every later value, so location_id would be read from string
     * data.
     */
    private void readFromParcel(Parcel in) {

        id=in.readLong();
        image=in.readString();
        categories=in.createStringArrayList();
        name=in.readString();
        details=in.readString();
        magento_product_id=in.readString();
        also_text=in.readString();
        language=in.readString();
        giftId=in.readString();
        sku=in.readString();
        type=in.readString();
        edition=in.readString();
        valid_to=in.readString();
        description=in.readString();
        url=in.readString();
        prices=in.readString();
        location_id=in.readInt();
        is_cheers=in.readString();
        // color_code is read before title_color to match the write order; the parcel order differs
        // from the field declaration order, and only the parcel order matters here.
        color_code=in.readString();
        title_color=in.readString();
    }

    @Override
    public int describeContents() {
        // Zero tells the platform that no file descriptors are among the parcelled values.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defines the parcel layout: a long id, then strings with the category list third, prices
        // as text, an int location_id and three trailing strings. Any change here needs the mirror
        // change in readFromParcel.
        dest.writeLong(id);
        dest.writeString(image);
        dest.writeStringList(categories);
        dest.writeString(name);
        dest.writeString(details);
        dest.writeString(magento_product_id);
        dest.writeString(also_text);
        dest.writeString(language);
        dest.writeString(giftId);
        dest.writeString(sku);
        dest.writeString(type);
        dest.writeString(edition);
        dest.writeString(valid_to);
        dest.writeString(description);
        dest.writeString(url);
        // Only the string form of prices is written, or null when the field is null.
        dest.writeString(prices == null ? null : prices.toString());
        dest.writeInt(location_id);
        dest.writeString(is_cheers);
        dest.writeString(color_code);
        dest.writeString(title_color);



    }
}
