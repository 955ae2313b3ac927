// Stand-in for Google Analytics' Tracker: there is no analytics service here, so a hit is only
// written to the log, with the screen name set last.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", "hit for " + trackingId + " on " + screenName + ": " + hit);
    }
}
