/*
 * Runs the home screen: a bottom tab bar over a single fragment container, where tab taps, deep
 * links, push payloads and back presses decide which section fragment is visible. Every section
 * fragment is tagged with its class name, and that same string is used as its back-stack entry
 * name. Opening a section therefore either shows the existing fragment found by tag, or adds a new
 * one, and in both cases hides the back-stack fragments stacked above it. Deep-link intents are
 * dispatched by URI host a short delay after creation or a new intent arrives, either to the
 * HomeActivityController presenter or to fragments, and many routes pass through ensureLoggedIn
 * first. onCreate builds everything in a fixed order, each onResume repeats the session checks,
 * and onDestroy unregisters the connectivity listener and closes the presenter's offers.
 */
package com.zalmefen.connect.homecontrolers;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.callbacks.PushDataHandler;
import com.quavalio.callbacks.StringCallback;
import com.quavalio.push.PushHandler;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventHandler;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.ActivityNewUser;
import com.zalmefen.connect.credentials.LoginFragment;
import com.zalmefen.connect.fragments.FavouritesTabFragment;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.history.SharingHistoryDialogFragment;
import com.zalmefen.connect.interfaces.HomeNavigator;
import com.zalmefen.connect.notifications.NotificationsFragment;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.BaseOffersFragment;
import com.zalmefen.connect.offerstabs.OffersTabFragment;
import com.zalmefen.connect.offerstabs.TravelCountriesFragment;
import com.zalmefen.connect.offerstabs.filter.FilterController;
import com.zalmefen.connect.productssection.ProductsWebFragment;
import com.zalmefen.connect.searchs.SearchKeywordFragment;
import com.zalmefen.connect.userprofile.MyProfileFragment;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.ConnectivityNotifier;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RedeemptionSyncThread;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.Map;

import org.json.JSONObject;

/**
 * The HomeNavigator overrides further down (findFragmentByTag, selectTab, replaceFragment,
 * openSearch, returnToHome, popBackStack, popToHome, onHomeShown, onBackHandled, onHomeResumed)
 * are the public entry points other code can use to move between sections; onClick is implemented
 * but empty.
 */
@SuppressWarnings("deprecation")
public class HomeFragmentActivity extends AppCompatActivity implements View.OnClickListener, HomeNavigator {
    /**
     * Points at this activity; assigned in both onCreate and onResume and read by the connectivity
     * listener and the category deep-link lookups.
     */
    private AppCompatActivity activity;
    private FragmentManager fragmentManager;
    private TabLayout tabLayout;
    /**
     * Created in initialize before initTabs and initSdks; most callers null-check it, but the
     * deep-link branches in handleDeeplink call it directly and rely on initialize having run.
     */
    private HomeActivityController presenter;
    private ConnectivityNotifier.ConnectivityListener connectivityListener;

