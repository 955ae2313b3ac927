/*
 * toInteger is ordinal(): SAVINGS is 0 and LEVELS_BADGES is 1, so reordering the constants changes
 * both.
 */
package com.zalmefen.connect.models;

/**
 * Rows of the profile savings list; each constant's integer is both its position and its view
 * type.
 */
public enum EnumProfileSavingsScreenConstants {
    SAVINGS, LEVELS_BADGES;

    public int toInteger() {
        return ordinal();
    }
}
