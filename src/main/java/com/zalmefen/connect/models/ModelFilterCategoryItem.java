/*
 * Gson fills category_name and its sections, each section holding its options. Sections keep the
 * response's order; section_order_id is a separate number to sort by.
 */
package com.zalmefen.connect.models;

import java.util.ArrayList;

/**
 * The filters of one category, in sections; the filter screen stores every option of every
 * section as a ModelFilterOptionsItem row.
 */
public class ModelFilterCategoryItem {

    private String category_name;
    private ArrayList<ModelFilterSectionItem> filter_sections;

    public String getCategory_name() {
        return category_name;
    }

    public ArrayList<ModelFilterSectionItem> getFilter_sections() {
        return filter_sections;
    }

    public static class ModelFilterSectionItem {

        private String section_name;
        private int section_order_id;
        /**
         * How the section's options are chosen and sent: 1 sub-category, 2 cuisine, 3 yes or no,
         * 4 a flag (key "new").
         */
        private int selection_type;
        /**
         * Null when the section has no options key.
         */
        private ArrayList<ModelFilterOptionsItem> options;

        public String getSection_name() {
            return section_name;
        }

        public int getSection_order_id() {
            return section_order_id;
        }

        /**
         * Reads 0 when the key is missing; 0 and any value outside 1 to 4 match none of the listed
         * kinds.
         */
        public int getSelection_type() {
            return selection_type;
        }

        public ArrayList<ModelFilterOptionsItem> getOptions() {
            return options;
        }
    }
}
