/*
 * Keeps one static copy of the category tiles and resolves any category string against it with a
 * linear, case-insensitive search on trimmed text. When no tile matches, each lookup falls back to
 * the input itself, or to null for colour and icon. Callers therefore get usable values even
 * before the tiles are set.
 */
package com.zalmefen.connect.common;

import com.zalmefen.connect.models.ModelHomeSectionTileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers what the app shows and reports for an offers category (its name, id, icon, colour and
 * map pin) from the category tiles of the last home screen response. A category is matched by its
 * API name or display name, ignoring case.
 */
public class AnalyticsCategoryMapper {
    /**
     * Shared by all callers and starts empty, so every lookup falls back until setCategoryTiles
     * runs.
     */
    private static List<ModelHomeSectionTileItem> categoryTiles = new ArrayList<>();

    public static void setCategoryTiles(List<ModelHomeSectionTileItem> tiles) {
        // The list is copied, so later changes to the caller's list do not affect lookups; null
        // clears the tiles.
        categoryTiles = tiles != null ? new ArrayList<>(tiles) : new ArrayList<ModelHomeSectionTileItem>();
    }

    private static ModelHomeSectionTileItem findTile(String category) {
        if (category == null) {
            return null;
        }
        String name = category.trim();
        // When names repeat, the first matching tile in list order wins.
        for (ModelHomeSectionTileItem tile : categoryTiles) {
            // Null tiles are skipped. A tile missing one of its names can still match on the
            // other, since equalsIgnoreCase with a null argument is false.
            if (tile != null && (name.equalsIgnoreCase(tile.getApiName()) || name.equalsIgnoreCase(tile.getDisplayName()))) {
                return tile;
            }
        }
        return null;
    }

    /**
     * The category opened when none was picked, as the deep links default to it.
     */
    public static String getDefaultCategory() {
        return "Restaurants and Bars";
    }

    /**
     * The name shown for the category; an unknown one is shown as it is.
     */
    public static String getDisplayName(String category) {
        ModelHomeSectionTileItem tile = findTile(category);
        return tile != null && tile.getDisplayName() != null ? tile.getDisplayName() : category;
    }

    /**
     * The name the API knows the category by; an unknown one is returned as it is.
     */
    public static String getApiName(String category) {
        ModelHomeSectionTileItem tile = findTile(category);
        return tile != null && tile.getApiName() != null ? tile.getApiName() : category;
    }

    /**
     * The category id that analytics events carry; an unknown category is sent by its name.
     */
    public static String getCategoryId(String category) {
        ModelHomeSectionTileItem tile = findTile(category);
        // A known tile gives its id as text, e.g. id 12 gives "12"; an unknown category is
        // returned untrimmed.
        return tile != null ? String.valueOf(tile.getTileId()) : category;
    }

    /**
     * A merchant lists its categories separated by commas; the first known one is the source its
     * analytics events report, else the first listed.
     */
    public static String getAnalyticsSource(String categories) {
        if (categories == null) {
            return null;
        }
        // findTile trims each part. For example, "Spa, Dining" returns Dining's API name when only
        // Dining is known, and "Spa" when neither is known.
        String[] names = categories.split(",");
        for (String name : names) {
            ModelHomeSectionTileItem tile = findTile(name);
            if (tile != null) {
                return tile.getApiName();
            }
        }
        // A string of only commas splits into no parts, so "," is returned as ",".
        return names.length > 0 ? names[0].trim() : categories;
    }

    /**
     * The colour string of the category, or null when it has none.
     */
    public static String getCategoryColor(String category) {
        ModelHomeSectionTileItem tile = findTile(category);
        return tile != null ? tile.getMainTopColor() : null;
    }

    /**
     * The URL of the category's icon, or null when it has none.
     */
    public static String getCategoryIconUrl(String category) {
        ModelHomeSectionTileItem tile = findTile(category);
        return tile != null ? tile.getImage() : null;
    }

    /**
     * The map pin of an outlet with offers left to redeem: its category's icon.
     */
    public static String getRedeemableMarkerImage(String category) {
        return getCategoryIconUrl(category);
    }

    /**
     * Outlets with nothing left to redeem get no category pin, so the map shows its default
     * marker for them.
     */
    public static String getUnredeemableMarkerImage(String category) {
        return null;
    }
}
