/*
 * Robolectric tests drive the home screen activity against a local backend, the way a user would.
 * Each test signs alice in first, then builds HomeFragmentActivity, so the activity starts already
 * signed in. The helpers openHomeIn and pickLocation walk through the location tutorial and the
 * picker. shown finds views by their visible text. Time moves forward through main-looper idling,
 * and LocalBackend.waitFor holds each step until asynchronous loads appear. Dialog checks read
 * ShadowDialog, so a dialog left open can hide the one a later step expects.
 */
package com.zalmefen.connect.homecontrolers;

import com.zalmefen.uaeexchange.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalmefen.connect.account.FragmentActivityAccounts;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.dialogs.GpsSettingDialog;
import com.zalmefen.connect.dialogs.LocationPermissionDialog;
import com.zalmefen.connect.dialogs.RateEntertainerDialog;
import com.zalmefen.connect.dialogs.WalletDialog;
import com.zalmefen.connect.fragments.FavouritesTabFragment;
import com.zalmefen.connect.history.MyInformationDialog;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.notifications.NotificationsFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.productssection.ProductsWebFragment;
import com.zalmefen.connect.tutorials.LocationTutorialDialog;
import com.zalmefen.connect.userprofile.MyProfileFragment;
import com.zalmefen.uaeexchange.LocalBackend;
import com.zalmefen.uaeexchange.R;
import com.zalmefen.uaeexchange.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends BackendTest {

    @Test
    public void pickingALocationStoresItAndReloadsHomeForIt() {
        // openHomeIn returns only after the Dubai sections have loaded, so the checks below read a
        // settled screen.
        HomeFragmentActivity home = openHomeIn("Dubai");
        // The location id is kept in UserPrefs; here Dubai is stored as "1" and Abu Dhabi below as
        // "2".
        assertEquals("1", UserPrefs.getLocationId(home));
        assertEquals("Dubai", ((TextView) home.findViewById(R.id.tv_search_location)).getText().toString());
        // A non-null result means the text sits in a view that is visible, along with all of its
        // parents.
        assertNotNull(shown(home, "Al Fanar Cafe"));
        // without the location permission, the code asks for it once a location is chosen
        assertTrue(ShadowDialog.getLatestDialog() instanceof LocationPermissionDialog);

        // the picker loads its list three ways (stored, bundled, fetched); one that lands after a pick
        // selects again the location it was read with, so the lists land first, as for a user who waits
        LocalBackend.settle();
        pickLocation(home, "Abu Dhabi");
        // Loading the new location's sections is asynchronous, so the test polls until an Abu
        // Dhabi offer shows.
        LocalBackend.waitFor(() -> shown(home, "Corniche Kayak Club") != null);
        assertEquals("2", UserPrefs.getLocationId(home));
        // Null here means the Dubai cafe is gone from every visible view, not just pushed out of
        // view.
        assertNull(shown(home, "Al Fanar Cafe"));
    }

    @Test
    public void categoryTileOpensItsOffersAndTheWalletTileItsPage() {
        HomeFragmentActivity home = openHomeIn("Dubai");
        // the promotion tile shows one of its messages, picked at random
        assertTrue(shown(home, "Save more this weekend") != null || shown(home, "New offers every month") != null);

        // shown returns the text view inside the tile, not the tile itself.
        View wallet = shown(home, "Your passes and savings in one place");
        // Climbs from the text to the direct child of the extras recycler, which is the item view
        // the click goes to; this needs the text to sit inside that recycler.
        while (((View) wallet.getParent()).getId() != R.id.recycler_home_extras) {
            wallet = (View) wallet.getParent();
        }
        wallet.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WalletDialog);
        // Dismissed so that the next getLatestDialog check and the following clicks do not land on
        // the wallet dialog.
        ShadowDialog.getLatestDialog().dismiss();

        ((View) shown(home, "Food & Drink").getParent()).findViewById(R.id.iv_home_category).performClick();
        // Runs the pending fragment transaction so the offers fragment is attached and visible
        // before it is looked up.
        idle();
        // Fragments are looked up by tag, and each screen's tag is its class name.
        Fragment offers = home.getSupportFragmentManager().findFragmentByTag(OffersTabFragment.class.getName());
        assertTrue(offers != null && offers.isVisible());
    }

    @Test
    public void bottomTabsSwitchScreensAndProductsOpenTheConfiguredCart() {
        HomeFragmentActivity home = openHomeIn("Dubai");
        // The bottom tab layout's first child is the strip that holds one view per tab, with home
        // at index 0.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_bottom_home)).getChildAt(0);
        Class<?>[] screens = {NotificationsFragment.class, FavouritesTabFragment.class, MyProfileFragment.class,
                ProductsWebFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The offset of one skips the home tab, so tab 1 maps to NotificationsFragment, and so
            // on to tab 4 for ProductsWebFragment.
            tabs.getChildAt(i + 1).performClick();
            idle();
            Fragment screen = home.getSupportFragmentManager().findFragmentByTag(screens[i].getName());
            // The simple name is the failure message, so a failed check names the screen that did
            // not show.
            assertTrue(screens[i].getSimpleName(), screen != null && screen.isVisible());
        }
        // the cart link comes from /configs, stored at start
        WebView web = home.findViewById(R.id.webview_products);
        // The loaded URL doubles as the failure message, making a wrong cart link readable in the
        // report.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://www.vendor.example/cart?"));

        // Tab 0 leads back to the home fragment.
        tabs.getChildAt(0).performClick();
        idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).isVisible());
    }

    @Test
    public void cheersRuleFromTheConfigurationShowsInTheCheersTab() {
        HomeFragmentActivity home = openHomeIn("Dubai");
        ((View) shown(home, "Food & Drink").getParent()).findViewById(R.id.iv_home_category).performClick();
        // The offers tabs fill after a backend load, so the test waits for the Cheers tab before
        // clicking its parent.
        LocalBackend.waitFor(() -> shown(home, "Cheers") != null);
        ((View) shown(home, "Cheers").getParent()).performClick();
        // Dubai has no cheers offers, so the tab shows the cheers card that the location's rule fills
        LocalBackend.waitFor(() -> shown(home, "Cheers offers are part of the Abu Dhabi Leisure Pass.") != null);
        assertNotNull(shown(home, "Are you of legal drinking age?"));
    }

    @Test
    public void withLocationOnButNoProviderTheSettingsPromptShows() {
        // Fine location is granted but the network provider is off, which is the case that should
        // bring up the settings prompt.
        signedInWithLocation(false);
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        idle();
        boolean prompted = false;
        // Every shown dialog is scanned, not only the latest, since another dialog may open after
        // the prompt; the prompt must also still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            prompted |= dialog instanceof GpsSettingDialog && dialog.isShowing();
        }
        assertTrue(prompted);
    }

    @Test
    public void aNetworkFixAfterHomeClosedStillUnregistersItsListener() {
        LocationManager locations = signedInWithLocation(true);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        idle();
        // Once started with the provider on, home has a listener registered for network updates.
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        // Home is finishing before the fix arrives, so the listener has to remove itself on its
        // first update.
        home.finish();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        // The coordinates 25.2, 55.3 are only an arbitrary valid fix; delivering any network fix
        // triggers the listener.
        shadowOf(locations).simulateLocation(fix);
        idle();
        // Checked across all providers, so no listener of any kind may remain.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void signingOutOnTheAccountScreenClosesHomeAndLeavesTheAppRunning() {
        SignIn.byRequest("alice@example.com", "password1");
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        // as the profile's account button opens it; signing out there answers RESULT_OK
        home.get().startActivityForResult(new Intent(home.get(), FragmentActivityAccounts.class), 7);
        // Delivers RESULT_OK with no data to home's result handling, for the account activity it
        // just started.
        shadowOf(home.get()).receiveResult(shadowOf(home.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        assertTrue(home.get().isFinishing());
        // the process goes on, with the landing screen the account screen opened, and the framework
        // destroys home once
        home.pause().stop().destroy();
        // The framework's destroy has run once without throwing, so finishing inside the result
        // handler does not clash with the normal lifecycle.
        assertTrue(home.get().isDestroyed());
    }

    @Test
    public void homeLinksOpenTheRatePromptAndTheUsersInformation() {
        SignIn.byRequest("alice@example.com", "password1");
        // The deep link is given as the launch intent, so home handles it during startup.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://rateapp"));
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class, link).setup();
        // the opening link is followed 1.5 s after the start, a later one 0.5 s after it arrives
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateEntertainerDialog);

        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://myinfo")));
        // 600 ms is just past the 0.5 s delay for links that arrive through newIntent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyInformationDialog);

        // a checkout link's path holds the product id, then the coupon code
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("uaeexchange://checkout/123/SAVE10")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The products web view receives the cart URL, so its query parameters are read back here.
        Uri cart = Uri.parse(shadowOf((WebView) home.get().findViewById(R.id.webview_products)).getLastLoadedUrl());
        // For checkout/123/SAVE10, the first path segment 123 becomes product_id and SAVE10
        // becomes coupon_code.
        assertEquals("123", cart.getQueryParameter("product_id"));
        assertEquals("SAVE10", cart.getQueryParameter("coupon_code"));
    }

    @Test
    public void withoutALocationNoSectionsLoadAndTheTutorialLeadsToThePicker() {
        SignIn.byRequest("alice@example.com", "password1");
        // No location is picked here, unlike openHomeIn, so home starts with no location.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        idle();
        // A null adapter means no home sections were ever bound.
        assertNull(((PullZoomRecyclerView) home.findViewById(R.id.recycler_home)).getRecyclerView().getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.tabs_bottom_home).getVisibility());
        // On start, the tutorial dialog is what leads to the picker; openHomeIn depends on it
        // being the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LocationTutorialDialog);
    }

    // ---- driving the screens ----

    /** Signs alice in, opens home, follows the location tutorial and picks the location. */
    static HomeFragmentActivity openHomeIn(String location) {
        SignIn.byRequest("alice@example.com", "password1");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Confirming the tutorial is the step that moves on to the location picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_next_ok).performClick();
        pickLocation(home, location);
        // The Food & Drink tile appears only once the sections for the picked location have
        // loaded.
        LocalBackend.waitFor(() -> shown(home, "Food & Drink") != null);
        return home;
    }

    /** Signs alice in with the location permission granted and the network provider on or off. */
    private static LocationManager signedInWithLocation(boolean networkOn) {
        // The permission is granted before the activity is built, so home sees it from its first
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Only the network provider is toggled, which is the one home registers with in these
        // tests.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkOn);
        // Sign-in comes last, once the location setup is in place, and the caller builds the
        // activity afterwards.
        SignIn.byRequest("alice@example.com", "password1");
        return locations;
    }

    static void pickLocation(HomeFragmentActivity home, String name) {
        // the picker fills its list 2 s after the home resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ExpandableListView list = home.findViewById(R.id.ex_listview_locations);
        // The adapter can appear before its groups arrive, so both must be ready.
        LocalBackend.waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0);
        // Without measure and layout the list has no row views, and getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Only group 0 is searched, and names must match exactly. If no name matches, nothing is
        // clicked but Done is still pressed; if a name appears twice, each match is clicked.
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            if (name.equals(((ModelLocationItem) adapter.getChild(0, i)).getName())) {
                // Turns the group and child indexes into a flat row position. Subtracting the
                // first visible position gives the row's index among the laid-out children, so the
                // row must fall within the 1920 px layout.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, i));
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
            }
        }
        // The pick takes effect only when Done is pressed.
        home.findViewById(R.id.btn_done_location).performClick();
    }

    /**
     * A depth-first search that returns the first visible text view whose text equals the
     * argument. A view that is not visible stops the search below it, so hidden tabs and gone
     * sections never match.
     */
    static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters over the whole text, so a styled text matches but a
        // partial match does not.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView shown(HomeFragmentActivity home, String text) {
        // The search starts at the activity's decor view; dialogs live in their own windows and
        // are not searched.
        return shown(home.getWindow().getDecorView(), text);
    }

    private static void idle() {
        // Runs only the tasks that are already due; delayed tasks need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
