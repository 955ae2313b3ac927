/*
 * Holds the expanded state of the attributes "view more" row.
 */
package com.zalmefen.connect.models;

/**
 * The "view more" row under the first merchant attributes, which shows or hides the rest.
 */
public class ModelViewMoreAttrivutes {

    /**
     * Starts false, so the row begins collapsed until setExpended(true) is called.
     */
    private boolean expended;

    public void setExpended(boolean expended) {
        this.expended = expended;
    }
}
