/*
 * Covers the profile picture flow: opening the profile tab, picking a gallery image through the
 * edit dialog, and the upload that follows. Robolectric records the pick request instead of
 * showing a gallery. So each test writes a small PNG into the cache and hands its file URI back
 * through receiveResult as the picker's answer. The first test checks the server's recorded
 * upload, the URL stored in UserPrefs and the swapped image views. The second destroys the
 * activity mid-upload and waits for the task pool and main looper to drain. openProfile is shared
 * with the other profile tests.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.account.FragmentActivityAccounts;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;


@RunWith(RobolectricTestRunner.class)
public class ProfilePictureTest extends BackendTest {

    @Test
    public void aPickedPictureIsUploadedAndShown() throws IOException {
        SignIn.byRequest("alice@example.com", "password1");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View profile = openProfile(home);
        // The name appears only once the profile reply is bound, so the placeholder checks wait
        // for it.
        LocalBackend.waitFor(() -> "Alice Example".contentEquals(((TextView) profile.findViewById(R.id.tv_name_profile)).getText()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_profile_place_holder).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.iv_profile).getVisibility());

        // Edit, then the gallery; the picked picture comes back to the profile.
        profile.findViewById(R.id.iv_edit_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_from_gallry).performClick();
        // The recorded pick request is taken so that its own intent can be passed back, letting
        // the activity match the result to the request it made.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80 by 60 ARGB bitmap compressed to PNG at quality 100 gives a non-empty file,
            // which the upload size assertion relies on.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // Both conditions are awaited because the image views switch only after the upload
        // completes and the spinner is hidden.
        LocalBackend.waitFor(() -> !UserPrefs.getProfileImage(profile.getContext()).isEmpty()
                && profile.findViewById(R.id.progressBar_loading_profile_img).getVisibility() == View.GONE);
        // get(0) assumes this is the first upload the backend has seen, which is why the other
        // test restarts the backend when it ends.
        List<JsonObject> uploads = server.received("uploads");
        assertEquals(1001, uploads.get(0).get("user_id").getAsLong());
        assertTrue(uploads.get(0).get("size").getAsLong() > 0);
        // The URL the server recorded for the upload must be the one saved in preferences.
        assertEquals(uploads.get(0).get("url").getAsString(), UserPrefs.getProfileImage(home));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_profile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.iv_profile_place_holder).getVisibility());

        // The account button opens the accounts screen.
        profile.findViewById(R.id.accountIv).performClick();
        Intent accounts = shadowOf(home).getNextStartedActivity();
        assertEquals(FragmentActivityAccounts.class.getName(), accounts.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FragmentActivityAccounts.class, accounts).setup().get();
        assertEquals("alice@example.com", ((TextView) screen.findViewById(R.id.tv_screens_account_email)).getText().toString());
    }

    @Test
    public void aPictureUploadFinishingAfterTheProfileIsLeftDoesNotCrash() throws IOException {
        SignIn.byRequest("bob@example.com", "password2");
        ActivityController<HomeFragmentActivity> screen = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        HomeFragmentActivity home = screen.get();
        View profile = openProfile(home);
        LocalBackend.waitFor(() -> "Bob Example".contentEquals(((TextView) profile.findViewById(R.id.tv_name_profile)).getText()));
        profile.findViewById(R.id.iv_edit_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_image_from_gallry).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        File picture = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // He leaves while the picture is on its way; the upload's task ends and its answer lands.
        screen.pause().stop().destroy();
        // The cast to ThreadPoolExecutor exposes getActiveCount, so the wait below can tell that
        // no task on the shared AsyncTask pool is still running.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // All three conditions are needed. The server record alone can be set before the task's
        // result is posted to the main thread, where any failure against the destroyed screen
        // would show.
        LocalBackend.waitFor(() -> server.user("bob@example.com").has("profile_image")
                && tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        // Only the suffix of the stored image name is checked.
        assertTrue(server.user("bob@example.com").get("profile_image").getAsString().endsWith(".jpg"));
        // the class's other test counts the uploads from a fresh backend, on the same address
        restartBackend();
    }

    /** Selects the profile tab of the home screen and returns the profile's view. */
    static View openProfile(HomeFragmentActivity home) {
        // Any dialog still shown is dismissed first, so callers start from a screen with none open
        // and later getLatestDialog calls see only new dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        TabLayout tabs = home.findViewById(R.id.tabs_bottom_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by a tag holding the R.id value, not by position. Integer.valueOf
            // boxes the id so that equals compares it with the tag object.
            if (Integer.valueOf(R.id.tab_profile).equals(tabs.getTabAt(i).getTag())) {
                tabs.getTabAt(i).select();
            }
        }
        // The fragment is found by its class-name tag only after the transaction commits, so the
        // lookup is polled; the view returned is the fragment's root.
        LocalBackend.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(MyProfileFragment.class.getName()) != null);
        return home.getSupportFragmentManager().findFragmentByTag(MyProfileFragment.class.getName()).getView();
    }
}
