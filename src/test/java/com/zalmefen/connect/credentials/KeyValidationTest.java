/*
 * Checks that a key the backend refuses is reported and changes nothing, on three routes: the key
 * validation screen, the VIP code field of the new-user screen, and a deep link that the home
 * screen routes into a VipKeyDialog. Each of these tests counts the key checks the server has
 * received before acting. refusedCheck then waits for a later check and an ErrorDialog, and
 * returns that request so its key field can be asserted. A fourth test submits while nothing
 * answers, and counts the error dialogs.
 */
package com.zalmefen.connect.credentials;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.history.VipKeyDialog;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;


/** Every key is refused by the stand-in: what shows is the app's refusal, and no key is made. */
@RunWith(RobolectricTestRunner.class)
public class KeyValidationTest extends BackendTest {

    /** The last key check the server received, once one has come and the app shows an error. */
    private static JsonObject refusedCheck(int before) {
        // Both conditions are needed: a new request alone could be read before the app shows its
        // answer, and an error dialog alone could be left over from an earlier step. With 3 checks
        // counted before, the wait ends only once a fourth has arrived.
        LocalBackend.waitFor(() -> server.received("key_checks").size() > before
                && ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        // The list is fetched again after the wait, so it includes the request that ended it; its
        // last element is the newest check.
        List<JsonObject> checks = server.received("key_checks");
        return checks.get(checks.size() - 1);
    }

    /** The key validation screen, once its boxes are built, with carol's email and the key ABC-DEF-GHI entered. */
    private static KeyValidationActivity enterKey() {
        // setup() takes the activity through create, start and resume, but the key boxes may not
        // exist yet when it returns, hence the wait below.
        KeyValidationActivity activity = Robolectric.buildActivity(KeyValidationActivity.class).setup().get();
        ViewGroup boxes = (ViewGroup) activity.findViewById(R.id.ll_boxes_container);
        LocalBackend.waitFor(() -> boxes.getChildCount() > 0);
        ((EditText) activity.findViewById(R.id.edtxt_useremail)).setText("carol@example.com");
        // The container can hold children that are not EditText, so n counts only the boxes, and
        // each box takes the next part in order; this assumes at most three boxes.
        String[] parts = {"ABC", "DEF", "GHI"};
        for (int i = 0, n = 0; i < boxes.getChildCount(); i++) {
            if (boxes.getChildAt(i) instanceof EditText) {
                ((EditText) boxes.getChildAt(i)).setText(parts[n++]);
            }
        }
        return activity;
    }

    @Test
    public void keyValidationScreenShowsTheRefusal() {
        KeyValidationActivity activity = enterKey();
        // Counted before the click, so refusedCheck waits for the check that this click sends.
        int before = server.received("key_checks").size();
        activity.findViewById(R.id.btn_submit_key).performClick();

        // The three box values arrive joined with no separator, under the "key" field.
        assertEquals("ABCDEFGHI", refusedCheck(before).get("key").getAsString());
        assertEquals("This key is not valid.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_error_message_spanned)).getText().toString());
        // A refused key must neither open another screen nor leave a login key stored.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(UserPrefs.getUserPref(activity, "login_user_key"));
    }

    @Test
    public void keyCheckThatGetsNoAnswerShowsTheConnectionMessageOnce() {
        KeyValidationActivity activity = enterKey();
        // the device is online, but nothing answers at the backend's address
        LocalBackend.withoutBackend(() -> {
            activity.findViewById(R.id.btn_submit_key).performClick();
            // Right after the click the latest dialog is the loading one, and waiting for it to
            // close waits for the request to fail.
            Dialog loading = ShadowDialog.getLatestDialog();
            LocalBackend.waitFor(() -> !loading.isShowing());
        });
        // Every ErrorDialog shown during the test is counted, so a second report of the same
        // failure would fail the test.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ErrorDialog).count());
        assertEquals(activity.getString(R.string.connection_down), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_error_message)).getText().toString());
    }

    @Test
    public void newUserScreenShowsTheRefusalOfAVipKey() {
        // Registering finishes the sign-up activity and queues the ActivityNewUser intent, which
        // is then used to build that screen as the app would start it.
        CredentialsFragmentActivity signUp = SignIn.register("erin@example.com", "secret123");
        LocalBackend.waitFor(signUp::isFinishing);
        ActivityNewUser newUser = Robolectric.buildActivity(ActivityNewUser.class,
                shadowOf(signUp).getNextStartedActivity()).setup().get();
        ((EditText) newUser.findViewById(R.id.et_vip_code)).setText("ABCDEFGHI");
        int before = server.received("key_checks").size();
        newUser.findViewById(R.id.btn_confirm).performClick();

        // On this screen the code goes to the server under "vip_key" rather than "key".
        assertEquals("ABCDEFGHI", refusedCheck(before).get("vip_key").getAsString());
        assertEquals("This key is not valid.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.textview_error_message)).getText().toString());
        // shown once, not twice stacked
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ErrorDialog).count());
        assertNull(shadowOf(newUser).getNextStartedActivity());
        // An empty products array shows that the refused code granted nothing to the new account.
        assertEquals(0, server.user("erin@example.com").getAsJsonArray("products").size());
    }

    @Test
    public void vipKeyFromADeepLinkIsRefused() {
        // Signs in first, so the home screen can act on the link.
        SignIn.throughScreens("carol@example.com", "password3");
        // setClass sends the VIEW intent straight to HomeFragmentActivity, and the key rides in
        // the URI's query.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://vipkey?key=ABCDEFGHI"))
                .setClass(RuntimeEnvironment.getApplication(), HomeFragmentActivity.class);
        Robolectric.buildActivity(HomeFragmentActivity.class, link).setup();
        // Counted after home is built but before the looper is advanced, so no check from this
        // link has been sent yet.
        int before = server.received("key_checks").size();
        // home routes the link after 1.5 s, and the dialog sends the key it was given 1.5 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals("ABCDEFGHI", refusedCheck(before).get("vip_key").getAsString());
        VipKeyDialog keyDialog = null;
        // The latest dialog is the ErrorDialog, so the key dialog is found by scanning everything
        // shown; if none was shown, keyDialog stays null and the next line fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof VipKeyDialog) {
                keyDialog = (VipKeyDialog) dialog;
            }
        }
        assertTrue(keyDialog.isShowing());
        TextView error = keyDialog.findViewById(R.id.textview_message_error);
        assertEquals("This key is not valid.", error.getText().toString());
        // The refusal must also show inside the key dialog, which stays open.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, server.user("carol@example.com").getAsJsonArray("products").size());
    }
}
