/*
 * Gson fills the nested structure: the merchant's tutorial URLs, then menu sections that each hold
 * a title and their Menu dishes. Both lists stay null when the response omits them, which is also
 * the state of the empty header instance, so readers must check for null before iterating. Prices
 * are text and are shown as they come.
 */
package com.zalmefen.connect.models;

import java.util.List;

/**
 * Delivery part of a merchant: the tutorial images of the delivery header, and the menu, as
 * sections that each hold their dishes. An empty instance also serves as the header row of the
 * delivery list.
 */
public class DeliverySectionModel {

    /**
     * Image URLs, one pager page each.
     */
    private List<String> delivery_tutorials_info;
    private List<MenuSection> menu_section;

    public List<String> getDelivery_tutorials_info() {
        return delivery_tutorials_info;
    }

    public List<MenuSection> getMenu_section() {
        return menu_section;
    }

    public static class MenuSection {

        private String title;
        private List<Menu> menus;

        public String getTitle() {
            return title;
        }

        public List<Menu> getMenus() {
            return menus;
        }
    }

    public static class Menu {

        private String title;
        private String price;
        private String description;
        private String img;
        /**
         * Set from the response; a dish can be listed while this is false.
         */
        private boolean is_deliverable;
        /**
         * Selection made in the list; not part of the response.
         */
        private boolean is_selected;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getImg() {
            return img;
        }

        public boolean is_deliverable() {
            return is_deliverable;
        }

        /**
         * Starts false on every parsed dish.
         */
        public boolean is_selected() {
            return is_selected;
        }

        /**
         * The only setter on a dish, so selection is the one state a list changes after parsing;
         * the change lives on the shared Menu object.
         */
        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }
    }
}
