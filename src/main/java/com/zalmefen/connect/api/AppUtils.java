package com.zalmefen.connect.api;

import android.content.pm.PackageManager;
import android.util.Patterns;

import com.zalmefen.uaeexchange.AppClass;

/**
 * Static utility methods for app-wide needs
 *
 */
public class AppUtils {

    /**
     * Returns an empty string rather than null when the package lookup fails or the app context is
     * not yet available.
     */
    public static String getAppVersion() {
        String versionName = "";
        try {
            versionName = AppClass.getAppContext().getPackageManager().getPackageInfo(AppClass.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param target CharSequence
     * @return boolean true for valid false for invalid
     */
    public static boolean isValidEmail(CharSequence target) {
        // Null input is reported as invalid rather than throwing; any matcher failure is also
        // treated as invalid.
        boolean isValidEmail = false;
        if (target == null)
            return isValidEmail;
        try {
            isValidEmail = android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isValidEmail;
    }
}
