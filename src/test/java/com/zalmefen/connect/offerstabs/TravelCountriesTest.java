/*
 * Covers the travel category: its country list grouped by region, and the booking pages reached
 * through advert dialogs and a getaway link. The first test reads the ExpandableListView's
 * adapter, skips group 0, which holds adverts, and clicks a country to see the offers list load
 * that country's outlets. The second test follows an advert's booking button into the web booking
 * dialog and counts the advert dialogs that the getaway link brings up. adverts() filters every
 * dialog Robolectric has recorded as shown, including ones already closed, so its count can grow
 * but never drops.
 */
package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmefen.connect.dialogs.KaligoAdvertDialog;
import com.zalmefen.connect.dialogs.KaligoDialog;
import com.zalmefen.connect.dialogs.YesNoDialog;
import com.zalmefen.connect.homecontrolers.HomeFragment;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TravelCountriesTest extends BackendTest {

    @Test
    public void countriesLoadByRegionAndAPickedCountryShowsItsOffers() {
        HomeFragmentActivity home = Screens.openCategory(server, 3, "Travel");
        ExpandableListView countries = home.findViewById(R.id.listview_outlets_countries);
        // More than one group means the regions arrived alongside the advert group.
        LocalBackend.until(() -> countries.getExpandableListAdapter().getGroupCount() > 1);
        ExpandableListAdapter adapter = countries.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Starts at group 1 and takes only each region's first child, pairing them as
        // "region:country".
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            shown.add(adapter.getGroup(g) + ":" + name(countries, g, 0));
        }
        // the first group holds the travel ads, none here
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(Arrays.asList("Middle East:Oman", "Europe:United Kingdom"), shown);

        // performItemClick needs a flat position, so the packed position of group 1, child 0 is
        // converted first. The id argument is 0.
        int oman = countries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        countries.performItemClick(adapter.getChildView(1, 0, false, null, countries), oman, 0);
        RecyclerView offers = Screens.firstTabList(home);
        assertEquals(Arrays.asList("Desert Oasis Resort"), Screens.outletNames(offers));
        // The newest outlets query carries the picked country's code in billing_country.
        assertEquals("OM", server.received("outlets").get(server.received("outlets").size() - 1).get("billing_country").getAsString());
    }

    @Test
    public void inDubaiTheTravelCategoryAndTheGetawayLinkOfferTheBookingPageOfTheStandIn() {
        Screens.openCategory(server, 3, "Travel");
        // the location permission prompt comes up over the advert
        adverts().get(0).findViewById(R.id.btn_start_booking).performClick();
        // The booking dialog's WebView must have loaded the server's travel sign-in URL with the
        // token appended.
        Dialog booking = ShadowDialog.getLatestDialog();
        assertTrue(booking instanceof KaligoDialog);
        assertEquals(server.rootUrl() + "/travel/sign_in?__dummy=__dummy&token=stub-travel-token",
                shadowOf((WebView) booking.findViewById(R.id.webview_kaligo)).getLastLoadedUrl());
        // Closing the booking page asks for confirmation in a YesNoDialog, and there is still only
        // one advert.
        booking.findViewById(R.id.tv_close).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof YesNoDialog);
        assertEquals(1, adverts().size());

        // the getaway link, followed 1.5 s after home starts, in Dubai and then in Abu Dhabi
        Intent getaway = new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://getaway"));
        Robolectric.buildActivity(HomeFragmentActivity.class, getaway).setup();
        // The first getaway link brings up a second advert.
        LocalBackend.until(() -> adverts().size() == 2);
        Screens.pickLocation("Abu Dhabi");
        // After the location changes, a second home is built from the same link and Travel is
        // picked through onStringResult. The count stays at two, so no new advert is shown.
        HomeFragmentActivity elsewhere = Robolectric.buildActivity(HomeFragmentActivity.class, getaway).setup().get();
        LocalBackend.elapse(2000);
        Screens.find(elsewhere, HomeFragment.class).onStringResult("Travel");
        LocalBackend.elapse(1000);
        assertEquals(2, adverts().size());
    }

    private static List<Dialog> adverts() {
        List<Dialog> adverts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof KaligoAdvertDialog) {
                adverts.add(d);
            }
        }
        return adverts;
    }

    /**
     * Builds a fresh child view from the adapter instead of reading the list's laid-out children,
     * so it works for groups that are not expanded.
     */
    private static String name(ExpandableListView list, int group, int child) {
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.tv_name)).getText().toString();
    }
}