    /**
     * Set when a link arrives for a logged-in user whose location id or user id is still missing;
     * onHomeResumed clears it and retries handleBranchDeeplink once.
     */
    private boolean branchPending = false;
    /**
     * Only assigned when the notifications tab is built, so it stays null when
     * FeatureFlags.notificationsEnabled is false.
     */
    private TextView unreadCountText;
    /**
     * Built lazily once and kept, so onBackPressed can remove and re-add the very same listener
     * instance.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * The no-internet banner, toggled both by the connectivity listener and by every
     * onSessionResumed.
     */
    private View noInternetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initialize, because initTabs looks up the tab layout and
        // banner views in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        activity = this;
        initialize();
    }

    private void registerConnectivityListener() {

        // On each connectivity change, a reachable network hides the banner and schedules a sync,
        // while a lost network only shows the banner. The listener is kept in a field so onDestroy
        // can remove the same instance.
        connectivityListener = new ConnectivityNotifier.ConnectivityListener() {
            @Override
            public void onConnectivityChanged() {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    if (noInternetView != null) {
                        noInternetView.setVisibility(View.GONE);
                    }
                    startConfigSync();
                } else {
                    if (noInternetView != null) {
                        noInternetView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        ConnectivityNotifier.addListener(connectivityListener);
    }


    private void startConfigSync() {
        // The Handler binds to the calling thread's looper, which is the main thread here. Each
        // time connectivity returns, another sync thread is started 3000 ms later, using the
        // application context so that it does not hold this activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RedeemptionSyncThread redeemptionSyncThread =
                        new RedeemptionSyncThread(AppClass.getAppContext(), null);
                redeemptionSyncThread.start();
            }
        }, 3000);
    }

    /**
     * Replays a stored link and a stored VIP key for a logged-in user. Users without an id are
     * sent to the landing screen by ensureLoggedIn, and in that case nothing is marked pending.
     */
    private void handleBranchDeeplink() {
        if (ensureLoggedIn()) {
            // A missing or empty location id, or a missing user id, defers the work: branchPending
            // is set and onHomeResumed retries later.
            if (UserPrefs.getLocationId(this) != null &&
                    !UserPrefs.getLocationId(this).equals("") &&
                    UserPrefs.getUserId(this) != null) {
                try {
                    String branchInfoJson = AppPreferences.getPreference(this, "branch_info_json");
                    if (branchInfoJson != null) {
                        JSONObject branchObject= new JSONObject(branchInfoJson);
                        // Only a link that does not contain the nine-digit-key host string is
                        // launched. Such a link is also left in preferences, because the clearing
                        // step below sits inside this branch.
                        if (branchObject.has("deeplink") && branchObject.getString("deeplink")!=null && !branchObject.getString("deeplink").contains(getResources().getString(R.string.ninedigitkey_deeplink))) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(branchObject.getString("deeplink"))));
                            startActivity(intent);
                            // Clearing the stored JSON after startActivity makes each stored link
                            // open at most once.
                            AppPreferences.putString(this, "branch_info_json", null);
                        }
                    }

                    // The stored VIP key is re-validated on every pass, because nothing here
                    // removes it from user prefs.
                    String dpVipKey = UserPrefs.getUserPref(this, "DEEPLINK_VIP_KEY");
                    if (dpVipKey != null && presenter != null) {
                        presenter.validateVipCode(dpVipKey);
                    }

                } catch (Exception e) {

                }
            } else {
                branchPending = true;
            }
        }
    }

    /**
     * The presenter turns the deep-link URI into a target for the products web fragment. When the
     * presenter is missing, or the tab bar passes a null URI, the target stays null.
     */
    private void openProductFragment(Uri deepLinkUri) {
        String uri = null;
        if (presenter != null)
            uri = presenter.getDeepLinkTarget(deepLinkUri);

        Fragment fragment = findFragmentByTag(ProductsWebFragment.class.getName());
        // An existing products fragment loads the new target only when there is one, so a plain
        // tab tap keeps whatever page it already shows.
        if (fragment != null) {
            if (uri != null) {
                ((ProductsWebFragment) fragment).loadUrl(uri);
            }
            showFragment(fragment, ProductsWebFragment.class.getName(), true);

        } else {
            // A new products fragment receives the target as it stands, null included.
            fragment = ProductsWebFragment.newInstance(uri);
            addFragment(fragment, ProductsWebFragment.class.getName(), true);
        }

        AnalyticsEventJsonHandler.logEvent(this, "Product",
                "open",
                true);
    }

    /**
     * Walks the back stack from newest to oldest and hides each entry's fragment until it meets
     * one of the same class as baseFragment. For example, with the stack [Offers, Favourites,
     * Profile] and Favourites as baseFragment, only Profile is hidden and the loop stops before
     * reaching Offers. Fragments added without a back-stack entry, such as HomeFragment, are never
     * visited. The lookup relies on entry names equal to fragment tags.
     */
    private void hideOtherFragments(FragmentTransaction transaction, Fragment baseFragment) {
        try {

            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                for (int i = backStackEntryCount - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                    String tag = backStackEntry.getName();
                    Fragment fragment = fragmentManager.findFragmentByTag(tag);
                    // If an entry name has no matching fragment, getClass throws and the catch
                    // below ends the loop; hides already added to the transaction stay in it.
                    if (baseFragment.getClass().getName().equals(fragment.getClass().getName())) {
                        break;
                    } else {
                        transaction.hide(fragment);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the listener is not enough on its own: unregisterReceiver stops the notifier's
     * broadcast receiver as a whole.
     */
    private void removeConnectivityListener(ConnectivityNotifier.ConnectivityListener connectivityListener) {
        ConnectivityNotifier.removeListener(connectivityListener);
        ConnectivityNotifier.unregisterReceiver();
    }

    /**
     * true attaches the tab listener and false detaches it. onBackPressed detaches it for the
     * duration of its work, so that programmatic tab selection does not reopen sections.
     */
    private void setTabSelectionListener(boolean register) {
        if (register) {
            if (tabSelectedListener == null)
                tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        if (tab != null && tab.getTag() != null) {
                            // Tab tags are the R.id values set in initTabs, read back as text and
                            // parsed, so each branch compares resource ids.
                            if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_home) {
                                showOffers();
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_notification) {
                                // A logged-out tap opens the landing screen and, inside
                                // ensureLoggedIn, selects tab 0; that selection re-enters this
                                // listener as a home tap and runs showOffers.
                                if (ensureLoggedIn()) {
                                    openNotifications(0);
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_favourite) {
                                if (ensureLoggedIn()) {
                                   openFavourites();
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_profile) {
                                if (ensureLoggedIn()) {
                                    // -1 tells openUserProfile to leave an existing profile
                                    // fragment on its current page.
                                    openUserProfile(-1);
                                }
                            } else if (Integer.valueOf(tab.getTag().toString()) == R.id.tab_products) {
                                // A tab tap carries no URI, so an existing products fragment is
                                // only shown and a new one is created without a target.
                                openProductFragment((Uri) null);
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // not used
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // Reselecting the first tab clears the whole back stack, which pops back
                        // to the home fragment.
                        if (tab.getPosition() == 0)
                            popAllFragments();
                    }
                };
            tabLayout.addOnTabSelectedListener(tabSelectedListener);
        } else {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
    }

    /**
     * Dispatches on the URI host, compared case-insensitively with string resources. The result
     * gates presenter.launchIntent in PendingDeeplinkTask. The merchant-detail, open and
     * nine-digit-key hosts return false; every other path returns true, including intents without
     * data, unmatched hosts and caught exceptions.
     */
    private boolean handleDeeplink(Intent i) {

       try {
            // A null argument means the intent that created the activity; onNewIntent passes the
            // newer intent instead.
            Intent intent = (i != null) ? i : getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.social_deeplink))) {
                    // The social host is handed to the presenter whole; login is not checked on
                    // this route.
                    presenter.handleDeepLink(uri);
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.favourites_deeplink))) {
                    if (ensureLoggedIn()) {

                        openFavourites();
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.eula_deeplink))) {
                    presenter.showEula();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.rule_of_use_deeplink))) {
                    presenter.showRulesOfUse();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.instruction_deeplink))) {
                    presenter.openTutorial();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.help_deeplink))) {
                    presenter.showHelp();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.myinfo_deeplink))) {

                    if (ensureLoggedIn()) {
                        presenter.showAboutDialog();
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.myprofile_deeplink)) ||
                        uri.getHost().equalsIgnoreCase(getResources().getString(R.string.mystatus_deeplink))) {
                    if (ensureLoggedIn()) {
                        openUserProfile(0);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.quicksearch_deeplink))) {
                    if (ensureLoggedIn()) {
                        openSearch("");
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.personaldetail_deeplink))) {
                    // This host only runs the login check; for a logged-in user nothing else
                    // happens, but true is still returned.
                    ensureLoggedIn();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.purchase_history_deeplink))) {
                    if (ensureLoggedIn()) {
                        presenter.showInfoDialog();
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.vipkey_deeplink))) {
                    if (ensureLoggedIn()) {

                        Uri vipCode = Uri.parse(uri.toString());
                        // getQueryParameter is case-sensitive, so both "key" and "Key" are tried;
                        // if both are absent, a null code is passed to openVipKey.
                        String code = vipCode.getQueryParameter("key");
                        if (code == null) {
                            code = vipCode.getQueryParameter("Key");
                        }
                        presenter.openVipKey(code);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.pings_deeplink))) {
                    // The sharing-history dialog opens without a login check and is shown with the
                    // tag "dialog".
                    SharingHistoryDialogFragment dialog = SharingHistoryDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "dialog");
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.rateapp_deeplink))) {
                    presenter.showNoticeDialog();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.wallet_deeplink))) {
                    presenter.showWallet();
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.open_category_deeplink))) {
                    Uri deeplink = Uri.parse(uri.toString());
                    if (deeplink != null) {
                        String category = deeplink.getQueryParameter("category");
                        // The raw category is mapped twice: first to a home category title, then
                        // that title is mapped again. The second result, together with offer_type,
                        // country and code, goes to the home fragment. True is returned whether or
                        // not a home fragment was found.
                        String homeCategoryTitle = CommonUtils.getCategoryForDeeplink(activity, category);
                        String offerType = deeplink.getQueryParameter("offer_type");
                        String country = deeplink.getQueryParameter("country");
                        String code = deeplink.getQueryParameter("code");
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, homeCategoryTitle);
                        HomeFragment homeFragment = (HomeFragment) findFragmentByTag(HomeFragment.class.getName());
                        if (homeFragment != null) {
                            homeFragment.openCategoryOffers(oCategory, offerType, country, code);
                            return true;
                        }
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.beauty_cat_deeplink))) {
                    HomeFragment homeFragment = ((HomeFragment) findFragmentByTag(HomeFragment.class.getName()));
                    if (homeFragment != null) {
                        // For these category hosts the host string itself, not a query parameter,
                        // is mapped to the category handed to the home fragment.
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, uri.getHost());
                        homeFragment.onStringResult(oCategory);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.food_cat_deeplink))) {
                    HomeFragment homeFragment = ((HomeFragment) findFragmentByTag(HomeFragment.class.getName()));
                    if (homeFragment != null) {
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, uri.getHost());
                        homeFragment.onStringResult(oCategory);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.leisure_cat_deeplink))) {
                    HomeFragment homeFragment = ((HomeFragment) findFragmentByTag(HomeFragment.class.getName()));
                    if (homeFragment != null) {
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, uri.getHost());
                        homeFragment.onStringResult(oCategory);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.service_cat_deeplink))) {
                    HomeFragment homeFragment = ((HomeFragment) findFragmentByTag(HomeFragment.class.getName()));
                    if (homeFragment != null) {
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, uri.getHost());
                        homeFragment.onStringResult(oCategory);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.hotal_cat_deeplink))) {
                    HomeFragment homeFragment = ((HomeFragment) findFragmentByTag(HomeFragment.class.getName()));
                    if (homeFragment != null) {
                        String oCategory = CommonUtils.getCategoryForDeeplink(activity, uri.getHost());
                        homeFragment.onStringResult(oCategory);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.notifications_deeplink))) {
                    // Tab index 1 is the notifications tab only when initTabs added it. With
                    // FeatureFlags.notificationsEnabled off, index 1 is the favourites tab.
                    if (tabLayout.getTabCount() > 1) {
                        TabLayout.Tab tab = tabLayout.getTabAt(1);
                        if (tab != null) {
                            tab.select();
                            return true;
                        }
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.savings_deeplink))) {
                    if (ensureLoggedIn()) {
                        // Savings, smiles and friends open profile pages 0, 1 and 2 respectively,
                        // while the profile and status hosts open page 0.
                        openUserProfile(0);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.smiles_deeplink))) {
                    if (ensureLoggedIn()) {
                        openUserProfile(1);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.friends_deeplink))) {
                    if (ensureLoggedIn()) {
                        openUserProfile(2);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.productdetail_deeplink))) {
                    if (ensureLoggedIn()) {
                        openProductFragment(uri);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.checkout_deeplink))) {
                    if (ensureLoggedIn()) {
                        openProductFragment(uri);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.productslist_deeplink))) {
                    if (ensureLoggedIn()) {
                        openProductFragment(uri);
                    }
                    return true;
                } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.merchant_detail_deeplink))) {
                    // The whole intent is forwarded to the merchant container, and false keeps
                    // PendingDeeplinkTask from also calling launchIntent.
                    ActivityMerchentDetailContainer.start(activity, intent);
                    return false;
                }
                else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.open_deeplink))) {
                    return false;
                }
                else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.ninedigitkey_deeplink))) {
                    // Here the key is read from "vip_key", and it is validated without a login
                    // check.
                    Uri vipCode = Uri.parse(uri.toString());
                    String code = vipCode.getQueryParameter("vip_key");
                    if(presenter!=null)
                        presenter.validateVipCode(code);
                    return false;
                }
                // Hosts not handled above first select the home tab, which runs showOffers through
                // the tab listener, and are then applied to the home fragment; a host that matches
                // nothing below stops after this tab selection.
                TabLayout.Tab tab = tabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                HomeFragment homeFragment = (HomeFragment) findFragmentByTag(HomeFragment.class.getName());
                if (homeFragment != null) {
                    // An optional category parameter is mapped the same way as above; the
                    // offer-list hosts that follow substitute a default category when it is
                    // absent.
                    String category = Uri.parse(uri.toString()).getQueryParameter("category");
                    if (category != null) {
                        category = CommonUtils.getCategoryForDeeplink(this, category);
                    }
                    if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.locations_deeplink))) {
                        homeFragment.expandLocationPanel();
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.categories_deeplink))) {
                        // The back stack is cleared before the home fragment refreshes, so the
                        // categories page appears with nothing above it.
                        popToHome();
                        homeFragment.refreshHome();
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.getaway_deeplink))) {

                        homeFragment.reloadHome();
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.alloffers_deeplink))) {
                        if(null == category)
                          category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "AllOffers");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.deliveryoffers_deeplink))) {
                        if(null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "deliveryoffers");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.monthlyoffers_deeplink))) {
                        if (null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "MonthlyOffers");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.newoffers_deeplink))) {
                        if (null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "NewOffers");
                    } else if (uri.getHost().contains(getResources().getString(R.string.moresa_deeplink)) &&
                            UserPrefs.getUserPref(this, "is_user_has_sa_offers") != null &&
                            UserPrefs.getUserPref(this, "is_user_has_sa_offers").equals("true")) {
                        // This host is matched with contains rather than equalsIgnoreCase, and
                        // only for users whose "is_user_has_sa_offers" preference is exactly
                        // "true".
                        if (null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "MoreSAOffers");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.buymore_deeplink))) {
                        if (null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "BuyMore");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.hotals_deeplink))) {
                        // The hotels host is the only one that defaults to "Travel" and uses
                        // "Travel" as its type.
                        if (null == category)
                            category = "Travel";
                        homeFragment.selectCategoryWithType(category, "Travel");
                    } else if (uri.getHost().equalsIgnoreCase(getResources().getString(R.string.cheersoffers_deeplink))) {
                        if (null == category)
                            category = "Restaurants and Bars";
                        homeFragment.selectCategoryWithType(category, "cheeroffers");
                    }
                }

            }
        } catch (WindowManager.BadTokenException e) {
            // Catches a failed window token, which occurs when one of these dialogs is shown while
            // the activity window is no longer valid.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The page index is used only when a new fragment is created; an existing notifications
     * fragment is shown as it is.
     */
    private void openNotifications(int i) {
        Fragment fragment = findFragmentByTag(NotificationsFragment.class.getName());
        if (fragment != null) {
            showFragment(fragment, NotificationsFragment.class.getName(), true);
        } else {
            fragment = NotificationsFragment.newInstance(i);
            addFragment(fragment, NotificationsFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Notifications", "open", true, null, null);

    }

    /**
     * Runs only when a user id is stored. The chosen intent's extras are copied into that same
     * intent under the kill-state key before PushHandler processes it.
     */
    private void handlePushPayload(Intent mIntent) {
        if (UserPrefs.getUserId(this) != null) {
            Intent intent;
            if (mIntent == null) {
                Bundle b = getIntent().getExtras();
                if (b != null) {
                    // The copy is made only while the key is absent. Because onSessionResumed
                    // calls this on every resume, the first resume adds the key and later resumes
                    // skip the copy instead of nesting the bundle again.
                    if (!b.containsKey(
                            "engagement_push_notification_data_payload_in_kill_state") &&
                            b.getBundle(
                                    "engagement_push_notification_data_payload_in_kill_state") == null) {
                        getIntent()
                                .putExtra("engagement_push_notification_data_payload_in_kill_state",
                                        getIntent().getExtras());
                    }
                }
                intent = getIntent();
            } else {
                // A newly delivered intent always gets its current extras copied under the key,
                // overwriting any earlier copy.
                intent = mIntent;

                if (mIntent.getExtras() != null) {
                    mIntent.putExtra("engagement_push_notification_data_payload_in_kill_state",
                            mIntent.getExtras());
                }
            }

            PushHandler.getInstance().handleIntent(intent, new StringCallback() {
                @Override
                public void onResult(String s) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(s));
                        // The URL from the push is opened through the application context, which
                        // is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed. A URL that no
                        // activity can open is logged and ignored.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppClass.getAppContext().startActivity(intent);

                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }, new PushDataHandler() {
                @Override
                public void onReceived(Map<String, String> map) {

                }

                @Override
                public void onReceived(Bundle bundle) {

                }

                @Override
                public void onOpened(Map<String, String> map) {

                }

                @Override
                public void onOpened(Bundle bundle) {
                }
            });
        }
    }


    /**
     * Despite its name, title becomes the back-stack entry name only; the fragment keeps the tag
     * it was added with, so callers pass the same class name for both.
     */
    private void showFragment(Fragment fragment, String title, boolean addToBackStack) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Hiding is added to the same transaction as the show, so the switch commits as one
            // step.
            hideOtherFragments(ft, fragment);
            ft.show(fragment);
            if (addToBackStack)
                ft.addToBackStack(title);
            // commit is asynchronous; a commit after the state has been saved throws, and that is
            // caught and printed.
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void openUserProfile(int moveToTab) {
        Fragment fragment = findFragmentByTag(MyProfileFragment.class.getName());
        if (fragment != null) {
            // -1 leaves the current page of an existing fragment alone, but a new fragment still
            // receives -1 as its starting page.
            if (moveToTab != -1)
                ((MyProfileFragment) fragment).selectPageDelayed(moveToTab);
            showFragment(fragment, MyProfileFragment.class.getName(), true);

        } else {
            fragment = MyProfileFragment.newInstance(moveToTab);
            addFragment(fragment, MyProfileFragment.class.getName(), true);
        }

        AnalyticsEventJsonHandler.logEvent(this, "My Profile", "open",
                true);
    }

    private void initialize() {
        AppFlyerAnalyticHandler.setCustomerId(this);
        AppFlyerAnalyticHandler.setUserEmail(this);
        // The presenter must exist before initSdks, which only fetches config and refreshes images
        // when it is non-null.
        presenter = new HomeActivityController(this);

        // initTabs sets fragmentManager and tabLayout, which openHome, syncTabBarState and
        // registerBackStackListener all use afterwards.
        initTabs();
        initSdks();

        // The home fragment is added before deep-link handling is scheduled, so the delayed task
        // can find it by tag.
        openHome();
        syncTabBarState();
        registerBackStackListener();
        presenter.startLocationIfGranted();
        // Deep links from the launch intent are handled 1500 ms later, after the first fragment
        // transaction has had time to commit.
        scheduleDeeplinkHandling();


        registerConnectivityListener();
        checkPlayServices();


        presenter.registerPushToken();

    }

    private void initTabs() {
        fragmentManager = getSupportFragmentManager();
        tabLayout = findViewById(R.id.tabs_bottom_home);

        View offerTab = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
        ((ImageView) offerTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.selector_offers_tab);
        // The offers tab is always position 0 and is added already selected. The selection
        // listener is attached only at the end of this method, so this initial selection does not
        // fire it.
        tabLayout.addTab(tabLayout.newTab().setCustomView(offerTab).setTag(R.id.tab_home), true);

        // With both flags on, the order is offers, notifications, favourites, profile, products.
        // With both off it is offers, favourites, profile, so index-based lookups shift with the
        // flags.
        if (FeatureFlags.notificationsEnabled) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View notificationTab = inflater.inflate(R.layout.notification_tab_custom_indicator, tabLayout, false);
            unreadCountText = notificationTab.findViewById(R.id.unReadNotificationCountTextView);
            tabLayout.addTab(tabLayout.newTab().setCustomView(notificationTab).setTag(R.id.tab_notification));
        }

        View favTab = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
        ((ImageView) favTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.selector_fav_tab);
        tabLayout.addTab(tabLayout.newTab().setCustomView(favTab).setTag(R.id.tab_favourite));

        View accountTab = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
        ((ImageView) accountTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.selector_account_tab);
        tabLayout.addTab(tabLayout.newTab().setCustomView(accountTab).setTag(R.id.tab_profile));

        if (FeatureFlags.productsEnabled) {
            View shopTab = LayoutInflater.from(this).inflate(R.layout.imageview_tab_icon, tabLayout, false);
            ((ImageView) shopTab.findViewById(R.id.iv_tab_icon)).setImageResource(R.drawable.selector_buy_tab);
            tabLayout.addTab(tabLayout.newTab().setCustomView(shopTab).setTag(R.id.tab_products));
        }

        noInternetView = findViewById(R.id.tv_no_internet);

        // Attached last so that building the tabs does not trigger navigation.
        setTabSelectionListener(true);
    }

    private void checkPlayServices() {
        try {
            final int GOOGLE_PLAY_SERVICE_REQUEST_CODE = 10;
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // A dialog is shown only when the availability API returns one for the result code; 10
            // is the request code passed along with it.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, GOOGLE_PLAY_SERVICE_REQUEST_CODE);
            if (errorDialog != null)
                errorDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initSdks() {
        // Fresco is initialised here, before the home fragment's images are loaded.
        Fresco.initialize(getApplicationContext());

        if (presenter != null) {
            presenter.fetchConfig();
            ImageHelper.refreshHome(this);
        }

        // Either marker extra triggers an analytics session update. Only the LoginFragment marker
        // is removed afterwards, so the ActivityNewUser marker stays in the intent.
        if (getIntent().getExtras() != null && (
                (getIntent().getExtras().containsKey(LoginFragment.class.getName()))
                        || getIntent().getExtras().containsKey(ActivityNewUser.class.getName()))
            ) {
            AppClass.updateAnalyticsSession();
            getIntent().removeExtra(LoginFragment.class.getName());
        }

        // The screen name is the stored location name followed by " - homescreen".
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - homescreen", "App Launches");
        AnalyticsEventHandler.syncEvents(true);
    }

    private void onSessionResumed() {

        if (ensureLoggedIn()) {

            // Filters are initialised on every resume for logged-in users.
            new FilterController(this).initFilters(false);
        } else {

            // A session resumed without a user id opens the landing activity (inside
            // ensureLoggedIn) and then finishes. The return keeps the rest of the resume work
            // from running on a finishing activity.
            finish();
            return;
        }

        // Re-checks connectivity on each resume, because changes that happen while paused may not
        // reach the listener's banner update.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (noInternetView != null) {
                noInternetView.setVisibility(View.GONE);
            }
        } else {
            if (noInternetView != null) {
                noInternetView.setVisibility(View.VISIBLE);
            }
        }

        AppClass.applyLocaleAsync();
        // The stored notification badge count and the app icon badge are both reset to 0 each time
        // the home screen resumes.
        AppPreferences.putInt(getBaseContext(), "appboy_notification_badge_count", 0);
        ImageHelper.updateBadgeCount(this, 0);

        ActionSender.sendAction("HOMESCREEN", null, null);
        // null makes handlePushPayload use the activity's own intent, guarded by the kill-state
        // key so it is not re-wrapped on every resume.
        handlePushPayload(null);

        if (FeatureFlags.notificationsEnabled) {
            refreshNotificationBadge();
        }
    }

    /**
     * Called from onSessionResumed when notifications are enabled; it currently has no body.
     */
    private void refreshNotificationBadge() {
    }


    private Fragment findOffersFragment() {
        Fragment fragment = null;
        try {
            refreshFragmentManager();
            // Scans the back stack from newest to oldest and returns the first fragment that is a
            // BaseOffersFragment. It returns null when the stack is empty, when none matches, or
            // when a lookup throws.
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                for (int i = backStackEntryCount - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(i);
                    String tag = backStackEntry.getName();
                    Fragment mfragment = fragmentManager.findFragmentByTag(tag);
                    if (mfragment instanceof BaseOffersFragment) {
                        fragment = mfragment;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    private boolean ensureLoggedIn() {
        // Besides returning false, a missing user id opens the landing activity and selects tab 0,
        // which, with the listener attached, also runs showOffers.
        if (UserPrefs.getUserId(this) == null) {
            CommonUtils.openLandingActivity(this);
            if (tabLayout != null && tabLayout.getTabCount() > 0 && tabLayout.getTabAt(0) != null) {
                tabLayout.getTabAt(0).select();
            }
            return false;
        }

        return true;

    }

    private void openFavourites() {
        Fragment fragment = findFragmentByTag(FavouritesTabFragment.class.getName());
        if (fragment != null) {
            showFragment(fragment, FavouritesTabFragment.class.getName(), true);
        } else {
            fragment = FavouritesTabFragment.newInstance();
            addFragment(fragment, FavouritesTabFragment.class.getName(), true);
        }
        AnalyticsEventJsonHandler.logEvent(this, "Favourites", "open", true);
    }

    private void popAllFragments() {

        refreshFragmentManager();
        try {
            if (fragmentManager != null) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and doing it
                // immediately means the fragments are gone before this returns.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void syncTabBarState() {
        // An empty location id hides the tab bar. Any other id shows it and asks the presenter for
        // the location rationale.
        if (UserPrefs.getLocationId(this).equals("")) {
            hideTabBar();
        } else {
            showTabBar();
            presenter.showLocationRationale();
        }
    }

    private void registerBackStackListener() {
        // The registered listener has an empty body, so back-stack changes trigger nothing here.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });

    }

    private Fragment currentFragment() {
        try {
            // With an empty back stack, the index is -1, the call throws, and null is returned;
            // onBackPressed then falls through to default back handling.
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            String tag = backStackEntry.getName();
            return fragmentManager.findFragmentByTag(tag);
        } catch (Exception e) {
            return null;
        }
    }

    private void refreshFragmentManager() {
        fragmentManager = getSupportFragmentManager();
    }

    private void hideTabBar() {
        // Posted so that getHeight is read after layout. The bar slides down by its own height and
        // becomes GONE when the animation ends or is cancelled.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tabLayout.animate().setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tabLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            tabLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).translationY(tabLayout.getHeight())
                            .setInterpolator(new AccelerateInterpolator(2));
                } catch (NoSuchMethodError exception) {
                    // If the animation API is missing at runtime, the bar is hidden without
                    // animation.
                    tabLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void showTabBar() {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The bar is made visible before sliding back to translation 0; otherwise the
                    // animation would run on a hidden view.
                    tabLayout.setVisibility(View.VISIBLE);
                    tabLayout.animate().translationY(0)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                    tabLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tabLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    tabLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .setInterpolator(new DecelerateInterpolator(2));
                } catch (NoSuchMethodError exception) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void refreshProductsFragment() {

        ProductsWebFragment productsWebFragment = (ProductsWebFragment) findFragmentByTag(ProductsWebFragment.class.getName());
        if (productsWebFragment != null) {
            productsWebFragment.reload();
        }
    }

    private void scheduleDeeplinkHandling() {
        // The null intent tells handleDeeplink to read the activity's own intent.
        new Handler().postDelayed(new PendingDeeplinkTask(null, true), 1500);
    }

    /**
     * A delayed deep-link pass that runs on the main thread. It dispatches the intent, optionally
     * forwards it to the presenter, and then replays a pending stored link when that feature is
     * on.
     */
    private class PendingDeeplinkTask implements Runnable {
        /**
         * null means the intent the activity was created with, resolved when the task runs.
         */
        private Intent deeplinkIntent;
        /**
         * When false, launchIntent is skipped even for handled links; both places that create this
         * task pass true.
         */
        private boolean handleRoute;

        PendingDeeplinkTask(Intent intent, boolean handleRoute) {
            this.deeplinkIntent = intent;
            this.handleRoute = handleRoute;
        }

        @Override
        public void run() {
            // The task may fire after the activity has started finishing, for example after
            // onSessionResumed found no user, and then it does nothing.
            if (isFinishing()) {
                return;
            }
            // handleDeeplink runs first and always, and launchIntent follows only when it returns
            // true; hosts that start their own screens return false to avoid a second launch.
            if (handleDeeplink(deeplinkIntent) && handleRoute && presenter != null) {
                presenter.launchIntent(deeplinkIntent == null ? getIntent() : deeplinkIntent);
            }

            if (FeatureFlags.branchEnabled) {
                handleBranchDeeplink();
            }

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Fragment findFragmentByTag(String tag) {
        try {
            // The manager is fetched lazily so that lookups still work if this is reached before
            // initTabs; any exception yields null.
            if (fragmentManager == null) {
                refreshFragmentManager();
            }
            return fragmentManager.findFragmentByTag(tag);
        } catch (Exception e) {
            return null;
        }
    }

    public void openHome() {
        onHomeShown();
        // Pops at most the newest back-stack entry before the home fragment is shown; during
        // onCreate the stack is empty and nothing is popped.
        popBackStack();

        Fragment fragment = findFragmentByTag(HomeFragment.class.getName());
        if (fragment != null) {
            // The home fragment is never put on the back stack. Showing it therefore hides every
            // stacked fragment, since none matches its class, and back presses cannot pop it.
            showFragment(fragment, HomeFragment.class.getName(), false);
        } else {
            fragment = HomeFragment.newInstance();
            addFragment(fragment, HomeFragment.class.getName(), false);
        }

        AnalyticsEventJsonHandler.logEvent(this, "Home", "open", true);
    }

    @Override
    public void selectTab(int index) {
        // Indices at or past the tab count are ignored; a valid selection fires the tab listener
        // like a user tap.
        if (tabLayout != null && tabLayout.getTabCount() > index) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
            }
        }
    }

    @Override
    public void replaceFragment(Fragment newFragment, Fragment currentFragment, String tag, boolean addToBackStack) {
        try {
            refreshFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            hideOtherFragments(ft, newFragment);
            // newFragment is added on top rather than swapped in: currentFragment stays attached
            // but hidden, so it keeps its state for when it is shown again.
            if (currentFragment != null) ft.hide(currentFragment);
            ft.add(R.id.fl_fragment_container, newFragment, tag);
            if (addToBackStack) ft.addToBackStack(tag);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void addFragment(Fragment fragment, String title, boolean addToBackStack) {
        try {
            refreshFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            hideOtherFragments(ft, fragment);
            // The same string serves as both the fragment tag and the back-stack entry name, which
            // hideOtherFragments, findOffersFragment and currentFragment all rely on.
            ft.add(R.id.fl_fragment_container, fragment, title);
            if (addToBackStack) ft.addToBackStack(title);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showOffers() {
        Fragment fragment = findOffersFragment();
        if (fragment != null) {
            showFragment(fragment, fragment.getClass().getName(), true);
        } else openHome();
    }


    @Override
    public void openSearch(String query) {
        // Each search creates a new fragment and entry, so repeated searches stack up on the back
        // stack.
        Fragment fragment = SearchKeywordFragment.newInstance(query);
        addFragment(fragment, SearchKeywordFragment.class.getName(), true);
        onBackHandled();

        // JSONObject.quote escapes the query, so a query of He said "hi" is logged as
        // {"search_query":"He said \"hi\""}, and an empty query as {"search_query":""}.
        AnalyticsEventJsonHandler.logEvent(this, "Home", "click_search",
                "{\"search_query\":" + JSONObject.quote(query) + "}",
                true);
    }

    @Override
    public void returnToHome() {
        // Pops one entry immediately, then 500 ms later shows the nearest offers fragment still on
        // the stack, or rebuilds home if none remains.
        popBackStack();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = findOffersFragment();
                if (fragment != null) {
                    showFragment(fragment, fragment.getClass().getName(), true);
                } else openHome();
            }
        }, 500);
    }

    @Override
    public void popBackStack() {
        // Pops only the newest entry and does nothing before fragmentManager is set.
        if (fragmentManager != null) fragmentManager.popBackStackImmediate();

    }

    @Override
    public void popToHome() {
        try {
            if (fragmentManager != null) {
                // Clears the whole back stack before reselecting the first tab. If the tab
                // listener is attached at that moment, the selection runs showOffers, which finds
                // no offers fragment and opens home.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // A missing first tab throws here, and the catch below also skips onHomeShown.
            tabLayout.getTabAt(0).select();
            onHomeShown();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onHomeShown() {

    }

    @Override
    public void finish() {

        // The framework calls onDestroy() once the activity is gone; the process, and the landing
        // screen that may have just been opened, stay.
        super.finish();
    }

    @Override
    public void onBackHandled() {

    }

    @Override
    public void onHomeResumed() {
        // Re-evaluates the tab bar, because the location id may have been chosen since the last
        // check.
        syncTabBarState();
        refreshProductsFragment();
        // The flag is cleared before the retry, so a retry that is deferred again sets it afresh
        // rather than looping.
        if (FeatureFlags.branchEnabled && branchPending) {
            branchPending = false;
            handleBranchDeeplink();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 7 and RESULT_OK (signed out on the account screen) closes the
        // home screen.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Detached so that popToHome's selection of tab 0 does not fire the listener and reopen
        // sections while the back press is being handled; it is attached again at the end.
        setTabSelectionListener(false);
        Fragment currentFragment = currentFragment();
        // Search, offers, favourites, notifications, profile and travel-country screens all return
        // straight to home, clearing the whole stack instead of popping one entry.
        if (currentFragment instanceof SearchKeywordFragment) {
            popToHome();
        } else if (currentFragment instanceof OffersTabFragment) {
            popToHome();
        } else if (currentFragment instanceof FavouritesTabFragment) {
            popToHome();
        } else if (currentFragment instanceof NotificationsFragment) {
            popToHome();
        } else if (currentFragment instanceof MyProfileFragment) {
            popToHome();
        } else if (currentFragment instanceof ProductsWebFragment) {
            // back press is ignored on the products screen
        } else if (currentFragment instanceof TravelCountriesFragment) {
            popToHome();
        } else {
            onBackHandled();
            // Other fragments get default back handling, which pops the newest entry or finishes
            // the activity when the stack is empty.
            super.onBackPressed();
        }

        setTabSelectionListener(true);
    }

    @Override
    protected void onDestroy() {
        // Uses the same listener instance that was registered in registerConnectivityListener;
        // this also unregisters the notifier's receiver.
        removeConnectivityListener(connectivityListener);
        if (presenter != null) {
            presenter.closeOffers();
        }
        try {
            AppEventsLogger.deactivateApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The close event is pushed only for logged-in users, with the same screen name as the
        // launch event.
        if (UserPrefs.getUserId(this) != null)
            GtmTracker.pushEventWithScreen(UserPrefs.getLocationName(AppClass.getAppContext()) + " - homescreen", "App Close");

        // The activity's intent reference is cleared at the end of teardown.
        if (getIntent() != null) {
            setIntent(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent still returns the original intent because setIntent is not called, so the new
        // intent is passed to the task explicitly and handled 500 ms later.
        new Handler().postDelayed(new PendingDeeplinkTask(intent, true), 500);
        // The push payload in the new intent is handled at once, ahead of the delayed deep-link
        // pass.
        handlePushPayload(intent);
    }

    @Override
    protected void onPause() {
        // Offers are hidden on every pause; the presenter closes them only in onDestroy.
        if (presenter != null) {
            presenter.hideOffers();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the presenter, which requested location access in
        // startLocationIfGranted.
        if (presenter != null) {
            presenter.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity is reset to this before the session checks, which may finish the activity when
        // no user id is stored.
        activity = this;
        onSessionResumed();
    }
}
