/*
 * One home screen section: a title, two identifiers and its ordered list of tiles. It implements
 * Serializable, so it can travel through Java serialization, which in turn requires every tile in
 * the list to be serializable.
 */
package com.zalmefen.connect.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelHomeSectionItem implements Serializable {

    private String title;
    private String identifier;
    private String section_identifier;
    /**
     * Empty list by default; setTiles swaps the reference, and a null passed in makes getTiles
     * return null.
     */
    private List<ModelHomeSectionTileItem> tiles = new ArrayList<>();

    public String getIdentifier() {
        return identifier;
    }

    public String getSection_identifier() {
        return section_identifier;
    }

    public List<ModelHomeSectionTileItem> getTiles() {
        return tiles;
    }

    public String getTitle() {
        return title;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setSection_identifier(String section_identifier) {
        this.section_identifier = section_identifier;
    }

    public void setTiles(List<ModelHomeSectionTileItem> tiles) {
        this.tiles = tiles;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
