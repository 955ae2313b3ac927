/*
 * Gson and ORMLite share the same fields. The id is the primary key and comes from the data rather
 * than being generated, so two countries with the same id cannot both be stored as separate rows.
 */
package com.zalmefen.connect.models;

import com.j256.ormlite.field.DatabaseField;

/**
 * One country of the country list, read from the bundled file or the country API, and kept as an
 * ORMLite row.
 */
public class CountryItemModel {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * Short country code, the value stored as the user's country of residence and nationality.
     */
    @DatabaseField
    private String shortname;
    /**
     * Order of the country in pickers; lower values come first.
     */
    @DatabaseField
    private int position;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortname() {
        return shortname;
    }

    public int getPosition() {
        return position;
    }
}
