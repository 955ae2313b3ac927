package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class TravelCountriesTest extends BackendTest {

    @Test
    public void countriesLoadByRegionAndAPickedCountryShowsItsOffers() {
        HomeFragmentActivity home = Screens.openCategory(server, 3, "Travel");
        ExpandableListView countries = home.findViewById(R.id.listview_outlets_countries);
        LocalBackend.until(() -> countries.getExpandableListAdapter().getGroupCount() > 1);
        ExpandableListAdapter adapter = countries.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            shown.add(adapter.getGroup(g) + ":" + name(countries, g, 0));
        }
        // the first group holds the travel ads, none here
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(Arrays.asList("Middle East:Oman", "Europe:United Kingdom"), shown);

        int oman = countries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        countries.performItemClick(adapter.getChildView(1, 0, false, null, countries), oman, 0);
        RecyclerView offers = Screens.firstTabList(home);
        assertEquals(Arrays.asList("Desert Oasis Resort"), Screens.outletNames(offers));
        assertEquals("OM", server.received("outlets").get(server.received("outlets").size() - 1).get("billing_country").getAsString());
    }

    private static String name(ExpandableListView list, int group, int child) {
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                .findViewById(R.id.tv_name)).getText().toString();
    }
}
