/*
 * Shows one merchant's detail screen: its header, a favourite toggle and an offers fragment for
 * one outlet. The merchant comes from an intent extra (a merchant or an outlet) or from a
 * deep-link URI, and loadMerchant always refetches it through ApiRequests. The result flows into
 * updateMerchant, which either refreshes the existing MerchantOffersFragment or creates it for the
 * first outlet and then updates the header. Favourite state lives in the local
 * EntertainerDatabaseHandler store. A background thread reads it, and a Handler on the UI thread
 * reflects it on the button. A local broadcast received while the screen is resumed triggers a
 * reload.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.listeners.ActionButtonHolder;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelFavouriteInfo;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchentApiResponce;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletAttributes;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the ActionButtonHolder for its fragment, handing out the sharing button and
 * reloading on reset.
 */
public class ActivityMerchentDetailContainer extends AppCompatActivity implements
        View.OnClickListener, ActionButtonHolder {

    /**
     * Section type of the launching tab, stored as text because readIntentExtras stringifies
     * whatever was put; "2" makes showDelivery "1".
     */
    private String launchedFromTab = null;

    private ProgressBar progressBar = null;
    private TextView headerTitleView = null;

    /**
     * Created anew by every showFragment call; while it is null, updateFragment, selectOutlet and
     * showLoading do nothing.
     */
    private MerchantOffersFragment merchantFragment = null;

    //Favourite handling flow
    private Handler handler = null;
    /**
     * Hidden while a deep-linked merchant loads; loadMerchant's success and error-response
     * callbacks make it visible again.
     */
    private FrameLayout fragmentContainer = null;
    private ImageView favouriteButton = null;
    /**
     * Tinted with the merchant category's colour in updateMerchant and returned to the fragment
     * through getActionButton.
     */
    private Button sharingButton;

    /**
     * Latest merchant data; updateFavourite, checkFavourite and scrollToOutletDelayed all read it.
     */
    private ModelMerchant merchant;
    /**
     * Outlet whose offers are shown; once set, updateMerchant only refreshes the fragment instead
     * of rebuilding it.
     */
    private ModelOutletItem outletItem;
    /**
     * Set only from a deep link, either from the query or from the path, and passed to the fetch
     * request.
     */
    private String merchantId;
    /**
     * Deep-link outlet id, compared as text against each outlet id to pick the outlet to scroll
     * to.
     */
    private String outletId;
    /**
     * Delivery flag passed to the fragment together with the merchant: "1" when launched from tab
     * "2", or taken from the deep link.
     */
    private String showDelivery;
    private String category;

    /**
     * Attributes saved with the merchant when it becomes a favourite; filled once by updateHeader
     * and cleared by a new deep link.
     */
    private Collection<ModelOutletAttributes> attributes;


    /**
     * Reads merchant, outlet and delivery values from a URI, then fetches again; a null argument
     * falls back to the launching intent, and any exception is only printed.
     */
    private void handleDeepLink(Intent intent) {
        try {
            if (intent == null) {
                intent = getIntent();
            }
            Uri data = intent.getData();
            ImageHelper.showMessageDialog(this, intent);
            if (data != null) {
                // Query parameters take priority; a missing parameter yields null, which triggers
                // the path fallback below.
                merchantId = data.getQueryParameter("merchant_id");
                outletId = data.getQueryParameter("outlet_id");
                showDelivery = data.getQueryParameter("show_delivery");
                // Path fallback: for a URI whose path is /123, merchantId becomes "123"; for
                // /123/1, merchantId is "123" and showDelivery is "1". Further segments are
                // ignored.
                if (merchantId == null) {
                    List<String> pathSegments = data.getPathSegments();
                    if (pathSegments != null) {
                        if (pathSegments.size() == 1) {
                            merchantId = data.getLastPathSegment();
                        } else if (pathSegments.size() > 1) {
                            merchantId = pathSegments.get(0);
                            showDelivery = pathSegments.get(1);
                        }
                    }
                }
                // Hides the old content until loadMerchant's callback shows the container again.
                if (merchantId != null && !merchantId.equals("")) {
                    fragmentContainer.setVisibility(View.GONE);
                }
                loadMerchant();
                AnalyticsEventJsonHandler.logEvent(this,
                        "AppLaunch", "DeepLink", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update Activity content
     */
    private void updateMerchant(ModelMerchant merchant) {
        // Merges freshly fetched data into the screen; a null merchant changes no data but can
        // still re-run the favourite check and the header update.
        if (!isFinishing()) {
            // Carries the featured flag over from the merchant already held onto the fetched one.
            if (this.merchant != null && merchant != null) {
                merchant.setIsFeatured(this.merchant.isFeatured());
            }

            // With an outlet already shown, only the fragment's data is refreshed. Otherwise the
            // first outlet is adopted, the fragment is built, an outlet scroll is scheduled and
            // the header is filled.
            if (outletItem != null) {
                if (merchant != null) {
                    updateFragment(merchant, showDelivery);
                    this.merchant = merchant;
                }
            } else {
                if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 0) {
                    outletItem = (ModelOutletItem) merchant.getOutlets().get(0);
                    this.merchant = merchant;
                }
                showFragment();
                scrollToOutletDelayed();
                updateHeader();
            }
            // checkFavourite dereferences merchant on its worker thread, so it runs only when a
            // merchant is held and a user is signed in.
            if (this.merchant != null && UserPrefs.getUserId(this) != null) {
                checkFavourite();
            }
            if (merchant!=null && sharingButton!=null){
                sharingButton.setBackgroundColor(CommonUtils.parseColor(merchant.getCategory()));
            }
            if(merchant!=null && outletItem!=null) {
             // Screen name is location, category, outlet name and merchant name joined by " - ".
             GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext())+" - "+merchant.getCategory()+" - "+outletItem.getName()+" - "+merchant.getName(),"outlet screens");
            }

        }
    }

    /**
     * Reloads the merchant on the local broadcast below; it is registered only between onResume
     * and onPause.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadMerchant();
        }
    };

    private void registerUpdateReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("com.zalmefen.UEX.merchent.update"));
    }

    private void unregisterUpdateReceiver() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    /**
     * Mirrors a favourite toggle into the local store and logs it; does nothing without a
     * merchant. A non-numeric user id makes Long.valueOf throw, which the generic catch swallows
     * before the analytics call.
     */
    private void updateFavourite(boolean setFav) {
        try {
            if (merchant != null) {
                // Initialises the store before any write; every call below depends on it.
                EntertainerDatabaseHandler.init(AppClass.getAppContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("merchant_id", merchant.getId() + "");
                String actionStr;
                if (setFav) {
                    // Attributes are linked back to the merchant and saved before the merchant
                    // row, so the stored merchant refers to existing rows.
                    if (attributes != null) {
                        merchant.setAttributes(attributes);
                        for (ModelOutletAttributes modelOutletAttributes : attributes) {
                            modelOutletAttributes.setModelMerchant(merchant);
                            EntertainerDatabaseHandler.createOrUpdateEntity(ModelOutletAttributes.class, modelOutletAttributes);
                        }
                    }
                    EntertainerDatabaseHandler.createOrUpdateEntity(ModelMerchant.class, merchant);
                    merchant.setIsFavourite(1);
                    ModelFavouriteInfo favouriteInfo = new ModelFavouriteInfo();
                    // Favourite rows pair the user id with the merchant id; removal below deletes
                    // by the same two fields.
                    favouriteInfo.setUser_id(Long.valueOf(UserPrefs.getUserId(this)));
                    favouriteInfo.setMerchent_id(merchant.getId());
                    EntertainerDatabaseHandler.createOrUpdateEntity(ModelFavouriteInfo.class, favouriteInfo);
                    actionStr = "click_add_favourite";
                } else {
                    // Removal deletes the favourite row, then any stored copy of the merchant
                    // together with its attribute rows.
                    actionStr = "click_remove_favourite";
                    merchant.setIsFavourite(0);
                    EntertainerDatabaseHandler.deleteByTwoLongFields(ModelFavouriteInfo.class,
                            ModelFavouriteInfo.getUserIDFieldName(),
                            Long.valueOf(UserPrefs.getUserId(this)),
                            ModelFavouriteInfo.getMerchentIDFieldName(),
                            merchant.getId());
                    List<ModelMerchant> tem = EntertainerDatabaseHandler.queryByLongField(ModelMerchant.class,
                            ModelMerchant.getIDFieldName(), merchant.getId());
                    // Only the first stored match is removed, with its attributes deleted before
                    // the merchant itself.
                    if (tem != null && tem.size() > 0) {
                        ModelMerchant modelMerchant = tem.get(0);
                        if (modelMerchant.getAttributes() != null && modelMerchant.getAttributes().size() > 0) {
                            EntertainerDatabaseHandler.deleteEntities(ModelOutletAttributes.class,
                                    new ArrayList<>(modelMerchant.getAttributes()));
                        }
                        EntertainerDatabaseHandler.deleteEntity(ModelMerchant.class,
                                tem.get(0));
                    }
                }
                // Reached only if every database step above succeeded, because exceptions jump to
                // the catches.
                AnalyticsEventJsonHandler.logEvent(this, "Merchant Detail", actionStr, jsonObject, false);
            }
        } catch (NullPointerException npx) {
            npx.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the title and, once, the attributes from the outlet's merchant when present, else from
     * the held merchant; nothing changes when neither has data.
     */
    private void updateHeader() {
        if (outletItem != null && outletItem.getMerchant() != null) {
            headerTitleView.setText(outletItem.getMerchant().getName());
            if (attributes == null) {
                attributes = outletItem.getAttributes();
            }
        } else if (merchant != null && merchant.getName() != null) {
            headerTitleView.setText(merchant.getName());
            if (attributes == null) {
                attributes = merchant.getAttributes();
            }
        }
    }

    /**
     * Initialise or rebind view elements
     */
    private void bindViews() {
        // Must run after readIntentExtras, because it decides on outletItem whether to show the
        // fragment now or a spinner until the fetch returns.
        progressBar = findViewById(R.id.progressbar_merchent);
        headerTitleView = findViewById(R.id.textview_header_title);
        fragmentContainer = findViewById(R.id.fl_fragment_container);
        //back button
        findViewById(R.id.iv_back).setOnClickListener(this);

        //favourite
        favouriteButton = findViewById(R.id.iv_fav_merchant);
        favouriteButton.setOnClickListener(this);

        sharingButton = findViewById(R.id.btn_sharing_selector);
        // An outlet passed in the intent is shown at once; a merchant-only launch waits for
        // loadMerchant to pick its first outlet.
        if (outletItem != null) {
            showFragment();
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show offers and description
     */
    private void showFragment() {
        // Builds a fresh fragment for the current outletItem. commit() fails with
        // IllegalStateException after the state is saved; that is caught, and no fragment is
        // shown.
        if (!isFinishing()) {
            try {
                merchantFragment = MerchantOffersFragment.newInstance(outletItem);
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // replace, so a fragment restored after recreation or shown for an earlier merchant
                // does not stay under the new one.
                transaction.replace(R.id.fl_fragment_container, merchantFragment);
                transaction.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the current user's favourite entry for this merchant from the local database
     */
    private void saveFavouriteLocally() {
        // The id comes from the outlet's merchant first, then the held merchant; with neither, it
        // stays 0 and the delete targets merchant id 0.
        long merchantId = 0;
        try {
            if (outletItem != null && outletItem.getMerchant() != null) {
                merchantId = outletItem.getMerchant().getId();
            } else if (outletItem != null && outletItem.getMerchant() != null) {
                merchantId = outletItem.getMerchant().getId();
            } else if (merchant != null) {
                merchantId = merchant.getId();
            }

            EntertainerDatabaseHandler.deleteByTwoLongFields(ModelFavouriteInfo.class,
                    ModelFavouriteInfo.getUserIDFieldName(),
                    Long.valueOf(UserPrefs.getUserId(this)),
                    ModelFavouriteInfo.getMerchentIDFieldName(),
                    merchantId);
        } catch (NullPointerException npx) {
            npx.printStackTrace();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    /**
     * Leaves the screen 700 ms after an error response, giving the visible state a moment before
     * closing.
     */
    private void goBackDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 700);
    }

    /**
     * After 700 ms, which lets the asynchronously committed fragment attach, pushes the merchant
     * into it and selects the deep-linked outlet. Example: outletId "45" and outlets with ids 12
     * and 45 select index 1. Without an outletId or outlets, only the refresh happens.
     */
    private void scrollToOutletDelayed() {


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                updateFragment(merchant, showDelivery);
                if (outletId != null && merchant != null) {
                    List<ModelOutletItem> outletItems = merchant.getOutlets();
                    if (outletItems == null) {
                        return;
                    }
                    for (int selectionIndex = 0; selectionIndex < outletItems.size(); selectionIndex++) {
                        ModelOutletItem outletItem = outletItems.get(selectionIndex);
                        if (outletId.equals(outletItem.getId() + "")) {
                            selectOutlet(selectionIndex);
                            break;
                        }
                    }
                }
            }
        }, 700);
    }

    @Override
    public Button getActionButton() {
        return sharingButton;
    }

    @Override
    public void onCountChanged(int count) {

    }

    /**
     * Silently skipped while no fragment exists, for example before the first outlet is known.
     */
    public void updateFragment(ModelMerchant merchant, String showDelivery) {
        if (merchantFragment != null) {
            merchantFragment.setMerchant(merchant, showDelivery);
        }
    }


    /**
     * Called by the fragment to request a fresh fetch.
     */
    @Override
    public void onReset() {
        loadMerchant();
    }

    public void selectOutlet(int index) {
        if (merchantFragment != null) {
            merchantFragment.selectOutlet(index);
        }
    }

    /**
     * Run when a request starts; it only asks the existing fragment to refresh its adapter.
     */
    public void showLoading() {
        if (merchantFragment != null) {
            merchantFragment.refreshAdapter();
        }
    }


    /**
     * fetch merchant details from server
     */
    public void loadMerchant() {
        // Sends the outlet, merchant, ids, tab and category held at call time. Every callback
        // checks isFinishing first, so a closed screen ignores late results.
        ApiRequests.fetchMerchantDetail(outletItem, merchant, merchantId, launchedFromTab, category, new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {
                if (!isFinishing()) {
                    ModelMerchentApiResponce response = (ModelMerchentApiResponce) result;
                    // Casts unconditionally; the callback relies on the request delivering a
                    // ModelMerchentApiResponce.
                    updateMerchant(response.getData());
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (fragmentContainer != null) {
                        fragmentContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (!isFinishing()) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    try {
                        // A 403 status sends the user to the landing screen; other network errors
                        // only hide the spinner.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                            CommonUtils.openLandingActivity(ActivityMerchentDetailContainer.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                try {
                    if (!isFinishing()) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (fragmentContainer != null) {
                            fragmentContainer.setVisibility(View.VISIBLE);
                        }
                        // Error code 70 removes the local favourite and closes the screen. Any
                        // other failure closes it only when no outlet is on screen yet. With an
                        // outlet shown, updateMerchant(null) keeps the content and may re-run the
                        // favourite check.
                        if (errorResponce != null && !errorResponce.getSuccess() && errorResponce.getCode() == 70) {
                            saveFavouriteLocally();
                            goBackDelayed();
                        } else if (errorResponce != null && !errorResponce.getSuccess() && outletItem == null) {
                            goBackDelayed();
                        } else if (errorResponce == null && outletItem == null) {
                            goBackDelayed();
                        } else {
                            updateMerchant(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestStarted() {
                showLoading();
            }
        });
    }

    /*
     * Read required information from intent for init
     */
    public void readIntentExtras() {
        // An outlet bundle takes precedence over a merchant parcelable; startWithOutlet and
        // startWithMerchant each put one of them.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("currentSelectedOutlet")) {

                // The outlet is wrapped in a Bundle under the same key, as startWithOutlet does,
                // so it is unwrapped before reading the parcelable.
                Bundle bundle = getIntent().getBundleExtra("currentSelectedOutlet");
                ModelOutletItem modelOutletItem = bundle.getParcelable("currentSelectedOutlet");
                outletItem = modelOutletItem;
            } else {
                ModelMerchant merchant = getIntent().getExtras().getParcelable("selected_merchant");
                this.merchant = merchant;
            }
            if (getIntent().getExtras().containsKey("launched_from_tab")) {
                // The launchers put the tab's section type, an int.
                launchedFromTab = String.valueOf(getIntent().getExtras().get("launched_from_tab"));
            }
            if (getIntent().getExtras().containsKey("category")) {
                category = getIntent().getExtras().getString("category");
            }
            // Tab "2" forces delivery display, which a deep link can still override.
            if (launchedFromTab != null && launchedFromTab.equals("2")) {
                showDelivery = "1";
            }
        }
    }

    /**
     * Check if user has entry in DB i.e. user has marked this Merchent as a favourite item
     */
    public void checkFavourite() {
        // Runs the store query off the UI thread. The result reaches the UI through the Handler
        // created here, which is bound to the calling thread's Looper and is set before the thread
        // starts, so the worker always sees it.
        favouriteButton.setVisibility(View.VISIBLE);
        handler = new Handler(new FavouriteHandlerCallback());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userId = UserPrefs.getUserId(AppClass.getAppContext());
                    if (userId != null) {
                        EntertainerDatabaseHandler.init(AppClass.getAppContext());
                        List<ModelFavouriteInfo> tem = EntertainerDatabaseHandler.queryByTwoLongFields(ModelFavouriteInfo.class,
                                ModelFavouriteInfo.getUserIDFieldName(),
                                Long.valueOf(userId),
                                ModelFavouriteInfo.getMerchentIDFieldName(),
                                merchant.getId());
                        if (tem != null && tem.size() > 0) {
                            // A found favourite row also saves the merchant and flags it, which
                            // the handler callback then reads.
                            EntertainerDatabaseHandler.createOrUpdateEntity(ModelMerchant.class, merchant);
                            merchant.setIsFavourite(1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent whether or not the query failed; the callback decides from
                // the merchant's flag alone.
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    /**
     * Handler class to handle result from checkFavourite() method
     */
    private class FavouriteHandlerCallback implements Handler.Callback {
        /**
         * Callback interface you can use when instantiating a Handler to avoid
         * having to implement your own subclass of Handler.
         *
         * @param msg A {@link Message Message} object
         * @return True if no further handling is desired
         */
        @Override
        public boolean handleMessage(Message msg) {
            // Only ever selects the button; a merchant that is not a favourite leaves the current
            // state unchanged.
            if (merchant != null && merchant.getIsFavourite() == 1) {
                favouriteButton.setSelected(true);
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The favourite view's selected state is flipped first, and that new state decides between
        // adding and removing. Signed-out users are sent to the landing screen instead.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.iv_fav_merchant) {
            if (UserPrefs.getUserId(this) != null) {
                v.setSelected(!v.isSelected());
                updateFavourite(v.isSelected());
                if(merchant!=null && outletItem!=null) {
                  GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + outletItem.getName(),"favourite");
                }

            } else {
                CommonUtils.openLandingActivity(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters: extras fill outletItem before bindViews checks it, and views exist before
        // updateHeader writes the title. The deep-link pass then may fetch again using ids from
        // the URI.
        super.onCreate(bundle);
        setContentView(R.layout.activity_merchant_detail);
        // Reapplies the app locale only when the activity is recreated from saved state.
        if (bundle != null) {
            AppClass.applyLocale();
        }

        readIntentExtras();
        bindViews();
        updateHeader();
        loadMerchant();
        handleDeepLink(null);
        ActionSender.sendAction("MERCHANT_PROFILE",null,null);
    }

    /**
     * Forwards the data URI and extras of another intent, for example a received deep link, to
     * this screen.
     */
    public static void start(Activity activity, Intent intent) {
        Intent mIntent = new Intent(activity, ActivityMerchentDetailContainer.class);
        if (intent != null && intent.getData() != null) {
            mIntent.setData(intent.getData());
        }
        if (intent != null && intent.getExtras() != null) {
            mIntent.putExtras(intent.getExtras());
        }
        activity.startActivity(mIntent);
    }

    /**
     * The tab's section type travels as launched_from_tab, which readIntentExtras turns into text.
     */
    public static void startWithMerchant(Activity activity, ModelMerchant responce, String category, ModelOffersTab mSelectedTabitem) {
        Intent intent = new Intent(activity, ActivityMerchentDetailContainer.class);
        try {
            intent.putExtra("selected_merchant", responce);
            intent.putExtra("category", category);
            if (mSelectedTabitem != null) {
                intent.putExtra("launched_from_tab", mSelectedTabitem.getSection_type());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the outlet in a Bundle under "currentSelectedOutlet", matching how readIntentExtras
     * reads it back.
     */
    public static void startWithOutlet(Activity activity, ModelOutletItem outletItem, String category, ModelOffersTab mSelectedTabitem) {

        Intent intent = new Intent(activity, ActivityMerchentDetailContainer.class);
        try {
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentSelectedOutlet", outletItem);
            intent.putExtra("currentSelectedOutlet", bundle);
            intent.putExtra("category", category);
            if (mSelectedTabitem != null) {
                intent.putExtra("launched_from_tab", mSelectedTabitem.getSection_type());
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A new URI clears the held outlet, merchant and attributes, so the next updateMerchant
     * rebuilds the fragment instead of only refreshing it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getData() != null) {
            outletItem = null;
            merchant = null;
            attributes = null;
        }
        handleDeepLink(intent);
    }

    @Override
    public void onDestroy() {
        // Unregisters here as well as in onPause, so the receiver is not left registered when the
        // activity is torn down.
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        unregisterUpdateReceiver();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registered only while resumed, so broadcasts sent while paused trigger no reload.
        registerUpdateReceiver();
        super.onResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
