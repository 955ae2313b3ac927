/*
 * Carries the player's level, badge and profile from the Gson-parsed profile call, and moves them
 * between screens as a Parcelable. writeToParcel flattens the object into a Parcel, and the
 * private Parcel constructor reads it back through CREATOR. Both must list the same fields in the
 * same order, including the nested PlayerData, which is not Parcelable itself and is written
 * inline after a presence flag. Adding a field means adding it at the same position in both
 * methods.
 */
package com.zalmefen.connect.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson result of the user profile call: the player's current level and badge, and the profile
 * data. Parcelable so the profile screens can keep it in their arguments; writeToParcel and the
 * Parcel constructor must keep the same order.
 */
public class ModelPlayerResponce implements Parcelable {

    /**
     * JSON "name_level" maps here; Gson uses the annotation names, while the Parcel uses only
     * field order.
     */
    @SerializedName("name_level")
    private String nameLevel;
    /**
     * 1 when the level is earned; any other value shows it greyed out.
     */
    @SerializedName("is_earned_level")
    private int isEarnedLevel;
    /**
     * Holds the level image URL as plain text; null if the key is absent.
     */
    @SerializedName("image_url_level")
    private String imageUrlLevel;
    /**
     * The badge fields mirror the level fields: a name, an earned flag and an image URL.
     */
    @SerializedName("name_badge")
    private String nameBadge;
    @SerializedName("is_earned_badge")
    private int isEarnedBadge;
    @SerializedName("image_url_badge")
    private String imageUrlBadge;
    /**
     * Gson leaves this null when "data" is absent, which is why the Parcel code writes a presence
     * flag before it.
     */
    private PlayerData data;

    /**
     * Used by Gson.
     */
    public ModelPlayerResponce() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. One swapped read would shift
     * every later value, for example putting the level image URL into nameBadge.
     */
    private ModelPlayerResponce(Parcel in) {
        nameLevel = in.readString();
        isEarnedLevel = in.readInt();
        imageUrlLevel = in.readString();
        nameBadge = in.readString();
        isEarnedBadge = in.readInt();
        imageUrlBadge = in.readString();
        // A leading flag tells whether the data block follows.
        if (in.readByte() != 0) {
            // The outer class may assign PlayerData's private fields directly because it is a
            // nested class. The implicit no-arg constructor starts with all fields at their
            // defaults.
            data = new PlayerData();
            data.firstName = in.readString();
            data.lastName = in.readString();
            data.email = in.readString();
            data.profileImage = in.readString();
            // An int must be read with readInt to match the writeInt in writeToParcel; mixing the
            // two types desynchronises the rest of the Parcel.
            data.savingsYearlyInt = in.readInt();
        }
    }

    /**
     * Android finds the creator through this public static field named CREATOR, so the name and
     * modifiers must stay as they are.
     */
    public static final Creator<ModelPlayerResponce> CREATOR = new Creator<ModelPlayerResponce>() {
        public ModelPlayerResponce createFromParcel(Parcel in) {
            return new ModelPlayerResponce(in);
        }

        // Returns an array of nulls, sized for Parcel code that reads several objects at once.
        public ModelPlayerResponce[] newArray(int size) {
            return new ModelPlayerResponce[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameLevel);
        dest.writeInt(isEarnedLevel);
        dest.writeString(imageUrlLevel);
        dest.writeString(nameBadge);
        dest.writeInt(isEarnedBadge);
        dest.writeString(imageUrlBadge);
        // Writes 1 or 0, which the constructor tests with != 0. For example, with data null only
        // the 0 byte follows imageUrlBadge, and the reader then leaves data null.
        dest.writeByte((byte) (data != null ? 1 : 0));
        // The five PlayerData values are written only when the flag was 1, in the same order the
        // constructor reads them.
        if (data != null) {
            dest.writeString(data.firstName);
            dest.writeString(data.lastName);
            dest.writeString(data.email);
            dest.writeString(data.profileImage);
            dest.writeInt(data.savingsYearlyInt);
        }
    }

    public String getNameLevel() {
        return nameLevel;
    }

    public int getIsEarnedLevel() {
        return isEarnedLevel;
    }

    public String getImageUrlLevel() {
        return imageUrlLevel;
    }

    public String getNameBadge() {
        return nameBadge;
    }

    public int getIsEarnedBadge() {
        return isEarnedBadge;
    }

    public String getImageUrlBadge() {
        return imageUrlBadge;
    }

    public PlayerData getData() {
        return data;
    }

    /**
     * Not Parcelable on its own; its fields travel inside the parent's Parcel.
     */
    public static class PlayerData {

        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private String email;
        /**
         * JSON "profile_image" maps here as a URL string.
         */
        @SerializedName("profile_image")
        private String profileImage;
        /**
         * The user's savings of the current year, as a whole number.
         */
        @SerializedName("savings_yearly")
        private int savingsYearlyInt;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getProfileImage() {
            return profileImage;
        }

        /**
         * Returns 0 when the key was absent, the same as a real zero saving.
         */
        public int getSavingsYearlyInt() {
            return savingsYearlyInt;
        }
    }
}
