package com.calvitor.api;

/**
 * The base URL is set once by the app when it starts the SDK; while it is unset every URL starts
 * with the text "null".
 */
public class ApiUrls {

    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static String getLevelsUrl(){
        return getBaseUrl() + "/getlevelsinfo";
    }

    public static String getBadgesUrl(){
        return getBaseUrl() + "/getbadgesinfo";
    }

    public static String getSmilesUrl(){
        return getBaseUrl() + "/get_smiles";
    }

}
