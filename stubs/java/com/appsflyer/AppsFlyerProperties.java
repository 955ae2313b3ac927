// Stand-in for AppsFlyer's AppsFlyerProperties: properties the SDK has learned. There is no
// advertising-id service here, so nothing sets the advertiser id and it reads as null.
package com.appsflyer;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerProperties {
    public static final String ADVERTISER_ID = "advertiserId";
    private static final AppsFlyerProperties INSTANCE = new AppsFlyerProperties();

    private final Map<String, String> properties = new HashMap<>();

    public enum EmailsCryptType {
        MD5
    }

    public static AppsFlyerProperties getInstance() {
        return INSTANCE;
    }

    public synchronized String getString(String key) {
        return properties.get(key);
    }

    synchronized void set(String key, String value) {
        properties.put(key, value);
    }
}
