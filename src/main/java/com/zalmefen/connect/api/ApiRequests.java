/*
 * Builds the app's backend requests. Each request method reads stored preferences (user id,
 * session, currency, location, language, coordinates) and adds them as query parameters on a
 * Uri.Builder or as entries in a form map. It then hands the finished URL or map to ApiClient with
 * the caller's callback and, for most calls, the model class the response is parsed into. Shared
 * helpers add these values in a fixed order: appendLanguageParams adds language and then
 * appendCommonParams, while putLanguageAndCommonParams does the same for maps through
 * putCommonParams. Tracked cart links are built separately from a stored base link. A lazily
 * filled pair of static strings backs getAuthKey until clearCachedAuth empties it.
 */
package com.zalmefen.connect.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.calvitor.model.smile.ApiParams;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.maps.OffersMap;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.FriendListModel;
import com.zalmefen.connect.models.KeyValidationScreenContentModel;
import com.zalmefen.connect.models.ModelBuyBackOfferResponse;
import com.zalmefen.connect.models.ModelCheersConfigApiResponce;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelCountriesApiResponce;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFiltersEndPointResult;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchentApiResponce;
import com.zalmefen.connect.models.ModelMyProductsResponse;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletsApiResult;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.connect.models.ModelProductDetailResponce;
import com.zalmefen.connect.models.ModelProductMerchantsApiResponce;
import com.zalmefen.connect.models.ModelProductsApiResult;
import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.connect.models.ModelRedeemptionResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.models.ModelRedemptionSummeryResponse;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelTabsResponce;
import com.zalmefen.connect.models.ModelTravelCountriesResult;
import com.zalmefen.connect.models.ModelUnfriendResponse;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.connect.models.ModelVipKeyApiResult;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.connect.models.SmilesPurchaseResponse;
import com.zalmefen.connect.models.TutorialApiResponse;
import com.zalmefen.connect.models.UrlConnectionFromField;
import com.zalmefen.connect.models.ValidationModel;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.LocationUtils;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.StringHelper;
import com.zalmefen.uaeexchange.AppClass;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequests {
    /**
     * First cached part of the value getAuthKey returns; null until the first call, and null again
     * after clearCachedAuth.
     */
    private static String u;
    /**
     * Second cached part, filled and cleared the same way as u but independently of it.
     */
    private static String up;

    /**
     * Returns the two cached parts joined by a colon. Each part is fetched from CLibController and
     * passed through StringHelper.decode only while it is still null, so later calls reuse the
     * cached strings. Package-private, so only classes in this package can reach it.
     */
    static String getAuthKey() {
        if (u == null) {
            u = StringHelper.decode(CLibController.getInstance().getU("%^2sads&!@"));
        }
        if (up == null) {
            up = StringHelper.decode(CLibController.getInstance().getUP("(*&%$#@!Wr"));
        }
        return String.format("%s:%s", u, up);
    }

    /**
     * Reads Settings.Secure.ANDROID_ID for this device. Any exception while querying the resolver
     * becomes an empty string instead of propagating, so a failed lookup does not abort the
     * request being built.
     */
    private static String getAndroidId(Context context) {
        String s;
        try {
            s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            s = "";
        }
        return s;
    }

    /**
     * @param param product id
     * @return the stored cart link with tracking and user parameters, or null when no cart link is stored
     */
    public static String buildCartUrlForProduct(String param) {
        // The base link is the stored preference key_cart_link; when none has been saved the
        // method returns null and touches neither tracking SDK.
        String url = AppPreferences.getPreference(AppClass.getAppContext(), "key_cart_link");
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // Each AppsFlyer value is appended only when both the SDK instance and the value
            // exist, so a missing UID or advertiser id just leaves that parameter out.
            if (AppsFlyerLib.getInstance() != null) {
                if (AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null)
                    builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }

            if (AppsFlyerProperties.getInstance() != null) {
                if (AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID) != null) {
                    builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID));
                }
            }
            // getAppVersionName yields an empty string when the package lookup fails, and
            // app_version is then sent with an empty value rather than left out.
            String version = getAppVersionName();
            // Both branches of the ternary send the stored language unchanged. A null stored
            // language would make equals throw NullPointerException, so a language must already be
            // saved when this runs.
            builder.appendQueryParameter("language", !AppPreferences.getLanguage(AppClass.getAppContext()).equals("en") ? AppPreferences.getLanguage(AppClass.getAppContext()) : "en");
            // Example: with a stored language ar and product 42, the query gains
            // language=ar&product_id=42 after any tracking ids, followed by the fixed fields in
            // the order they are appended.
            builder.appendQueryParameter("product_id", param);
            builder.appendQueryParameter("app_version", version);
            builder.appendQueryParameter("altoken", "dummy");
            // Among the fields below only cid, bundleId and location_id vary by user or install;
            // the rest are fixed literals.
            builder.appendQueryParameter("cid", UserPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId",AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform","android");
            builder.appendQueryParameter("__platform","android");
            builder.appendQueryParameter("device_platform","android");
            builder.appendQueryParameter("location_id", UserPrefs.getLocationId(AppClass.getAppContext()));
            return builder.toString();
        }
        return null;
    }

    /**
     * Works like buildCartUrlForProduct except that location_id is not added and product and
     * coupon are both optional, each appended only when non-null and after the fixed fields.
     * Returns null when no cart link is stored.
     */
    public static String buildCartUrlWithCoupon(String productId, String param) {
        String url = AppPreferences.getPreference(AppClass.getAppContext(), "key_cart_link");
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (AppsFlyerLib.getInstance() != null) {
                if (AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null)
                    builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }
            if (AppsFlyerProperties.getInstance() != null) {
                if (AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID) != null) {
                    builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID));
                }
            }
            String version = getAppVersionName();
            builder.appendQueryParameter("language", !AppPreferences.getLanguage(AppClass.getAppContext()).equals("en") ? AppPreferences.getLanguage(AppClass.getAppContext()) : "en");
            builder.appendQueryParameter("app_version", version);
            builder.appendQueryParameter("altoken", "dummy");
            builder.appendQueryParameter("cid", UserPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId",AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform","android");
            builder.appendQueryParameter("__platform","android");
            builder.appendQueryParameter("device_platform","android");

            // Example: productId 7 with coupon SAVE10 ends the query with
            // coupon_code=SAVE10&product_id=7, while null for both gives the plain tracked cart
            // link.
            if (param != null)
                builder.appendQueryParameter("coupon_code", param);

            if (productId != null)
                builder.appendQueryParameter("product_id", productId);

            return builder.toString();
        }
        return null;
    }

    /**
     * Queries the merchant-name URL for one merchant and offer. The long ids are sent as decimal
     * text, and executeStringGet is called with no model class, unlike the typed executeGet calls
     * elsewhere.
     */
    public static void fetchMerchantOffer(long mId, long oId, RequestCallback requestCallback) {
        Uri.Builder builder = Uri.parse(ApiUrls.merchantNameUrl()).buildUpon();
        builder.appendQueryParameter("merchant_id", mId + "");
        builder.appendQueryParameter("offer_id", oId + "");
        // The ids go in before the language and common parameters, so they come first in the
        // query.
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeStringGet(AppClass.getAppContext(), builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Any exception while building or sending is printed and swallowed, and this method never
     * notifies the callback of it.
     */
    public static void fetchReceivedOffers(Activity context, RequestCallback requestCallback) {
        try {
            Uri url = Uri.parse(ApiUrls.receivedOffersUrl());
            Uri.Builder builder = url.buildUpon();
            appendLanguageParams(context, builder);
            ApiClient.executeGet(context, ModelReceivedOffersApiResult.class, builder.toString(), requestCallback);
            Logger.debug("Api", "Url : " + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Signs a user in by posting a form to the sessions URL, parsed as ModelLoginResponse. The
     * common parameters are put first, so the explicit puts that follow (device_os, language,
     * app_version) replace any same-named values those parameters added.
     */
    public static void loginUser(Activity activity, String email,
                                 String password, String vipKey,
                                 RequestCallback requestCallback) {

        Map<String, String> params = new HashMap<>();
        putCommonParams(activity, params);
        params.put("email", email);
        params.put("password", password);
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        // device_uid and device_key both carry the ANDROID_ID value, and each line queries
        // Settings again.
        params.put("device_uid", getAndroidId(activity));
        params.put("device_key", getAndroidId(activity));
        // The three acceptance flags are sent as 1 on every login.
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");
        params.put("language",AppPreferences.getLanguage(activity));

        // device_install_token is sent only when one has been stored.
        String token = UserPrefs.getDeviceInstallationToken(activity);
        if (token != null)
            params.put("device_install_token", token);

        // A null or empty key leaves vip_key out, and further down it leaves
        // using_branch_activation at false.
        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
        }

        // The same AppUtils.getAppVersion value that putCommonParams already used, put again only
        // when it is known.
        String appVersion = AppUtils.getAppVersion();
        if (appVersion != null) params.put("app_version", appVersion);

        // Example: vipKey ABC gives vip_key=ABC, key=ABC and using_branch_activation=true; an
        // empty key gives only using_branch_activation=false.
        String using_branch_activation = "false";
        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
            using_branch_activation = "true";
        }
        params.put("using_branch_activation", using_branch_activation);
        ApiClient.executePost(activity, ModelLoginResponse.class,
                ApiUrls.sessionsUrl(), params, requestCallback);
    }

    /**
     * Creates an account by posting the sign-up form to the users URL, and the response is parsed
     * as ModelLoginResponse, the same model as login. The password is also sent as
     * confirm_password.
     */
    public static void registerUser(Activity context, String email,
                                    String password,
                                    String parentId,
                                    String dateOfJoining,
                                    String firstName,
                                    String lastName,
                                    String country, String vipKey, JSONObject userObject,
                                    String affiliateCode,
                                    RequestCallback requestCallback) {

        Map<String, String> params = new HashMap<>();
        putCommonParams(context, params);
        params.put("email", email);
        params.put("password", password);
        params.put("firstname", firstName);
        params.put("lastname", lastName);
        params.put("parent_id", parentId);
        params.put("date_of_joining", dateOfJoining);
        params.put("confirm_password", password);
        // country_of_residence is left out only when it is null, so an empty string is still sent.
        // parent_id and date_of_joining are put even when null.
        if (country != null)
            params.put("country_of_residence", country);
        params.put("device_os", "android");
        params.put("device_model", getDeviceModel());
        params.put("device_uid", getAndroidId(context));
        params.put("device_key", getAndroidId(context));
        params.put("language",AppPreferences.getLanguage(context));
        // affiliate_code is sent only for a non-empty value.
        if (affiliateCode != null && !affiliateCode.equals("")) {
            params.put("affiliate_code", affiliateCode);
        }
        String using_branch_activation = "false";
        if (vipKey != null && !vipKey.equals("")) {
            params.put("vip_key", vipKey);
            params.put("key", vipKey);
            using_branch_activation = "true";
        }
        params.put("using_branch_activation", using_branch_activation);
        // A social-login JSON object adds its id field plus social_registration=1. If the object
        // has no id, getString throws, neither field is put, and registration still proceeds
        // without them.
        if (userObject != null) {
            try {
                params.put("facebook", userObject.getString("id"));
                params.put("social_registration", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        params.put("terms_acceptance", "1");
        params.put("is_user_agreement_accepted", "1");
        params.put("is_privacy_policy_accepted", "1");

        String appVersion = AppUtils.getAppVersion();
        if (appVersion != null) params.put("app_version", appVersion);


        Logger.debug("URL : " + ApiUrls.usersUrl());
        // Passwords are left out of the logged parameters
        Map<String, String> loggedParams = new HashMap<>(params);
        // The removals happen on a copy, so the map that is actually posted keeps both password
        // fields.
        loggedParams.remove("password");
        loggedParams.remove("confirm_password");
        Logger.debug("Params : " + loggedParams.toString());
        ApiClient.executePost(context, ModelLoginResponse.class,
                ApiUrls.usersUrl(), params,
                requestCallback);
    }

    /**
     * Posts profile changes to the current user's URL and gives the callback the response without
     * a model class. Optional text fields are sent only when non-null and non-empty, so a blank
     * field contributes nothing to the form.
     */
    public static void updateProfile(Activity activity,
                                     String currency,
                                     String mobile,
                                     String country,
                                     String dob,
                                     String nationality,
                                     String address,
                                     String workAddress,
                                     boolean isPhoneEnabled,
                                     boolean isEmailEnabled,
                                     String affiliateCode,
                                     RequestCallback requestCallback) {
        try {
            Map params = new HashMap<>();
            putLanguageAndCommonParams(activity, params);
            params.put("currency", currency);
            params.put("mobile_phone", mobile);
            // putLanguageAndCommonParams already put customer_id from the same stored id, so this
            // put rewrites it with an equal value. user_profile carries that id as well.
            params.put("customer_id", UserPrefs.getUserId(activity));
            params.put("user_profile", UserPrefs.getUserId(activity));
            params.put("device_os", "android");
            params.put("device_model", getDeviceModel());
            params.put("device_uid", getAndroidId(activity));
            params.put("device_key", getAndroidId(activity));
            // The installation token is included only when one is stored, as in loginUser.
            String deviceInstallationToken = UserPrefs.getDeviceInstallationToken(activity);
            if (deviceInstallationToken != null) {
                params.put("device_install_token", deviceInstallationToken);
            }

            if (country != null && !country.equals("")) params.put("country_of_residence", country);
            if (address != null && !address.equals("")) params.put("home_address", address);
            if (dob != null && !dob.equals("")) params.put("date_of_birth", dob);
            if (workAddress != null && !workAddress.equals(""))
                params.put("work_address", workAddress);
            if (nationality != null && !nationality.equals(""))
                params.put("nationality", nationality);
            // Example: isPhoneEnabled true and isEmailEnabled false give push_notifications=1 and
            // do_not_email=0, because each flag maps directly to 1 or 0.
            params.put("push_notifications", isPhoneEnabled ? "1" : "0");
            params.put("do_not_email", isEmailEnabled ? "1" : "0");
            if (affiliateCode != null && !affiliateCode.equals(""))
                params.put("affiliate_code", affiliateCode);


            // The user id and the language query are passed to ApiUrls.userUrl as one string; for
            // example, id 15 with language en passes 15?language=en.
            ApiClient.executeStringPost(activity,
                    Request.Method.POST,
                    ApiUrls.userUrl(UserPrefs.getUserId(activity) + "?" +
                            "language="+
                            AppPreferences.getLanguage(activity)), params,
                    requestCallback);

            Logger.debug("Api", "Url : " + ApiUrls.userUrl(UserPrefs.getUserId(activity) + "?" +
                    "language="+
                    AppPreferences.getLanguage(activity)) + " Params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares offers by email: it posts the recipient address and the offer ids, expanded into
     * indexed keys by appendOfferIds, to the sharing-send URL.
     */
    public static void sendOfferIds(Activity context, String email,
                                    HashMap<Long, Integer> offerIds, RequestCallback requestCallback) {
        try {
            Map params = new HashMap<>();
            putLanguageAndCommonParams(context, params);
            params.put("customer_id", UserPrefs.getUserId(context));
            appendOfferIds(offerIds, params);
            params.put("email", email);
            ApiClient.executeStringPost(context, Request.Method.POST,
                    ApiUrls.sharingSendUrl(), params, requestCallback);
            Logger.debug("Api", "Url : " + ApiUrls.sharingSendUrl() + " Params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List counterpart of putLanguageAndCommonParams. It adds language, then the common fields,
     * then either the stored common parameters or the session fallback. Because it appends to a
     * list nothing is replaced, so a key repeated by the stored common parameters appears twice.
     */
    public static void addCommonParams(Activity context, List<UrlConnectionFromField> fromFields) {
        String currency = UserPrefs.getUserCurrency(context);
        String locationId = UserPrefs.getLocationId(context);
        String id = UserPrefs.getUserId(context);
        String version = AppUtils.getAppVersion();
        String lang = AppPreferences.getLanguage(context);
        if (lang != null)
            fromFields.add(new UrlConnectionFromField("language", lang));

        if (currency != null)
            fromFields.add(new UrlConnectionFromField("currency", currency));
        if (locationId != null && !locationId.equals(""))
            fromFields.add(new UrlConnectionFromField("location_id", locationId));
        if (id != null) {
            fromFields.add(new UrlConnectionFromField("user_id", id));
            fromFields.add(new UrlConnectionFromField("customer_id", id));
        }
        if (version != null) fromFields.add(new UrlConnectionFromField("app_version", version));

        fromFields.add(new UrlConnectionFromField("company", "UEX"));
        fromFields.add(new UrlConnectionFromField("__platform", "android"));
        fromFields.add(new UrlConnectionFromField("wlcompany", "UEX"));
        fromFields.add(new UrlConnectionFromField("platform", "android"));
        fromFields.add(new UrlConnectionFromField("device_os", "android"));
        // build_no is the fixed value 29 in all three common-parameter helpers, so changing it
        // means changing each of them.
        fromFields.add(new UrlConnectionFromField("build_no", String.valueOf(29)));

        // The cheers flag is looked up by the user id read through the application context, not
        // through the context argument.
        String includeCheers = UserPrefs.getCheerAccepted(UserPrefs.getUserId(AppClass.getAppContext()));

        if (null != includeCheers)
            fromFields.add(new UrlConnectionFromField("user_include_cheers", includeCheers));
        // A non-empty stored map of common parameters is sent entry by entry and the session
        // fallback is skipped. Otherwise session_token and __i are added when known and __sid is
        // set to 0. String.valueOf turns a null value into the text null.
        Map<String, String> commonParams = UserPrefs.getAllCommonParams(context);
        if (commonParams != null && commonParams.size() != 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                fromFields.add(new UrlConnectionFromField(entry.getKey(), String.valueOf(entry.getValue())));
            }
        } else {
            String token = UserPrefs.getUserSessionKey(context);
            if (token != null) fromFields.add(new UrlConnectionFromField("session_token", token));
            if (id != null) fromFields.add(new UrlConnectionFromField("__i", id));
            fromFields.add(new UrlConnectionFromField("__sid", "0"));
        }
    }

    /**
     * Posts the given status and entry id to the sharing-accept URL with the language and common
     * fields, and passes the view-holder position through to ApiClient.executeTagged.
     */
    public static void updateEntryStatus(final Context context, final int viewHolderPosition,
                                         final String status, final String entryId,
                                         final RequestCallback requestCallback) {
        Map params = new HashMap<>();
        putLanguageAndCommonParams(context, params);
        params.put("status", status);
        params.put("entry_id", entryId);
        ApiClient.executeTagged(context, viewHolderPosition, Request.Method.POST,
                ApiUrls.sharingAcceptUrl(), params, requestCallback);
        Logger.debug("Api", "Url : " + ApiUrls.sharingAcceptUrl()
                + " Params:" + params.toString());
    }

    /**
     * Query-string counterpart of putCommonParams: currency, a non-empty location_id, both user id
     * fields, app_version, the fixed build and platform values, the cheers flag, then the stored
     * common parameters or the session fallback. Uri.Builder appends instead of replacing, so a
     * name added both earlier and here appears twice in the query.
     */
    private static void appendCommonParams(Context context, Uri.Builder builder) {
        String currency = UserPrefs.getUserCurrency(context);
        String locationId = UserPrefs.getLocationId(context);
        String id = UserPrefs.getUserId(context);
        String version = AppUtils.getAppVersion();
        if (currency != null) builder.appendQueryParameter("currency", currency);
        if (locationId != null && !locationId.equals(""))
            builder.appendQueryParameter("location_id", locationId);
        if (id != null) {
            builder.appendQueryParameter("user_id", id);
            builder.appendQueryParameter("customer_id", id);
        }
        if (version != null) builder.appendQueryParameter("app_version", version);

        builder.appendQueryParameter("company", "UEX");
        builder.appendQueryParameter("wlcompany", "UEX");
        builder.appendQueryParameter("build_no", String.valueOf(29));
        builder.appendQueryParameter("__platform", "android");
        builder.appendQueryParameter("platform", "android");
        builder.appendQueryParameter("device_os", "android");
        String includeCheers = UserPrefs.getCheerAccepted(UserPrefs.getUserId(AppClass.getAppContext()));

        if (null != includeCheers)
            builder.appendQueryParameter("user_include_cheers", includeCheers);
        Map<String, String> commonParams = UserPrefs.getAllCommonParams(context);
        if (commonParams != null && commonParams.size() != 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet())
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        } else {
            String token = UserPrefs.getUserSessionKey(context);
            if (token != null) builder.appendQueryParameter("session_token", token);
            if (id != null) builder.appendQueryParameter("__i", id);
            builder.appendQueryParameter(" __sid", "0");
        }
    }

    /**
     * Requests tutorial content. The common parameters go in first and device_key and language
     * come after them, so language follows the session fields here, unlike the order
     * appendLanguageParams uses.
     */
    public static void fetchTutorial(Context context, RequestCallback requestCallback) {
        Uri.Builder builder = Uri.parse(ApiUrls.tutorialUrl()).buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        String android_id = getAndroidId(context);
        builder.appendQueryParameter("device_key", android_id);
        builder.appendQueryParameter("language",
                AppPreferences.getLanguage(context));
        ApiClient.executeGet(AppClass.getAppContext(), TutorialApiResponse.class,
                builder.toString(), requestCallback);
    }

    /**
     * Loads a page of outlets for a category and offers tab. Sorting depends on the stored alpha
     * and near-me flags and on location services, with alpha winning when both flags are on. The
     * tab's section type, or -1 without a usable tab, becomes the request tag.
     */
    public static void fetchOutlets(Context context,
                                    ModelOffersTab selectedOffersTabObject,
                                    String category,
                                    String billingCountry,
                                    List<ModelFilterOptionsItem> filterOptionsItems,
                                    int limit,
                                    int offset,
                                    RequestCallback requestCallback) {
        // Both flags are read from preferences on each call, so the sort follows whatever the
        // filter screen last stored.
        boolean isNearMe = UserPrefs.isFilterNearMe(context);
        boolean isSortingSelected = UserPrefs.isFilterAlpha(context);
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        String latitude = AppPreferences.getLatitude(context);
        String longitude = AppPreferences.getLongitude(context);
        appendLanguageParams(context, builder);
        boolean locationEnabled = LocationUtils.isLocationEnabled(context);
        // Example: alpha on with location enabled gives sort=alpha plus lat and lng; near-me alone
        // gives sort=default plus lat and lng; with location disabled only sort=alpha is sent,
        // whatever the flags say.
        if (isSortingSelected && locationEnabled) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else if (isNearMe && locationEnabled) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }
        // category must be non-null, because category.equals is called on it further down.
        builder.appendQueryParameter("category", category);

        int sectionType = -1;

        // A tab adds its own parameter map and section type only when its params are non-null, so
        // a tab with null params leaves sectionType at -1.
        if (selectedOffersTabObject != null && selectedOffersTabObject.getParams() != null) {
            sectionType = selectedOffersTabObject.getSection_type();

            for (Map.Entry<String, String> entry : selectedOffersTabObject.getParams()
                    .entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Filter parameters come after the tab's parameters and before paging.
        appendFilterParams(builder, filterOptionsItems);

        // billing_country is added only for the Travel category and only when a value is given.
        if (category.equals("Travel") && billingCountry != null)
            builder.appendQueryParameter("billing_country",
                    billingCountry);
        // Example: limit 20 with offset 40 appends limit=20&offset=40 at the end of the query.
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        // The tag is the section type as text, for example -1 when no tab applied.
        ApiClient.executeTaggedGet(context, sectionType + "",
                ModelOutletsApiResult.class, builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Spends points on an offer by posting to the purchases URL, parsed as
     * ModelBuyBackOfferResponse. The offer is required; a null offerItem throws inside the try and
     * is only printed. The merchant and the section's product id are optional.
     */
    public static void buyBackOffer(Context context, ModelSectionedOfferItem offerItem,
                                    ModelMerchant merchantItem, RequestCallback requestCallback) {
        try {
            Map<String, String> params = new HashMap<>();
            putCommonParams(context, params);
            params.put("offer_id", String.valueOf(offerItem.getOffer_id()));
            if (merchantItem != null)
                params.put("merchant_id", String.valueOf(merchantItem.getId()));

            // product_id is sent only when a section detail exists and its product id is greater
            // than zero.
            if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().getProduct_id() > 0)
                params.put("product_id", String.valueOf(offerItem.getSectionDetail().getProduct_id()));
            // The points sent are the offer's burn value, and app_action_id is the offer's
            // pay-back action id.
            params.put("points", String.valueOf(offerItem.getSmiles_burn_value()));
            params.put("app_action_id",
                    String.valueOf(offerItem.getOffer_pay_back_app_action_id()));
            ApiClient.executePost(context, ModelBuyBackOfferResponse.class, ApiUrls.smilesPurchasesUrl(),
                    params, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a points purchase built from the ApiParams action details. Numeric ids become text by
     * concatenation with an empty string. There is no try block, so a null apiParamObject throws
     * to the caller.
     */
    public static void purchaseSmiles(Context context, String points, ApiParams apiParamObject,
                                      RequestCallback requestCallback) {
        Map params = new HashMap<>();
        putLanguageAndCommonParams(context, params);
        params.put("points", points);
        params.put("app_action_id", apiParamObject.getAppActionId() + "");
        params.put("app_action_name", apiParamObject.getAppActionName());
        params.put("type", apiParamObject.getType());
        params.put("vip_group_id", apiParamObject.getVipGroupId() + "");
        Logger.debug("Api", "Url : " + ApiUrls.smilesPurchaseUrl()
                + " Params:" + params.toString());
        ApiClient.executePost(context, SmilesPurchaseResponse.class, ApiUrls.smilesPurchaseUrl(),
                params, requestCallback);
    }

    /**
     * Posts the friend id to the unfriend URL with the language and common fields. Errors while
     * building are printed and never reach the callback.
     */
    public static void unfriend(Context context, String friend_id, RequestCallback requestCallback) {
        try {
            Map<String, String> params = new HashMap<>();
            putLanguageAndCommonParams(context, params);
            params.put("friend_id", friend_id);
            ApiClient.executePost(context, ModelUnfriendResponse.class, ApiUrls.unfriendUrl(),
                    params, requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the email and key to the validation URL and has the response parsed as
     * ValidationModel.
     */
    public static void validateEmailKey(Context context, String email, String key,
                                        RequestCallback requestCallback) {
        try {
            Map params = new HashMap<>();
            putLanguageAndCommonParams(context, params);
            params.put("email", email);
            params.put("key", key);
            ApiClient.executePost(context, ValidationModel.class, ApiUrls.validatesUrl(),
                    params, requestCallback);
            Logger.debug("Api", ApiUrls.validatesUrl());
            Logger.debug("Api", "params : " + params.toString());
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Posts to the same validation URL as validateEmailKey, with afterlogin=true and an optional
     * using_branch_activation=true, and calls executeStringPost without a model class.
     */
    public static void confirmKey(Context context,
                                  String email,
                                  String key, boolean is_branch_key,
                                  RequestCallback requestCallback) {
        try {
            Map<String, String> params = new HashMap<>();
            putLanguageAndCommonParams(context, params);
            // putLanguageAndCommonParams already set language and wlcompany. Putting them again
            // into the map simply overwrites them with the same values.
            params.put("language",
                    AppPreferences.getLanguage(context));
            params.put("wlcompany", "UEX");
            params.put("email", email);
            params.put("key", key);
            if (is_branch_key)
                params.put("using_branch_activation", "true");
            params.put("afterlogin", "true");
            ApiClient.executeStringPost(context, Request.Method.POST, ApiUrls.validatesUrl(),
                    params, requestCallback);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Searches outlets by name. The sort rules match fetchOutlets but use the flags passed in
     * instead of stored ones, and the caller's fragment tag becomes the request tag.
     */
    public static void searchOutlets(Context context, String fragmentTag, boolean sortAlpha, boolean sortNearMe,
                                     List<ModelFilterOptionsItem> filterOptionsItems, String category,
                                     String searchText, String limit, String offset, RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(context, builder);
        String latitude = AppPreferences.getLatitude(context);
        String longitude = AppPreferences.getLongitude(context);
        boolean locationEnabled = LocationUtils.isLocationEnabled(context);
        if (sortAlpha && locationEnabled) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else if (sortNearMe && locationEnabled) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }
        // Filters go in before category and the search text.
        appendFilterParams(builder, filterOptionsItems);
        if (category != null)
            builder.appendQueryParameter("category", category);

        // searchText is appended as a normal parameter, so Uri.Builder percent-encodes spaces and
        // ampersands in it.
        builder.appendQueryParameter("query", searchText);
        builder.appendQueryParameter("query_type", "name");
        // limit and offset are already strings, so concatenating an empty string leaves them
        // unchanged, except that a null becomes the text null.
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        ApiClient.executeTaggedGet(context, fragmentTag,
                ModelOutletsApiResult.class, builder.toString(), requestCallback);
        Logger.debug("Api", "Url :" + builder.toString());
    }

    /**
     * Adds only the session part of the common parameters to a map: the stored common parameter
     * map if it has entries, otherwise session_token and __i when known plus a zero __sid.
     * Existing keys in params are overwritten.
     */
    public static void putSessionParams(Context context, Map<String, String> params) {
        Map<String, String> commonParams = UserPrefs.getAllCommonParams(context);
        if (commonParams != null && commonParams.size() != 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet())
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
        } else {
            String id = UserPrefs.getUserId(context);
            String token = UserPrefs.getUserSessionKey(context);
            if (token != null) params.put("session_token", token);
            if (id != null) params.put("__i", id);
            params.put(" __sid", "0");
        }
    }

    /**
     * Submits a VIP key for the current user. cheers=true adds is_cheers_condition_agreed=1, and
     * false sends nothing for it.
     */
    public static void submitVipKey(Context context, boolean cheers,
                                    String key, RequestCallback requestCallback) {
        try {
            Map params = new HashMap<>();
            putLanguageAndCommonParams(context, params);
            params.put("customer_id", UserPrefs.getUserId(context));
            params.put("vip_key", key);
            if (cheers) {
                params.put("is_cheers_condition_agreed", "1");
            }
            // Besides being in the form, the language is appended to the URL as a ?language= query
            // by string concatenation.
            String url = ApiUrls.validateKeyUrl();
            String language = AppPreferences.getLanguage(context);
            ApiClient.executePost(context, ModelVipKeyApiResult.class,
                    url + "?" + "language=" + language, params, requestCallback);

            Logger.debug("Api", "Url : " + ApiUrls.validateKeyUrl() + " Params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns selected filter options into query parameters by selection type. Type 3 sends the key
     * in the yes or no list, type 2 in cuisine_filter[], type 1 as sub_category_filter, and type 4
     * only for the key new, as show_new_offers=true. Other types, and type 4 with any other key,
     * add nothing. Any exception ends the loop and keeps what was already appended.
     */
    private static void appendFilterParams(Uri.Builder builder,
                                           List<ModelFilterOptionsItem> modelFilterOptionsItems) {
        if (modelFilterOptionsItems != null && modelFilterOptionsItems.size() > 0) {
            try {
                for (int i = 0; i < modelFilterOptionsItems.size(); i++) {
                    String filterParamName = null;
                    String filterParamValue = null;

                    // Example: options (type 3, key wifi, yes), (type 2, key 12) and (type 4, key
                    // new) append filters_selected_for_yes[]=wifi, cuisine_filter[]=12 and
                    // show_new_offers=true, with the brackets percent-encoded by Uri.Builder.
                    if (modelFilterOptionsItems.get(i).getSelection_type() == 3) {
                        if (modelFilterOptionsItems.get(i).isYesSelected()) {
                            filterParamName = "filters_selected_for_yes[]";
                            filterParamValue = modelFilterOptionsItems.get(i).getKey();
                        } else {
                            filterParamName = "filters_selected_for_no[]";
                            filterParamValue = modelFilterOptionsItems.get(i).getKey();
                        }
                    } else if (modelFilterOptionsItems.get(i).getSelection_type() == 2) {
                        filterParamName = "cuisine_filter[]";
                        filterParamValue = modelFilterOptionsItems.get(i).getKey();
                    } else if (modelFilterOptionsItems.get(i).getSelection_type() == 1) {
                        // Appending never replaces, so two type-1 options produce two
                        // sub_category_filter parameters.
                        filterParamName = "sub_category_filter";
                        filterParamValue = modelFilterOptionsItems.get(i).getKey();
                    } else if (modelFilterOptionsItems.get(i).getSelection_type() == 4) {
                        // A type-4 option must have a non-null key, or equals throws and the catch
                        // ends the loop.
                        if (modelFilterOptionsItems.get(i).getKey().equals("new")) {
                            filterParamName = "show_new_offers";
                            filterParamValue = "true";
                        }
                    }
                    // Filters of other kinds add no parameter
                    if (filterParamName == null) continue;
                    builder.appendQueryParameter(filterParamName, filterParamValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the passwords URL with currentPage sent as the email field, plus the common fields,
     * language and app_version.
     */
    public static void resendVerificationEmail(FragmentActivity activity, String currentPage,
                                               RequestCallback requestCallback) {
        try {
            Map params = new HashMap<>();
            putCommonParams(activity, params);
            params.put("language",
                    AppPreferences.getLanguage(activity));
            params.put("email", currentPage);
            String appVersion = AppUtils.getAppVersion();
            if (appVersion != null) params.put("app_version", appVersion);
            ApiClient.executeStringPost(activity, Request.Method.POST, ApiUrls.passwordsUrl(), params,
                    requestCallback);
            Logger.debug("Api", "Url : " + ApiUrls.passwordsUrl() + " Params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a time estimate from the URL ApiUrls builds from the stored latitude and longitude.
     * Results go to Volley Response listeners instead of a RequestCallback.
     */
    public static void fetchCareemTime(final Response.Listener<Object> requestCallback,
                                       final Response.ErrorListener errorListener) {
        try {
            String url = ApiUrls.careemTimeEstimateUrl(
                    AppPreferences.getLatitude(AppClass.getAppContext()),
                    AppPreferences.getLongitude(AppClass.getAppContext()));
            Map<String, String> params = new HashMap<>();
            // The Authorization entry holds a value from CLibController passed through
            // StringHelper.decode, and it is handed to ApiClient.executeWithListeners together
            // with the URL.
            params.put("Authorization", StringHelper.decode(CLibController.getInstance().getCR("")));

            ApiClient.executeWithListeners(AppClass.getAppContext(), CareemTimeResponse.class,
                    url, params, requestCallback, errorListener);
            Logger.debug("Api", "Url : " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches redemption history using only the language and common parameters, with no id in the
     * URL.
     */
    public static void fetchRedemptionHistory(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.redemptionHistoryUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), RedemptionHistoryModel.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Loads merchant details, taking the id from the first available source in a fixed order: the
     * outlet's merchant, then merchantItem, then the merchantId string. When none is available no
     * request is made and the callback is never called.
     */
    public static void fetchMerchantDetail(ModelOutletItem modelOutletItem,
                                           ModelMerchant merchantItem, String merchantId,
                                           String from, String category, RequestCallback requestCallback) {
        String url = null;
        if (modelOutletItem != null && modelOutletItem.getMerchant() != null) {
            url = ApiUrls.merchantUrl(modelOutletItem.getMerchant().getId() + "");
        } else if (merchantItem != null) {
            url = ApiUrls.merchantUrl(merchantItem.getId() + "");
        } else if (merchantId != null) {
            url = ApiUrls.merchantUrl(merchantId);
        }
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                Uri.Builder builder = uri.buildUpon();
                appendLanguageParams(AppClass.getAppContext(), builder);
                // The stored coordinates are always sent here, without the location-enabled check
                // the outlet lists make.
                builder.appendQueryParameter("lat", AppPreferences.getLatitude(AppClass.getAppContext()));
                builder.appendQueryParameter("lng", AppPreferences.getLongitude(AppClass.getAppContext()));
                // The same order of sources chooses merchant_id, so it always matches the id used
                // in the URL.
                if (modelOutletItem != null && modelOutletItem.getMerchant() != null) {
                    builder.appendQueryParameter("merchant_id",
                            modelOutletItem.getMerchant().getId() + "");
                } else if (merchantItem != null) {
                    builder.appendQueryParameter("merchant_id", merchantItem.getId() + "");
                } else if (merchantId != null) {
                    builder.appendQueryParameter("merchant_id", merchantId);
                }
                // A from value of BuyMore adds redeemability=not_redeemable; any other value, or
                // null, adds nothing.
                if (from != null && from.equals("BuyMore"))
                    builder.appendQueryParameter("redeemability", "not_redeemable");
                if (category != null)
                    builder.appendQueryParameter("category", category);
                ApiClient.executeGet(AppClass.getAppContext(), ModelMerchentApiResponce.class,
                        builder.toString(), requestCallback);
                Logger.debug("Api", "Url : " + builder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one product's details. A Product item wins over the id string, and when item is null
     * the id is sent as given.
     */
    public static void fetchProductDetail(ModelProductsApiResult.Product item,
                                          String id, RequestCallback requestCallback) {
        String url = ApiUrls.productDetailsUrl();
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            appendLanguageParams(AppClass.getAppContext(), builder);
            if (item != null) {
                builder.appendQueryParameter("product_id", item.getId() + "");
            } else {
                builder.appendQueryParameter("product_id", id);
            }
            ApiClient.executeGet(AppClass.getAppContext(), ModelProductDetailResponce.class,
                    builder.toString(), requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists merchants for a product, sorted alphabetically. The product is identified by the
     * item's sku, else by productId, else by sku, and with none of them no product parameter is
     * sent.
     */
    public static void fetchProductMerchants(ModelProductsApiResult.Product item,
                                             String productId, String sku, int limit,
                                             int offset, RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.merchantsUrl());
        Uri.Builder builder = url.buildUpon();
        builder.appendQueryParameter("sort", "alpha");
        builder.appendQueryParameter("limit", limit + "");
        if (item != null) {
            builder.appendQueryParameter("product_sku", item.getSku());
        } else if (productId != null) {
            builder.appendQueryParameter("product_id", productId);
        } else if (sku != null) {
            builder.appendQueryParameter("product_sku", sku);
        }
        builder.appendQueryParameter("offset", offset + "");

        // Here the language and common parameters come last, after the paging values.
        appendLanguageParams(AppClass.getAppContext(), builder);

        // Plain text replacement over the whole URL string; for example, location_id=5 becomes
        // location=5.
        String query = builder.toString().replace("location_id", "location");

        ApiClient.executeGetReportingError(AppClass.getAppContext(), ModelProductMerchantsApiResponce.class,
                query, requestCallback);
        Logger.debug("Api", "Url : " + query);
    }

    /**
     * Requests a price estimate from the stored position to toLat and toLog for the given
     * price_guid. It uses the same Authorization entry and listener style as the time estimate
     * above.
     */
    public static void fetchCareemPrice(Double toLat, Double toLog, String price_guid,
                                        final Response.Listener<Object> requestCallback,
                                        final Response.ErrorListener errorListener) {
        try {
            final String url = ApiUrls.careemPriceEstimateUrl(
                    AppPreferences.getLatitude(AppClass.getAppContext()),
                    AppPreferences.getLongitude(AppClass.getAppContext()),
                    toLat, toLog, price_guid);
            final Map<String, String> params = new HashMap<>();
            params.put("Authorization", StringHelper.decode(CLibController.getInstance().getCR("")));
            ApiClient.executeWithListeners(AppClass.getAppContext(), CareemPriceResponse.class, url, params,
                    requestCallback, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the given URL through an ApiUrls builder and fetches the result with no language or
     * common parameters appended.
     */
    public static void fetchByUrl(String url, RequestCallback requestCallback) {
        try {
            String newUrl = ApiUrls.tripAdvisorReviewsUrl(url);
            ApiClient.executeStringGet(AppClass.getAppContext(), newUrl, requestCallback);
            Logger.debug("Api", "Url : " + newUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the user's purchases, with the stored user id in the URL path and limit and offset
     * appended after the common parameters. Only the base URL is logged, not the full query.
     */
    public static void fetchUserOffers(String limit, String offset, RequestCallback requestCallback) {
        String url = ApiUrls.userPurchasesUrl(UserPrefs.getUserId(AppClass.getAppContext()));
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("limit", limit);
        builder.appendQueryParameter("offset", offset);
        ApiClient.executeStringGet(AppClass.getAppContext(), builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + url);
    }

    /**
     * Expands an offer-id-to-count map into indexed form keys, repeating each id as many times as
     * its count under one running index. Example: {5=2, 9=1} can give offer_id[0]=5, offer_id[1]=5
     * and offer_id[2]=9, and HashMap iteration order decides which id comes first. A null key uses
     * no index, and a null count throws while unboxing.
     */
    private static void appendOfferIds(HashMap<Long, Integer> mShareOfferIdsMap,
                                       Map<String, String> params) {
        int index = 0;
        for (Long key : mShareOfferIdsMap.keySet()) {
            int value = mShareOfferIdsMap.get(key);
            for (int j = 0; j < value; j++) {
                if (key != null) {
                    params.put("offer_id[" + index + "]", String.valueOf(key));
                    index++;
                }
            }
        }
    }

    /**
     * Sends a batch of redemptions in one form. For list position i it adds offer_id[i],
     * outlet_id[i] and the other fields from that same item, so the indices stay aligned across
     * all fields. An empty list sends only the common and device fields.
     */
    public static void submitRedemption(List<ModelRedeemptionValues> modelRedeemptionValuesItems,
                                        RequestCallback requestCallback) {
        String lang = AppPreferences.getLanguage(AppClass.getAppContext());
        // The language is given to the URL builder as well as put in the form.
        String url = ApiUrls.redemptionsSyncUrl(lang);
        Map params = new HashMap<>();
        putLanguageAndCommonParams(AppClass.getAppContext(), params);

        for (int i = 0; i < modelRedeemptionValuesItems.size(); i++) {
            params.put("offer_id[" + i + "]", modelRedeemptionValuesItems.get(i).getOffer_id());
            params.put("outlet_id[" + i + "]", modelRedeemptionValuesItems.get(i).getOutlet_id());
            params.put("merchant_id[" + i + "]", modelRedeemptionValuesItems.get(i).getMerchant_id());
            params.put("quantity[" + i + "]", modelRedeemptionValuesItems.get(i).getQuantity());
            params.put("is_shared[" + i + "]", modelRedeemptionValuesItems.get(i).getIsshared());

            // Missing coordinates are sent as empty strings. Example: item 0 with no longitude and
            // latitude 25.2 gives longitude[0] empty and latitude[0]=25.2.
            params.put("longitude[" + i + "]", modelRedeemptionValuesItems.get(i).getLng() != null ?
                    modelRedeemptionValuesItems.get(i).getLng() : "");
            params.put("latitude[" + i + "]", modelRedeemptionValuesItems.get(i).getLat() != null ?
                    modelRedeemptionValuesItems.get(i).getLat() : "");

            params.put("redemption_code[" + i + "]",
                    modelRedeemptionValuesItems.get(i).getRedeemption_ref_no());

            params.put("transaction_id[" + i + "]",
                    modelRedeemptionValuesItems.get(i).getTransaction_id());
            params.put("product_id[" + i + "]",
                    modelRedeemptionValuesItems.get(i).getProduct_id());
            params.put("time_zone[" + i + "]", modelRedeemptionValuesItems.get(i).getTime_zone());
            params.put("redemption_time[" + i + "]",
                    modelRedeemptionValuesItems.get(i).getRedemption_time());

        }
        // device_model and device_language are added once for the whole batch, after the per-item
        // fields.
        params.put("device_model", getDeviceModel());
        params.put("device_language", lang);
        ApiClient.executeStringPost(AppClass.getAppContext(), Request.Method.POST, url, params,
                requestCallback);
        Logger.debug("Api", "Url : " + url + " Params:" + params.toString());
    }

    /**
     * Posts one redemption. device_model and device_language are added only when the map is
     * non-null, and language and app version go into the URL by concatenation. With time set,
     * ApiClient.executeRequest is called with 20000 as its second argument; otherwise the plain
     * executePost is used.
     */
    public static void postRedemption(Map<String, String> params, boolean time,
                                      RequestCallback requestCallback) {
        if (params != null) {
            params.put("device_model", getDeviceModel());
            params.put("device_language", AppPreferences.getLanguage(AppClass.getAppContext()));
        }
        String url = ApiUrls.redemptionsUrl() + "?" + "language=" +
                AppPreferences.getLanguage(AppClass.getAppContext()) + "&app_version=" + AppUtils.getAppVersion();
        if (time) {
            ApiClient.executeRequest(AppClass.getAppContext(), 20000,
                    ModelRedeemptionResponce.class, url,
                    params, requestCallback);
        } else {
            ApiClient.executePost(AppClass.getAppContext(), ModelRedeemptionResponce.class, url,
                    params, requestCallback);
        }
        Logger.debug("Api", url);
    }

    /**
     * Loads outlets for the map view, always with sort=default. Coordinates come from the
     * arguments, not from preferences, and are sent only when isNearMe is true. The request is
     * tagged with the OffersMap class name.
     */
    public static void fetchNearbyOutlets(boolean isNearMe,
                                          double lat,
                                          double lng,
                                          String category,
                                          List<ModelFilterOptionsItem> fragmentFilters,
                                          ModelOffersTab modelOffersTab,
                                          String limit, String offset, String radius,
                                          RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("sort", "default");
        if (isNearMe) {
            // Doubles are appended with Java's default formatting, so 25.2048 stays 25.2048 and a
            // whole 25 becomes 25.0.
            builder.appendQueryParameter("lat", lat + "");
            builder.appendQueryParameter("lng", lng + "");
        }
        if (modelOffersTab != null && modelOffersTab.getParams() != null) {
            for (Map.Entry<String, String> entry : modelOffersTab.getParams().entrySet()) {
                builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // The tab parameters go in first, then filters, category, paging and radius.
        appendFilterParams(builder, fragmentFilters);
        builder.appendQueryParameter("category", category);
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        builder.appendQueryParameter("radius", radius + "");
        ApiClient.executeTaggedGet(AppClass.getAppContext(), OffersMap.class.getName(), ModelOutletsApiResult.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Asks for the redemption summary grouped by month when isByMonthSelected is true and by year
     * otherwise.
     */
    public static void fetchRedemptionSummary(boolean isByMonthSelected, RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.redemptionSummaryUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("summary_type", isByMonthSelected ? "by_month" : "by_year");
        Logger.debug("Api", "RedemptionSummery Api" + builder.toString());
        ApiClient.executeGet(AppClass.getAppContext(), ModelRedemptionSummeryResponse.class,
                builder.toString(), requestCallback);
    }

    /**
     * Name search over outlets. The first sort value is chosen from the flags passed in and from
     * location services, as in searchOutlets.
     */
    public static void searchMerchants(boolean sortAlpha, boolean sortNearMe, String query,
                                       int limit, int offset, RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        String lat = AppPreferences.getLatitude(AppClass.getAppContext());
        String lng = AppPreferences.getLongitude(AppClass.getAppContext());
        boolean locationEnabled = LocationUtils.isLocationEnabled(AppClass.getAppContext());
        if (sortAlpha && locationEnabled) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (sortNearMe && locationEnabled) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }
        builder.appendQueryParameter("query", query);
        builder.appendQueryParameter("query_type", "name");

        builder.appendQueryParameter("sort", UserPrefs.isFilterAlpha(AppClass.getAppContext()) ?
                "alpha" : "default");
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        ApiClient.executeGet(AppClass.getAppContext(), ModelOutletsApiResult.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Searches offers with the same sort rules, and source MoreSAOffers adds is_more_sa=true. The
     * search text is not added as a named parameter: it is joined to the built URL after an extra
     * ampersand, so it is expected to be in name=value form already.
     */
    public static void searchOffers(boolean sortAlpha, boolean sortNearMe, String category, int limit,
                                    int offset, String source, String searchString,
                                    RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        String lat = AppPreferences.getLatitude(AppClass.getAppContext());
        String lng = AppPreferences.getLongitude(AppClass.getAppContext());
        boolean locationEnabled = LocationUtils.isLocationEnabled(AppClass.getAppContext());
        if (sortAlpha && locationEnabled) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else if (sortNearMe && locationEnabled) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }
        if (category != null)
            builder.appendQueryParameter("category", category);
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");
        if (source != null && source.equals("MoreSAOffers")) {
            builder.appendQueryParameter("is_more_sa", "true");
        }
        String finalUrl = builder.toString();
        if (searchString != null) {
            // After trimming, only spaces and ampersands are escaped by hand; other characters,
            // including =, are kept as they are.
            String searchQuery = searchString.trim();
            searchQuery = searchQuery.replace(" ", "%20");
            searchQuery = searchQuery.replace("&", "%26");
            // Example: a search string query=tea & cake with surrounding spaces becomes
            // &query=tea%20%26%20cake at the end of the URL.
            finalUrl = String.format(Locale.ENGLISH, "%s&%s", finalUrl, searchQuery);
        }
        Logger.debug("Api", "Url : " + finalUrl);
        ApiClient.executeGet(AppClass.getAppContext(), ModelOutletsApiResult.class, finalUrl,
                requestCallback);
    }

    /**
     * Drops both cached parts, so the next getAuthKey call fetches and decodes them again.
     */
    static void clearCachedAuth() {
        u = null;
        up = null;
    }

    /**
     * Loads offers from the send-offers URL with the language and common parameters, parsed as
     * ModelReceivedOffersApiResult. Only the bare URL is logged.
     */
    public static void fetchMyReceivedOffers(Activity context, RequestCallback requestCallback) {
        try {
            String url = ApiUrls.sendOffersUrl();
            Uri uri = Uri.parse(url);
            Uri.Builder uriBuilder = uri.buildUpon();
            appendLanguageParams(context, uriBuilder);
            ApiClient.executeGet(context, ModelReceivedOffersApiResult.class, uriBuilder.toString(),
                    requestCallback);
            Logger.debug("Api", "Url : " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends language first when one is stored, then all the common and session parameters
     * through appendCommonParams.
     */
    private static void appendLanguageParams(Context context, Uri.Builder urlBuilder) {
        String lang = AppPreferences.getLanguage(context);
        if (lang != null)
            urlBuilder.appendQueryParameter("language", lang);
        appendCommonParams(context, urlBuilder);
    }

    /**
     * Map counterpart of appendLanguageParams: language first, then putCommonParams, whose later
     * puts overwrite any earlier key with the same name.
     */
    public static void putLanguageAndCommonParams(Context context, Map<String, String> params) {
        String lang = AppPreferences.getLanguage(context);
        if (lang != null)
            params.put("language", lang);
        putCommonParams(context, params);
    }

    /**
     * Fetches the offer tabs for one category name, parsed as ModelTabsResponce.
     */
    public static void fetchTabsByCategory(Context context, String categoryName,
                                           RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.tabsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("category", categoryName);
        ApiClient.executeGet(AppClass.getAppContext(), ModelTabsResponce.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Posts the language and common parameters, and nothing else, to ApiUrls.logoutUrl().
     */
    public static void fetchDataWithLanguage(Context context, RequestCallback requestCallback) {
        HashMap params = new HashMap<>();
        putLanguageAndCommonParams(context, params);
        ApiClient.executeStringPost(context, Request.Method.POST, ApiUrls.logoutUrl(), params,
                requestCallback);
        Logger.debug("Api", "Url : " + ApiUrls.logoutUrl() + " Params:" + params.toString());
    }

    /**
     * Loads outlets with isshared=true and redeemability=All. Sort and coordinates follow the
     * stored alpha and near-me flags exactly as in fetchOutlets.
     */
    public static void fetchRedeemableOffers(String limit, String offset,
                                             RequestCallback requestCallback) {
        boolean isNearMe = UserPrefs.isFilterNearMe(AppClass.getAppContext());
        boolean isSortingSelected = UserPrefs.isFilterAlpha(AppClass.getAppContext());
        Uri url = Uri.parse(ApiUrls.outletsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        String latitude = AppPreferences.getLatitude(AppClass.getAppContext());
        String longitude = AppPreferences.getLongitude(AppClass.getAppContext());
        boolean locationEnabled = LocationUtils.isLocationEnabled(AppClass.getAppContext());
        if (isSortingSelected && locationEnabled) {
            builder.appendQueryParameter("sort", "alpha");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else if (isNearMe && locationEnabled) {
            builder.appendQueryParameter("sort", "default");
            builder.appendQueryParameter("lat", latitude);
            builder.appendQueryParameter("lng", longitude);
        } else {
            builder.appendQueryParameter("sort", "alpha");
        }
        builder.appendQueryParameter("isshared", "true");
        builder.appendQueryParameter("redeemability", "All");
        builder.appendQueryParameter("limit", limit + "");
        builder.appendQueryParameter("offset", offset + "");

        ApiClient.executeGet(AppClass.getAppContext(), ModelOutletsApiResult.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Lists the current user's products from a URL that embeds the stored user id.
     */
    public static void fetchMyProducts(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.userProductsUrl(UserPrefs.getUserId(AppClass.getAppContext())));
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelMyProductsResponse.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Builds the same tracked cart link as buildCartUrlForProduct but without product_id, and
     * returns null when no cart link is stored.
     */
    public static String getCartUrl() {
        String url = AppPreferences
                .getPreference(AppClass.getAppContext(), "key_cart_link");
        if (url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            if (AppsFlyerLib.getInstance() != null) {
                if (AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()) != null)
                    builder.appendQueryParameter("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(AppClass.getAppContext()));
            }
            if (AppsFlyerProperties.getInstance() != null) {
                if (AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID) != null) {
                    builder.appendQueryParameter("advertiserId", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.ADVERTISER_ID));
                }
            }
            String version = getAppVersionName();
            builder.appendQueryParameter("language", !AppPreferences.getLanguage(AppClass.getAppContext()).equals("en") ? AppPreferences.getLanguage(AppClass.getAppContext()) : "en");
            builder.appendQueryParameter("app_version", version);
            builder.appendQueryParameter("altoken", "dummy");
            builder.appendQueryParameter("cid", UserPrefs.getUserId(AppClass.getAppContext()));
            builder.appendQueryParameter("bundleId",AppClass.getAppContext().getPackageName());
            builder.appendQueryParameter("platform","android");
            builder.appendQueryParameter("__platform","android");
            builder.appendQueryParameter("device_platform","android");
            builder.appendQueryParameter("location_id", UserPrefs.getLocationId(AppClass.getAppContext()));
            return builder.toString();
        }
        return null;
    }


    /**
     * Puts the common fields into a form map: currency and both user id fields when known,
     * location_id only when non-empty, fixed build and platform values, and the cheers flag when
     * stored. It then adds either the stored common parameters, which can overwrite any key put
     * above, or the session fallback.
     */
    private static void putCommonParams(Context context, Map<String, String> params) {
        String currency = UserPrefs.getUserCurrency(context);
        String locationId = UserPrefs.getLocationId(context);
        String id = UserPrefs.getUserId(context);
        String version = AppUtils.getAppVersion();
        if (currency != null) params.put("currency", currency);
        if (locationId != null && !locationId.equals("")) {
            params.put("location_id", locationId);
        }
        if (id != null) {
            params.put("user_id", id);
            params.put("customer_id", id);
        }
        if (version != null) params.put("app_version", version);
        // build_no is put unconditionally with the fixed value 29.
        params.put("build_no", String.valueOf(29));
        params.put("__platform", "android");
        params.put("platform", "android");
        params.put("device_os", "android");
        params.put("wlcompany", "UEX");
        params.put("company", "UEX");
        String includeCheers = UserPrefs.getCheerAccepted(UserPrefs.getUserId(AppClass.getAppContext()));

        if (null != includeCheers)

            params.put("user_include_cheers", includeCheers);
        // Example: a stored map {session_token=abc, __sid=7} adds those two entries and skips the
        // fallback, so __sid is 7 instead of 0.
        Map<String, String> commonParams = UserPrefs.getAllCommonParams(context);
        if (commonParams != null && commonParams.size() != 0) {
            for (Map.Entry<String, String> entry : commonParams.entrySet())
                params.put(entry.getKey(), String.valueOf(entry.getValue()));
        } else {
            String token = UserPrefs.getUserSessionKey(context);
            if (token != null)
                params.put("session_token", token);
            if (id != null)
                params.put("__i", id);
            params.put(" __sid", "0");
        }
    }

    /**
     * Fetches the app configuration, parsed as ModelConfigApiResult.
     */
    public static void fetchAppConfig(RequestCallback requestCallback) {
        Uri uri = Uri.parse(ApiUrls.configsUrl());
        Uri.Builder builder = uri.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelConfigApiResult.class, builder.toString(),
                requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Joins Build.MANUFACTURER and Build.MODEL with a space and replaces every space with %20; for
     * example, maker Abc with model X 2 gives Abc%20X%202. An exception leaves the empty string.
     */
    private static String getDeviceModel() {
        String deviceMaker = Build.MANUFACTURER;
        String deviceModel = Build.MODEL;
        String model = "";
        try {
            model = (deviceMaker + " " + deviceModel).replace(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Fetches the cheers configuration, parsed as ModelCheersConfigApiResponce.
     */
    public static void fetchCheersConfig(RequestCallback requestCallback) {
        Uri uri = Uri.parse(ApiUrls.cheersConfigUrl());
        Uri.Builder builder = uri.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelCheersConfigApiResponce.class, builder.toString(),
                requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Reads versionName from the PackageManager for this package, and any failure returns an empty
     * string. Only the three cart-link builders call it.
     */
    private static String getAppVersionName() {
        PackageInfo pInfo = null;
        String version = "";
        try {
            pInfo = AppClass.getAppContext().getPackageManager().getPackageInfo(AppClass.getAppContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Loads the locations list. The query carries the current location_id from the common
     * parameters only when one is stored.
     */
    public static void fetchLocation(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.locationsUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        Logger.debug("Api", "Location Api" + builder.toString());
        ApiClient.executeGet(AppClass.getAppContext(), ModelLocationApiResponce.class,
                builder.toString(), requestCallback);
    }

    /**
     * Uses the same country URL as fetchCountries but adds istravel=true, with language appended
     * after the common parameters instead of before them.
     */
    public static void fetchTravelCountries(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.countryUrl());
        Uri.Builder builder = url.buildUpon();
        appendCommonParams(AppClass.getAppContext(), builder);
        builder.appendQueryParameter("language", AppPreferences.getLanguage(AppClass.getAppContext()));
        builder.appendQueryParameter("istravel", "true");
        ApiClient.executeGet(AppClass.getAppContext(), ModelTravelCountriesResult.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * Fetches the filter definitions, parsed as ModelFiltersEndPointResult.
     */
    public static void fetchFilters(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.filtersUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelFiltersEndPointResult.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * The player info URL takes no user id, so the user appears in this request only through the
     * common parameters.
     */
    public static void fetchPlayerInfo(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.userProfileUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelPlayerResponce.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    public static void fetchCountries(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.countryUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        ApiClient.executeGet(AppClass.getAppContext(), ModelCountriesApiResponce.class,
                builder.toString(), requestCallback);
        Logger.debug("Api", "Url : " + builder.toString());
    }

    /**
     * The profile URL embeds the stored user id in its path, in addition to the user_id query
     * parameter.
     */
    public static void fetchUserProfile(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.userRecordUrl(UserPrefs.getUserId(AppClass.getAppContext())));
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        Logger.debug("Api", builder.toString());
        ApiClient.executeGet(AppClass.getAppContext(), ModelUserProfileResponce.class,
                builder.toString(), requestCallback);
    }

    /**
     * Loads the home screen, parsed as ModelHomeScreenInfo.
     */
    public static void fetchHomeScreen(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.homeUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        String locationId = UserPrefs.getLocationId(AppClass.getAppContext());
        // appendCommonParams adds location_id only when it is non-empty, so this line supplies
        // location_id=0 and the home request carries one in every case.
        if (locationId == null || locationId.equals(""))
            builder.appendQueryParameter("location_id", "0");

        Logger.debug("Api", builder.toString());
        ApiClient.executeGet(AppClass.getAppContext(), ModelHomeScreenInfo.class,
                builder.toString(), requestCallback);
    }

    /**
     * Fetches the friend list from the friends-ranking URL, parsed as FriendListModel.
     */
    public static void fetchFriendList(RequestCallback requestCallback) {
        Uri url = Uri.parse(ApiUrls.friendsRankingUrl());
        Uri.Builder builder = url.buildUpon();
        appendLanguageParams(AppClass.getAppContext(), builder);
        Logger.debug("Api", builder.toString());
        ApiClient.executeGet(AppClass.getAppContext(), FriendListModel.class,
                builder.toString(), requestCallback);
    }

    public static void fetchKeyValidationContent(RequestCallback requestCallback) {
        try {
            Uri url = Uri.parse(ApiUrls.keyValidationConfigUrl());
            Uri.Builder builder = url.buildUpon();
            appendLanguageParams(AppClass.getAppContext(), builder);
            // version=1 is appended after the language and common parameters.
            builder.appendQueryParameter("version", "1");
            Logger.debug("Api", builder.toString());
            ApiClient.executeGet(AppClass.getAppContext(), KeyValidationScreenContentModel.class,
                    builder.toString(), requestCallback);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

}
