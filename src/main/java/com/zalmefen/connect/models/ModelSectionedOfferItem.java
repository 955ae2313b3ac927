/*
 * Represents one offer within a section, with @SerializedName annotations for Gson and a
 * Parcelable form for passing between Android components. Annotated fields take their JSON key
 * from the annotation, and the rest bind to keys spelled exactly like the field. The Parcel
 * constructor and writeToParcel handle every field declared here in one shared order, and CREATOR
 * is how the platform rebuilds the offer. Neither side reads or writes anything for
 * ModelOfferTypeItem, so values held by the superclass are not carried by the parcel.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModelSectionedOfferItem extends ModelOfferTypeItem implements Parcelable,Cloneable {


    /**
     * Bound to the JSON key is_barcode_enabled; in the parcel it is one byte near the end, written
     * after categoryColor.
     */
    @SerializedName("is_barcode_enabled")
    private boolean isBarcodeEnabled;
    @SerializedName("item_code")
    private String itemCode;


    public boolean isBarcodeEnabled() {
        return isBarcodeEnabled;
    }

    public void setBarcodeEnabled(boolean barcodeEnabled) {
        isBarcodeEnabled = barcodeEnabled;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    private long offer_id;

    @SerializedName("voucher_details")
    private List<ModelOfferVoucherDetailItem> voucherDetails;

    private String name;
    private String details;
    private boolean is_cheers;
    private String voucher_restrictions;
    private String savings_estimate;
    private String savings_estimate_aed;
    private String savings_estimate_local_currency;
    private boolean is_topup_offer_allowed;
    private boolean is_pingable;
    private boolean is_pinged;
    private boolean is_show_smiles;
    private int smiles_earn_value;
    private int smiles_burn_value;
    private String dcp_license;
    private String valid_from_date;
    private String expiration_date;
    private String validity_date;
    private String sub_detail_label;
    private List<String> outlet_ids;
    private int redeemability;

    private int isShareChecked;
    private int offer_pay_back_app_action_id;

    @SerializedName("voucher_type_image")
    private String voucherTypeImage;

    /**
     * Must be Parcelable because writeParcelable only accepts that type. It is written with the
     * caller's flags and read back with this class's loader, and a null value comes back as null.
     */
    private ModelOffersSectionItem sectionDetail;

    private String category;
    @SerializedName("category_color")
    private String categoryColor;

    @SerializedName("additional_details")
    private List<ModelOfferAdditionalDetailItem> additionalDetails;

    @SerializedName("offer_detail")
    private String offerDetail;

    public List<ModelOfferAdditionalDetailItem> getAdditionalDetails() {
        return additionalDetails;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryColor() {
        return categoryColor;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryColor(String categoryColor) {
        this.categoryColor = categoryColor;
    }

    @SerializedName("voucher_rules_of_use")
    private List<String> voucherRulesOfUse;

    public String getDcp_license() {
        return dcp_license;
    }
    public String getDetails() {
        return details;
    }

    public int getIsShareChecked() {
        return isShareChecked;
    }

    public boolean getIs_pingable() {
        return is_pingable;
    }

    public String getName() {
        return name;
    }

    public long getOffer_id() {
        return offer_id;
    }

    public int getOffer_pay_back_app_action_id() {
        return offer_pay_back_app_action_id;
    }

    public String getOfferDetail() {
        return offerDetail;
    }

    public List<String> getOutlet_ids() {
        return outlet_ids;
    }

    public int getRedeemability() {
        return redeemability;
    }

    public String getSavings_estimate() {
        return savings_estimate;
    }

    public String getSavings_estimate_aed() {
        return savings_estimate_aed;
    }

    public ModelOffersSectionItem getSectionDetail() {
        return sectionDetail;
    }

    public int getSmiles_burn_value() {
        return smiles_burn_value;
    }

    public int getSmiles_earn_value() {
        return smiles_earn_value;
    }

    public String getSub_detail_label() {
        return sub_detail_label;
    }

    public String getValidity_date() {
        return validity_date;
    }

    public List<ModelOfferVoucherDetailItem> getVoucherDetails() {
        return voucherDetails;
    }

    public List<String> getVoucherRulesOfUse() {
        return voucherRulesOfUse;
    }

    public String getVoucherTypeImage() {
        return voucherTypeImage;
    }

    public String getVoucher_restrictions() {
        return voucher_restrictions;
    }

    public boolean is_cheers() {
        return is_cheers;
    }

    public boolean is_pinged() {
        return is_pinged;
    }

    public boolean is_show_smiles() {
        return is_show_smiles;
    }

    public boolean is_topup_offer_allowed() {
        return is_topup_offer_allowed;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setIsShareChecked(int isShareChecked) {
        this.isShareChecked = isShareChecked;
    }

    public void setIs_cheers(boolean is_cheers) {
        this.is_cheers = is_cheers;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setRedeemability(int redeemability) {
        this.redeemability = redeemability;
    }

    public void setSectionDetail(ModelOffersSectionItem sectionDetail) {
        this.sectionDetail = sectionDetail;
    }

    public void setSub_detail_label(String sub_detail_label) {
        this.sub_detail_label = sub_detail_label;
    }

    public void setVoucherDetails(List<ModelOfferVoucherDetailItem> voucherDetails) {
        this.voucherDetails = voucherDetails;
    }

    /**
     * Rebuilds the offer by reading in exactly the order writeToParcel wrote. Each boolean comes
     * from one byte where any nonzero value means true, so a written 1 reads back true and a 0
     * reads back false.
     */
    protected ModelSectionedOfferItem(Parcel in) {
        offer_id = in.readLong();
        name = in.readString();
        details = in.readString();
        is_cheers = in.readByte() != 0;
        voucher_restrictions = in.readString();
        savings_estimate = in.readString();
        savings_estimate_aed = in.readString();
        savings_estimate_local_currency = in.readString();
        is_topup_offer_allowed = in.readByte() != 0;
        is_pingable = in.readByte() != 0;
        is_pinged = in.readByte() != 0;
        is_show_smiles = in.readByte() != 0;
        smiles_earn_value = in.readInt();
        smiles_burn_value = in.readInt();
        dcp_license = in.readString();
        valid_from_date = in.readString();
        expiration_date = in.readString();
        validity_date = in.readString();
        sub_detail_label = in.readString();
        // createStringArrayList returns null when a null list was written, unlike the two lists
        // filled below.
        outlet_ids = in.createStringArrayList();
        redeemability = in.readInt();
        isShareChecked = in.readInt();
        offer_pay_back_app_action_id = in.readInt();
        // This class's loader is passed so the platform can instantiate the nested parcelable
        // type.
        sectionDetail = in.readParcelable(getClass().getClassLoader());
        voucherTypeImage = in.readString();
        category = in.readString();

        // Both lists are created before reading, so after unparcelling they are never null: a null
        // list on the writing side arrives empty. Elements are decoded one value at a time with
        // this class's loader, so each element type must be one that Parcel can write, such as a
        // Parcelable.
        additionalDetails= new ArrayList<>();
        in.readList(additionalDetails, getClass().getClassLoader());
        voucherDetails = new ArrayList<>();
        in.readList(voucherDetails, getClass().getClassLoader());

        voucherRulesOfUse = in.createStringArrayList();
        offerDetail = in.readString();
        categoryColor = in.readString();

        // Read last, after categoryColor, to match the tail of writeToParcel; a new field has to
        // be added at the same position on both sides.
        isBarcodeEnabled = in.readByte() != 0;
        itemCode = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here is the layout the constructor reads. offer_id goes first as a
        // long, and inserting a write before it would misalign every later read.
        dest.writeLong(offer_id);
        dest.writeString(name);
        dest.writeString(details);
        // Each boolean is written as one byte, 1 for true and 0 for false, which the constructor
        // turns back into a boolean with != 0.
        dest.writeByte((byte) (is_cheers ? 1 : 0));
        dest.writeString(voucher_restrictions);
        dest.writeString(savings_estimate);
        dest.writeString(savings_estimate_aed);
        dest.writeString(savings_estimate_local_currency);
        dest.writeByte((byte) (is_topup_offer_allowed ? 1 : 0));
        dest.writeByte((byte) (is_pingable ? 1 : 0));
        dest.writeByte((byte) (is_pinged ? 1 : 0));
        dest.writeByte((byte) (is_show_smiles ? 1 : 0));
        dest.writeInt(smiles_earn_value);
        dest.writeInt(smiles_burn_value);
        dest.writeString(dcp_license);
        dest.writeString(valid_from_date);
        dest.writeString(expiration_date);
        dest.writeString(validity_date);
        dest.writeString(sub_detail_label);
        dest.writeStringList(outlet_ids);
        dest.writeInt(redeemability);
        dest.writeInt(isShareChecked);
        dest.writeInt(offer_pay_back_app_action_id);
        dest.writeParcelable(sectionDetail, flags);
        dest.writeString(voucherTypeImage);
        dest.writeString(category);
        // writeList sends each element through Parcel's generic value path with a type tag, which
        // is why readList on the other side needs a class loader.
        dest.writeList(additionalDetails);
        dest.writeList(voucherDetails);
        dest.writeStringList(voucherRulesOfUse);
        dest.writeString(offerDetail);
        dest.writeString(categoryColor);

        dest.writeByte((byte) (isBarcodeEnabled ? 1 : 0));
        dest.writeString(itemCode);
    }

    /**
     * A typed Creator that the platform finds by the name CREATOR; newArray supplies correctly
     * typed arrays when offers are parcelled as an array.
     */
    public static final Creator<ModelSectionedOfferItem> CREATOR = new Creator<ModelSectionedOfferItem>() {
        @Override
        public ModelSectionedOfferItem createFromParcel(Parcel in) {
            return new ModelSectionedOfferItem(in);
        }

        @Override
        public ModelSectionedOfferItem[] newArray(int size) {
            return new ModelSectionedOfferItem[size];
        }
    };
}
