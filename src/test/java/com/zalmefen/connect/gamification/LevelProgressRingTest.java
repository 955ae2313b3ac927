/*
 * Checks the level list against the points an Explorer badge gives. The level reached shows no
 * ring and opens a dialog that can be shared. Levels still ahead show a ring filled by the share
 * of their target already earned. The second test taps the reached level twice and expects the
 * first dialog to be closed, so only one level dialog shows at a time. name and ring inflate a
 * fresh row for each position through the adapter, so they work without a layout pass.
 */
package com.zalmefen.connect.gamification;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.connect.gamification.utils.CircleProgressBar;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;



@RunWith(RobolectricTestRunner.class)
public class LevelProgressRingTest extends BackendTest {

    @Test
    public void levelsShowTheUsersProgressInTheirRings() {
        // the Explorer badge brings 10 smiles
        BadgesEarnAndShareTest.signInWithExplorer(server);

        FragmentActivityLevel activity = Robolectric.buildActivity(FragmentActivityLevel.class).setup().get();
        ListView list = activity.findViewById(R.id.listMyLevel);
        LocalBackend.waitFor(() -> list.getAdapter() != null);
        // There are three levels: Newcomer, Saver and Champion, in that order.
        assertEquals(3, list.getAdapter().getCount());

        // Newcomer is the level reached: no ring; Saver (50) and Champion (200) are on their way
        assertEquals("Newcomer", name(list, 0));
        assertEquals(View.GONE, ring(list, 0).getVisibility());
        assertEquals("Saver", name(list, 1));
        assertEquals(View.VISIBLE, ring(list, 1).getVisibility());
        // Progress is a percentage of each target. 10 smiles of Saver's 50 gives 20, and 10 of
        // Champion's 200 gives 5. The delta of 0.01 absorbs float rounding.
        assertEquals(20f, ring(list, 1).getProgress(), 0.01f);
        assertEquals(5f, ring(list, 2).getProgress(), 0.01f);
        // A nonzero alpha means the ring is drawn in a visible colour rather than left fully
        // transparent.
        assertNotEquals(0, Color.alpha(ring(list, 1).getColor()));

        // a level on its way opens nothing; the level reached opens its dialog
        list.performItemClick(null, 1, 1);
        // assertSame with null holds only while no dialog has been shown in this test.
        assertSame(null, ShadowDialog.getLatestDialog());
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Newcomer", ((TextView) dialog.findViewById(R.id.tvDialogBadgeName)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnShare).getVisibility());
        dialog.findViewById(R.id.btnShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
    }

    @Test
    public void tappingTheReachedLevelAgainClosesItsFirstDialog() {
        SignIn.byRequest("carol@example.com", "password3");
        FragmentActivityLevel activity = Robolectric.buildActivity(FragmentActivityLevel.class).setup().get();
        ListView list = activity.findViewById(R.id.listMyLevel);
        LocalBackend.waitFor(() -> list.getAdapter() != null);

        // Newcomer, the level reached, tapped twice
        list.performItemClick(null, 0, 0);
        Dialog first = ShadowDialog.getLatestDialog();
        list.performItemClick(null, 0, 0);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        // The second tap dismisses the first dialog, rather than just covering it.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvBadgeName)).getText().toString();
    }

    private static CircleProgressBar ring(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.progressBarLevel);
    }
}
