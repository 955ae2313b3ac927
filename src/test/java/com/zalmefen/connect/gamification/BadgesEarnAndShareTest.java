/*
 * Covers the badge screen: badges earned from actions the app sends, the dialog an unlocked badge
 * opens, the share that is reported back to the server, and a single badge list after recreation.
 * Each test signs in and waits until the server's user record or the messaging log shows the
 * expected step. Only then does it build FragmentActivityBadges, since the list shows what the
 * server holds when the screen loads. signInWithExplorer is shared with the level and
 * notifications tests. rows and text turn the list and dialogs into strings that can be compared.
 */
package com.zalmefen.connect.gamification;

import com.zalmefen.uaeexchange.BackendTest;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.gamification.badges.MyBadgesFragment;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BadgesEarnAndShareTest extends BackendTest {

    @Test
    public void merchantPagesTheUserOpensUnlockExplorerOnTheNextBadgesLoad() {
        // the sign-in screen's SIGNIN action waits for the engagement user, registered two
        // seconds after signing in, and then earns the Hello badge
        SignIn.throughScreens("bob@example.com", "password2");
        LocalBackend.until(() -> LocalBackend.messaging(server, "1002").contains("/action:SIGNIN"));
        LocalBackend.waitFor(() -> server.user("bob@example.com").getAsJsonArray("badges").size() == 1);
        // Before any merchant page is opened, only Hello is unlocked. So the Locked heading starts
        // at Explorer, and Saver follows in the same section with no heading of its own.
        assertEquals(asList("Unlocked: Hello", "Locked: Explorer", "Saver"), rows(openBadges()));

        for (int merchant = 1; merchant <= 3; merchant++) {
            // Each merchant page is opened through the deep link it handles, with merchant ids 1
            // to 3. setup alone runs the page, and opening it sends one MERCHANT_PROFILE action.
            Robolectric.buildActivity(ActivityMerchentDetailContainer.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("uaeexchange://merchantdetail?merchant_id=" + merchant))).setup();
        }
        // Counting equal entries, rather than checking contains, makes the test wait for all three
        // actions and not just the first.
        LocalBackend.waitFor(() -> LocalBackend.messaging(server, "1002").stream()
                .filter("/action:MERCHANT_PROFILE"::equals).count() == 3);

        // A fresh badges screen is built, because the first one loaded before Explorer was earned.
        // Now Hello and Explorer share the Unlocked section, and the Locked heading moves to
        // Saver.
        assertEquals(asList("Unlocked: Hello", "Explorer", "Locked: Saver"), rows(openBadges()));
    }

    @Test
    public void anUnlockedBadgeOpensItsDialogAndItsShareReachesTheServer() {
        signInWithExplorer(server);
        FragmentActivityBadges activity = openBadges();
        ListView list = activity.findViewById(R.id.listMyBadge);

        // a locked badge opens nothing
        list.performItemClick(null, 1, 1);
        // No dialog has been shown yet in this test, so a null latest dialog means the tap opened
        // nothing.
        assertEquals(null, ShadowDialog.getLatestDialog());

        list.performItemClick(null, 0, 0);
        Dialog badge = ShadowDialog.getLatestDialog();
        assertEquals("Explorer", text(badge, R.id.tvDialogBadgeName));
        assertEquals("Open three merchant pages.", text(badge, R.id.tvDialogBadgeDescriptions));

        assertEquals(View.VISIBLE, badge.findViewById(R.id.btnShare).getVisibility());
        badge.findViewById(R.id.btnShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof SocialShareDialog);
        assertEquals(activity.getString(R.string.screens_share_badge_title), text(share, R.id.tv_screens_share_title));
        share.findViewById(R.id.btn_screens_share_whatsapp).performClick();
        // back from the sharing app
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        LocalBackend.waitFor(() -> LocalBackend.messaging(server, "1001").contains("/action:share"));
    }

    @Test
    public void theBadgesScreenRecreatedHoldsOneBadgesList() {
        SignIn.byRequest("carol@example.com", "password3");
        ActivityController<FragmentActivityBadges> screen = Robolectric.buildActivity(FragmentActivityBadges.class).setup();
        // recreate rebuilds the activity through its saved state, the same path a configuration
        // change takes.
        screen.recreate();

        int lists = 0;
        // Counts by type across the whole support fragment manager, so a second MyBadgesFragment
        // anywhere in it fails the check.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MyBadgesFragment) {
                lists++;
            }
        }
        assertEquals(1, lists);
    }

    /** Alice signed in and registered with the messaging stand-in, with the Explorer badge that three merchant pages unlock. */
    static void signInWithExplorer(StubServer server) {
        SignIn.byRequest("alice@example.com", "password1");
        // the app registers the user with the messaging stand-in two seconds after signing in
        LocalBackend.until(() -> LocalBackend.messaging(server, "1001").contains("/token/register"));
        // Three MERCHANT_PROFILE actions sent straight through ActionSender have the effect the
        // first test gets from three merchant pages, without building any of them. They go out
        // only after registration shows in the log.
        for (int i = 0; i < 3; i++) {
            ActionSender.sendAction("MERCHANT_PROFILE", null, null);
        }
        LocalBackend.waitFor(() -> server.user("alice@example.com").getAsJsonArray("badges").size() == 1);
    }

    private static FragmentActivityBadges openBadges() {
        FragmentActivityBadges activity = Robolectric.buildActivity(FragmentActivityBadges.class).setup().get();
        ListView list = activity.findViewById(R.id.listMyBadge);
        // The adapter appears once the badges load, so callers can read rows right away.
        LocalBackend.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /** Each badge's name, after its section's heading where one starts. */
    private static List<String> rows(FragmentActivityBadges activity) {
        ListView list = activity.findViewById(R.id.listMyBadge);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for each position. This lets
            // rows read every badge even though no layout pass has run.
            View row = list.getAdapter().getView(i, null, list);
            String heading = row.findViewById(R.id.rl_locked_unlocked_panel).getVisibility() == View.VISIBLE
                    ? text(row, R.id.tv_locked_unlocked) + ": " : "";
            rows.add(heading + text(row, R.id.tvBadgeName));
        }
        return rows;
    }

    private static String text(Object parent, int id) {
        // Dialog is not a View, so each is reached through its own cast. Any other parent type
        // throws ClassCastException.
        View view = parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
