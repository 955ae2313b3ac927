/*
 * Copies the map into a new HashMap, keeping keys as they are and replacing each null value with
 * an empty string; the caller's map is not changed.
 */
package com.calvitor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Prepares the parameters that ApiRequest posts as a form body (Volley's default
 * application/x-www-form-urlencoded, which URL-encodes each pair itself). Volley refuses a null
 * key or value, so a value that is not set, such as the token before sign-in, is sent empty.
 */
public class ParamEncoder {

    public static Map<String, String> encode(Map<String, String> params) {
        Map<String, String> encoded = new HashMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // For example, {token=null, lang=en} becomes {token=, lang=en}.
            encoded.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return encoded;
    }
}
