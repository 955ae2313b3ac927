/*
 * Singleton entry point to native functions in the "c_game" library. Each of them takes and
 * returns strings, except getX, which takes no argument. The library is loaded in the static
 * initializer, which runs when the class is first used, so the native methods are bound before
 * getInstance can return.
 */
package com.zalmefen.connect.utils;

public class CLibController {

    private static final CLibController instance = new CLibController();

    /**
     * Private, so the eagerly created instance field is the only instance.
     */
    private CLibController() {
    }

    public static CLibController getInstance() {
        return instance;
    }

    public native String getUP(String stuff);

    public native String getU(String stuff);

    public native String getGFBI(String stuff);

    public native String getAF(String stuff);

    public native String getBaseUrlOfline(String base);

    public native String getBundleUrlOffline(String base);

    public native String getBaseUrlOnline(String base);

    public native String getAnalyticsUrl(String base);

    public native String getMessagingUrl(String base);

    public native String getBundleUrlOnline(String base);

    public native String getTRI(String base);

    public native String getRedemptionHistoryUrl(String stuff);

    public native String getHermezKey(String stuff);

    public native String getCR(String stuff);

    public native String getX();
    
    static {
        System.loadLibrary("c_game");
    }
}
