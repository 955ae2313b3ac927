/*
 * Holds one int, the row type, written through its only setter and 0 until it is set.
 */
package com.zalmefen.connect.models;

/**
 * Base of the rows in a merchant's offer list: offers, section headers, the merchant header and
 * the merchant detail row. The item type is list state only and is not parcelled.
 */
public class ModelOfferTypeItem {

    private int itemType;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
