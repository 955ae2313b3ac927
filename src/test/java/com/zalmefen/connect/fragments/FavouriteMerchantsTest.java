/*
 * Marks a merchant as a favourite from its detail page and finds it on the home screen's
 * favourites tab. It then unmarks the merchant and refreshes until the tab shows its empty view.
 * The detail activity is built from the very Intent the home activity started, so it gets the same
 * extras. One heart view from that page serves both taps, while the favourites list is read from
 * the fragment found on the home screen.
 */
package com.zalmefen.connect.fragments;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class FavouriteMerchantsTest extends BackendTest {

    @Test
    public void aMarkedMerchantIsListedUnderFavouritesUntilUnmarked() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView outlets = Screens.firstTabList(home);
        Screens.tapRow(outlets, R.id.textview_offername, "Trattoria Roma");
        ActivityMerchentDetailContainer detail = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View heart = detail.findViewById(R.id.iv_fav_merchant);
        // Waits until the detail page shows the heart, so the tap lands on a visible control.
        LocalBackend.until(() -> heart.getVisibility() == View.VISIBLE);
        heart.performClick();

        TabLayout tabs = home.findViewById(R.id.tabs_bottom_home);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tags are compared as text, so an Integer tag and a String tag with the same digits
            // both match. An untagged tab gives "null" and never matches.
            if (String.valueOf(R.id.tab_favourite).equals(String.valueOf(tabs.getTabAt(i).getTag()))) {
                tabs.getTabAt(i).select();
            }
        }
        LocalBackend.elapse(500);
        FavouriteMerchantsFragment favourites = Screens.find(home, FavouriteMerchantsFragment.class);
        RecyclerView list = favourites.getView().findViewById(R.id.recycler_outlets);
        LocalBackend.until(() -> Screens.texts(list, R.id.tv_merchent_name).size() > 0);
        assertEquals(Arrays.asList("Trattoria Roma"), Screens.texts(list, R.id.tv_merchent_name));

        // A second tap on the same heart unmarks the merchant. The list is then reloaded through
        // the pull-to-refresh handler, called directly.
        heart.performClick();
        // pulled to refresh
        favourites.onRefresh();
        View empty = favourites.getView().findViewById(R.id.includer_no_fav);
        // The empty view appearing shows that the reload finished. Only then is the list checked
        // for having no names.
        LocalBackend.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(Collections.emptyList(), Screens.texts(list, R.id.tv_merchent_name));
    }
}
