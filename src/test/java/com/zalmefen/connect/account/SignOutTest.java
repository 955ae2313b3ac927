/*
 * Signs alice in, opens the accounts screen and signs out through its confirmation dialog. It then
 * checks that the backend received the session token, that the stored session and email were
 * cleared, and that the app leads to the landing screen and from there to the credentials screen.
 */
package com.zalmefen.connect.account;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.uaeexchange.ActivityLanding;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class SignOutTest extends BackendTest {

    @Test
    public void signOutEndsTheSessionClearsTheUserAndReturnsToSignIn() {
        SignIn.throughScreens("alice@example.com", "password1");
        // Builds the accounts activity through its whole start-up, including resume.
        FragmentActivityAccounts accounts = Robolectric.buildActivity(FragmentActivityAccounts.class).setup().get();
        // signing in also fetches the profile, whose answer would store its session fields again
        LocalBackend.waitFor(() -> UserPrefs.getUserMobileNo(accounts) != null);
        // the email comes with the profile's answer only
        LocalBackend.waitFor(() -> "alice@example.com".equals(UserPrefs.getUserEmail(accounts)));
        // Kept so it can be compared with the token sent in the sign-out request.
        String token = UserPrefs.getUserSessionKey(accounts);
        assertNotNull(token);

        accounts.findViewById(R.id.tv_screens_account_sign_out).performClick();
        // Confirms the sign-out on the latest dialog shown, that is, the confirmation popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();
        // A cleared user id shows that the sign-out answer has been handled.
        LocalBackend.waitFor(() -> UserPrefs.getUserId(accounts) == null);
        // the app waits 2 s after signing out before it leads back to the landing screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The first recorded sign-out request must carry the token held before signing out.
        assertEquals(token, server.received("sign_outs").get(0).get("session_token").getAsString());
        assertNull(UserPrefs.getUserSessionKey(accounts));
        // The email is reset to an empty string rather than removed, unlike the session key, which
        // becomes null.
        assertEquals("", UserPrefs.getUserEmail(accounts));
        assertTrue(accounts.isFinishing());
        Intent landing = shadowOf(accounts).getNextStartedActivity();
        assertEquals(ActivityLanding.class.getName(), landing.getComponent().getClassName());
        // Starting the landing screen with the recorded intent shows that, with nobody signed in,
        // it goes on to the credentials screen.
        ActivityLanding next = Robolectric.buildActivity(ActivityLanding.class, landing).setup().get();
        assertEquals(CredentialsFragmentActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
