/*
 * Covers registration through the sign-up form. Valid details create the account on the backend,
 * store its id and open ActivityNewUser. An empty or malformed email is refused by the form
 * itself, which the tests prove by the absence of any LoadingDialog. A password that is too short
 * passes the form, and the server's refusal is what shows. errorShown asserts that the latest
 * dialog is an ErrorDialog and returns its text.
 */
package com.zalmefen.connect.credentials;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest extends BackendTest {

    private static String errorShown() {
        Dialog shown = ShadowDialog.getLatestDialog();
        // The dialog's string form is the assertion message, so a failure names what was shown
        // instead.
        assertTrue(String.valueOf(shown), shown instanceof ErrorDialog);
        return ((TextView) shown.findViewById(R.id.textview_error_message)).getText().toString();
    }

    @Test
    public void registersTheUserStoresThemAndOpensTheNewUserScreen() {
        CredentialsFragmentActivity activity = SignIn.register("dana@example.com", "secret123");
        // The activity finishing marks that registration is done and the next screen has been
        // started.
        LocalBackend.waitFor(activity::isFinishing);

        // The id is read from the server's record of the new account rather than written into the
        // test.
        String id = server.user("dana@example.com").get("id").getAsString();
        assertEquals(id, UserPrefs.getUserId(activity));
        assertEquals(ActivityNewUser.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedEmailShowsTheErrorAndSendsNothing() {
        CredentialsFragmentActivity activity = SignIn.register("someone.example.com", "secret123");
        // Running the queued main-thread work is enough for the form's own error to appear, since
        // nothing goes over the network.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.enter_valid_email), errorShown());
        // A registration request shows the loading dialog as it starts, so none may have appeared.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog);
        }
    }

    @Test
    public void emptyEmailShowsTheErrorAndSendsNothing() {
        // An empty email gets its own message, different from the malformed one.
        CredentialsFragmentActivity activity = SignIn.register("", "secret123");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.please_enter_email), errorShown());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog);
        }
    }

    @Test
    public void shortPasswordIsRefusedWithTheServersMessage() {
        // the form has no length rule of its own: the server's refusal is what shows
        CredentialsFragmentActivity activity = SignIn.register("short@example.com", "abc");
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        assertEquals("The password must have at least 6 characters.", errorShown());
        // No account may exist on the server for the refused email.
        assertNull(server.user("short@example.com"));
        assertNull(UserPrefs.getUserId(activity));
    }
}
