/*
 * Drives the credentials screen against the local backend. A correct password must store the user
 * id and session token and open home; a wrong one must show the server's message and store
 * nothing. The forgotten-password form must post the email to the password reset endpoint and
 * confirm it. message reads the text of both error and success dialogs, which use the same view
 * id.
 */
package com.zalmefen.connect.credentials;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitor.RequestManager;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends BackendTest {

    /**
     * Works for ErrorDialog and SuccessDialog alike, since both show their text in
     * textview_error_message.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textview_error_message)).getText().toString();
    }

    @Test
    public void rightPasswordStoresTheSessionAndOpensHome() {
        CredentialsFragmentActivity activity = SignIn.throughScreens("alice@example.com", "password1");

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // The flags hold several bits, so this one is tested with a mask rather than by equality.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        // The id must be the one the local backend holds for this account.
        assertEquals("1001", UserPrefs.getUserId(activity));
        String token = UserPrefs.getAllCommonParams(activity).get("session_token");
        assertNotNull(token);
        // the gamification SDK's requests carry the same session
        assertEquals(token, UserPrefs.getUserSessionKey(activity));
        assertEquals(token, RequestManager.getInstance().getToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        // submit only sends the form, and the answer comes asynchronously, so the test waits for
        // the ErrorDialog before reading it.
        CredentialsFragmentActivity activity = SignIn.submit("alice@example.com", "wrong-password");
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("The email address or password is incorrect.", message(ShadowDialog.getLatestDialog()));
        // A refused login must leave no user id behind and start no screen.
        assertNull(UserPrefs.getUserId(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgottenPasswordIsSentToThePasswordsEndpoint() {
        CredentialsFragmentActivity activity = SignIn.openFromLanding();
        // The forgotten-password link opens a dialog form, whose OK button sends the email.
        activity.findViewById(R.id.tv_forget_pass).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edittext_email)).setText("bob@example.com");
        form.findViewById(R.id.textview_popup_ok).performClick();
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);

        assertEquals("We have sent instructions to reset your password to bob@example.com.",
                message(ShadowDialog.getLatestDialog()));
        // The address must arrive under "email" in the first reset request the server recorded.
        assertEquals("bob@example.com", server.received("password_resets").get(0).get("email").getAsString());
    }
}
