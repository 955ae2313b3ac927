/*
 * Gson reads data.configurations into a Configuration, mapping each snake_case key through
 * @SerializedName. numberOfBoxes and keyInputPattern describe the same layout and are meant to
 * agree: the pattern lists one length per box.
 */
package com.zalmefen.connect.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson result of the key validation screen content: the texts of the screen and the layout of the
 * key input boxes.
 */
public class KeyValidationScreenContentModel {

    private KeyValidationScreenData data;

    public KeyValidationScreenData getData() {
        return data;
    }

    public static class KeyValidationScreenData {

        private Configuration configurations;

        public Configuration getConfigurations() {
            return configurations;
        }
    }

    public static class Configuration {

        /**
         * The texts may hold a literal backslash and "n" where a line break is meant.
         */
        @SerializedName("welcome_message")
        private String welcomeMessage;
        @SerializedName("key_input_message")
        private String keyInputMessage;
        @SerializedName("key_failure_message")
        private String keyFailureMessage;
        /**
         * Reads 0 when the key is missing, which describes no boxes at all.
         */
        @SerializedName("number_of_boxes")
        private int numberOfBoxes;
        /**
         * Comma separated length of each box, one entry per box, e.g. "3,3,3".
         */
        @SerializedName("key_input_pattern")
        private String keyInputPattern;
        /**
         * Text given alongside the pattern; it is returned as sent.
         */
        @SerializedName("key_separator")
        private String keySeparator;

        /**
         * Returned with any literal backslash and n still in place, so a caller must turn it into
         * a line break before display.
         */
        public String getWelcomeMessage() {
            return welcomeMessage;
        }

        public String getKeyInputMessage() {
            return keyInputMessage;
        }

        public String getKeyFailureMessage() {
            return keyFailureMessage;
        }

        public int getNumberOfBoxes() {
            return numberOfBoxes;
        }

        /**
         * Returned unparsed. To use it, split on commas and read each entry as a box length; for
         * example, "4,4" gives two boxes of 4 characters, 8 in all.
         */
        public String getKeyInputPattern() {
            return keyInputPattern;
        }

        public String getKeySeparator() {
            return keySeparator;
        }
    }
}
