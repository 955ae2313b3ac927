package com.zalmefen.connect.common;

/**
 * Process-wide state shared by the request layer.
 */
public class AppState {
    /**
     * True while the cooldown window that ApiClient opens after a server failure is running;
     * CooldownTimer clears it.
     */
    public static boolean cooldownActive;
}
