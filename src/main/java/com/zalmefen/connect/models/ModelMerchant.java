/*
 * Gson fills a merchant from JSON, ORMLite stores a subset of it, and a Parcel carries it between
 * screens, and each path keeps a different set of fields. Only the DatabaseField fields and the
 * eager attributes collection survive a database round trip, so a merchant read back from storage
 * has null lists, description and links. The Parcel path writes and reads its fields in one fixed
 * order that the two methods must keep in step. Outlets nest their own short merchant, so
 * parcelling a merchant can also parcel merchants inside its outlets.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A merchant, as the merchant detail request returns it in full and the outlet lists return it in
 * short form. Favourite merchants are stored through ORMLite (the fields with DatabaseField, and
 * their attributes in the ModelOutletAttributes table). It is parcelled into the merchant screens;
 * the offer sections, the attribute sections, the delivery section and the customer are left out
 * of the Parcel, since those screens load the full merchant again.
 */
public class ModelMerchant extends ModelOfferTypeItem implements Parcelable {

    /**
     * Column name of the merchant id, for queries on stored merchants.
     */
    public static String getIDFieldName() {
        // Must match the name of the id field below, because ORMLite names a column after its
        // field unless told otherwise; renaming the field without changing this string breaks
        // queries by id.
        return "id";
    }

    /**
     * The merchant id is the primary key, so the stored table holds at most one row per merchant
     * id.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    /**
     * Comma-separated category names, e.g. "Restaurants and Bars,Travel".
     */
    @DatabaseField
    private String category;
    /**
     * Has no column: a merchant loaded from storage has this list null and only the
     * comma-separated category string.
     */
    private List<String> categories;
    /**
     * Gson reads the JSON key categories_analytics into this camel-case field, while the column
     * keeps the field's own name.
     */
    @SerializedName("categories_analytics")
    @DatabaseField
    private String categoriesAnalytics;
    @DatabaseField
    private String cuisine;
    @DatabaseField
    private String digital_section;
    /**
     * This field and the ones down to pdf_url come only from the response or a Parcel and are
     * never stored.
     */
    private String description;
    private String email;
    private String website;
    private String pdf_url;
    @DatabaseField
    private String photo_url;
    @DatabaseField
    private String logo_url;
    @DatabaseField
    private String logo_small_url;
    @DatabaseField
    private String outlets_info;
    private String booking_link;
    /**
     * "1" when the merchant takes booking requests.
     */
    private String booking_request;
    /**
     * "true" when the merchant has delivery offers.
     */
    private String has_delivery_offers;
    private List<String> hero_urls;
    /**
     * Panorama image URL by hero image URL.
     */
    private HashMap<String, String> hero_images_360;
    /**
     * Each outlet may carry its own short merchant, so parcelling this list also parcels those
     * nested merchants.
     */
    private List<ModelOutletItem> outlets;
    /**
     * 1 for a favourite of the current user. The response leaves it 0; the lists set it from the
     * stored favourites.
     */
    @SerializedName("is_favourite")
    private int isFavourite;
    private boolean is_pingable;
    @SerializedName("locked_image_url")
    private String lockedImageUrl;
    /**
     * MD5 hex digests of the merchant's redemption PINs; a PIN is valid when its digest is
     * contained here.
     */
    @DatabaseField
    private String merchant_pin;
    private int smiles_total_balance;
    /**
     * "1" for a featured merchant.
     */
    @SerializedName("is_featured")
    private String isFeatured;
    private boolean is_tutorial;
    /**
     * Filled only by Gson: this field, the offer sections, the delivery section and the customer
     * have no column, so a stored merchant never has them.
     */
    private List<ModelSectionAttributeItem> merchant_attributes;
    @SerializedName("offers_sections")
    private List<ModelOffersSectionItem> offersSections;
    private DeliverySectionModel delivery_section;
    private ModelCustomerItem customer;
    /**
     * Eager, so ORMLite loads the attribute rows together with the merchant on every query rather
     * than on first access; the rows find their merchant through
     * ModelOutletAttributes.modelMerchant.
     */
    @ForeignCollectionField(eager = true)
    private Collection<ModelOutletAttributes> attributes;

    /**
     * Whether the dine-in and delivery lists hold offers the user can still share; list state,
     * not part of the response.
     */
    private boolean hasSharedAbleDineInOffers;
    private boolean hasSharedAbleDeliverableOffers;

    /**
     * ORMLite needs a no-argument constructor to build merchants read from the table.
     */
    public ModelMerchant() {
    }

