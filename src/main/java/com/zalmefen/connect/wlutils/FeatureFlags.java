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
    public static final Boolean featureOne = false;
    public static final Boolean featureTwo = false;
    public static final Boolean featureThree = false;
    public static final Boolean featureFour = false;
    public static final Boolean featureFive = false;
    public static final Boolean featureSix = false;
    public static final Boolean featureSeven = true;
    public static final Boolean featureEight = true;
    public static final Boolean featureNine = false;
    public static final Boolean featureTen = false;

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
