/*
 * Stores, per filter option uid, which of the yes, no and option flags is set, as a smaller
 * ORMLite row than the full option. It uses the same uid key, flag names and category_name column
 * as ModelFilterOptionsItem, so getCategoryColumName gives the same query name for both classes.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

public class ModelFilterSelectionItem {

    public static String getCategoryColumName() {
        return "category_name";
    }

    /**
     * Primary key; saving two objects with one uid targets a single row.
     */
    @DatabaseField(id = true)
    private String uid;

    @DatabaseField
    private String category_name;

    @DatabaseField
    private boolean isYesSelected;
    @DatabaseField
    private boolean isNoSelected;
    @DatabaseField
    private boolean isOptionSelected;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isYesSelected() {
        return isYesSelected;
    }

    public void setIsYesSelected(boolean isYesSelected) {
        this.isYesSelected = isYesSelected;
    }

    public boolean isNoSelected() {
        return isNoSelected;
    }

    public void setIsNoSelected(boolean isNoSelected) {
        this.isNoSelected = isNoSelected;
    }

    public boolean isOptionSelected() {
        return isOptionSelected;
    }

    public void setIsOptionSelected(boolean isOptionSelected) {
        this.isOptionSelected = isOptionSelected;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
