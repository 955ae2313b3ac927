/*
 * Gives the tests two ways to get a seed user signed in, plus the screen steps they share. Both
 * paths first write an ANDROID_ID, because the app sends it with the sign-in request. The screen
 * path goes from ActivityLanding to the credentials activity that it starts, which is checked by
 * class name. There it fills in the form and presses the button, and throughScreens then waits for
 * that activity to finish. The request path calls ApiRequests.loginUser through
 * LocalBackend.answer and then saves the response with UserPrefs itself.
 */
package com.zalmefen.uaeexchange;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.connect.models.ModelLoginResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tests' two ways to sign a seed user in (the backend stand-in must be running): on the app's
 * own screens, started as its launcher starts them, or through its sign-in request alone.
 */
public final class SignIn {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SignIn() {
    }

    /** Signs the user in on the sign-in tab and waits until the app has stored them and closed the screen. */
    public static CredentialsFragmentActivity throughScreens(String email, String password) {
        // submit returns as soon as the button is clicked, before the backend has answered.
        // LocalBackend.waitFor then keeps checking isFinishing until it reports true, and only
        // then is the activity handed back.
        CredentialsFragmentActivity activity = submit(email, password);
        LocalBackend.waitFor(activity::isFinishing);
        return activity;
    }

    /**
     * The app's sign-in request, its answer stored as LoginFragment stores it; nothing else that
     * LoginFragment starts (the profile, the home screen) happens. Returns the plain screen that it
     * was sent from, still open.
     */
    public static ActivityController<Activity> byRequest(String email, String password) {
        // A bare Activity is enough to be the Context that the request and UserPrefs need. setup()
        // takes it through create, start and resume, so it is a live activity.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = screen.get();
        giveDeviceId();
        // LocalBackend.answer gives loginUser a callback and returns whatever object reaches that
        // callback.
        Object answer = LocalBackend.answer(callback -> ApiRequests.loginUser(activity, email, password, null, callback));
        // Any answer other than a ModelLoginResponse fails the test, and the message shows that
        // value.
        if (!(answer instanceof ModelLoginResponse)) {
            throw new AssertionError("sign-in refused: " + answer);
        }
        // Only the response's data part is stored, and it is stored against the bare activity's
        // context.
        UserPrefs.saveLoginInfo(((ModelLoginResponse) answer).getData(), activity);
        return screen;
    }

    /** ActivityLanding, and the credentials screen that it opens for a signed-out user. */
    public static CredentialsFragmentActivity openFromLanding() {
        // The ID is written before the landing screen is built, so it is already in place for any
        // request that the following screens send.
        giveDeviceId();
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // getNextStartedActivity removes the intent it returns. If the landing screen started
        // nothing, next is null and the following line throws NullPointerException; if it started
        // a different screen, the assertion fails.
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(CredentialsFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The credentials screen is built with the same intent that the landing screen sent, so it
        // sees any extras that intent carries.
        return Robolectric.buildActivity(CredentialsFragmentActivity.class, next).setup().get();
    }

    /** Fills in the sign-in tab, ticks both consents and presses sign in; the answer is yet to come. */
    public static CredentialsFragmentActivity submit(String email, String password) {
        CredentialsFragmentActivity activity = openFromLanding();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox_new_user)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        // performClick runs the click listener at once, but the server's answer comes later.
        // Callers that need the result must wait for it, as throughScreens does.
        activity.findViewById(R.id.btn_login_progress).performClick();
        return activity;
    }

    /**
     * A new user's way in: the sign-in tab, its "don't have an account" link, and the register form
     * filled in and sent; the answer is yet to come.
     */
    public static CredentialsFragmentActivity register(String email, String password) {
        CredentialsFragmentActivity activity = openFromLanding();
        activity.findViewById(R.id.tv_dont_have_acount).performClick();
        // The click's page change is posted to the main looper. Running the looper until it is
        // idle makes the pager reach page 1 (the register form) before the assertion checks it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        ((EditText) activity.findViewById(R.id.et_signup_first_name)).setText("Dana");
        ((EditText) activity.findViewById(R.id.et_signup_last_name)).setText("New");
        ((EditText) activity.findViewById(R.id.et_signup_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_signup_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.checkbox_signup_licence)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkbox_signup_privacy_policy)).setChecked(true);
        // As with submit, the registration answer arrives after this method returns.
        activity.findViewById(R.id.btn_signup_register).performClick();
        return activity;
    }

    /** A device has an ANDROID_ID, which the app sends as device_uid; Robolectric starts without one. */
    private static void giveDeviceId() {
        // Both sign-in paths call this before building their first screen, so the ID exists before
        // the app reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1ec7ab1e0ddba1");
    }
}
