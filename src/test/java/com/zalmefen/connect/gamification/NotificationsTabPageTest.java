/*
 * Opens the home screen's notifications tab and checks the page it shows, and how many copies of
 * that page exist after recreation. The first test earns a badge so that a notice exists. It then
 * waits until the tab's WebView has been given HTML, finds the notice text in it, and finds a
 * campaign trigger in the messaging log. The second test moves between tabs and recreates the
 * activity. It then counts the NotificationWebViewFragment children of the tab fragment to make
 * sure the page is held only once. The select helper matches tabs by tag as text.
 */
package com.zalmefen.connect.gamification;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.notifications.NotificationWebViewFragment;
import com.zalmefen.connect.notifications.NotificationsFragment;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;



@RunWith(RobolectricTestRunner.class)
public class NotificationsTabPageTest extends BackendTest {

    @Test
    public void theTabShowsTheMessagingServersPageOfTheUsersNotices() {
        // a badge unlocked leaves a notice
        BadgesEarnAndShareTest.signInWithExplorer(server);

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs_bottom_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (String.valueOf(R.id.tab_notification).equals(String.valueOf(tabs.getTabAt(i).getTag()))) {
                tabs.getTabAt(i).select();
            }
        }
        // The WebView belongs to a fragment that the tab adds later, so findViewById returns null
        // until that fragment is attached.
        LocalBackend.waitFor(() -> home.findViewById(R.id.notification_webview) != null);
        WebView page = home.findViewById(R.id.notification_webview);
        // The page is loaded with loadDataWithBaseURL. The shadow keeps the last such call and
        // returns null until one is made.
        LocalBackend.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You unlocked the Explorer badge."));
        assertTrue(LocalBackend.messaging(server, "1001").contains("/campaign/action/trigger"));
    }

    @Test
    public void theTabRecreatedHoldsOneWebPage() {
        SignIn.byRequest("carol@example.com", "password3");
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        select(home.get(), R.id.tab_notification);
        LocalBackend.waitFor(() -> home.get().findViewById(R.id.notification_webview) != null);
        // on to favourites, so that the notifications tab stays below it when the screen is recreated
        select(home.get(), R.id.tab_favourite);
        // Idling the main looper runs the pending work from the tab switch, so it is done before
        // the activity saves its state.
        shadowOf(Looper.getMainLooper()).idle();

        home.recreate();
        select(home.get(), R.id.tab_notification);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationsFragment tab = Screens.find(home.get(), NotificationsFragment.class);
        int pages = 0;
        // Counts in the child fragment manager, where the tab keeps its page. The result must be
        // one after the tab is selected twice across a recreation.
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f instanceof NotificationWebViewFragment) {
                pages++;
            }
        }
        assertEquals(1, pages);
    }

    private static void select(HomeFragmentActivity home, int tag) {
        TabLayout tabs = home.findViewById(R.id.tabs_bottom_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The loop keeps going past a match, so if tags repeat, the last matching tab is the
            // one left selected.
            if (String.valueOf(tag).equals(String.valueOf(tabs.getTabAt(i).getTag()))) {
                tabs.getTabAt(i).select();
            }
        }
    }
}
