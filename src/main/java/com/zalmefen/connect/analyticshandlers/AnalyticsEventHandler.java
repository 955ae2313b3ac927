/*
 * Records app analytics as session rows of device, user and app JSON and event rows tied to the
 * latest session, then uploads stored sessions to the analytics API. Each entry point starts a new
 * thread running one Runnable task, which reaches the database through AnalyticsDatabaseHandler
 * after calling intialiseDBOBject. SessionStartTask inserts a session and resets the
 * EventSequanceInfoModel counters. LogEventTask stores events under the highest session id and
 * mirrors them to the Facebook app events logger. SessionUpdateTask refreshes that session's user
 * data, and SyncEventsTask posts the oldest session with its events, deleting them once the upload
 * succeeds.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.appevents.AppEventsLogger;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.AppUtils;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.AnalyticsEventDataModel;
import com.zalmefen.connect.models.AnalyticsSessionDataModel;
import com.zalmefen.connect.models.EventSequanceInfoModel;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.ConfigPreferences;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.AppClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * 
 * Event Handler class to manage entire analytics event related logic
 *
 */
public class AnalyticsEventHandler {

	/**
	 * Adds latitude, longitude, connection type and a timestamp to the caller's JSON in place and
	 * returns the same object; if one put fails, the keys added before it remain.
	 */
	private static JSONObject completeJson(Context context, JSONObject json) {
		try {
			// Latitude
			json.put("lat", AppPreferences.getLatitude(context));
			// Longitude
			json.put("lon", AppPreferences.getLongitude(context));
			// Connection Type
			json.put("network", getNetworkType());
			//  Current Date
			json.put("current_date", getCurrentDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	private static int genRand() {
		int min = 10000000;
		Random r = new Random(System.currentTimeMillis());
		// nextInt(2)+1 gives 1 or 2 times min, plus 0 to 9,999,999, so the result lies between
		// 10,000,000 and 29,999,999 and always has eight digits; e.g. 2 × 10,000,000 + 1,234,567 =
		// 21,234,567. Seeding with the current time makes two calls in the same millisecond return
		// the same number.
		return min * ((r.nextInt(2) + 1)) + r.nextInt(10000000);
	}

	private static Map<String, String> generateJsonToPost(Map<String, String> paramsMap,
			List<AnalyticsEventDataModel> eventList) {
		try {
			for (int i = 0; i < eventList.size(); i++) {
				// Each event's stored JSON string goes under an indexed key in list order, e.g.
				// three events give body[0], body[1] and body[2].
				paramsMap.put(String.format("body[%s]", i), eventList.get(i).getEvent_json());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramsMap;
	}
	
	private static String generateSessionID() {
		try {
			// The id has the form and-<epoch millis>-<eight digit random>; if building it throws,
			// the fallback drops the random part.
			return "and-" + (new Date().getTime()) + "-" + genRand();
		} catch (Exception e) {
			return "and-" + (new Date().getTime());
		}
	}

	private static String getAppVersion(Context context) {
		String apv = null;
		try {
			apv = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apv;
	}

	private static String getCurrentDate() {
		String currentDate = null;
		try {
			// H is the 24-hour hour without zero padding, e.g. 9:05:03; the English locale keeps
			// the digits in ASCII whatever the device language.
			currentDate = new SimpleDateFormat("yyyy-MM-dd H:mm:ss", Locale.ENGLISH).format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentDate;
	}

	private static String getDeviceName() {
		// Joins the manufacturer and the device code name with a space.
		return Build.MANUFACTURER + " " + Build.DEVICE;
	}

	private static String getDeviceType(Context context) {
		String device_type = null;
		try {
			// The mask keeps only the screen size bits; sizes from large upward count as tablet
			// and all smaller ones as mobile.
			int nScreenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// get screen size to determine : is running on tablet or mobile
			if (nScreenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				device_type = "tablet";
			} else {
				device_type = "mobile";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return device_type;
	}

	private static String getNetworkType() {
		String networkType = null;
		try {
			NetworkInfo activeNetwork = ((ConnectivityManager) AppClass.getAppContext().getSystemService(
					Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

			// A missing or unconnected network yields "-" and Wi-Fi yields "WIFI"; mobile subtypes
			// map to 2G, 3G or 4G by the listed codes, and any other network type, unlisted
			// subtype or exception yields "?".
			if ((activeNetwork != null) && activeNetwork.isConnected()) {

				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "WIFI";
				} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					switch (activeNetwork.getSubtype()) {
					case 1: // ~ 50-100 kbps
					case 2: // ~ 14-64 kbps
					case 4: // ~ 50-100 kbps
					case 7:// ~ 14-64 kbps
					case 11:// ~ 14-64 kbps
						networkType = "2G";
						break;

					case 3: // ~ 400-1000 kbps
					case 5: // ~ 400-7000 kbps
					case 6: // ~ 400-7000 kbps
					case 8: // ~ 1-2 Mbps
					case 9: // ~ 5 Mbps
					case 10: // ~ 2-14 Mbps
					case 12: // ~ 2 Mbps
					case 14: // ~ 1-2 Mbps
					case 15: // ~ 10-20 Mbps
						networkType = "3G";
						break;
					case 13: // ~ 10+ Mbps
						networkType = "4G";
						break;
					default:
						networkType = "?";
						break;
					}
				} else {
					networkType = "?";
				}
			} else {
				networkType = "-";
			}
		} catch (Exception e) {
			networkType = "?";
			e.printStackTrace();
		}

		return networkType;
	}

	private static String getScreenSize(Context context) {
		String size = null;
		try {
			DisplayMetrics mDisplay = context.getResources().getDisplayMetrics();
			// Reported as width*height in pixels, e.g. 1080*1920.
			size = mDisplay.widthPixels + "*" + mDisplay.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return size;
	}

	private static String getUniqeID(Context context) {
		String uniqeID = null;
		try {
			uniqeID = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure an empty string is returned rather than null.
			uniqeID = "";
		}

		return uniqeID;
	}

	/**
	 * Log an analytics event with event json
	 */
	public static void logEvent(final Context context, JSONObject eventJson) {
		// Each call gets its own thread and returns at once, so writes from several calls can
		// finish in any order.
		Thread t = new Thread(new LogEventTask(context, eventJson));
		t.start();
	}

	public static void onStartSession(Context context) {
		// A session is started only when getAnalyticsOff returns "true"; logEvent has no such
		// check.
		if (ConfigPreferences.getAnalyticsOff(context).equals("true")) {
			Thread task = new Thread(new SessionStartTask(context));
			task.start();
		}
	}

	public static void onUpdateSession(Context context) {
		if (ConfigPreferences.getAnalyticsOff(context).equals("true")) {
			Thread task = new Thread(new SessionUpdateTask(context));
			task.start();
		}
	}

	/**
	 * Used after a successful upload to continue with older sessions; it never sets
	 * isSyncCurrentSession, so the chain stops once one session remains.
	 */
	private static void syncEvents() {
		if (NetworkUtils.isNetworkAvailable(AppClass.getAppContext())) {
			if (ConfigPreferences.getAnalyticsOff(AppClass.getAppContext()).equals("true")) {
				Thread task = new Thread(new SyncEventsTask());
				task.start();
			}
		}
	}
	
	/**
	 * Starts a sync only with a network available and the same preference check; passing true also
	 * allows an upload when just one session exists.
	 */
	public static void syncEvents(boolean isSyncCurrentSession) {
		if (NetworkUtils.isNetworkAvailable(AppClass.getAppContext())) {
			if (ConfigPreferences.getAnalyticsOff(AppClass.getAppContext()).equals("true")) {
				Thread task = new Thread(new SyncEventsTask(isSyncCurrentSession));
				task.start();
			}
		}
	}	

	// /*------------- Private Classes /Tasks used in This Class only START
	// ---------------*/

	/**
	 * Private Task which is used to add event to DB
	 */
	private static class LogEventTask implements Runnable {
		private JSONObject eventJson;
		private Context context;

		LogEventTask(Context context, JSONObject json) {
			this.eventJson = json;
			this.context = context;
		}

		/**
		 * Copies known user fields from the session JSON and known event fields from the event
		 * JSON into a Bundle as strings, skipping absent keys. Event fields are copied only when
		 * sessionJSON is non-null, and an exception in either block drops only that block's
		 * remaining keys.
		 */
		private Bundle getBundleForm(String sessionJSON, JSONObject eventJSON) {
			Bundle mBundle = new Bundle();

			if (sessionJSON != null)
				try {
					JSONObject sessionEventJSON = new JSONObject(sessionJSON);
					if (sessionEventJSON.has("customer_id"))
						mBundle.putString("customer_id", sessionEventJSON.getString("customer_id"));
					if (sessionEventJSON.has("app_ver"))
						mBundle.putString("app_ver", sessionEventJSON.getString("app_ver"));
					if (sessionEventJSON.has("language"))
						mBundle.putString("language", sessionEventJSON.getString("language"));
					if (sessionEventJSON.has("member_type"))
						mBundle.putString("member_type", sessionEventJSON.getString("member_type"));
				} catch (Exception e) {
					e.printStackTrace();
				}

			if (sessionJSON != null)
				try {
					if (eventJSON.has("current_screen"))
						mBundle.putString("current_screen", eventJSON.getString("current_screen"));
					if (eventJSON.has("action"))
						mBundle.putString("action", eventJSON.getString("action"));
					if (eventJSON.has("current_date"))
						mBundle.putString("current_date", eventJSON.getString("current_date"));
					if (eventJSON.has("merchant_id"))
						mBundle.putString("merchant_id", eventJSON.getString("merchant_id"));
					if (eventJSON.has("outlet_id"))
						mBundle.putString("outlet_id", eventJSON.getString("outlet_id"));
					if (eventJSON.has("offer_id"))
						mBundle.putString("offer_id", eventJSON.getString("offer_id"));
					if (eventJSON.has("merchant_ref"))
						mBundle.putString("merchant_ref", eventJSON.getString("merchant_ref"));
					if (eventJSON.has("Product_sku"))
						mBundle.putString("Product_sku", eventJSON.getString("Product_sku"));
					if (eventJSON.has("search_query"))
						mBundle.putString("search_query", eventJSON.getString("search_query"));
					if (eventJSON.has("search_type"))
						mBundle.putString("search_type", eventJSON.getString("search_type"));
					if (eventJSON.has("is_new"))
						mBundle.putString("is_new", eventJSON.getString("is_new"));
					if (eventJSON.has("product_sku"))
						mBundle.putString("product_sku", eventJSON.getString("product_sku"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			return mBundle;

		}

		@Override
		public void run() {
			try {
				// Add other device Events
				eventJson = completeJson(context, eventJson);

				// Makes sure the shared helper exists before the static database calls below.
				AnalyticsDatabaseHandler.intialiseDBOBject(AppClass.getAppContext());
				// Find and get the session JSON model which was last inserted
				// to the DB
				AnalyticsSessionDataModel sessionJSONModel = (AnalyticsSessionDataModel) AnalyticsDatabaseHandler
						.getLastAddedObject(AnalyticsSessionDataModel.class, "session_info_id");

				// Create an Event model with session related ID
				AnalyticsEventDataModel eventDataModel = new AnalyticsEventDataModel();
				if (sessionJSONModel != null) {
					eventDataModel.setSession_info_id(sessionJSONModel.getSession_info_id());
				}
				eventDataModel.setEvent_json(eventJson.toString());

				// Added event row to DB
				AnalyticsDatabaseHandler.addAnalyticObject(eventDataModel, AnalyticsEventDataModel.class);
				// Increment the event sequence number
				EventSequanceInfoModel.setSequence_no(EventSequanceInfoModel.getSequence_no() + 1);

				// Event is logged to facebook with event & session info with
				// context

				// Create Facebook logger
				final AppEventsLogger logger = AppEventsLogger.newLogger(context);

				// Check event json contains "current_screen" field, if so, add
				// event as "current_screen" type
				if (eventJson.has("current_screen")) {
					if (sessionJSONModel == null)
						return;
					Bundle mBundle = getBundleForm(sessionJSONModel.getEvent_session_json(), eventJson);
					logger.logEvent(eventJson.getString("current_screen"), mBundle);
				} else if (eventJson.has("action")) {
					if (sessionJSONModel == null)
						return;
					Bundle mBundle = getBundleForm(sessionJSONModel.getEvent_session_json(), eventJson);
					logger.logEvent(eventJson.getString("action"), mBundle);
				} else {
					if (sessionJSONModel == null)
						return;
					Bundle mBundle = getBundleForm(sessionJSONModel.getEvent_session_json(), eventJson);
					logger.logEvent("Randum", mBundle);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Private Task which is used to update session
	 */
	private static class SessionUpdateTask implements Runnable {
		private Context context;

		private SessionUpdateTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Update last added session json with user ID

			// Find and get the session JSON model which was last inserted to
			// the DB
			try {
				AnalyticsDatabaseHandler.intialiseDBOBject(AppClass.getAppContext());
				AnalyticsSessionDataModel sessionJSONModel = (AnalyticsSessionDataModel) AnalyticsDatabaseHandler
						.getLastAddedObject(AnalyticsSessionDataModel.class, "session_info_id");
				// If no session exists, this call is made on null and the exception is caught, so
				// nothing is updated.
				JSONObject json = new JSONObject(sessionJSONModel.getEvent_session_json());
				// put overwrites existing keys, so the session keeps its session_id and device
				// data while the customer, token, language and member type take current values.
				json.put("customer_id", UserPrefs.getUserId(context));
				json.put("device_install_token", UserPrefs.getDeviceInstallationToken(context));
				json.put("language", AppPreferences.getLanguage(context));
				json.put("member_type", UserPrefs.getUserMemberType(context));
				AnalyticsDatabaseHandler.intialiseDBOBject(context);
				sessionJSONModel.setEvent_session_json(json.toString());
				AnalyticsDatabaseHandler.updateAnalyticObject(sessionJSONModel, AnalyticsSessionDataModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Private Task which is used to create a new session & add to DB
	 */
	private static class SessionStartTask implements Runnable {
		private Context context;

		private SessionStartTask(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// Create Session json
			JSONObject sessionJsonDataModel = new JSONObject();
			String sessionToken = generateSessionID();
			try {
				sessionJsonDataModel.put("customer_id", UserPrefs.getUserId(context));
				sessionJsonDataModel.put("session_id", sessionToken);
				sessionJsonDataModel.put("app_ver", getAppVersion(context));
				// The same version string is stored under both app_ver and app_version.
				sessionJsonDataModel.put("app_version", getAppVersion(context));
				sessionJsonDataModel.put("device_os", "android");
				sessionJsonDataModel.put("device_uid", getUniqeID(context));
				sessionJsonDataModel.put("device_model", getDeviceName());
				sessionJsonDataModel.put("device_install_token", UserPrefs.getDeviceInstallationToken(context));
				sessionJsonDataModel.put("screen_resolution", getScreenSize(context));
				sessionJsonDataModel.put("device_type", getDeviceType(context));
				sessionJsonDataModel.put("language", AppPreferences.getLanguage(context));
				sessionJsonDataModel.put("api_version", ApiUrls.apiVersion());
				sessionJsonDataModel.put("company", "UEX");
				sessionJsonDataModel.put("device_os_ver", Build.VERSION.RELEASE);
				sessionJsonDataModel.put("created_at", getCurrentDate());
				sessionJsonDataModel.put("member_type", UserPrefs.getUserMemberType(context));
				sessionJsonDataModel.put("wlcompany", "UEX");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				AnalyticsDatabaseHandler.intialiseDBOBject(context);
				AnalyticsSessionDataModel sessionModel = new AnalyticsSessionDataModel();
				sessionModel.setEvent_session_json(sessionJsonDataModel.toString());
				// The token is kept both inside the JSON as session_id and in its own column.
				sessionModel.setEvents_session_token(sessionToken);
				sessionModel.setTimestamp(new Date());
				AnalyticsDatabaseHandler.addAnalyticObject(sessionModel, AnalyticsSessionDataModel.class);

				// Reset the sequence counters for the new session
				EventSequanceInfoModel.setScreen_sequence_number(0);
				EventSequanceInfoModel.setSequence_no(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private static class SyncEventsTask implements Runnable {
		private boolean isSyncCurrentSession = false;

		SyncEventsTask() {
		}

		SyncEventsTask(boolean isSyncCurrentSession) {
			this.isSyncCurrentSession = isSyncCurrentSession;
		}

		@Override
		public void run() {
			AnalyticsDatabaseHandler.intialiseDBOBject(AppClass.getAppContext());

			long countEntery = AnalyticsDatabaseHandler.getEventsEntriesCounts(AnalyticsSessionDataModel.class);
			// Returns with 0 sessions, and with 1 unless isSyncCurrentSession is true, so by
			// default the newest session, still collecting events, stays local. E.g. with 3
			// sessions: the first is sent and deleted, the chained sync sends the next, and the
			// chain stops at 1.
			if (countEntery <= 1 && !(countEntery == 1 && isSyncCurrentSession))
				return;

			try {
				// Get First Added object from session table
				AnalyticsSessionDataModel mModel = (AnalyticsSessionDataModel) AnalyticsDatabaseHandler.getFirstAddedObject(AnalyticsSessionDataModel.class);

				// Get Events from array
				List<?> eventsList = AnalyticsDatabaseHandler.getObjectsByID(AnalyticsEventDataModel.class,
						AnalyticsEventDataModel.getRelationIDFieldName(), mModel.getSession_info_id());

				if (eventsList != null && eventsList.size() > 0) {
					// API URL
					String url = ApiUrls.analyticsUrl();

					// Event JSon
					Map<String, String> jsonObject = new HashMap<String, String>();
					// The session JSON goes under header and events under body[i], followed by
					// platform, app version, company and whatever putSessionParams adds.
					jsonObject.put("header", mModel.getEvent_session_json());
					// Add Other events
					jsonObject.putAll(generateJsonToPost(jsonObject, (List<AnalyticsEventDataModel>) eventsList));
					jsonObject.put("__platform", "android");
					String appVersion = AppUtils.getAppVersion();
					if (appVersion != null) {
						jsonObject.put("app_version", appVersion);
					}
					jsonObject.put("company", "UEX");
					ApiRequests.putSessionParams(AppClass.getAppContext(), jsonObject);

					// Send events to API
					ApiClient.executeStringRequest(AppClass.getAppContext(), Request.Method.POST, url, jsonObject,
							new RequestCallback() {
								@Override
								public void requestCompleted(String response) {
									Logger.error("Sync:", response);
									// The session and its events leave the device only once the
									// server has them; a failed upload keeps them for a later sync.
									removeSession(mModel.getSession_info_id());
									// Chains another sync for the next stored session until the
									// count check stops it.
									syncEvents();
									super.requestCompleted(response);
								}

								@Override
								public void requestEndedWithError(VolleyError error) {
									// Volley may report a null error, so it is logged only when
									// present.
									if (error != null) {
										Logger.error("Sync:", error.toString());
									}
									super.requestEndedWithError(error);
								}

							});
					// Returns before the removal below, leaving deletion to the success callback.
					return;
				}

				// A session without events has nothing to send and is removed at once
				removeSession(mModel.getSession_info_id());
			} catch (Exception e) {
				// Any failure, including a null session from getFirstAddedObject, ends this sync
				// without deleting data.
				e.printStackTrace();
			}
		}

		// Remove Session & all Events from Session_ID
		private static void removeSession(int sessionId) {
			// The session row is matched on its id column and the events on their relation column,
			// both with the same id, so one call clears a session and all its events.
			AnalyticsDatabaseHandler.removeItems(AnalyticsSessionDataModel.class,
					AnalyticsSessionDataModel.getIDColumnName(), sessionId);
			AnalyticsDatabaseHandler.removeItems(AnalyticsEventDataModel.class,
					AnalyticsEventDataModel.getRelationIDFieldName(), sessionId);
		}

	}

	// /*------------- Private Classes /Tasks used in This Class only END
	// ---------------*/
}
