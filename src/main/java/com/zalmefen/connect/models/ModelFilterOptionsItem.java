/*
 * Represents one entry of a filter option list as an ORMLite row keyed by a string uid. Besides
 * display fields it carries yes, no and option selection flags and a collapsible flag. cloneModel
 * gives a separate object, so selection flags can be changed on the copy without touching the
 * original instance. selectedValuesString has no @DatabaseField, so it lives only in memory and is
 * absent whenever an item is loaded from the database.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

public class ModelFilterOptionsItem {

    @DatabaseField
    private String key;
    @DatabaseField
    private String name;
    @DatabaseField
    private String category_name;
    @DatabaseField
    private String section_name;

    /**
     * Accessors for the in-memory selectedValuesString field declared further down, which is not
     * saved with the row.
     */
    public String getSelectedValuesString() {
        return selectedValuesString;
    }

    public void setSelectedValuesString(String selectedValuesString) {
        this.selectedValuesString = selectedValuesString;
    }

    @DatabaseField
    private String section_order_id;
    /**
     * uid is the primary key; getPrimaryKeyName returns its column name, so the two must be
     * renamed together.
     */
    @DatabaseField(id = true)
    private String uid;

    /**
     * Returns the category_name column so items can be queried by category;
     * ModelFilterSelectionItem returns the same name.
     */
    public static String getCategoryColumName() {
        return "category_name";
    }

    @DatabaseField
    private int selection_type;

    /**
     * Copies field by field into a new object. Strings are shared references, which is harmless
     * because String is immutable. section_order_id and selectedValuesString are not copied, so
     * the clone holds null for both; a new field added to this class is left out of the copy
     * unless a line is added here.
     */
    public ModelFilterOptionsItem cloneModel() {
        ModelFilterOptionsItem obj = new ModelFilterOptionsItem();
        obj.setUid(uid);
        obj.setKey(key);
        obj.setName(name);
        obj.setCategory_name(category_name);
        obj.setImage_url(image_url);
        obj.setSection_name(section_name);
        obj.setSelection_type(selection_type);
        obj.setRowType(rowType);

        obj.setIsYesSelected(isYesSelected);
        obj.setIsNoSelected(isNoSelected);
        obj.setIsOptionSelected(isOptionSelected);
        obj.setCollapsible(collapsible);
        return obj;
    }

    /**
     * rowType and selection_type are primitive ints, so an unset value reads as 0.
     */
    @DatabaseField
    private int rowType;
    @DatabaseField
    private String image_url;
    @DatabaseField
    private boolean isYesSelected;
    @DatabaseField
    private boolean isNoSelected;
    @DatabaseField
    private boolean isOptionSelected;
    @DatabaseField
    private boolean collapsible;

    private String selectedValuesString;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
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

    public int getRowType() {
        return rowType;
    }

    public void setRowType(int rowType) {
        this.rowType = rowType;
    }

    public int getSelection_type() {
        return selection_type;
    }

    public void setSelection_type(int selection_type) {
        this.selection_type = selection_type;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getSection_order_id() {
        return section_order_id;
    }

    public void setSection_order_id(String section_order_id) {
        this.section_order_id = section_order_id;
    }

    /**
     * Must match the uid field, whose column name ORMLite takes from the field name.
     */
    public static String getPrimaryKeyName() {
        return "uid";
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
