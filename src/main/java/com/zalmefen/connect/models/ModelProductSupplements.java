/*
 * Holds the supplement block of a product detail: a title and a list of tiles, each a card with
 * text, two images and a border colour. The block maps from the "product_supplements" part of a
 * detail section. Any field may be null when its key is missing.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The supplement cards of a product's detail.
 */
public class ModelProductSupplements {

    /**
     * JSON "section_title" maps to this longer field name.
     */
    @SerializedName("section_title")
    private String productSupplementsSectionTitle;
    /**
     * JSON "section_tiles" gives the tiles in server order.
     */
    @SerializedName("section_tiles")
    private List<Tile> productSupplementsSectionTiles;

    public String getProductSupplementsSectionTitle() {
        return productSupplementsSectionTitle;
    }

    public List<Tile> getProductSupplementsSectionTiles() {
        return productSupplementsSectionTiles;
    }

    /**
     * One card; its fields map from their JSON keys, two of them renamed by annotation.
     */
    public static class Tile {

        private String title;
        private String description;
        /**
         * The main and thumbnail images are separate URL strings, so a card can show a different
         * image in each place.
         */
        @SerializedName("main_image")
        private String mainImage;
        @SerializedName("thumbnail_image")
        private String thumbnailImage;
        /**
         * Hex without "#": six digits get a translucent alpha, eight are used as they are.
         */
        @SerializedName("border_color")
        private String borderColor;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getMainImage() {
            return mainImage;
        }

        public String getThumbnailImage() {
            return thumbnailImage;
        }

        /**
         * Returns the hex text unchanged, for example "FF0000" or "80FF0000"; choosing the alpha
         * by length is left to the caller.
         */
        public String getBorderColor() {
            return borderColor;
        }
    }
}
