/*
 * Exercises outlet search in three places: the offers tab's search box, which opens
 * ActivityOutletsSearch; the home screen's quick search in SearchKeywordFragment; and search links
 * that reach an open search screen. The tests type a keyword and follow the intent the app starts
 * into a freshly built activity. They then compare the outlet names in the results RecyclerView
 * with what the local backend returns. Time is driven through LocalBackend: until polls a
 * condition, elapse advances a fixed amount, and settle is used where every pending answer must be
 * handled before the check.
 */
package com.zalmefen.connect.searchs;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class OutletSearchTest extends BackendTest {

    @Test
    public void aSearchShowsMatchingOutletsAndItsSuggestionOpensThatMerchantsOffersMarkedFavourite() {
        HomeFragmentActivity home = Screens.openCategory(server, 1, "Restaurants and Bars");
        // Merchant 1 is marked as a favourite first, so the later list can show the favourite
        // indicator.
        Screens.openMerchant("1").findViewById(R.id.iv_fav_merchant).performClick();
        Screens.firstTabList(home);
        View tab = Screens.find(home, OffersTabFragment.class).getView();
        ((EditText) tab.findViewById(R.id.et_alloffers_search)).setText("fanar");
        tab.findViewById(R.id.iv_search).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityOutletsSearch search = Robolectric.buildActivity(ActivityOutletsSearch.class, started).setup().get();
        RecyclerView results = search.findViewById(R.id.recycler_outlets);
        LocalBackend.until(() -> Screens.outletNames(results).size() == 2);
        assertEquals(Arrays.asList("Al Fanar Cafe", "Al Fanar Cafe"), Screens.outletNames(results));
        // The results sit under a "Near me" and an "Outlets" separator, and only one row carries
        // the name view.
        assertEquals(Arrays.asList("Near me", "Outlets"), Screens.texts(results, R.id.tv_sperater));
        assertEquals(Arrays.asList("Al Fanar Cafe"), Screens.texts(results, R.id.tv_name));

        // Tapping the suggestion starts ActivityAllOffers for that merchant.
        Screens.tapRow(results, R.id.tv_name, "Al Fanar Cafe");
        started = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityAllOffers.class.getName(), started.getComponent().getClassName());
        RecyclerView list;
        // the favourites are read (init is synchronized) only once the rows are drawn
        synchronized (EntertainerDatabaseHandler.class) {
            ActivityAllOffers offers = Robolectric.buildActivity(ActivityAllOffers.class, started).setup().get();
            list = offers.findViewById(R.id.recycler_outlets);
            LocalBackend.until(() -> Screens.outletNames(list).size() > 0);
        }
        assertEquals(Arrays.asList("Al Fanar Cafe", "Al Fanar Cafe"), Screens.outletNames(list));
        // Both rows of the favourite merchant must carry the indicator.
        LocalBackend.until(() -> favouriteMarks(list) > 0);
        assertEquals(2, favouriteMarks(list));
    }

    private static int favouriteMarks(RecyclerView list) {
        int marks = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.imageview_row_indicator);
            // The indicator is identified by the resource id its drawable was created from, read
            // through the shadow, rather than by comparing drawables.
            if (mark != null && mark.getDrawable() != null
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.favourite_indicator) {
                marks++;
            }
        }
        return marks;
    }

    @Test
    public void aQuickSearchShowsMatchesOnceAndANoMatchOrEmptySearchShowsItsEmptyState() {
        View quick = openQuickSearch("fanar");
        RecyclerView results = quick.findViewById(R.id.recycler_outlets);
        // After a further second the two matches are still listed exactly once each.
        LocalBackend.elapse(1000);
        assertEquals(Arrays.asList("Al Fanar Cafe", "Al Fanar Cafe"), Screens.outletNames(results));

        EditText field = quick.findViewById(R.id.et_search_keyword);
        field.setText("zzz");
        // The keyword text view acts as the submit control for the edited field.
        quick.findViewById(R.id.tv_search_keyword).performClick();
        View noMatch = quick.findViewById(R.id.includer_no_oultets_searched);
        LocalBackend.until(() -> noMatch.getVisibility() == View.VISIBLE);
        assertEquals(0, Screens.outletNames(results).size());

        // With whitespace only, the no-match view hides and the general empty state shows. No
        // outlets query was ever sent with a blank query parameter.
        field.setText("  ");
        quick.findViewById(R.id.tv_search_keyword).performClick();
        assertEquals(View.GONE, noMatch.getVisibility());
        assertEquals(View.VISIBLE, quick.findViewById(R.id.includer_no_more_offers).getVisibility());
        assertTrue(server.received("outlets").stream().noneMatch(q -> q.has("query") && q.get("query").getAsString().trim().isEmpty()));
    }

    @Test
    public void aQuickSearchStartedBeforeThePreviousOneIsAnsweredShowsOnlyItsOwnMatches() {
        View quick = openQuickSearch("fanar");
        RecyclerView results = quick.findViewById(R.id.recycler_outlets);

        // the second search goes out before the first one's answer is handled
        EditText field = quick.findViewById(R.id.et_search_keyword);
        // Both searches are submitted back to back. After settle, only the last keyword's match
        // may remain, so an earlier answer must not overwrite the newer results.
        field.setText("roma");
        quick.findViewById(R.id.tv_search_keyword).performClick();
        field.setText("bowling");
        quick.findViewById(R.id.tv_search_keyword).performClick();
        LocalBackend.settle();
        assertEquals(Arrays.asList("Jumeirah Bowling Lanes"), Screens.outletNames(results));
    }

    @Test
    public void aSearchLinkReachingTheOpenSearchScreenSearchesItsKeyword() {
        Screens.openHome(server, 1);
        // A deep link with search and category parameters starts the screen. newIntent later
        // delivers a second link to the same instance, which must run a new search and put the
        // keyword into the search field.
        ActivityController<ActivityOutletsSearch> search = Robolectric.buildActivity(ActivityOutletsSearch.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://appsearch?search=fanar&category=All"))).setup();
        RecyclerView results = search.get().findViewById(R.id.recycler_outlets);
        LocalBackend.until(() -> Screens.outletNames(results).size() == 2);

        search.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://appsearch?search=roma&category=All")));
        LocalBackend.settle();
        assertEquals(Arrays.asList("Trattoria Roma"), Screens.outletNames(results));
        assertEquals("roma", ((EditText) search.get().findViewById(R.id.et_alloffers_search)).getText().toString());
    }

    /** Opens home's quick search on the keyword and waits for its first matches. */
    private static View openQuickSearch(String keyword) {
        HomeFragmentActivity home = Screens.openHome(server, 1);
        SearchView box = home.findViewById(R.id.search_view_home);
        // Expands the SearchView and submits the query. 500 ms of backend time passes before the
        // fragment is looked up.
        box.setIconified(false);
        box.setQuery(keyword, true);
        LocalBackend.elapse(500);
        View quick = Screens.find(home, SearchKeywordFragment.class).getView();
        RecyclerView results = quick.findViewById(R.id.recycler_outlets);
        LocalBackend.until(() -> Screens.outletNames(results).size() > 0);
        return quick;
    }
}
