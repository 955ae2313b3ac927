package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.zalmefen.uaeexchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPreferencesTest {

    @Test
    public void languageIsStoredInTheAppsPreferencesFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("UAE Exchange", context.getString(R.string.app_name));

        AppPreferences.setLanguage(context, "ar");

        assertEquals("ar", AppPreferences.getLanguage(context));
        assertEquals("ar", context.getSharedPreferences("entertainer_app_preferences", Context.MODE_PRIVATE)
                .getString("sys_language", null));
        assertNull(AppPreferences.getPreference(context, "never_set"));
    }
}
