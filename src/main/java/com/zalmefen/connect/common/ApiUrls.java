/*
 * Builds the URL strings the app uses for its own service endpoints, web pages and some outside
 * services. Most endpoint methods add a fixed path to baseUrl(), which chooses, on every call,
 * between the offline base, a debug override saved under the "prefix" preference, and the online
 * base joined to the online bundle path from CLibController. Analytics, messaging and redemption
 * history follow the same debug-override pattern, each with its own preference key. The web-page
 * methods append the language held in AppPreferences, and several methods return templates with %s
 * placeholders for the caller to fill through String.format. Nothing is cached, so flag,
 * preference or language changes show up on the next call.
 */
package com.zalmefen.connect.common;

import android.text.TextUtils;

import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;

import java.util.Locale;

public class ApiUrls {

	public static String productDetailsUrl() {
		return baseUrl() + "/product/details";
	}

	public static String logoutUrl() {
		return baseUrl() + "/session/logout";
	}

	public static String homeUrl() {
		return baseUrl() + "/home";
	}

	public static String friendsRankingUrl() {
		return baseUrl() + "/user/friends/ranking";
	}

	public static String smilesPurchaseUrl() {
		return baseUrl() + "/smiles/purchase";
	}

	public static String passwordsUrl() {
		return baseUrl() + "/passwords";
	}

	public static String countryUrl() {
		return baseUrl() + "/country";
	}

	public static String validateKeyUrl() {
		return baseUrl() + "/validate/key";
	}

	public static String hotelEnquiryUrl() {
		return baseUrl() + "/hotel/enquiry";
	}

	public static String sharingSendUrl() {
		return baseUrl() + "/sharing/send";
	}

	public static String sharingAcceptUrl() {
		return baseUrl() + "/sharing/accept";
	}

	public static String receivedOffersUrl() {
		return baseUrl() + "/sharing/receivedoffers";
	}

	public static String sendOffersUrl() {
		return baseUrl() + "/sharing/sendoffers";
	}

	public static String eulaUrl(){
		// The page slug is formatted with "ACME" and the saved language is added as a query
		// parameter, so a language of "en" gives a URL ending in
		// "-end-user-license-agreement?language=en".
		String newUrl = String.format(Locale.ENGLISH, "https://www.vendor.example/%s-end-user-license-agreement", "ACME");
		newUrl += "?language=" + AppPreferences.getLanguage(AppClass.getAppContext());
		return newUrl;
	}

	public static String redemptionSummaryUrl() {
		// This is built on redemptionHistoryBaseUrl() rather than baseUrl(), so it follows the
		// "prefix_redemption" override and never switches to the offline base.
		return redemptionHistoryBaseUrl() + "/user/redemption/summary";
	}

	public static String configsUrl() {
		return baseUrl() + "/configs";
	}

	public static String filtersUrl() {
		return baseUrl() + "/filters";
	}

	public static String unfriendUrl() {
		return baseUrl() + "/user/unfriend";
	}

	public static String validatesUrl() {
		return baseUrl() + "/validates";
	}

	public static String keyValidationConfigUrl() {
		return baseUrl() + "/app/key/validation/config";
	}

	public static String tutorialUrl() {
		return baseUrl() + "/app/tutorial";
	}

	public static String tabsUrl() {
		return baseUrl() + "/app/tabs";
	}

	public static String faqUrl() {
		String faqUrl = String.format(Locale.ENGLISH, "https://www.vendor.example/%s-FAQs", "ACME");
		faqUrl += "?language=" + AppPreferences.getLanguage(AppClass.getAppContext());
		return faqUrl;
	}

	public static String hotelRulesUrl() {
		String url = String.format(Locale.ENGLISH, "https://www.vendor.example/%s-Hotel-Rules-Of-Use", "ACME");
		url+="?language="+AppPreferences.getLanguage(AppClass.getAppContext());
		return url;
	}

	public static String rulesOfUseUrl(){
        String url = String.format(Locale.ENGLISH, "https://www.vendor.example/%s-rules-of-use", "ACME");
        url+="?language="+AppPreferences.getLanguage(AppClass.getAppContext());
        return url;
    }

