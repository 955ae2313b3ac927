/*
 * Holds the SDK's shared state in one instance made by initialize, which also registers it for
 * activity lifecycle callbacks so currentActivity follows the screen. Other classes reach that
 * state through getInstance: UrlConfig reads the messaging URL from it, and JsonPostRequest adds
 * every request to its queue, so initialize must run before any request is built. registerUser
 * stores the user id that request bodies carry and then releases the events that EventSender held.
 * unregisterToken posts with that id and then clears it.
 */
package com.quavalio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.quavalio.callbacks.ApiCallback;
import com.quavalio.callbacks.PushDataHandler;
import com.quavalio.callbacks.StringCallback;
import com.quavalio.config.JsonPostRequest;
import com.quavalio.config.UrlConfig;
import com.quavalio.model.EngagementUser;
import com.quavalio.push.PushHandler;
import com.quavalio.push.EventSender;
import com.quavalio.utils.PreferenceStore;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engagement SDK: started once by the app with its messaging server's URL, it keeps the
 * application context, the activity on screen (for in-app messages), the request queue and the
 * registered user.
 */
public class Engagement implements Application.ActivityLifecycleCallbacks {

    private static Engagement instance;

    /**
     * The application context, so the instance keeps no activity alive through it.
     */
    private final Context context;
    private final String messagingUrl;
    private RequestQueue requestQueue;
    /**
     * Written only by the lifecycle callbacks below.
     */
    private Activity currentActivity;
    private EngagementUser user;

    private Engagement(Application application, String messagingUrl) {
        this.context = application.getApplicationContext();
        this.messagingUrl = messagingUrl;
    }

    /**
     * Later calls keep the first instance.
     */
    public static synchronized void initialize(Application application, String messagingUrl) {
        if (instance == null) {
            instance = new Engagement(application, messagingUrl);
            // Registering only with the first instance keeps each lifecycle event from being
            // delivered twice; an activity already on screen is seen only at its next start or
            // resume.
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Null until initialize has run.
     */
    public static Engagement getInstance() {
        return instance;
    }

    /**
     * Hands a push message that has arrived to PushHandler, which shows it as a notification or
     * an in-app message, or passes it to pushDataHandler.
     */
    public static void handleMessage(Context context, Map<String, String> data, JSONObject notificationPayload,
                                     Class<?> runningClass, int iconResource, PushDataHandler pushDataHandler,
                                     StringCallback callback) {
        PushHandler.getInstance().processNotification(context, data, notificationPayload, runningClass,
                iconResource, pushDataHandler, callback);
    }

    public Context getContext() {
        return context;
    }

    public String getMessagingUrl() {
        return messagingUrl;
    }

    /**
     * The activity most recently created, started or resumed, until it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Built on first use from the application context; the synchronized getter makes concurrent
     * first callers share one queue.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * The user last registered, whose settings style the push popup; null before registerUser.
     */
    public EngagementUser getUser() {
        return user;
    }

    /**
     * Registers the user with the messaging server. The user id is stored at once, since pushes
     * and campaign requests are matched against it; extraFields (may be null) are sent along.
     */
    public void registerUser(EngagementUser user, JSONObject extraFields, ApiCallback callback) {
        this.user = user;
        // The id goes into the store before sendHeld, because each held event replays sendEvent,
        // which holds it again while the stored user_id reads as null.
        PreferenceStore.putString("user_id", user.getUserID());
        EventSender.getInstance().sendHeld();
        try {
            JSONObject body = new JSONObject();
            // A null field leaves its key out of the body, since org.json's put removes a key
            // given null.
            body.put("user_id", user.getUserID());
            body.put("first_name", user.getFirstName());
            body.put("last_name", user.getLastName());
            body.put("email", user.getEmail());
            body.put("country", user.getCountry());
            body.put("latitude", user.getLatitude());
            body.put("longitude", user.getLongitude());
            body.put("company_key", user.getCompanyKey());
            body.put("active", user.isActive());
            body.put("platform", "android");
            // Extra fields are copied after the standard ones, so a key such as "email" in
            // extraFields replaces the user's value.
            if (extraFields != null) {
                for (Iterator<String> keys = extraFields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    body.put(key, extraFields.get(key));
                }
            }
            JsonPostRequest.post(UrlConfig.getRegisterUserUrl(), body, callback);
        } catch (JSONException e) {
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        }
    }

    /**
     * Tells the messaging server that this device no longer receives the user's pushes, and
     * forgets the user.
     */
    public void unregisterToken(String token) {
        try {
            JSONObject body = new JSONObject();
            // The id is read before it is cleared below, so the server learns which user the token
            // belonged to; the post has no callback, so its outcome only shows in the log.
            body.put("user_id", PreferenceStore.getString("user_id", null));
            body.put("token", token);
            JsonPostRequest.post(UrlConfig.getUnregisterTokenUrl(), body, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clearing happens whether or not the body could be built or the post later succeeds.
        PreferenceStore.putString("user_id", null);
        user = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    /**
     * A paused or stopped activity stays current until another is created, started or resumed, or
     * until it is destroyed.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Identity check: if A is destroyed after B has started, currentActivity stays B; only the
        // activity still recorded is cleared.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
