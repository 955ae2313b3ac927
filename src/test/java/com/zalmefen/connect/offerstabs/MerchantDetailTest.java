/*
 * Checks the merchant detail screen. Opened from an offers list row, it shows the merchant's
 * offers, a dialog of its other outlets, and hero images that lead to a gallery screen. Each
 * screen is built from the intent the previous one started, taken from the Robolectric shadow, so
 * screens chain as the app would start them. The last two tests cover a signed-out user's tap,
 * which must start the landing screen exactly once, and a ride price that arrives before the
 * header row is drawn.
 */
package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.uaeexchange.ActivityLanding;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest extends BackendTest {

    @Test
    public void anOutletShowsItsMerchantsOffersOtherLocationsAndHeroImages() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        // Tapping the row starts the detail activity; its intent is read as the next started
        // activity below.
        Screens.tapRow(list, R.id.textview_offername, "Al Fanar Cafe");
        ActivityMerchentDetailContainer detail = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Al Fanar Cafe", ((TextView) detail.findViewById(R.id.textview_header_title)).getText().toString());

        RecyclerView offers = ((PullZoomRecyclerView) detail.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
        // Offers load asynchronously; waiting for exactly two names keeps the ordered comparison
        // from racing a half-filled list.
        LocalBackend.until(() -> Screens.texts(offers, R.id.tv_offer_name).size() == 2);
        assertEquals(Arrays.asList("Buy one main course, get one free", "Complimentary Arabic coffee"),
                Screens.texts(offers, R.id.tv_offer_name));

        // a featured merchant with several outlets offers its other locations at once
        Dialog locations = ShadowDialog.getLatestDialog();
        // The other-locations dialog is the latest one once the offers have loaded.
        ListView outlets = locations.findViewById(R.id.listview_other_locations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < outlets.getCount(); i++) {
            // Each row is built by the adapter with a null convertView, so every name is read
            // whether or not the list has laid out rows.
            names.add(((TextView) outlets.getAdapter().getView(i, null, outlets).findViewById(R.id.textview_outlet_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Al Fanar Cafe - Festival City", "Al Fanar Cafe - Al Seef"), names);
        // Position 1 is the second outlet, Al Seef; picking it must switch the offers list to that
        // outlet.
        outlets.performItemClick(null, 1, 1);
        assertTrue(Screens.texts(offers, R.id.tv_outlet_name).contains("Al Fanar Cafe - Al Seef"));

        // The hero pager sits in the header, so it is found from the root view rather than from
        // the recycler.
        ViewPager heroes = offers.getRootView().findViewById(R.id.pager_hero_images_merchant);
        heroes.findViewById(R.id.imageView_slide).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        List<String> urls = gallery.getStringArrayListExtra("heros_urls");
        // containsAll allows more images than these two; the size check below ties the count to
        // the pager's pages.
        assertTrue(urls.containsAll(Arrays.asList("assets://backgrounds/loc_day_1.jpg", "assets://backgrounds/loc_day_2.jpg")));
        assertEquals(heroes.getAdapter().getCount(), urls.size());
        HeroImagesFragmentActivity pictures = Robolectric.buildActivity(HeroImagesFragmentActivity.class, gallery).setup().get();
        assertEquals("Al Fanar Cafe", ((TextView) pictures.findViewById(R.id.textview_title_hero_image)).getText().toString());
        // The gallery shows one page for each passed URL.
        assertEquals(urls.size(), ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aSignedOutUserTappingAnOfferIsSentToTheLandingScreenOnce() {
        ActivityMerchentDetailContainer screen = Screens.openMerchant("1");
        // The empty body drains the shadow's queue of started intents, since each call removes
        // one.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the screen started while opening is not counted
        }
        Screens.tapRow(Screens.offers(screen), R.id.tv_offer_name, "Buy one main course, get one free");
        List<String> started = new ArrayList<>();
        // Every intent started by the tap is collected, so a missing landing screen, a repeated
        // one and any other screen all fail the comparison.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            started.add(next.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(ActivityLanding.class.getName()), started);
    }

    @Test
    public void aRidePriceArrivingBeforeTheHeaderIsDrawnIsShownInItOnceDrawn() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        Screens.tapRow(list, R.id.textview_offername, "Al Fanar Cafe");
        // started but not yet shown: the offers list holds its header row, not drawn yet
        ActivityController<ActivityMerchentDetailContainer> detail = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                shadowOf(home).getNextStartedActivity()).create().start();
        // The price goes straight to the fragment's callback while the header row is not drawn
        // yet; the JSON gives the estimate "AED 25-30".
        Screens.find(detail.get(), MerchantOffersFragment.class)
                .onCareemPriceLoaded(new Gson().fromJson("{\"estimate\":\"AED 25-30\"}", CareemPriceResponse.class));
        // The rest of the lifecycle then draws the list, and its header must show the price that
        // arrived earlier.
        detail.postCreate(null).resume().visible();

        RecyclerView offers = Screens.offers(detail.get());
        LocalBackend.until(() -> Screens.texts(offers, R.id.tv_offer_name).size() == 2);
        // Exactly one price view must exist, holding the early estimate.
        assertEquals(Arrays.asList("AED 25-30"), Screens.texts(offers, R.id.tv_uber_price));
    }
}
