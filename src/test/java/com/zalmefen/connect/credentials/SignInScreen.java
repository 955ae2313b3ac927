package com.zalmefen.connect.credentials;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalmefen.uaeexchange.ActivityLanding;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The way in for the tests: the app started as its launcher does, with nobody signed in, and the
 * sign-in tab it leads to, used as a user would (the backend stand-in must be running).
 */
public final class SignInScreen {

    private SignInScreen() {
    }

    /** ActivityLanding, and the credentials screen that it opens for a signed-out user. */
    public static CredentialsFragmentActivity openFromLanding() {
        // A device has an ANDROID_ID, which the app sends as device_uid; Robolectric starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1ec7ab1e0ddba1");
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(CredentialsFragmentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CredentialsFragmentActivity.class, next).setup().get();
    }

    /** Fills in the sign-in tab, ticks both consents and presses sign in; the answer is yet to come. */
    public static CredentialsFragmentActivity submit(String email, String password) {
        CredentialsFragmentActivity activity = openFromLanding();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox_new_user)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        activity.findViewById(R.id.btn_login_progress).performClick();
        return activity;
    }

    /** Signs the user in and waits until the app has stored them and closed the screen. */
    public static CredentialsFragmentActivity signIn(String email, String password) {
        CredentialsFragmentActivity activity = submit(email, password);
        LocalBackend.waitFor(activity::isFinishing);
        return activity;
    }

    /**
     * A new user's way in: the sign-in tab, its "don't have an account" link, and the register form
     * filled in and sent; the answer is yet to come.
     */
    public static CredentialsFragmentActivity register(String email, String password) {
        CredentialsFragmentActivity activity = openFromLanding();
        activity.findViewById(R.id.tv_dont_have_acount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        ((EditText) activity.findViewById(R.id.et_signup_first_name)).setText("Dana");
        ((EditText) activity.findViewById(R.id.et_signup_last_name)).setText("New");
        ((EditText) activity.findViewById(R.id.et_signup_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_signup_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox_signup_licence)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_signup_privacy_policy)).setChecked(true);
        activity.findViewById(R.id.btn_signup_register).performClick();
        return activity;
    }
}
