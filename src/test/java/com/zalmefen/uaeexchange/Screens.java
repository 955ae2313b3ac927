/*
 * Shared steps that several UI tests drive the same way. openHome grants a product on the stub
 * server, signs in, stores a picked location and opens home once its list has an adapter;
 * openCategory and the offers-tab helpers build on it. openMerchant opens a merchant page through
 * a deep link and waits for its offer rows. Reading and tapping rows works by forcing a
 * RecyclerView into a tall layout so its rows are bound, then putting its bounds back. Fragments
 * are found by a depth-first search through child fragment managers.
 */
package com.zalmefen.uaeexchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.homecontrolers.HomeFragment;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelLocationApiResponce;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.AllOffersFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * The screens that several tests drive the same way: home and its offers tabs for a signed-in user
 * with a location picked, a merchant's page and its offers, and the rows that a list shows.
 */
public final class Screens {

    private Screens() {
    }

    /** With a product granted in the stand-in, alice signs in with Dubai picked and the home screen opens. */
    public static HomeFragmentActivity openHome(StubServer server, long productId) {
        // The product is granted on the server before sign-in, and the location is stored before
        // the home screen is built.
        server.grantProduct("alice@example.com", productId);
        SignIn.byRequest("alice@example.com", "password1");
        pickLocation("Dubai");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // the home screen stores the filter options while it starts; a category opened before the
        // home data lands misses what it hands on (the travel partner's booking)
        LocalBackend.elapse(2000);
        // Home counts as loaded once its inner RecyclerView has an adapter, meaning the home data
        // has been bound.
        LocalBackend.waitFor(() -> ((PullZoomRecyclerView) home.findViewById(R.id.recycler_home)).getRecyclerView().getAdapter() != null);
        return home;
    }

    /** The home screen as openHome leaves it, and the user taps a category tile (the tile's callback into HomeFragment). */
    public static HomeFragmentActivity openCategory(StubServer server, long productId, String category) {
        HomeFragmentActivity home = openHome(server, productId);
        // onStringResult with a category name is the callback a tapped tile makes. The 1000 ms
        // elapse lets the delayed work that follows from it run.
        find(home, HomeFragment.class).onStringResult(category);
        LocalBackend.elapse(1000);
        return home;
    }

    /** The stand-in's location of that name, stored as the location picker stores it. */
    public static void pickLocation(String name) {
        // answer blocks until fetchLocation returns; the cast throws if the answer was an error.
        // Every item with a matching name is saved, so with duplicates the last one wins, and with
        // no match nothing is stored.
        ModelLocationApiResponce locations = (ModelLocationApiResponce) LocalBackend.answer(ApiRequests::fetchLocation);
        for (ModelLocationItem item : locations.getData().getLocations()) {
            if (item.getName().equals(name)) {
                UserPrefs.saveSelectedLocation(RuntimeEnvironment.getApplication(), item);
            }
        }
    }

