// Stand-in for Firebase Cloud Messaging's RemoteMessage: a message built from its data map.
// Such a data message has no notification part.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Built from a map here; Firebase's RemoteMessage is built from the message's Bundle.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return null;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String icon;
        private final Uri link;
        private final String color;

        Notification(String title, String body, String icon, Uri link, String color) {
            this.title = title;
            this.body = body;
            this.icon = icon;
            this.link = link;
            this.color = color;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getIcon() {
            return icon;
        }

        public Uri getLink() {
            return link;
        }

        public String getColor() {
            return color;
        }
    }
}
