/*
 * Follows the offers map from a category's offers tab to an outlet's own map. The map's markers
 * and marker-click listener are not read through the map's API: read pulls them out of the fields
 * of the GoogleMap held by each SupportMapFragment. markers and titles build on read. On the
 * offers map the marker titles are outlet ids as strings, such as "11" for the outlet opened later
 * with id 11. On the outlet's own map the title is the outlet's name.
 */
package com.zalmefen.connect.maps;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class OffersMapTest extends BackendTest {

    @Test
    public void theMapMarksNearbyOutletsAndATappedMarkerOpensItsOutlet() throws Exception {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        Screens.firstTabList(home);
        OffersTabFragment tab = Screens.find(home, OffersTabFragment.class);
        tab.getView().findViewById(R.id.tv_map).performClick();
        // The map fragment is added asynchronously, so it is polled for before its map is read.
        LocalBackend.until(() -> Screens.find(home, SupportMapFragment.class) != null);
        GoogleMap map = (GoogleMap) read(Screens.find(home, SupportMapFragment.class), "map");
        // nothing within a few kilometres of the centre of Dubai: the map widens until it finds the Al Fanar outlets
        LocalBackend.until(() -> titles(map).containsAll(Arrays.asList("11", "12")));
        // Outlets 11 and 12 must both be marked, and every marker must be 11, 12 or 21; 21 may or
        // may not appear, depending on how far the search widened.
        assertTrue(Arrays.asList("11", "12", "21").containsAll(titles(map)));
        Marker festivalCity = null;
        // The loop keeps the marker titled "11", the Festival City outlet checked below.
        for (Marker marker : markers(map)) {
            festivalCity = "11".equals(marker.getTitle()) ? marker : festivalCity;
        }

        ((GoogleMap.OnMarkerClickListener) read(map, "markerClickListener")).onMarkerClick(festivalCity);
        View box = tab.getView().findViewById(R.id.marker_includer);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Al Fanar Cafe - Festival City", ((TextView) box.findViewById(R.id.textview_outlet_name_marker)).getText().toString());
        // Tapping the info box starts the outlet screen; the outlet travels as a parcelable inside
        // a bundle extra, both under the key currentSelectedOutlet.
        box.performClick();
        Intent outlet = shadowOf(home).getNextStartedActivity();
        ModelOutletItem opened = outlet.getBundleExtra("currentSelectedOutlet").getParcelable("currentSelectedOutlet");
        assertEquals(11, opened.getId());

        // the outlet's own map marks it alone
        ActivityMerchentDetailContainer detail = Robolectric.buildActivity(ActivityMerchentDetailContainer.class, outlet).setup().get();
        PullZoomRecyclerView offers = detail.findViewById(R.id.recycler_merchent_offers);
        LocalBackend.until(() -> offers.findViewById(R.id.iv_map) != null);
        offers.findViewById(R.id.iv_map).performClick();
        ActivityOutletMap outletMap = Robolectric.buildActivity(ActivityOutletMap.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The fragment and its markers both arrive late; the wait needs exactly one marker before
        // the title is compared.
        LocalBackend.until(() -> Screens.find(outletMap, SupportMapFragment.class) != null
                && titles((GoogleMap) read(Screens.find(outletMap, SupportMapFragment.class), "map")).size() == 1);
        assertEquals(Arrays.asList("Al Fanar Cafe - Festival City"),
                titles((GoogleMap) read(Screens.find(outletMap, SupportMapFragment.class), "map")));
    }

    /** The map stand-in keeps what it is given in fields: read as a maps test tool would. */
    private static Object read(Object owner, String name) {
        // Only fields declared on the object's own class are found, not inherited ones; any
        // reflective failure becomes an AssertionError, so the test fails with its cause.
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Marker> markers(GoogleMap map) {
        // A null map gives an empty list, so titles can be polled before the map exists.
        return map == null ? new ArrayList<Marker>() : (List<Marker>) read(map, "markers");
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers(map)) {
            titles.add(marker.getTitle());
        }
        // A null comparator sorts by natural String order, so lists compare regardless of the
        // order the markers were added in; in that order "100" would come before "11".
        titles.sort(null);
        return titles;
    }
}
