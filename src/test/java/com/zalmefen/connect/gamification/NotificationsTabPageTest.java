package com.zalmefen.connect.gamification;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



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
        LocalBackend.waitFor(() -> home.findViewById(R.id.notification_webview) != null);
        WebView page = home.findViewById(R.id.notification_webview);
        LocalBackend.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("You unlocked the Explorer badge."));
        assertTrue(LocalBackend.messaging(server, "1001").contains("/campaign/action/trigger"));
    }
}
