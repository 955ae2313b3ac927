/*
 * Persists and reads the signed-in user's session, profile and selected location in two
 * SharedPreferences files, "login_user_preferences" and "common_apis_params_preferences". Both are
 * cached in static fields, and most methods open them lazily on first use. The save methods copy
 * fields from the login, profile, customer and location models into the login file. Validation
 * params from the login and profile responses are merged key by key into the common file, which
 * getAllCommonParams returns whole. Getters fall back to defaults such as "", "USD" or "1", and
 * clearSession removes the session keys and empties the common file.
 */
package com.zalmefen.connect.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavalio.model.EngagementUser;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.models.ModelCustomerItem;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.models.ModelLoginInfo;
import com.zalmefen.connect.models.ModelUserProfileResponce;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.uaeexchange.AppClass;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {

	/**
	 * Shared by every method and stays null until a method that calls initLoginPrefs runs, so
	 * setUserCurrency and setUserCurrencyName store nothing before then.
	 */
	private static SharedPreferences loginPrefs;
	/**
	 * Holds one string entry per validation-param key; saveValidationParams merges into it and
	 * clearSession empties it.
	 */
	private static SharedPreferences commonApiParamsPrefs;

	/**
	 * Reads the value saveSelectedLocation wrote as getBackground() + "", so a null background
	 * comes back as the text "null" rather than the "" default.
	 */
	public static String getSelectedLocationBackground(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString("selected_loc_bg", "");
	}

	public static String getProfileImage(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString("bv_pf_img", "");
	}

	/**
	 * Missing profile fields become "". Latitude and longitude come from AppPreferences through
	 * the application context rather than the passed one, and the push-header colours and image
	 * names are fixed constants.
	 */
	public static EngagementUser createEngagementProfile(Context context) {
		EngagementUser user = new EngagementUser();
		user.setFirstName(getUserPrefOrDefault(context, "user_first_name", ""));
		user.setLastName(getUserPrefOrDefault(context, "user_last_name", ""));
		user.setUserID(getUserPrefOrDefault(context, "user_id", ""));
		user.setActive(true);
		user.setCompanyKey(CLibController.getInstance().getHermezKey("production"));
		user.setCountry(getUserPrefOrDefault(context, "country_of_resident", ""));
		user.setLongitude(AppPreferences.getLongitude(AppClass.getAppContext()));
		user.setLatitude(AppPreferences.getLatitude(AppClass.getAppContext()));
		user.setEmail(getUserPrefOrDefault(context, "user_email_key", ""));
		user.setPushNotificationHeaderBackgroundColor("#FFFFFF");
		user.setPushNotificationHeaderTitleTextColor("#000000");
		user.setPushNotificationHeaderBodyTextColor("#000000");
		user.setPushNotificationHeaderImage("ic_launcher");
		user.setPushBannerIconHidden(false);
		user.setImagesDirectoryName("drawable");
		return user;
	}

	/**
	 * Only longitude and latitude are left out when null or empty; the other keys are always
	 * present, possibly as "". If a JSONException occurs, the returned object has no "user_data"
	 * key, because that key is added last.
	 */
	public static JSONObject getUserDataJson(Context context) {

		JSONObject jMain = new JSONObject();
		JSONObject user_data = new JSONObject();
		try {
			user_data.put("firstname", getUserPrefOrDefault(context, "user_first_name", ""));
			user_data.put("lastname", getUserPrefOrDefault(context, "user_last_name", ""));
			user_data.put("email", getUserPrefOrDefault(context, "user_email_key", ""));
			user_data.put("country", getUserPrefOrDefault(context, "country_of_resident", ""));
			user_data.put("user_id", getUserPrefOrDefault(context, "user_id", ""));
			if (AppPreferences.getLongitude(AppClass.getAppContext()) != null &&
					!AppPreferences.getLongitude(AppClass.getAppContext()).equalsIgnoreCase(""))
				user_data.put("longitude", AppPreferences.getLongitude(AppClass.getAppContext()));
			if (AppPreferences.getLatitude(AppClass.getAppContext()) != null &&
					!AppPreferences.getLatitude(AppClass.getAppContext()).equalsIgnoreCase(""))
				user_data.put("latitude", AppPreferences.getLatitude(AppClass.getAppContext()));
			user_data.put("dob", getUserPrefOrDefault(context, "dob", ""));
			jMain.put("user_data", user_data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jMain;
	}

	/**
	 * Re-assigns the shared field each time it is called, so the context of the first caller
	 * decides which instance is cached.
	 */
	private static void initLoginPrefs(Context context) {
		loginPrefs = context.getSharedPreferences(
				"login_user_preferences", Context.MODE_PRIVATE);
	}

	private static void initCommonPrefs(Context context) {
		commonApiParamsPrefs = context.getSharedPreferences(
				"common_apis_params_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Get String Representing Kaligo Encrypted String From Shared Preference
	 *
	 * @return String Representing Kaligo Encrypted String, Null if not exists
	 */
	public static String getKaligoEncryptedString() {
		// Has no context parameter, so the application context opens the file.
		if (loginPrefs == null)
			initLoginPrefs(AppClass.getAppContext());
		return loginPrefs.getString("kaligo_encrypted_string", null);
	}

	/**
	 * Returns null for a missing key, while getUserPrefOrDefault returns the caller's default.
	 */
	public static String getUserPref(Context context, String prefId) {


		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString(prefId, null);
	}

	public static String getUserPrefOrDefault(Context context, String prefId, String defaultValue) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString(prefId, defaultValue);
	}

	/**
	 * Uses commit, so the removals are written synchronously before the method returns. In
	 * Android, putString with null is the same as remove, so most keys disappear;
	 * is_demographics_updated and verification_state are instead reset to "0". The per-user
	 * "location_<id>" and "loc_name_<id>" entries are kept.
	 */
	static void clearSession(Context context) {
		SharedPreferences.Editor editor = null;
		try {

			if (loginPrefs == null)
				initLoginPrefs(context);
			if (commonApiParamsPrefs == null)
				initCommonPrefs(context);

			if (loginPrefs != null) {
				// The id must be read before user_id is removed below, or the cheers flag key
				// would become "own_cheers_null".
				String id = getUserId(context);
				editor = loginPrefs.edit();
				editor.putString("user_id", null);
				editor.putString("login_user_key", null);
				editor.putString("user_member_type", null);
				editor.putString("user_currency", null);
				editor.putString("user_currency_name", null);
				editor.putString("user_session_key", null);
				editor.putString("user_email_key", null);
				editor.putString("is_new_user", null);
				editor.putString("user_dont_email", null);
				editor.putString("user_thired_parties_email", null);
				editor.putString("user_mobile_no", null);
				editor.putString("country_of_resident", null);
				editor.putString("user_first_name", null);
				editor.putString("user_last_name", null);
				editor.putString("member_expiry_date", null);
				editor.putString("bv_pf_img", null);
				editor.putString("push_notifications", null);
				editor.putString("dob", null);
				editor.putString("nationality", null);
				editor.putString("home_address", null);
				editor.putString("work_address", null);
				editor.putString("is_demographics_updated", "0");
				editor.putString("verification_state", "0");
				editor.putString("kaligo_encrypted_string", null);
				editor.putBoolean("own_cheers_" + id, false);
				editor.putString("DEEPLINK_VIP_KEY", null);
				editor.commit();

			}
		} catch (Exception e) {
			// Commits whatever edits were queued before the exception, so a partial logout still
			// persists.
			if (editor != null)
				editor.commit();
		}

		try {
			// Runs in its own try, so a failure on the login file does not stop the common params
			// from being cleared.
			commonApiParamsPrefs.edit().clear().commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setKaligoEncryptedString(null);
	}

	/**
	 * Location id and name are keyed by the current user id, so each user keeps a separate
	 * selection. For example, user "42" choosing location "7" writes "location_42" = "7", which
	 * getLocationId reads back. With no user id stored, the key becomes "location_null".
	 */
	public static void saveSelectedLocation(Context context, ModelLocationItem locationItem) {
		SharedPreferences.Editor editor = null;
		try {
			if (loginPrefs == null)
				initLoginPrefs(context);
			String id = getUserId(context);
			editor = loginPrefs.edit();
			editor.putString("location_" + id, locationItem.getId());
			// Values are stored as their string form through concatenation with "", so a null
			// reference becomes "null".
			editor.putString("is_user_has_sa_offers", locationItem.is_show_category() + "");
			editor.putString("loc_name_" + id, locationItem.getName());
			editor.putString("selected_loc_lat", locationItem.getLat() + "");
			editor.putString("selected_loc_lng", locationItem.getLng() + "");
			editor.putString("selected_loc_bg", locationItem.getBackground() + "");
			editor.putString("download_curr_loc_bg", locationItem.isReload_background() + "");
			editor.apply();
			// Written to a separate store after this editor is applied, so an exception here
			// leaves the location keys already saved.
			SettingsPreferences.storeInt("is_careen_enabled_for_location", locationItem.getIs_careem_enabled());
		} catch (Exception e) {
			if (editor != null)
				editor.apply();
			e.printStackTrace();
		}

	}

	/**
	 * Only non-null fields overwrite stored values, so a partial customer update keeps the earlier
	 * values for the rest.
	 */
	public synchronized static void saveCustomerUpdates(ModelCustomerItem customer, Context context) {
		SharedPreferences.Editor editor = null;

		try {

			if (loginPrefs == null)
				initLoginPrefs(context);

			editor = loginPrefs.edit();
			if (customer.getIs_demographics_updated() != null)
				editor.putString("is_demographics_updated", customer.getIs_demographics_updated());

			if (customer.getVerification_state() != null)
				editor.putString("verification_state", customer.getVerification_state());

			if (customer.getMember_type() != null)
				editor.putString("user_member_type", customer.getMember_type());

			if (customer.getMembership_expiration_date() != null)
				editor.putString("member_expiry_date", customer.getMembership_expiration_date());

			if (customer.getUsing_trial() != null)
				editor.putString("using_trial", customer.getUsing_trial());
			editor.apply();


		} catch (Exception e) {
			if (editor != null)
				editor.apply();
			e.printStackTrace();
		}


	}

	/**
	 * user_id, member type, currency and the two token or flag keys are written even when null,
	 * which removes them; the address, nationality, dob and push fields change only when non-null.
	 * The session key is applied before RequestManager.initialize reads it back through
	 * getUserSessionKey. apply updates the in-memory map at once, so the value is already visible.
	 */
	public static void saveLoginInfo(ModelLoginInfo loginInfo, Context context) {
		SharedPreferences.Editor editor = null;

		try {

			if (loginPrefs == null)
				initLoginPrefs(context);
			if (commonApiParamsPrefs == null)
				initCommonPrefs(context);

			if (loginPrefs != null) {

				editor = loginPrefs.edit();
				editor.putString("user_id", loginInfo.getUser_id());
				editor.putString("user_member_type", loginInfo.getMember_type());
				editor.putString("user_currency", loginInfo.getCurrency());
				// The currency name key gets the same currency code, and getUserCurrencyName maps
				// a missing value to "USD".
				editor.putString("user_currency_name", loginInfo.getCurrency());
				// Stored as a boolean here, while clearSession removes the same key through
				// putString(null).
				editor.putBoolean("is_new_user", loginInfo.isNew_user());

				if (loginInfo.getPush_notifications() != null)
					editor.putString("push_notifications", loginInfo.getPush_notifications());

				if (loginInfo.getDate_of_birth() != null)
					editor.putString("dob", loginInfo.getDate_of_birth());

				if (loginInfo.getNationality() != null)
					editor.putString("nationality", loginInfo.getNationality());

				if (loginInfo.getHome_address() != null)
					editor.putString("home_address", loginInfo.getHome_address());

				if (loginInfo.getWork_address() != null)
					editor.putString("work_address", loginInfo.getWork_address());

				editor.putString("device_instalation_token", loginInfo.getDevice_install_token());
				editor.putString("is_demographics_updated", loginInfo.getIs_demographics_updated());
				// The session token arrives among the validation params; getUserSessionKey reads it here.
				if (loginInfo.getValidation_params() != null && loginInfo.getValidation_params().get("session_token") != null)
					editor.putString("user_session_key", loginInfo.getValidation_params().get("session_token"));
				editor.apply();
			}
			// Handles a null map by doing nothing, and runs even when loginPrefs could not be
			// opened.
			saveValidationParams(loginInfo.getValidation_params());
			// The gamification SDK's requests go out for the user who has just signed in.
			com.calvitor.RequestManager.initialize(context, loginInfo.getUser_id(), getUserSessionKey(context));
			CommonUtils.registerHermesUser();


		} catch (Exception e) {
			if (editor != null)
				editor.apply();
			e.printStackTrace();
		}

		// Outside the try, so the analytics id is set even when saving failed.
		AppFlyerAnalyticHandler.setCustomerId(context);

	}

	/**
	 * Unlike saveLoginInfo, most profile fields are written unconditionally, so null values remove
	 * stored keys; only push, nationality and the two addresses are guarded.
	 * CommonUtils.updateHermesUser runs after the prefs are applied.
	 */
	public static void saveUserProfile(ModelUserProfileResponce.ModelUserProfile profile, Context context) {
		SharedPreferences.Editor editor = null;

		try {

			if (loginPrefs == null)
				initLoginPrefs(context);
			if (commonApiParamsPrefs == null)
				initCommonPrefs(context);

			if (loginPrefs != null) {

				editor = loginPrefs.edit();
				editor.putString("user_email_key", profile.getEmail());
				editor.putString("dob", profile.getDate_of_birth());
				editor.putString("user_dont_email", profile.getDo_not_email());
				editor.putString("user_thired_parties_email", profile.getThird_do_not_email());
				editor.putString("user_mobile_no", profile.getMobile_phone());
				editor.putString("country_of_resident", profile.getCountry_of_residence());
				editor.putString("user_first_name", profile.getFirstname());
				editor.putString("user_last_name", profile.getLastname());
				editor.putString("user_currency", profile.getCurrency());
				editor.putString("user_currency_name", profile.getCurrency());
				editor.putString("member_expiry_date", profile.getMembership_expiration_date());
				editor.putString("using_trial", profile.getUsing_trial());
				editor.putString("user_member_type", profile.getMember_type());
				editor.putString("user_affiliated_code", profile.getAffiliate_code());

				if (profile.getPush_notifications() != null)
					editor.putString("push_notifications", profile.getPush_notifications());

				if (profile.getNationality() != null)
					editor.putString("nationality", profile.getNationality());

				if (profile.getHome_address() != null)
					editor.putString("home_address", profile.getHome_address());

				if (profile.getWork_address() != null)
					editor.putString("work_address", profile.getWork_address());

				// The key uses the stored user id. For example, with user "42" it becomes
				// "own_cheers_42", which clearSession later resets, so saveLoginInfo must have
				// stored user_id first.
				editor.putBoolean("own_cheers_" + getUserId(context), profile.isOwn_cheers());
				editor.putString("is_demographics_updated", profile.getIs_demographics_updated());
				editor.putString("verification_state", profile.getVerification_state());
				editor.apply();
			}
			saveValidationParams(profile.getValidation_params());
			CommonUtils.updateHermesUser();


		} catch (Exception e) {
			if (editor != null)
				editor.apply();
			e.printStackTrace();
		}

		// Outside the try, so the email is passed to analytics even if saving failed.
		AppFlyerAnalyticHandler.setUserEmail(context);


	}

	/**
	 * Does not open the file itself, so the call has no effect until another method has
	 * initialised loginPrefs.
	 */
	public synchronized static void setUserCurrency(String currency) {
		if (loginPrefs != null)
			loginPrefs.edit().putString("user_currency", currency).apply();
	}

	/**
	 * The offer id is appended with no separator, so offer "12" uses key "is_cheer_accepted12",
	 * which getCheerAccepted reads.
	 */
	public synchronized static void setCheerAccepted(String offerId, String isAccepted) {

		if (loginPrefs == null)
			initLoginPrefs(AppClass.getAppContext());
		loginPrefs.edit().putString("is_cheer_accepted" + offerId, isAccepted).apply();
	}

	/**
	 * Merges instead of replacing, so keys absent from the new map keep their old values until
	 * clearSession empties the file.
	 */
	public static void saveValidationParams(HashMap<String, String> validationParams) {

		if (commonApiParamsPrefs == null)
			initCommonPrefs(AppClass.getAppContext());

		if (validationParams != null) {
			SharedPreferences.Editor editor = commonApiParamsPrefs.edit();

			for (String iteratedKey : validationParams.keySet()) {
				editor.putString(iteratedKey, validationParams.get(iteratedKey));
			}
			editor.apply();
		}
	}

	/**
	 * The cast holds while the file stores only strings, as saveValidationParams does. The map
	 * from getAll must not be modified.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getAllCommonParams(Context context) {
		if (commonApiParamsPrefs == null)
			initCommonPrefs(context);


		return (Map<String, String>) commonApiParamsPrefs.getAll();
	}

	public synchronized static void setProfileImage(Context context, String image) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		loginPrefs.edit().putString("bv_pf_img", image).apply();
	}

	/**
	 * Always re-opens the file with the given context, replacing the cached instance even when one
	 * exists.
	 */
	public static void putUserPref(Context context, String key, String value) {

		initLoginPrefs(context);
		if (loginPrefs != null) {
			loginPrefs.edit().putString(key, value).apply();
		}
	}

	public synchronized static void setUserCurrencyName(String currencyName) {
		if (loginPrefs != null)
			loginPrefs.edit().putString("user_currency_name", currencyName).apply();
	}

	/**
	 * Returns null when no user is signed in, and callers use that value to build per-user keys.
	 */
	public static String getUserId(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		if (loginPrefs != null)
			return loginPrefs.getString("user_id", null);
		return null;
	}

	public static void setUserValidationResult(Context context, String validationResult) {

		if (loginPrefs == null)
			initLoginPrefs(context);

		if (loginPrefs != null)
			loginPrefs.edit().putString("user_validation_result", validationResult).apply();
	}

	/**
	 * Passing null removes the key, so getKaligoEncryptedString then returns null.
	 */
	public static void setKaligoEncryptedString(String encryptedString) {
		if (loginPrefs == null)
			initLoginPrefs(AppClass.getAppContext());
		loginPrefs.edit().putString("kaligo_encrypted_string", encryptedString).apply();
	}

	public static String getUserMemberType(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_member_type", "") : "";
	}

	public static String getCheerAccepted(String offerId) {


		if (loginPrefs == null)
			initLoginPrefs(AppClass.getAppContext());
		return loginPrefs.getString("is_cheer_accepted" + offerId, null);
	}

	public static void setUserValidationEmail(Context context, String userValidationEmail) {

		if (loginPrefs == null)
			initLoginPrefs(context);

		if (loginPrefs != null)
			loginPrefs.edit().putString("user_validation_email", userValidationEmail).apply();
	}

	public static String getUserAffiliatedCode(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_affiliated_code", "") : "";
	}

	/**
	 * Both a missing key and a stored "" give "USD"; a stored "EUR" comes back unchanged.
	 */
	public static String getUserCurrencyName(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);

		String data = loginPrefs.getString("user_currency_name", "");
		return data.equals("") ? "USD" : data;
	}

	public static String getUserCurrency(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		String data = loginPrefs.getString("user_currency", "");
		return data.equals("") ? "USD" : data;
	}

	/**
	 * A missing key gives null, and "" is returned only when the file could not be opened.
	 */
	public static String getUserSessionKey(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_session_key", null) : "";
	}

	public static String getUserEmail(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_email_key", "") : "";
	}

	public static String getUserDontEmail(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		// Defaults to "0" when no profile has set this flag.
		return loginPrefs != null ? loginPrefs.getString("user_dont_email", "0") : "0";
	}

	public static String getPushNotifications(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		// Defaults to "1", so push counts as enabled until the login or profile stores a value.
		return loginPrefs != null ? loginPrefs.getString("push_notifications", "1") : "1";
	}

	public static String getDob(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("dob", "") : "";
	}

	public static String getNationality(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("nationality", "") : "";
	}

	public static String getUserMobileNo(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_mobile_no", "") : "";
	}

	public static String getCountryOfResident(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("country_of_resident", "") : "";
	}

	public static String getUserFirstName(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_first_name", "") : "";
	}

	public static String getUserLastName(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_last_name", "") : "";
	}

	public static String getThirdPartiesEmail(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("user_thired_parties_email", "") : "";
	}

	/**
	 * Keyed by the current user id, so after another user signs in the earlier selection is not
	 * found and "" is returned.
	 */
	public static String getLocationId(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);


		return loginPrefs.getString("location_" + getUserId(context), "");
	}

	public static String getLocationName(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString("loc_name_" + getUserId(context), "");

	}

	public static String getMemberExpiryDate(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("member_expiry_date", "") : "";
	}

	public static String getDeviceInstallationToken(Context context) {

		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs != null ? loginPrefs.getString("device_instalation_token", null) : null;
	}

	/**
	 * Defaults to true, since this class never writes this flag.
	 */
	public static boolean isFilterNearMe(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);

		return loginPrefs != null ? loginPrefs.getBoolean("filter_near_me", true) : true;
	}

	/**
	 * Defaults to false, since this class never writes this flag.
	 */
	public static boolean isFilterAlpha(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);

		return loginPrefs != null ? loginPrefs.getBoolean("filter_alpha", false) : false;

	}

	/**
	 * Returns the literal text "00.00" until saveSelectedLocation has stored a latitude.
	 */
	public static String getSelectedLocationLat(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString("selected_loc_lat", "00.00");
	}

	/**
	 * Returns the literal text "00.00" until saveSelectedLocation has stored a longitude.
	 */
	public static String getSelectedLocationLng(Context context) {
		if (loginPrefs == null)
			initLoginPrefs(context);
		return loginPrefs.getString("selected_loc_lng", "00.00");
	}
}
