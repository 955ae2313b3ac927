package com.zalmefen.connect.common;

/**
 * Build settings. These are the release values.
 */
public class AppConfig {
    /**
     * Turns on logging, the debug toasts and the dialog that sets the base URL prefixes.
     */
    public static boolean debugEnabled = false;
}
