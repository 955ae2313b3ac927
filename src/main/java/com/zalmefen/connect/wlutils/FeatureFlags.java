package com.zalmefen.connect.wlutils;

/**
 * Build-time feature switches.
 */
public class FeatureFlags
{
    /**
     * Compile-time constants read directly by callers, e.g. ActivityLanding and AppClass read
     * branchEnabled, so changing a value needs a rebuild.
     */
    public static final Boolean offlineFallbackEnabled = false;
    public static final Boolean featureTwo = false;
    public static final Boolean appsFlyerEnabled = false;
    public static final Boolean firebaseAnalyticsEnabled = false;
    public static final Boolean featureFive = false;
    public static final Boolean featureSix = false;
    public static final Boolean headerTileImageEnabled = true;
    public static final Boolean promotionMessagesEnabled = true;
    public static final Boolean whiteLabelLayout = false;
    public static final Boolean whiteLabelLogo = false;

    // Enables the Branch deep link session handling
    public static final Boolean branchEnabled = false;

    // Shows the notifications and products tabs on the home screen
    public static final Boolean notificationsEnabled = true;
    public static final Boolean productsEnabled = true;

    // Enables the delivery and locked-offers views of empty offers lists (the cheers view is not
    // switched by it)
    public static final Boolean extendedSectionsEnabled = true;

    // Enables Google Tag Manager tracking
    public static final Boolean analyticsEnabled = true;
}