    /** The list of the first offers tab ("All") once it shows more than its trailing row. */
    public static RecyclerView firstTabList(FragmentActivity activity) {
        // firstTab stays null until the tabs fragment has been added and the matching child has a
        // view; until advances the clock while it waits.
        LocalBackend.until(() -> firstTab(activity) != null);
        RecyclerView list = firstTab(activity).getView().findViewById(R.id.recycler_outlets);
        LocalBackend.until(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    public static AllOffersFragment firstTab(FragmentActivity activity) {
        OffersTabFragment tabs = find(activity, OffersTabFragment.class);
        // Without a tabs fragment, the loop runs over an empty list and null is returned.
        for (Fragment f : tabs == null ? new ArrayList<Fragment>() : tabs.getChildFragmentManager().getFragments()) {
            // Among the AllOffersFragment children that have a view, the one whose offers_tab
            // argument has section type 1 is returned.
            if (f instanceof AllOffersFragment && f.getView() != null
                    && ((ModelOffersTab) f.getArguments().getSerializable("offers_tab")).getSection_type() == 1) {
                return (AllOffersFragment) f;
            }
        }
        return null;
    }

    /** A merchant's page as a deep link (merchant_id=query) opens it, once its offers are listed. */
    public static ActivityMerchentDetailContainer openMerchant(String query) {
        // The query is appended as it is; for example, "5" gives merchant_id=5 in the deep link.
        ActivityMerchentDetailContainer screen = Robolectric.buildActivity(ActivityMerchentDetailContainer.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://merchantdetail?merchant_id=" + query))).setup().get();
        // the offers list is added once the merchant's answer is in, and gets the merchant 700 ms later
        LocalBackend.waitFor(() -> screen.findViewById(R.id.recycler_merchent_offers) != null);
        // The clock is moved past the 700 ms delay so the list receives the merchant.
        LocalBackend.elapse(1000);
        // The wait ends once at least one row shows a non-empty offer name.
        LocalBackend.waitFor(() -> !texts(offers(screen), R.id.tv_offer_name).isEmpty());
        return screen;
    }

    public static RecyclerView offers(ActivityMerchentDetailContainer screen) {
        return ((PullZoomRecyclerView) screen.findViewById(R.id.recycler_merchent_offers)).getRecyclerView();
    }

    /** Taps the offer's row on a merchant's page (confirming the outlet where asked) and returns the dialog that opens. */
    public static Dialog openOffer(ActivityMerchentDetailContainer screen, String offer) {
        tapRow(offers(screen), R.id.tv_offer_name, offer);
        // The continue popup appears only for some offers. When it is present it is clicked and
        // the looper flushed, so the latest dialog is then the offer's own dialog.
        View goOn = ShadowDialog.getLatestDialog().findViewById(R.id.textview_popup_contniue);
        if (goOn != null) {
            goOn.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The merchant names on the outlet rows of a list, in alphabetical order. */
    public static List<String> outletNames(RecyclerView list) {
        List<String> names = texts(list, R.id.textview_offername);
        // Sorted in place, which drops the row order.
        Collections.sort(names);
        return names;
    }

    /** The texts of the given view id in the rows a list shows. */
    public static List<String> texts(RecyclerView list, int textId) {
        // laid out tall enough to hold every row, then back in its place
        int left = list.getLeft(), top = list.getTop(), width = list.getWidth(), height = list.getHeight();
        // The exact 1080 by 20000 px size binds every row that fits within that height; rows
        // beyond it stay unbound and are not read.
        layout(list, 0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // Rows without this view, or showing empty text, are skipped, so positions in the
            // result count only rows that show text.
            if (text != null && text.getText().length() > 0) {
                out.add(text.getText().toString());
            }
        }
        // A list that had not been laid out (width 0) is left at the tall layout instead of being
        // collapsed to zero.
        if (width > 0) {
            layout(list, left, top, width, height);
        }
        return out;
    }

    private static void layout(View view, int left, int top, int width, int height) {
        // EXACTLY specs force the given size whatever the view's parent would allow.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(left, top, left + width, top + height);
    }

    /** The fragment of the given type among those shown, searched through child fragments too. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            // Only added fragments count. A fragment is checked before its children, and the first
            // match in depth-first order is returned.
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Taps the first row of the list that shows the text in the view of that id. */
    public static void tapRow(RecyclerView list, int textId, String text) {
        // The position counts only rows that show the text view, as texts reports them; for
        // example, the second such row gives 1.
        int position = texts(list, textId).indexOf(text);
        if (position < 0) {
            throw new AssertionError("no row shows " + text);
        }
        // the position among the rows that show such a text, made an adapter position
        for (int i = 0, seen = -1; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout(list, list.getLeft(), list.getTop(), list.getWidth(), list.getHeight());
            View row = list.getLayoutManager().findViewByPosition(i);
            TextView shown = row == null ? null : row.findViewById(textId);
            if (shown != null && shown.getText().length() > 0 && ++seen == position) {
                long now = SystemClock.uptimeMillis();
                // The touch lands 5 px inside the row's top-left corner, in the list's
                // coordinates. A down and an up 50 ms apart form a tap that the list's touch
                // handling delivers to the row.
                float x = row.getLeft() + 5, y = row.getTop() + 5;
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when scrolling never binds a row at the counted position, for example when the
        // adapter has fewer items than texts reported.
        throw new AssertionError("row " + text + " not found");
    }
}
