/*
 * Static helpers shared across screens cover colour, label and deeplink-category mapping, keyboard
 * hiding, image loading, delayed user registration and update with the engagement service, logout,
 * and local broadcasts. Several methods only delegate to AnalyticsCategoryMapper. The two image
 * methods share one lazily built DisplayImageOptions held in a static field. logout ties several
 * helpers together: it logs analytics, clears stored data and the session, unregisters the push
 * token, and after a delay opens the landing screen through openLandingActivity. The Handler-based
 * methods post to the Looper of the calling thread, so they need a thread that has one.
 */
package com.zalmefen.connect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.quavalio.Engagement;
import com.quavalio.callbacks.ApiCallback;
import com.quavalio.push.UserUpdateClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.FcmTokenThread;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.ActivityLanding;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import org.json.JSONObject;

public class CommonUtils {

    public static final String supportPhoneNumber = "+971 4 555 0100";
    public static boolean cooldownActive;
    /**
     * Shared by loadImage and loadBitmap and built by whichever runs first. It keeps disk and
     * memory caching, no scaling, RGB_565 pixels and a 500 ms fade-in for the life of the process.
     */
    private static DisplayImageOptions imageOptions;

    /**
     * Parse color from string.
     *
     * @return color(int)
     */
    public static int parseColor(String colorName) {
        // A null name, a null mapping, or a string that Color.parseColor rejects all end in the
        // fixed opaque fallback colour returned at the end.
        if (colorName != null) {
            try {
                // The input is first mapped through AnalyticsCategoryMapper, so callers pass a
                // name rather than a colour string, and only the mapped value is parsed.
                colorName = AnalyticsCategoryMapper.getCategoryColor(colorName);
                if (colorName != null) {
                    return Color.parseColor(colorName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0xFF4D97D0;
    }

    /**
     * Returns localized text
     *
     * @return text
     */
    public static String localize(Activity context, String text) {
        // The context is not used; the result comes only from the mapper.
        return AnalyticsCategoryMapper.getDisplayName(text);
    }

    /**
     * Register user in HERMES after sometime
     */
    public static void registerHermesUser() {

        // Wait sometime before the hermes apis are called
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 2000 ms after the call, on the Looper of the thread that created the
                // Handler. Any exception from building the profile or calling the service is
                // caught and printed, so a failure leaves the user unregistered with no retry.
                try {
                    Engagement.getInstance().registerUser(UserPrefs.createEngagementProfile(AppClass.getAppContext()), null, new ApiCallback() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.debug("registerHermesUser : onError : " + message);
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.debug("registerHermesUser : onCompleted : " + result.toString());

                            // The push-token thread starts only after a successful registration,
                            // so a failed registration never sends the token.
                            new FcmTokenThread(AppClass.getAppContext()).start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public static void hideKeyboard(Activity context) {
        try {
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the Activity overload, but the context is cast first. A non-Activity context throws
     * ClassCastException, which is caught and printed, so the call then does nothing.
     */
    public static void hideKeyboard(Context context) {
        try {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load image with universal image loader library
     */
    public static void loadImage(ImageView imageAttend, String image_url) {

        // A null url or a null view makes this a no-op. Otherwise loading and display go to the
        // ImageLoader singleton, which needs to be initialised before this runs.
        if (image_url != null && imageAttend != null) {

            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                        .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).build();
            }

            ImageLoader.getInstance().displayImage(image_url, imageAttend, imageOptions);
        }
    }


    /**
     * Compares the deeplink category case-insensitively with six string resources and returns a
     * display category name. For example, text equal to the food resource in any case gives
     * "Restaurants and Bars". Unmatched input comes back unchanged, and a null category throws
     * NullPointerException.
     */
    public static String getCategoryForDeeplink(Activity context, String category) {
        if (category.equalsIgnoreCase(context.getResources().getString(R.string.beauty_cat_deeplink))) {
            return "Body";
        } else if (category.equalsIgnoreCase(context.getResources().getString(R.string.food_cat_deeplink))) {
            return "Restaurants and Bars";
        } else if (category.equalsIgnoreCase(context.getResources().getString(R.string.leisure_cat_deeplink))) {
            return "Leisure";
        } else if (category.equalsIgnoreCase(context.getResources().getString(R.string.service_cat_deeplink))) {
            return "Services";
        } else if (category.equalsIgnoreCase(context.getResources().getString(R.string.retail_cat_deeplink))) {
            return "Retail";
        } else if (category.equalsIgnoreCase(context.getResources().getString(R.string.hotal_cat_deeplink))) {
            return "Travel";
        }
        return category;
    }

    /**
     * Formatting of text
     *
     * @return text
     */
    public static String formatText(String text) {
        // Delegates entirely to the mapper's API-name lookup.
        return AnalyticsCategoryMapper.getApiName(text);
    }

    /**
     * Update user in HERMES after sometime
     */
    public static void updateHermesUser() {

        // Wait sometime before the hermes apis are called
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is posted 7000 ms after the call, later than registration's 2000 ms delay.
                // Errors are only logged or printed, and nothing is retried.
                try {
                    UserUpdateClient.getInstance().updateUser(UserPrefs.getUserDataJson(AppClass.getAppContext()), new ApiCallback() {
                        @Override
                        public void onStarted() {
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.debug("updateHermesUser : onError : " + message);
                        }

                        @Override
                        public void onSuccess(JSONObject result) {
                            Logger.debug("updateHermesUser : onCompleted : " + result.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 7000);
    }

    /**
     * Logout of the app, its clear session, delete local data and lead to landing screen
     */
    public static void logout(final Activity activity) {

        // Logging log-out event
        AnalyticsEventJsonHandler.logEvent(activity, "Preferences", "logout_click", false, null);

        // The location name is read here, before clearSession runs below.
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - logout", "App Logout");

        // Clear branch info
        AppPreferences.putString(activity, "branch_info_json", null);

        // Clear local data after user logout
        clearLocalData();

        // clear user session
        UserPrefs.clearSession(AppClass.getAppContext());

        // unregister from HERMES
        String token = FirebaseInstanceId.getInstance().getToken();
        // No callback is passed, so the 2000 ms delay below is the only time given to this call
        // before the screen changes.
        Engagement.getInstance().unregisterToken(token);

        // Wait sometime after releasing from hermes
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Take user to landing screen
                if (activity != null && !activity.isFinishing()) {
                    // Skipped if the activity finished during the delay. RESULT_OK is set before
                    // finish so that a caller which started this activity for a result receives
                    // it.
                    activity.setResult(Activity.RESULT_OK);
                    openLandingActivity(activity);
                    activity.finish();
                }
            }
        }, 2000);

    }

    /**
     * Open landing activity
     */
    public static void openLandingActivity(Context context) {
        Intent intent = new Intent(context, ActivityLanding.class);
        // Only the no-animation flag is set, so this expects an Activity context. Starting an
        // activity from other contexts needs FLAG_ACTIVITY_NEW_TASK, which this intent lacks.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Returns converted text.
     *
     * @return text
     */
    public static String convertString(String text) {
        // Delegates to the mapper's category-id lookup.
        return AnalyticsCategoryMapper.getCategoryId(text);
    }

    /**
     * Starts a LifecycleThread whose onFinishWithData callback deletes the stored
     * ModelFilterSelectionItem rows through EntertainerDatabaseHandler. The method returns at once
     * without waiting for the deletion.
     */
    public static void clearLocalData() {
        // Clear local data in a separate thread
        LifecycleThread localDataThread = new LifecycleThread(AppClass.getAppContext(), null, new ThreadCallbacks() {
            @Override
            public void onFinish(Context context) {
                super.onFinish(context);
            }

            // The deletion sits in onFinishWithData, not onFinish, so it runs only when the thread
            // reports finishing through this callback.
            @Override
            public void onFinishWithData(Context context, Object data) {

                // Empty all filters data
                EntertainerDatabaseHandler.init(context);
                EntertainerDatabaseHandler.deleteAll(ModelFilterSelectionItem.class);

                super.onFinishWithData(context, data);
            }
        });
        localDataThread.start();
    }


    /**
     * Send smiles update broadcast
     */
    public static void sendSmilesUpdate(Context context) {

        // Only receivers registered through LocalBroadcastManager in this process for this action
        // string get it, and the intent carries no extras.
        Intent intent = new Intent("UEX_update_smiles_intent");

        // send
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Load image with image loader library
     *
     * @return bitmap
     */
    public static Bitmap loadBitmap(String image) {

        // Blocking counterpart of loadImage: loadImageSync decodes on the calling thread and
        // blocks until the image is loaded or fails. A null url returns null.
        if (image != null) {

            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                        .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).build();
            }

            return ImageLoader.getInstance().loadImageSync(image, imageOptions);
        }

        return null;
    }

    /**
     * Send saving update.
     */
    public static void sendSavingUpdate(Context context) {

        // Same local-broadcast pattern as sendSmilesUpdate, with its own action string and no
        // extras.
        Intent intent = new Intent("UEX_update_saving_intent");

        // send
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
