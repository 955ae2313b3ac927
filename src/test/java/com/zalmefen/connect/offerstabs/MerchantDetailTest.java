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

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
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
public class MerchantDetailTest extends BackendTest {

    @Test
    public void anOutletShowsItsMerchantsOffersOtherLocationsAndHeroImages() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        Screens.tapRow(list, R.id.textview_offername, "Al Fanar Cafe");
        ActivityMerchentDetailContainer detail = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Al Fanar Cafe", ((TextView) detail.findViewById(R.id.textview_header_title)).getText().toString());

        RecyclerView offers = ((PullZoomRecyclerView) detail.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
        LocalBackend.until(() -> Screens.texts(offers, R.id.tv_offer_name).size() == 2);
        assertEquals(Arrays.asList("Buy one main course, get one free", "Complimentary Arabic coffee"),
                Screens.texts(offers, R.id.tv_offer_name));

        // a featured merchant with several outlets offers its other locations at once
        Dialog locations = ShadowDialog.getLatestDialog();
        ListView outlets = locations.findViewById(R.id.listview_other_locations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < outlets.getCount(); i++) {
            names.add(((TextView) outlets.getAdapter().getView(i, null, outlets).findViewById(R.id.textview_outlet_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Al Fanar Cafe - Festival City", "Al Fanar Cafe - Al Seef"), names);
        outlets.performItemClick(null, 1, 1);
        assertTrue(Screens.texts(offers, R.id.tv_outlet_name).contains("Al Fanar Cafe - Al Seef"));

        ViewPager heroes = offers.getRootView().findViewById(R.id.pager_hero_images_merchant);
        heroes.findViewById(R.id.imageView_slide).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        List<String> urls = gallery.getStringArrayListExtra("heros_urls");
        assertTrue(urls.containsAll(Arrays.asList("assets://backgrounds/loc_day_1.jpg", "assets://backgrounds/loc_day_2.jpg")));
        assertEquals(heroes.getAdapter().getCount(), urls.size());
        HeroImagesFragmentActivity pictures = Robolectric.buildActivity(HeroImagesFragmentActivity.class, gallery).setup().get();
        assertEquals("Al Fanar Cafe", ((TextView) pictures.findViewById(R.id.textview_title_hero_image)).getText().toString());
        assertEquals(urls.size(), ((ViewPager) pictures.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