	/**
	 * Returns the online base without the bundle path, and only onlineBundleUrl() calls it;
	 * baseUrl() asks CLibController directly.
	 */
	private static String baseUrlOnline(){
		return CLibController.getInstance().getBaseUrlOnline("production");
	}

	public static String attributeIconsPath(){
		return "assets://attributes_icons/%s.png";
	}

	public static String userProductsUrl(String userId) {
		// The id goes through %s, so "42" gives base + "/user/42/products", and a null id becomes
		// the text "null".
		return baseUrl() + String.format(Locale.ENGLISH,"/user/%s/products", userId);
	}

	public static String careemTimeEstimateUrl(String start_latitude ,String start_longitude){
		// The coordinates are inserted exactly as passed, with no URL encoding.
		return String.format(Locale.ENGLISH,"https://interface.careem.com/v1/estimates/time?start_latitude=%s&start_longitude=%s", start_latitude, start_longitude);
	}
	public static String careemPriceEstimateUrl(String start_latitude ,String start_longitude , Double end_latitude, Double end_longitude , String product_id){

		// The end coordinates are Doubles joined to "", so 25.2 becomes "25.2" and null becomes
		// "null". The booking type is always NOW.
		return String.format(Locale.ENGLISH,"https://interface.careem.com/v1/estimates/price?start_latitude=%s&start_longitude=%s&end_latitude=%s&end_longitude=%s&booking_type=NOW&product_id=%s", start_latitude, start_longitude, "" + end_latitude, "" + end_longitude, product_id);
	}

	public static String outletDetailSavingsUrl() {
		// A template with three %s placeholders, which the caller fills in order.
		return "https://www.vendor.example/outlets/detail?m=%s&o=%s&savings=%s";
	}

	public static String merchantUrl(String merchantId) {
		// The id is appended without encoding, so any slash in it adds a path segment.
		return baseUrl() + "/merchants/" + merchantId;
	}

	public static String userWalletUrl(String cid, String lang) {
		// The platform parameters are joined after formatting, so they always come after cid and
		// language.
		return String.format(Locale.ENGLISH, "https://www.vendor.example/user-wallet?cid=%s&language=%s", cid, lang) + "&platform=android&__platform=android";
	}

	public static String outletDetailUrl() {
		// A template with one %s placeholder for the caller.
		String outletUrl = "https://www.vendor.example/outlets/detail?m=%s";
		return outletUrl;
	}

	public static String redemptionsSyncUrl(String language) {
		// The language is appended without encoding.
		return baseUrl() + "/redemptions/sync?language=" + language;
	}

	// Offline base URL when both flags are set; otherwise a debug "prefix" override or the online bundle URL.
	public static String baseUrl() {
		// Both conditions are needed for the offline branch. Unlike offlineBundleUrl(), no bundle
		// path is added here, and the debug prefix is not checked.
		if (FeatureFlags.offlineFallbackEnabled && AppState.cooldownActive)
			return CLibController.getInstance().getBaseUrlOfline("production");
		// The preference is read on every call, even when debugging is off.
		String prefix = AppPreferences.getPreference(AppClass.getAppContext(), "prefix");
		// A non-empty prefix replaces the whole base, bundle path included, so it must be a
		// complete base URL.
		if (AppConfig.debugEnabled && !TextUtils.isEmpty(prefix))
			return prefix;
		return CLibController.getInstance().getBaseUrlOnline("production") + CLibController.getInstance().getBundleUrlOnline("production");
	}

	public static String userPurchasesUrl(String userId) {
		return baseUrl() + "/users/" + userId + "/purchases";
	}

	public static String analyticsUrl() {
		// The same override pattern as baseUrl(), but with its own key, so analytics can be
		// redirected on its own.
		String prefix = AppPreferences.getPreference(AppClass.getAppContext(), "prefix_analytics");
		if (AppConfig.debugEnabled && !TextUtils.isEmpty(prefix))
			return prefix;
		return CLibController.getInstance().getAnalyticsUrl("production");
	}

