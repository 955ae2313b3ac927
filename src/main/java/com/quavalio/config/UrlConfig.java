/*
 * Each getter reads the messaging URL at call time and appends a path beginning with "/", so the
 * URL is expected without a trailing slash: ".../api" gives ".../api/action", while ".../api/"
 * would give ".../api//action". Every getter dereferences Engagement's instance, which is null
 * before initialize.
 */
package com.quavalio.config;

import com.quavalio.Engagement;

/**
 * The messaging server's endpoints, under the URL that Engagement was initialised with. Each is
 * a POST of a JSON body, answered with {"meta": {"code": "200"}, ...}.
 */
public class UrlConfig {

    private static String baseUrl() {
        return Engagement.getInstance().getMessagingUrl();
    }

    public static String getRegisterUserUrl() {
        return baseUrl() + "/user/register";
    }

    public static String getUpdateUserUrl() {
        return baseUrl() + "/user/update";
    }

    public static String getRegisterTokenUrl() {
        return baseUrl() + "/token/register";
    }

    public static String getUnregisterTokenUrl() {
        return baseUrl() + "/token/unregister";
    }

    public static String getCampaignActionTriggerUrl() {
        return baseUrl() + "/campaign/action/trigger";
    }

    public static String getCampaignReceiveUrl() {
        return baseUrl() + "/campaign/receive";
    }

    public static String getActionUrl() {
        return baseUrl() + "/action";
    }
}
