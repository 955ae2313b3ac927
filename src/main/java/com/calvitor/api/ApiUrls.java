package com.calvitor.api;

/**
 * Nothing in this class assigns baseUrl, so while it is unset every URL starts with the text
 * "null".
 */
public class ApiUrls {

    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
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
