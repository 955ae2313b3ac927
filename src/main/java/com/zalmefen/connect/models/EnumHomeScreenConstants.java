/*
 * Each constant pairs a response identifier with a distinct view type from 1 to 6, so lookup works
 * in either direction without ambiguity.
 */
package com.zalmefen.connect.models;

/**
 * Home screen section and tile identifiers. toString() gives the identifier as the home response
 * spells it, and toInteger() the adapter view type; no type is 0, which the adapters keep for
 * rows they do not recognise.
 */
public enum EnumHomeScreenConstants {

    /**
     * A new constant needs a view type that is unused and not 0, for example 7.
     */
    COVER("cover", 1),
    CATEGORIES("categories", 2),
    FEATURED("featured", 3),
    MESSAGING("messaging", 4),
    SAVINGS("savings", 5),
    FREEMIUM("freemium", 6);

    private final String identifier;
    private final int viewType;

    EnumHomeScreenConstants(String identifier, int viewType) {
        this.identifier = identifier;
        this.viewType = viewType;
    }

    public int toInteger() {
        return viewType;
    }

    /**
     * Because this is overridden, name() rather than toString() gives the Java constant name, for
     * example COVER instead of cover.
     */
    @Override
    public String toString() {
        return identifier;
    }
}
