package com.zalmefen.connect.credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import com.zalmefen.uaeexchange.AppStatics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {

    @After
    public void clearAppStatics() {
        AppStatics.reset();
    }

    @Test
    public void malformedEmailShowsTheErrorAndSendsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // AppClass is not the application here, so the preferences get their context up front.
        AppPreferences.setLanguage(app, "en");

        // Request code 1 is how a new customer reaches the register tab.
        Intent intent = new Intent(app, CredentialsFragmentActivity.class).putExtra("REQUEST_CODE", 1);
        CredentialsFragmentActivity activity = Robolectric.buildActivity(CredentialsFragmentActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());

        SignUpFragment signUp = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignUpFragment) {
                signUp = (SignUpFragment) fragment;
            }
        }
        assertNotNull(signUp);
        View form = signUp.getView();
        ((EditText) form.findViewById(R.id.et_signup_email)).setText("someone.example.com");
        ((EditText) form.findViewById(R.id.et_signup_password)).setText("secret123");
        ((CheckBox) form.findViewById(R.id.checkbox_signup_licence)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.checkbox_signup_privacy_policy)).setChecked(true);
        form.findViewById(R.id.btn_signup_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ErrorDialog);
        assertEquals(activity.getString(R.string.enter_valid_email),
                ((TextView) shown.findViewById(R.id.textview_error_message)).getText().toString());
        // A registration request shows the loading dialog as it starts, so none may have appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog);
        }
    }
}
