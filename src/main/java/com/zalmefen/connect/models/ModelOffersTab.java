/*
 * Gson fills the name, type number and params of a tab; params is declared as a HashMap, which is
 * Serializable, so the whole tab can be written into fragment arguments.
 */
package com.zalmefen.connect.models;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One tab of a category's offers. Its params are added as they are to the outlet requests of the
 * tab. Serializable because it goes into fragment arguments.
 */
public class ModelOffersTab implements Serializable {

    private String name;
    /**
     * 1 all offers, 2 delivery, 3 cheers, 4 monthly, 5 new, 6 more SA, 7 locked; the request tag
     * of the tab's outlet requests is this number.
     */
    private int section_type;
    /**
     * Null when the JSON leaves out params.
     */
    private HashMap<String, String> params;

    public String getName() {
        return name;
    }

    public int getSection_type() {
        return section_type;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
