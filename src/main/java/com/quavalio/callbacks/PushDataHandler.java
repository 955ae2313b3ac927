/*
 * The app implements this and passes it to Engagement.handleMessage, which forwards it with the
 * message to PushHandler.processNotification, where the method to call is chosen.
 */
package com.quavalio.callbacks;

import android.os.Bundle;

import java.util.Map;

/**
 * Hands push data that the SDK does not show itself back to the app: onReceived for a silent
 * message of the platform, onOpened for any other message. The Map forms carry a message that has
 * just arrived, the Bundle forms one that started the app from the notification tray.
 */
public interface PushDataHandler {

    void onReceived(Map<String, String> data);

    void onReceived(Bundle data);

    void onOpened(Map<String, String> data);

    void onOpened(Bundle data);
}
