/*
 * Drives the profile's friends tab end to end against the local backend. Each test signs a user
 * in, opens the profile through ProfilePictureTest.openProfile and selects the third tab, then
 * reads the ranking rows out of its RecyclerView. The first test unfriends the other user through
 * the confirm dialog and checks both the server record and the reloaded list. The second leaves
 * the activity before the reply and checks that the server still drops the friend. Both tests
 * change the backend's shared friend data, so they rely on restartBackend to make the two users
 * friends again.
 */
package com.zalmefen.connect.userprofile;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.dialogs.YesNoDialog;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends BackendTest {

    @Test
    public void theRankingLoadsAndUnfriendingRemovesTheFriend() {
        SignIn.byRequest("alice@example.com", "password1");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        View profile = ProfilePictureTest.openProfile(home);
        // getTabAt(2) returns null until three tabs exist, so the tab is selected only after this
        // wait.
        LocalBackend.waitFor(() -> ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabCount() == 3);
        ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabAt(2).select();
        // friendsList idles the main looper on every poll, so rows bound after the backend reply
        // become visible to names.
        LocalBackend.waitFor(() -> names(friendsList(profile)).size() == 2);
        RecyclerView friends = friendsList(profile);
        assertEquals("[Alice Example, Bob Example]", names(friends).toString());

        // Her own row offers no unfriending; Bob's row does.
        View own = row(friends, "Alice Example");
        // Clicking a row's main layout is what can reveal its delete action, so visibility is
        // checked only after the click.
        own.findViewById(R.id.mainLayout).performClick();
        assertEquals(View.GONE, own.findViewById(R.id.deleteTv).getVisibility());
        View bob = row(friends, "Bob Example");
        bob.findViewById(R.id.mainLayout).performClick();
        assertEquals(View.VISIBLE, bob.findViewById(R.id.deleteTv).getVisibility());
        bob.findViewById(R.id.deleteTv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(YesNoDialog.class, confirm.getClass());
        confirm.findViewById(R.id.textview_popup_yes).performClick();
        // The success dialog appears only once the server has answered, so the server-side friend
        // count is read after this wait rather than right after the yes click.
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        assertEquals(0, server.user("alice@example.com").getAsJsonArray("friends").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_ok).performClick();
        // After OK, the list is polled until it shrinks to a single row, which must be the user's
        // own.
        LocalBackend.waitFor(() -> names(friendsList(profile)).size() == 1);
        assertEquals("[Alice Example]", names(friendsList(profile)).toString());
    }

    @Test
    public void unfriendingAndLeavingBeforeTheReplyStillUnfriends() throws IOException {
        // the other test may have unfriended them: a fresh backend, on the same address, has them friends
        restartBackend();
        SignIn.byRequest("alice@example.com", "password1");
        ActivityController<HomeFragmentActivity> screen = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        View profile = ProfilePictureTest.openProfile(screen.get());
        LocalBackend.waitFor(() -> ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabCount() == 3);
        ((TabLayout) profile.findViewById(R.id.tablayout_profile)).getTabAt(2).select();
        LocalBackend.waitFor(() -> names(friendsList(profile)).size() == 2);
        View bob = row(friendsList(profile), "Bob Example");
        bob.findViewById(R.id.mainLayout).performClick();
        bob.findViewById(R.id.deleteTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_yes).performClick();

        // She leaves the screen before the reply lands.
        screen.pause().stop().destroy();
        // The server check comes after LocalBackend.settle, so it sees the state once the request
        // sent before destroy has had its chance to finish.
        LocalBackend.settle();
        assertEquals(0, server.user("alice@example.com").getAsJsonArray("friends").size());
        // and again for the other test, which unfriends them itself
        restartBackend();
    }

    /**
     * Idles the main looper first, so pending adapter and layout work runs before lookup. The
     * RecyclerView is searched inside the profile pager and can be null while that page is not yet
     * built.
     */
    private static RecyclerView friendsList(View profile) {
        shadowOf(Looper.getMainLooper()).idle();
        return (RecyclerView) profile.findViewById(R.id.pager_profile).findViewById(R.id.recyclerView);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // A null list yields an empty result rather than an exception, so waits that count names
        // simply keep polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.nameTv);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Unlike names, this needs a non-null list. It fails the test with an AssertionError when no
     * laid-out row carries exactly that name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.nameTv);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
