/*
 * Each constant carries a fixed view type; a new row kind needs a fresh value other than 0.
 */
package com.zalmefen.connect.models;

/**
 * View types of the offer detail rows. 0 is left for rows of any other class.
 */
public enum EnumOffersAttributesConstants {

    ADDITIONAL_DETAILS(1),
    VOUCHERS_DETAILS(2);

    private final int viewType;

    EnumOffersAttributesConstants(int viewType) {
        this.viewType = viewType;
    }

    public int toInteger() {
        return viewType;
    }
}
