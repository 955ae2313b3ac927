/*
 * Drives the level screen after a sign-in: it opens the first level's dialog, then uses its share
 * button to reach the share dialog, and checks the Intent that the Twitter button starts. The
 * started Intent is read back from the activity's shadow, so nothing leaves the test. It is a
 * chooser that wraps a plain-text send, and the send's text names the level and its page.
 */
package com.zalmefen.connect.dialogs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class SocialShareTest extends BackendTest {

    @Test
    public void aLevelsShareHandsItsTextToTheSharingApps() {
        SignIn.byRequest("alice@example.com", "password1");
        FragmentActivityLevel levels = Robolectric.buildActivity(FragmentActivityLevel.class).setup().get();
        ListView list = levels.findViewById(R.id.listMyLevel);
        // The adapter is set once the levels load. The null check comes first, so getCount is
        // never called on a missing adapter.
        LocalBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // The first level is reached from the start; its dialog offers the share.
        list.performItemClick(null, 0, 0);
        // At this point the level dialog is the latest dialog. Its share button opens a second
        // dialog, which then becomes the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SocialShareDialog);
        assertEquals(levels.getString(R.string.screens_share_level_title),
                ((TextView) share.findViewById(R.id.tv_screens_share_title)).getText().toString());
        share.findViewById(R.id.btn_screens_share_twitter).performClick();

        // No Twitter app here, so Android's chooser gets the plain-text share.
        Intent started = shadowOf(levels).getNextStartedActivityForResult().intent;
        // The outer Intent is the system chooser. The send it offers is nested under EXTRA_INTENT,
        // so both layers are checked in turn.
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("I have reached the Newcomer level!\nhttps://www.vendor.example/app/levels/Newcomer",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