    /**
     * Reads every field in exactly the order writeToParcel writes it; a new field must go in at
     * the same position in both, or every later field is read from the wrong bytes.
     */
    @SuppressWarnings("unchecked")
    protected ModelMerchant(Parcel in) {
        id = in.readLong();
        name = in.readString();
        category = in.readString();
        categories = in.createStringArrayList();
        categoriesAnalytics = in.readString();
        cuisine = in.readString();
        digital_section = in.readString();
        description = in.readString();
        email = in.readString();
        website = in.readString();
        pdf_url = in.readString();
        photo_url = in.readString();
        logo_url = in.readString();
        logo_small_url = in.readString();
        outlets_info = in.readString();
        booking_link = in.readString();
        booking_request = in.readString();
        has_delivery_offers = in.readString();
        hero_urls = in.createStringArrayList();
        // readHashMap returns a raw HashMap, which is why the constructor suppresses the unchecked
        // warning; the String class loader is enough because keys and values are strings.
        hero_images_360 = in.readHashMap(String.class.getClassLoader());
        // Uses ModelOutletItem.CREATOR, which reads each outlet's nested merchant back through
        // this class's CREATOR.
        outlets = in.createTypedArrayList(ModelOutletItem.CREATOR);
        isFavourite = in.readInt();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        is_pingable = in.readByte() != 0;
        lockedImageUrl = in.readString();
        merchant_pin = in.readString();
        smiles_total_balance = in.readInt();
        isFeatured = in.readString();
        is_tutorial = in.readByte() != 0;
        // Comes back as an ArrayList, not an ORMLite collection, so an unparcelled merchant's
        // attributes are not tied to the database.
        attributes = in.createTypedArrayList(ModelOutletAttributes.CREATOR);
        hasSharedAbleDineInOffers = in.readByte() != 0;
        hasSharedAbleDeliverableOffers = in.readByte() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getCategoriesAnalytics() {
        return categoriesAnalytics;
    }

    public String getCuisine() {
        return cuisine;
    }

    public String getDigital_section() {
        return digital_section;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public String getPhoto_url() {
        return photo_url;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getLogo_small_url() {
        return logo_small_url;
    }

    public String getOutlets_info() {
        return outlets_info;
    }

    public String getBooking_link() {
        return booking_link;
    }

    public String getBooking_request() {
        return booking_request;
    }

    public String getHas_delivery_offers() {
        return has_delivery_offers;
    }

    public List<String> getHero_urls() {
        return hero_urls;
    }

    public HashMap<String, String> getHero_images_360() {
        return hero_images_360;
    }

    public List<ModelOutletItem> getOutlets() {
        return outlets;
    }

    public int getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(int isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean getIs_pingable() {
        return is_pingable;
    }

    public String getLockedImageUrl() {
        return lockedImageUrl;
    }

    public String getMerchant_pin() {
        return merchant_pin;
    }

    public int getSmiles_total_balance() {
        return smiles_total_balance;
    }

    /**
     * Returns the raw string, such as "1", rather than a boolean, and null when the JSON leaves
     * out is_featured.
     */
    public String isFeatured() {
        return isFeatured;
    }

    public void setIsFeatured(String isFeatured) {
        this.isFeatured = isFeatured;
    }

    public boolean is_tutorial() {
        return is_tutorial;
    }

    public List<ModelSectionAttributeItem> getMerchant_attributes() {
        return merchant_attributes;
    }

    public List<ModelOffersSectionItem> getOffersSections() {
        return offersSections;
    }

    public DeliverySectionModel getDelivery_section() {
        return delivery_section;
    }

    public ModelCustomerItem getCustomer() {
        return customer;
    }

    /**
     * Holds the ORMLite collection of a stored merchant, the list read from a Parcel, whatever
     * setAttributes stored, or null.
     */
    public Collection<ModelOutletAttributes> getAttributes() {
        return attributes;
    }

    /**
     * An attribute row is linked to its merchant only through its own modelMerchant field, so rows
     * meant to load back with this merchant need setModelMerchant called on them.
     */
    public void setAttributes(Collection<ModelOutletAttributes> attributes) {
        this.attributes = attributes;
    }

    public boolean isHasSharedAbleDineInOffers() {
        return hasSharedAbleDineInOffers;
    }

    public void setHasSharedAbleDineInOffers(boolean hasSharedAbleDineInOffers) {
        this.hasSharedAbleDineInOffers = hasSharedAbleDineInOffers;
    }

    public boolean isHasSharedAbleDeliverableOffers() {
        return hasSharedAbleDeliverableOffers;
    }

    public void setHasSharedDeliverableOffers(boolean hasSharedAbleDeliverableOffers) {
        this.hasSharedAbleDeliverableOffers = hasSharedAbleDeliverableOffers;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the read order of the Parcel constructor; keep the two aligned line
        // for line.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeStringList(categories);
        dest.writeString(categoriesAnalytics);
        dest.writeString(cuisine);
        dest.writeString(digital_section);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(pdf_url);
        dest.writeString(photo_url);
        dest.writeString(logo_url);
        dest.writeString(logo_small_url);
        dest.writeString(outlets_info);
        dest.writeString(booking_link);
        dest.writeString(booking_request);
        dest.writeString(has_delivery_offers);
        dest.writeStringList(hero_urls);
        // A null map is written as a null marker, and readHashMap in the constructor returns null
        // for it.
        dest.writeMap(hero_images_360);
        dest.writeTypedList(outlets);
        dest.writeInt(isFavourite);
        dest.writeByte((byte) (is_pingable ? 1 : 0));
        dest.writeString(lockedImageUrl);
        dest.writeString(merchant_pin);
        dest.writeInt(smiles_total_balance);
        dest.writeString(isFeatured);
        dest.writeByte((byte) (is_tutorial ? 1 : 0));
        // A stored merchant holds its attributes in an ORMLite collection; they are written as a
        // plain list and read back as one.
        dest.writeTypedList(attributes == null ? null : new ArrayList<>(attributes));
        // The two sharable flags are list state, yet they are parcelled, so a merchant passed to
        // another screen keeps them.
        dest.writeByte((byte) (hasSharedAbleDineInOffers ? 1 : 0));
        dest.writeByte((byte) (hasSharedAbleDeliverableOffers ? 1 : 0));
    }

    /**
     * Android finds this static field by name to rebuild merchants from a Parcel, including
     * merchants nested in outlets.
     */
    public static final Creator<ModelMerchant> CREATOR = new Creator<ModelMerchant>() {
        @Override
        public ModelMerchant createFromParcel(Parcel in) {
            return new ModelMerchant(in);
        }

        @Override
        public ModelMerchant[] newArray(int size) {
            return new ModelMerchant[size];
        }
    };
}
