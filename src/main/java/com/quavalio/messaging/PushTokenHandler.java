/*
 * Passes the token straight on to PushManager.registerToken, which posts it with the stored user
 * id.
 */
package com.quavalio.messaging;

import com.quavalio.push.PushManager;

/**
 * Takes a refreshed push token and registers it with the messaging server.
 */
public class PushTokenHandler {

    public static void updateToken(String token) {
        PushManager.registerToken(token);
    }
}
