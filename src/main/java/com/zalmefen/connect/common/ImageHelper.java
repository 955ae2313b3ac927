/*
 * Static UI helpers cover hex colour parsing with defaults, a rating prompt gated on stored flags
 * and elapsed time, a message dialog fed from intent extras, local and launcher-badge broadcasts,
 * and image loading with two cached option sets. The two image loaders differ only in bitmap
 * format, and each keeps its own lazily built DisplayImageOptions in a static field.
 * updateBadgeCount relies on getLauncherActivityName to find this app's launcher activity. The
 * rating prompt reads and writes a timestamp in AppPreferences, so its first eligible call only
 * records the time.
 */
package com.zalmefen.connect.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.dialogs.RateEntertainerDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.utils.AppPreferences;

import java.util.Calendar;
import java.util.List;

public class ImageHelper {
    /**
     * Each options field is filled lazily by its loader and then reused: argbOptions serves
     * loadImage and rgbOptions serves loadImageRgb565.
     */
    private static DisplayImageOptions argbOptions;

    private static DisplayImageOptions rgbOptions;

    /**
     * A missing "#" is prepended, so "ff0000" and "#ff0000" parse the same. Null or unparsable
     * input gives 0, which is fully transparent black.
     */
    public static int parseColor(String colorString) {

        if (colorString != null) {
            try {

                if (!colorString.contains("#")) {
                    colorString = "#" + colorString;
                }

                return Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Same as parseColor(String), but returns def instead of 0 for null or unparsable input.
     */
    public static int parseColor(String colorString, int def) {

        if (colorString != null) {
            try {

                if (!colorString.contains("#")) {
                    colorString = "#" + colorString;
                }

                return Color.parseColor(colorString);
            } catch (Exception e) {
                e.printStackTrace();
                return def;
            }
        }

        return def;
    }

    /**
     * Show rating prompt if user has not rated yet
     */
    public static void showRatingPrompt(Activity context) {

        try {
            // Returns without showing anything when the activity is gone or finishing.
            if (context == null || context.isFinishing()) {
                return;
            }

            // Check if user already rated or not
            Boolean isAlreadyRated = Boolean.valueOf(UserPrefs.getUserPref(context, "is_user_rated"));
            if (!isAlreadyRated) {
                isAlreadyRated = Boolean.valueOf(AppPreferences.getPreference(context, "is_user_rated"));
            }

            if (RateEntertainerDialog.canShow() && !isAlreadyRated) {

                // check if last time date time, show after 48 hours
                if (AppPreferences.getPreference(context, "last_date_time") != null && !(Long.valueOf(AppPreferences.getPreference(context, "last_date_time")) == 0L)) {

                    long lastTimeStamp = Long.valueOf(AppPreferences.getPreference(context, "last_date_time"));
                    long difference = Calendar.getInstance().getTimeInMillis() - lastTimeStamp;
                    // Whole days come from integer division of milliseconds by 86,400,000. For
                    // example, 47 hours gives 1 and no prompt, while 49 hours gives 2 and the
                    // dialog shows.
                    int timeDaysDiff = (int) (difference / (1000 * 24 * 60 * 60));

                    // Prompt only if 48 hours are passed
                    if (timeDaysDiff >= 2) {
                        RateEntertainerDialog.showDialog(context);
                    }

                } else {
                    // save current time
                    AppPreferences.putString(context, "last_date_time", "" + Calendar.getInstance().getTimeInMillis());
                }
            }

        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException, raised when a dialog is shown over a window that is going away,
            // is caught separately. Both catches only print.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show message dialog with title and message from the intent extras
     */
    public static void showMessageDialog(Activity context, Intent intent) {

        if (context == null || context.isFinishing()) {
            return;
        }

        // An extras bundle is required. The title falls back to "", and the dialog is shown only
        // when a "message" extra is present.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String title = "";
        if (intent.getExtras().containsKey("title")) {
            title = intent.getExtras().getString("title");
        }

        String message = null;
        if (intent.getExtras().containsKey("message")) {
            message = intent.getExtras().getString("message");
        }

        if (message != null) {
            try {
                // A BadTokenException here means the activity window is no longer valid; it is
                // printed and no dialog appears.
                SuccessDialog successDialog = new SuccessDialog(context, message, title);
                successDialog.show();

            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Send refresh home broadcast update
     */
    public static void refreshHome(Context context) {

        // Delivered only within this process through LocalBroadcastManager, with no extras.
        Intent intent = new Intent("UEX_refresh_home");

        // send
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends the badge broadcast with the count, the package and the launcher class, and only
     * launchers listening for this action act on it. Nothing is sent if no launcher activity of
     * this app is found.
     */
    public static void updateBadgeCount(Context context, int count) {

        String launcherClassName = getLauncherActivityName(context);
        if (launcherClassName == null) {
            return;
        }

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Load image with universal image loader library using ARGB_8888
     */
    public static void loadImage(ImageView image, String image_url) {

        if (image_url != null && image != null) {

            // Built once and reused; ARGB_8888 keeps alpha, unlike RGB_565 in loadImageRgb565.
            if (argbOptions == null) {
                argbOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                        .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).build();
            }

            ImageLoader.getInstance().displayImage(image_url, image, argbOptions);
        }
    }

    /**
     * Queries every MAIN/LAUNCHER activity on the device and returns the first whose package
     * matches this app's, compared case-insensitively. A RuntimeException from the package manager
     * is swallowed and gives null, the same as no match.
     */
    private static String getLauncherActivityName(Context context) {
        try {

            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resolveInfoList) {
                if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    return resolveInfo.activityInfo.name;
                }
            }
        } catch (RuntimeException e) {
        }

        return null;
    }

    /**
     * Load image with universal image loader library using RGB_565
     */
    public static void loadImageRgb565(ImageView image, String image_url) {

        if (image_url != null && image != null) {

            // Same options as loadImage except RGB_565, which drops alpha and uses two bytes per
            // pixel instead of four.
            if (rgbOptions == null) {
                rgbOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0)
                        .cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(500)).build();
            }

            ImageLoader.getInstance().displayImage(image_url, image, rgbOptions);
        }
    }
}
