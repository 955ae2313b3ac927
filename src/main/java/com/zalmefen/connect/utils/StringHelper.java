/*
 * Small helpers for string values; encode maps null to an empty string before URL-encoding.
 */
package com.zalmefen.connect.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringHelper {

    /**
     * Returns the value unchanged.
     */
    public static String decode(String value) {
        return value;
    }

    /**
     * URL-encodes the value as UTF-8.
     */
    public static String encode(String value) {
        try {
            // Spaces become "+", and null input yields an empty string.
            return URLEncoder.encode(toSafeString(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The original value, null included, is returned only if UTF-8 is reported as
            // unsupported.
            return value;
        }
    }

    public static String toSafeString(String value) {
        return value == null ? "" : value;
    }
}
