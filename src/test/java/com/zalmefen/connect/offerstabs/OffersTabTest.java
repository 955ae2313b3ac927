/*
 * Checks the offers tab's outlet list for a category against BackendTest's local server, covering
 * paging, pull to refresh and the filter panel. Each test opens category 1 through Screens, takes
 * the first tab's RecyclerView, reads outlet names from it and waits with LocalBackend.until for
 * the expected state. The server records every outlets query as a JsonObject, and last() reads the
 * newest one to check which filter parameters the tab sent. pickInDialog and filterRow find rows
 * of the filter RecyclerView by their title text, so they only see rows that are currently bound.
 */
package com.zalmefen.connect.offerstabs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class OffersTabTest extends BackendTest {

    /**
     * The expected names in order. The first name appears twice, but the assertion below finds it
     * only once under the merchant-name view.
     */
    private static final List<String> DUBAI_DINING = Arrays.asList("Al Fanar Cafe", "Al Fanar Cafe", "Trattoria Roma");

    @Test
    public void outletsLoadStopPagingAtAShortPageAndRefreshOnPull() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        assertEquals(DUBAI_DINING, Screens.outletNames(list));
        // the featured merchant heads the list
        assertEquals(Arrays.asList("Al Fanar Cafe"), Screens.texts(list, R.id.tv_merchent_name));

        // three outlets are less than a page: reaching the end asks for no next page
        int asked = server.received("outlets").size();
        // Scrolling 5000 px is far past three rows. Reading the offer-name texts afterwards
        // touches the bound rows, and 500 ms of backend time lets any next-page request go out
        // before the count is compared.
        list.scrollBy(0, 5000);
        Screens.texts(list, R.id.textview_offername);
        LocalBackend.elapse(500);
        assertEquals(asked, server.received("outlets").size());
        // Every outlets request so far asked from offset 0, so no later page was fetched.
        for (JsonObject query : server.received("outlets")) {
            assertEquals("0", query.get("offset").getAsString());
        }

        // a pull on the list's refresh layout calls its listener, the tab
        SwipeRefreshLayout pull = (SwipeRefreshLayout) list.getParent();
        // The tab's onRefresh is called directly instead of a simulated gesture. The refresh
        // layout's flag must already be set when the call returns.
        Screens.firstTab(home).onRefresh();
        assertTrue(pull.isRefreshing());
        // The wait needs both the spinner stopped and three rows shown. The grown request count
        // then proves that a new load happened, not just a redraw of the old rows.
        LocalBackend.until(() -> !pull.isRefreshing() && Screens.outletNames(list).size() == 3);
        assertTrue(server.received("outlets").size() > asked);
        assertEquals(DUBAI_DINING, Screens.outletNames(list));
    }

    @Test
    public void aPickedFilterNarrowsTheListAndClearingRestoresIt() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        View tab = Screens.find(home, OffersTabFragment.class).getView();

        // The filter icon opens the panel, the Type section's dialog ticks one option, and Done
        // applies it.
        tab.findViewById(R.id.iv_filter_alloffers).performClick();
        pickInDialog(tab, "Type", "Cafe");
        tab.findViewById(R.id.btn_done_filter).performClick();
        LocalBackend.until(() -> Screens.outletNames(list).equals(Arrays.asList("Al Fanar Cafe", "Al Fanar Cafe")));
        // The option label is sent lowercased as sub_category_filter, and the counter shows that
        // one filter is chosen.
        assertEquals("cafe", last().get("sub_category_filter").getAsString());
        assertEquals("1", ((TextView) tab.findViewById(R.id.tv_filter_counts)).getText().toString());

        tab.findViewById(R.id.iv_filter_alloffers).performClick();
        // With the panel reopened, Clear removes the parameter from the next query altogether
        // rather than sending it empty.
        tab.findViewById(R.id.btn_clear_filter).performClick();
        LocalBackend.until(() -> Screens.outletNames(list).equals(DUBAI_DINING));
        assertFalse(last().has("sub_category_filter"));
    }

    @Test
    public void filtersCombineSoAnOutletMustMatchEveryOne() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        RecyclerView list = Screens.firstTabList(home);
        View tab = Screens.find(home, OffersTabFragment.class).getView();

        // Arabic cuisine alone is Al Fanar, which has Wi-Fi; asking for no Wi-Fi too leaves nothing
        tab.findViewById(R.id.iv_filter_alloffers).performClick();
        pickInDialog(tab, "Cuisine", "Arabic");
        // Here the options dialog is confirmed with its OK view before the Wi-Fi row's "no" box is
        // ticked.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_ok).performClick();
        filterRow(tab, "Wi-Fi").findViewById(R.id.cb_filter_no).performClick();
        tab.findViewById(R.id.btn_done_filter).performClick();

        // The empty-state include is looked up from the root view, outside the list. Its becoming
        // visible is the sign that the filtered load finished with no outlets.
        View emptyState = list.getRootView().findViewById(R.id.includer_no_more_offers);
        LocalBackend.until(() -> emptyState.getVisibility() == View.VISIBLE);
        assertEquals(0, Screens.outletNames(list).size());
        // The array-style keys carry the chosen cuisine and the feature the outlets must lack.
        assertEquals("arabic", last().get("cuisine_filter[]").getAsString());
        assertEquals("wifi", last().get("filters_selected_for_no[]").getAsString());
    }

    /**
     * Returns the newest outlets query. It throws IndexOutOfBoundsException if no query has been
     * received yet.
     */
    private static JsonObject last() {
        List<JsonObject> queries = server.received("outlets");
        return queries.get(queries.size() - 1);
    }

    /** Opens a section's "select more" row and ticks one option in the dialog it shows. */
    private static void pickInDialog(View tab, String section, String option) {
        RecyclerView filters = tab.findViewById(R.id.recycler_filters);
        // Filter rows arrive asynchronously, so the loop first waits until a bound row shows the
        // "Select more" title. It then clicks every child whose title matches; children without
        // that view return null and are skipped.
        LocalBackend.until(() -> Screens.texts(filters, R.id.tv_more_title).contains("Select more " + section));
        for (int i = 0; i < filters.getChildCount(); i++) {
            TextView title = filters.getChildAt(i).findViewById(R.id.tv_more_title);
            if (title != null && title.getText().toString().equals("Select more " + section)) {
                filters.getChildAt(i).performClick();
            }
        }
        // The click shows a dialog. Its ListView items are compared with equals against the option
        // string, so they must be Strings. performItemClick gets a freshly built row view, and the
        // position is also used as the id.
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_screens_filter_options);
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).equals(option)) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
            }
        }
    }

    private static View filterRow(View tab, String name) {
        RecyclerView filters = tab.findViewById(R.id.recycler_filters);
        // Called before the search with its result ignored, so the rows are read once through
        // Screens before being scanned.
        Screens.texts(filters, R.id.tv_filter_name);
        for (int i = 0; i < filters.getChildCount(); i++) {
            TextView title = filters.getChildAt(i).findViewById(R.id.tv_filter_name);
            if (title != null && title.getText().toString().equals(name)) {
                return filters.getChildAt(i);
            }
        }
        // Only children that are currently laid out are searched, so a row scrolled out of view is
        // reported as missing.
        throw new AssertionError("no filter " + name);
    }
}
