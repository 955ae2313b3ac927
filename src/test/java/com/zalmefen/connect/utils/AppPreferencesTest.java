/*
 * Checks that a language set through AppPreferences lands in the app's named preferences file
 * under sys_language, and that a key never set reads back as null. AppStatics.reset after each
 * test clears the static state the app keeps between tests.
 */
package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalmefen.uaeexchange.R;

import com.zalmefen.uaeexchange.AppStatics;
import com.zalmefen.uaeexchange.LocalBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void languageIsStoredInTheAppsPreferencesFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("UAE Exchange", context.getString(R.string.app_name));

        // at its start the app stores the device's language, on a thread of its own
        LocalBackend.waitFor(() -> context.getSharedPreferences("entertainer_app_preferences", Context.MODE_PRIVATE)
                .contains("sys_language"));
        // The language is written only after the app's own startup write has landed, so that
        // background write cannot overwrite the value being checked.
        AppPreferences.setLanguage(context, "ar");

        assertEquals("ar", AppPreferences.getLanguage(context));
        assertEquals("ar", context.getSharedPreferences("entertainer_app_preferences", Context.MODE_PRIVATE)
                .getString("sys_language", null));
        assertNull(AppPreferences.getPreference(context, "never_set"));
    }
}