	public static String userUrl(String userId) {
		return baseUrl() + "/users/" + userId;
	}

	public static String messagingUrl() {
		// Uses the "prefix_messaging" key; with debugging off, or an empty key, the production
		// messaging URL is used.
		String prefix = AppPreferences.getPreference(AppClass.getAppContext(), "prefix_messaging");
		if (AppConfig.debugEnabled && !TextUtils.isEmpty(prefix))
			return prefix;
		return CLibController.getInstance().getMessagingUrl("production");
	}

	public static String userRecordUrl(String userId) {
		return baseUrl() + "/users/" + userId;
	}

	public static String redemptionHistoryBaseUrl() {
		// Used by both the redemption history and summary URLs, so one override moves both.
		String prefix = AppPreferences.getPreference(AppClass.getAppContext(), "prefix_redemption");
		if (AppConfig.debugEnabled && !TextUtils.isEmpty(prefix))
			return prefix;
		return CLibController.getInstance().getRedemptionHistoryUrl("production");
	}

	public static String tripAdvisorReviewsUrl(String tripAdvisorId) {
		// The id fills the first placeholder, and the second is filled from
		// CLibController.getTRI("").
		return String.format(Locale.ENGLISH, "https://api.tripadvisor.com/api/partner/2.0/location/%s/reviews/?key=%s", tripAdvisorId, CLibController.getInstance().getTRI(""));
	}

	public static String onlineBundleUrl(){
		// Matches the online branch of baseUrl(), but skips the offline check, so it returns the
		// online address even while baseUrl() returns the offline one.
		String prefix = AppPreferences.getPreference(AppClass.getAppContext(), "prefix");
		if (AppConfig.debugEnabled && !TextUtils.isEmpty(prefix))
			return prefix;
		return baseUrlOnline() + CLibController.getInstance().getBundleUrlOnline("production");
	}

	public static String offlineBundleUrl(){
		// The offline base joined to the offline bundle path, with no debug override.
		return offlineBaseUrl() + CLibController.getInstance().getBundleUrlOffline("production");
	}
	public static String offlineBaseUrl(){
		return CLibController.getInstance().getBaseUrlOfline("production");
	}

	public static String badgeImageUrl(){
		// A template: the caller formats an image name into %s.
		return "https://www.vendor.example/app/badges/%s";
	}

	public static String levelImageUrl(){
		// A template like badgeImageUrl(), under the levels path.
		return "https://www.vendor.example/app/levels/%s";
	}

	public static String redemptionHistoryUrl(){
		return  redemptionHistoryBaseUrl() + "/user/redemption/history";
	}

	public static String sessionsUrl(){
		return  baseUrl() + "/sessions";
	}

	public static String privacyPolicyUrl(){
		// The language is formatted straight into the query string, so each call reflects the
		// current setting.
		return String.format(Locale.ENGLISH, "https://www.vendor.example/%s-Privacy-Policy?language=%s", "ACME", AppPreferences.getLanguage(AppClass.getAppContext()));
	}

	public static String apiVersion(){
		return "v592";
	}

	public static String usersUrl() {
		return baseUrl() + "/users";
	}

	public static String merchantsUrl() {
		return baseUrl() + "/merchants";
	}

	public static String merchantNameUrl() {
		return baseUrl() + "/merchantname";
	}

	public static String outletsUrl() {
		return baseUrl() + "/outlets";
	}

	public static String smilesPurchasesUrl() {
		return baseUrl() + "/smiles/purchase";
	}

	public static String locationsUrl() {
		return baseUrl() + "/locations";
	}

	public static String cheersConfigUrl() {
		return baseUrl() + "/configurations/cheers";
	}

	public static String redemptionsUrl() {
		return baseUrl() + "/redemptions";
	}

	public static String userProfileUrl() {
		return baseUrl() + "/user/profile";
	}

	public static String profileUrl() {
		return baseUrl() + "/user/profile";
	}
}
