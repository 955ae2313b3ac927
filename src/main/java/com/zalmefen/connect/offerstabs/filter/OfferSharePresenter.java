/*
 * Coordinates the offer screens of a merchant fragment: it opens the share, buy-back and
 * offer-detail dialogs, sends selected offer quantities to the server as a ping, fetches ride
 * times and prices and launches the ride app by deep link, and manages a call dialog and a
 * call-state listener. Results go back to the MerchantOffersFragment passed to the constructor
 * through onPingComplete, onCareemTimeLoaded and onCareemPriceLoaded. The class keeps shared state
 * between calls: the analytics category tags, a reused loading dialog, and the last ride-time or
 * ride-error response. requestCareemRide gives a useful result only after loadCareemTimes has
 * completed.
 */
package com.zalmefen.connect.offerstabs.filter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.dialogs.CareemProductsDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.ShareOffersDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.models.CareemErrorResponse;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.offerstabs.BuyBackOfferDialog;
import com.zalmefen.connect.offerstabs.BuyBackSuccessDialog;
import com.zalmefen.connect.offerstabs.MerchantOffersFragment;
import com.zalmefen.connect.offerstabs.NoBalanceDialog;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.PhoneCallListener;
import com.zalmefen.connect.utils.StringHelper;
import com.zalmefen.uaeexchange.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class OfferSharePresenter {

    /**
     * Used for every dialog, resource lookup, intent and system service here, so the presenter
     * must not outlive it.
     */
    private Activity activity;
    /**
     * Receives the completion callbacks; every call to it is null-checked, so a null listener only
     * silences results.
     */
    private MerchantOffersFragment listener;
    /**
     * Analytics tags that pingMerchant, showOfferDetail and shareOffers overwrite from the current
     * merchant and pass to later log calls; they start empty, so events logged before any merchant
     * is seen carry empty tags.
     */
    private String category = "";
    private String categoriesAnalytics = "";

    /**
     * Created lazily in requestStarted of the first ping and reused afterwards; it is cancelled on
     * both the success and the error path.
     */
    private LoadingDialog progressDialog;
    /**
     * Last successful ride-time result; requestCareemRide and loadCareemPrice read it, and a later
     * failed load leaves it in place.
     */
    private CareemTimeResponse timeResponse;
    private CareemPriceResponse priceResponse;
    /**
     * Set when the time request fails with a parseable error body and cleared when a time request
     * succeeds; requestCareemRide checks it before timeResponse, so an error wins over older
     * times.
     */
    private CareemErrorResponse errorResponse;

    private Dialog callDialog;
    /**
     * Created once and reused, so stopPhoneListener unregisters the same instance that
     * startPhoneListener registered.
     */
    private PhoneCallListener phoneStateListener;


    public interface OfferDialogListener {
    }

    public OfferSharePresenter(Activity activity, MerchantOffersFragment listener) {
        this.activity = activity;
        this.listener = listener;
    }


    /************************************************************************************************
     *  Share / Buyback / Offer Details Handler
     ***********************************************************************************************/
    private void showQuantityPicker(Activity activity, ModelMerchant merchant, String category_name, HashMap<Long, Integer> quantities) {
        // The dialog returns the category and quantities chosen by the user, and these values, not
        // the arguments passed in here, go to pingMerchant.
        ShareOffersDialog dialog = new ShareOffersDialog(activity, merchant, category_name, quantities, new ShareOffersDialog.OnShareListener() {
            @Override
            public void onShare(String category_name, HashMap<Long, Integer> quantities) {
                //Send Ping
                pingMerchant(category_name, quantities, merchant);
            }
        });
        dialog.show();
    }

    /**
     * Builds a deep link from the stored device location, the destination and the optional
     * product, and opens the app with it; when the package is missing it sends the user to the
     * store page instead.
     */
    private void openCareemApp(CareemTimeResponse.CareemTime selectedItem, Double destLat, Double destLng, String destTitle) {
        boolean isCareemInstalled = isAppInstalled("com.careem.acma", activity);

        if (isCareemInstalled) {
            String lat = AppPreferences.getLatitude(activity);
            String lng = AppPreferences.getLongitude(activity);

            // The client id is URL-encoded before it is added, because it goes into a query
            // string.
            String careemCall = "careem://?client_id=" + StringHelper.encode(CLibController.getInstance().getCR(""));  //careem://?client_id=abc123
            careemCall += "&action=setPickup";
            careemCall += "&client_name=OffersApp";
            // Pickup coordinates are added only when both stored values differ from "0"; otherwise
            // the link has no pickup parameters at all.
            if (!lat.equals("0") && !lng.equals("0")) {
                careemCall += "&pickup[latitude]=" + lat;
                careemCall += "&pickup[longitude]=" + lng;
            }
            careemCall += "&dropoff[latitude]=" + destLat;
            careemCall += "&dropoff[longitude]=" + destLng;
            // A null selection leaves out product_id; requestCareemRide always passes a chosen or
            // single item.
            if (selectedItem != null) {
                careemCall += "&product_id=" + selectedItem.getProduct_id();
            }
            if (destTitle != null) {
                // A literal ampersand would start a new query parameter, so it is escaped first;
                // for example "Fish & Chips" becomes "Fish %26 Chips" here and
                // "Fish%20%26%20Chips" after the space replacement below.
                careemCall += "&dropoff[nickname]=" + destTitle.replace("&", "%26");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Spaces are replaced only after the whole string is built, so the rule covers the
            // title and every other part.
            intent.setData(Uri.parse(careemCall.replace(" ", "%20")));  // to qoute all spaces
            //Start
            activity.startActivity(intent);
        } else {
            // Tries the store app scheme first; if no activity handles it, the web store URL is
            // opened instead, and that second start is not wrapped in its own try.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.careem.acma")));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.careem.acma")));
            }
        }
    }


    @SuppressLint("InlinedApi")
    private void pingMerchant(String category_name, HashMap<Long, Integer> quantities, final ModelMerchant merchant) {

        // The category tag keeps its previous value when the merchant has none, while the
        // analytics tag is always replaced.
        if (merchant.getCategory() != null) {
            category = merchant.getCategory();
        }
        categoriesAnalytics = merchant.getCategoriesAnalytics();

        // The callback runs in order requestStarted, then either requestCompleted or
        // requestEndedWithError; the loading dialog appears at the start and is cancelled in both
        // endings.
        ApiRequests.sendOfferIds(activity, category_name, quantities, new RequestCallback() {
            @Override
            public void requestCompleted(String result) {
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);

                        // Success needs a "data" object whose "status" is true; a missing key
                        // makes getJSONObject throw, which the catch below absorbs without logging
                        // a failure event.
                        boolean success = jsonObject.getJSONObject("data") != null & jsonObject.getJSONObject("data").getBoolean("status");
                        if (success) {
                            SuccessDialog dialog = new SuccessDialog(activity, jsonObject.getJSONObject("data").getString("message"));
                            dialog.show();
                            AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_sent", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, category, categoriesAnalytics);
                        } else {
                            AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, category, categoriesAnalytics);
                        }
                    } else {
                        AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, category, categoriesAnalytics);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the loading dialog is cancelled and the fragment
                // notified even when parsing threw.
                if (progressDialog != null)
                    progressDialog.cancel();

                if (listener != null)
                    listener.onPingComplete();

                super.requestCompleted(result);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (progressDialog != null)
                    progressDialog.cancel();
                if (listener != null)
                    listener.onPingComplete();
                // Unlike the success path, this failure event is logged without the category tags.
                AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false);
                super.requestEndedWithError(error);
            }

            @Override
            public void requestStarted() {
                super.requestStarted();
                if (progressDialog == null)
                    progressDialog = new LoadingDialog(activity);

                progressDialog.show();
            }
        });


    }

    /**
     * Asks the PackageManager for the package; NameNotFoundException is the only sign of absence
     * used, so other exceptions pass up to the caller.
     */
    private boolean isAppInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Shows the result dialog after a buy-back; closing it triggers a points refresh and tells the
     * fragment to reload, the same callback a finished ping uses.
     */
    private void showOfferDetail(ModelSectionedOfferItem offer, ModelMerchant merchant) {
        if (merchant != null && merchant.getCategory() != null) {
            category = merchant.getCategory();
            // Both tags change only when the merchant and its category are non-null, unlike
            // pingMerchant, which always updates the analytics tag.
            this.categoriesAnalytics = merchant.getCategoriesAnalytics();
        }
        BuyBackSuccessDialog dialog = new BuyBackSuccessDialog(activity, offer, merchant, new BuyBackSuccessDialog.SuccessCloseListener() {
            @Override
            public void onCloseClicked() {
                CommonUtils.sendSmilesUpdate(activity);
                if (listener != null)
                    listener.onPingComplete();
            }
        });
        dialog.show();

        // The buy-back click is logged only when both offer and merchant exist, but the dialog
        // above is shown either way.
        if (offer != null && merchant != null) {
            AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "click_offer_buyback", "{\"offer_id\":\"" + offer.getOffer_id() + "\",\"merchant_id\":\"" + merchant.getId() + "\"}", false, category, this.categoriesAnalytics);
        }
    }

    /************************************************************************************************
     *  Determine Cuisine to show depends on merchant
     ***********************************************************************************************/

    public String getCuisine(ModelOutletItem outlet, ModelMerchant merchant) {
        // A non-null merchant takes priority: if it has no cuisine the result is null even when
        // the outlet's merchant has one; the outlet is read only when merchant is null.
        if (merchant != null) {
            if (merchant.getCuisine() != null)
                return merchant.getCuisine();
        } else {
            if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCuisine() != null)
                return outlet.getMerchant().getCuisine();
        }
        return null;
    }

    public String getDigitalSection(ModelOutletItem outlet, ModelMerchant merchant) {
        // Same priority rule as getCuisine; a section is returned only when the category is
        // non-null and the section is neither null nor empty, so "" comes back as null.
        if (merchant != null) {
            if (merchant.getCategory() != null && merchant.getDigital_section() != null && !merchant.getDigital_section().equals(""))
                return merchant.getDigital_section();
        } else {
            if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null && outlet.getMerchant().getDigital_section() != null && !outlet.getMerchant().getDigital_section().equals(""))
                return outlet.getMerchant().getDigital_section();
        }
        return null;
    }


    /************************************************************************************************
     *  Merchant Share Handler Functions
     ***********************************************************************************************/
    public int countSelected(HashMap<Long, Integer> quantities) {
        // Sums the quantities rather than counting keys; for example {5:2, 9:1} gives 3, and a
        // null or empty map gives 0.
        if (quantities == null)
            return 0;
        int marks = 0;
        for (Long id : quantities.keySet()) {
            marks = marks + quantities.get(id);
        }
        return marks;
    }

    /**
     * With nothing selected it shows an error; otherwise it opens the quantity picker for the
     * merchant's first category. The three analytics events are logged in both cases.
     */
    public void shareOffers(Activity activity, ModelMerchant merchant, HashMap<Long, Integer> quantities, long merchantId, long outletId) {
        if (countSelected(quantities) == 0) {
            ErrorDialog dialog = new ErrorDialog(activity, activity.getResources().getString(R.string.please_select_atleast));
            dialog.show();
        } else {
            try {
                // Use the first of the merchant's comma-separated categories
                String[] categories = merchant.getCategory().split(",");
                // For example "food,retail" yields "food"; an empty category string yields one
                // empty element, and a null merchant or category throws, which the catch absorbs,
                // so no picker appears.
                showQuantityPicker(activity, merchant, categories.length > 0 ? categories[0] : "", quantities);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The tags are updated only after the picker is opened, so they hold this merchant's
        // values by the time the user confirms the share.
        String merchantCategory = null;
        if (merchant != null) {
            merchantCategory = merchant.getCategory();
            categoriesAnalytics = merchant.getCategoriesAnalytics();
        }
        if (merchantCategory != null) {
            category = merchantCategory;
        }
        AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "share_click", "{\"merchant_id\":\"" + merchantId + "\"}", false, category, categoriesAnalytics);
        AnalyticsEventJsonHandler.logEvent(activity, "Pinged", "click_open", "{\"merchant_id\":\"" + merchantId + "\"}", true, category, categoriesAnalytics);
        AnalyticsEventJsonHandler.logEvent(activity, "Pinged", "Outlet_selected", "{\"outlet_id\":\"" + outletId + "\",\"merchant_id\":\"" + merchantId + "\"}", false, category, categoriesAnalytics);
    }

    /**
     * Remaining pings are the allowed shares minus the shares already used minus the current
     * selection, and the count decides the text. For example, allowed 10, used 1 and 1 selected
     * leave 8, so the single format is used; 3 selected with 1 left use the multi "remaining"
     * format. Zero selected with at most 1 left falls through to the single format.
     */
    public void updateShareButtonText(Button btnShare, ModelMerchant merchant, int numberSelected) {
        if (merchant != null) {
            try {
                int remainingShares = merchant.getCustomer().getMax_number_allowed_shares() - merchant.getCustomer().getTotal_shares();
                remainingShares = remainingShares - numberSelected;
                if (numberSelected == 1 && remainingShares > 1) { //1 card with 8 left to ping
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_single), "" + numberSelected, "" + remainingShares));
                } else if (numberSelected == 1 && remainingShares <= 1) { //1 card with   left to ping
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_single_remaing), "" + numberSelected, "" + remainingShares));
                } else if (numberSelected <= 0 && remainingShares > 1) { //zero card with 8 left to ping
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_zero), "" + numberSelected, "" + remainingShares));
                } else if (numberSelected > 1 && remainingShares > 1) {//3 cards with 8 left to ping
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_multi), "" + numberSelected, "" + remainingShares));
                } else if (numberSelected > 1 && remainingShares <= 1) {//3 cards with  left to ping
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_multi_remaing), "" + numberSelected, "" + remainingShares));
                } else {
                    btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_single), "" + numberSelected, "" + remainingShares));
                }
            } catch (Exception e) {
                // A missing customer or any formatting failure falls back to the generic share
                // label, with double spaces collapsed.
                if (btnShare != null)
                    btnShare.setText(String.format(activity.getResources().getString(R.string.share_offers), "").replace("  ", " "));
            }
        } else {
            // Unlike the branch above, this path does not null-check the button.
            btnShare.setText(String.format(activity.getResources().getString(R.string.share_offers), "").replace("  ", " "));
        }
    }

    /**
     * Shows only the remaining pings, with no selection deducted, using the zero-selection format
     * with an empty first argument; double spaces in the result are collapsed.
     */
    public void updateLeftToPingText(TextView btnShare, ModelMerchant merchant) {
        if (merchant != null && btnShare != null) {
            try {
                int remainingShares = merchant.getCustomer().getMax_number_allowed_shares() - merchant.getCustomer().getTotal_shares();
                btnShare.setText(String.format(activity.getResources().getString(R.string.left_to_ping_zero), "", "" + remainingShares).replace("  ", " "));
            } catch (Exception e) {
                btnShare.setText(String.format(activity.getResources().getString(R.string.share_offers), "").replace("  ", " "));
            }
        }

    }

    /**
     * Zero returns an empty string; up to and including 1000 the value is shown in metres, for
     * example 750 gives "750" with the metre suffix. Above that, integer division truncates, so
     * 2500 gives "2" with the kilometre suffix, and 1999 gives "1".
     */
    public String formatDistance(long distanceInMeters) {
        try {
            if (distanceInMeters == 0) {
                return "";
            } else if (distanceInMeters <= 1000) {
                return String.format("%s%s", distanceInMeters, activity.getResources().getString(R.string.m));
            } else {
                return String.format("%s%s", distanceInMeters / 1000, activity.getResources().getString(R.string.km));
            }
        } catch (Exception e) {
            return "";
        }
    }


    /************************************************************************************************
     *  Share Button Hide / Show Handler
     ***********************************************************************************************/

    public List<ModelSectionedOfferItem> toggleShareSelection(Button btnShare, View v, List<ModelSectionedOfferItem> mItems, ModelMerchant merchant) {
        try {
            if (btnShare != null && btnShare.getVisibility() == View.VISIBLE) {
                btnShare.setVisibility(View.GONE);
                if (v != null)
                    v.setSelected(false);
                // Clear the check/share highlight
                for (int i = 0; i < mItems.size(); i++) {
                    // The items are cleared in place, so the caller's list is changed as well as
                    // the return value.
                    if (mItems.get(i) instanceof ModelSectionedOfferItem) {
                        mItems.get(i).setIsShareChecked(0);
                    }
                }
            } else {
                btnShare.setVisibility(View.VISIBLE);
                // A Button is a TextView, so the remaining-ping text replaces the label as soon as
                // the button appears.
                updateLeftToPingText(btnShare, merchant);
                if (v != null)
                    v.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mItems;
    }

    /**
     * Hides the button and clears all checks; unlike toggleShareSelection it leaves the selected
     * state of any view unchanged.
     */
    public void hideShareButton(Button btnShare, List<ModelSectionedOfferItem> mItems) {
        if (btnShare != null)
            btnShare.setVisibility(View.GONE);
        //clear share checks
        clearShareChecks(mItems);
    }

    public void clearShareChecks(List<ModelSectionedOfferItem> mItems) {
        // A null list is ignored, and the size is read once before the loop, so the list must not
        // change size during the clear.
        if (mItems != null) {
            int length = mItems.size();
            for (int i = 0; i < length; i++) {
                if (mItems.get(i) instanceof ModelSectionedOfferItem) {
                    mItems.get(i).setIsShareChecked(0);
                }
            }
        }
    }


    /************************************************************************************************
     *  Careem Call Back Imp
     ***********************************************************************************************/

    public void sortTimesByEta(CareemTimeResponse res) {
        // Sorts the times list in place, ascending by eta, with equal etas comparing as 0; the
        // list must contain only time items, or the cast fails.
        Collections.sort(res.getTimes(), new Comparator() {
            public int compareEta(CareemTimeResponse.CareemTime o1, CareemTimeResponse.CareemTime o2) {

                if (o1.getEta() > o2.getEta()) {
                    return 1;
                } else if (o1.getEta() < o2.getEta()) {
                    return -1;
                }
                return 0;
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareEta((CareemTimeResponse.CareemTime) lhs, (CareemTimeResponse.CareemTime) rhs);
            }
        });
    }

    public void showBuybackDialog(ModelSectionedOfferItem mOffer, ModelMerchant merchant) {
        // The close callback does nothing, so closing this dialog triggers no refresh.
        NoBalanceDialog dialog = new NoBalanceDialog(activity, mOffer, merchant, new NoBalanceDialog.NoBalanceCloseListener() {
            @Override
            public void onCloseClicked() {

            }
        });
        dialog.show();
    }

    public void showOfferDialog(ModelSectionedOfferItem offer, ModelMerchant merchant) {
        // A buy-back that succeeds leads straight to showOfferDetail; closing without buying does
        // nothing.
        BuyBackOfferDialog dialog = new BuyBackOfferDialog(activity, offer, merchant, new BuyBackOfferDialog.BuyBackListener() {
            @Override
            public void onBuyBackSucceeded(ModelSectionedOfferItem offer, ModelMerchant merchant) {
                showOfferDetail(offer, merchant);
            }

            @Override
            public void onCloseClicked() {

            }
        });
        dialog.show();
    }

    public void loadCareemPrice(Double destLat, Double destLng, String input_product) {
        // With no product given, it falls back to the product of the first cached time entry; with
        // no times loaded it stays null and is sent as null.
        if (input_product == null) {
            if (timeResponse != null && timeResponse.getTimes().size() > 0) {
                input_product = "" + timeResponse.getTimes().get(0).getProduct_id();
            }
        }
        ApiRequests.fetchCareemPrice(destLat, destLng, input_product, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    // A response of another type fails the cast, and the catch reports null to the
                    // fragment just as the error listener does.
                    priceResponse = (CareemPriceResponse) response;
                    Logger.verbose("Careem Price : " + priceResponse.toString());
                    if (listener != null)
                        listener.onCareemPriceLoaded(priceResponse);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onCareemPriceLoaded(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onCareemPriceLoaded(null);
            }
        });
    }

    public void loadCareemTimes() {

        ApiRequests.fetchCareemTime(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    // A success replaces the times and clears any earlier error, so
                    // requestCareemRide then branches on the new list.
                    timeResponse = (CareemTimeResponse) response;
                    errorResponse = null;
                    Logger.verbose("Careem Time : " + timeResponse.toString());
                    if (listener != null)
                        listener.onCareemTimeLoaded(timeResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onCareemTimeLoaded(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Tries to read the error body as a ride error model; any other failure leaves the
                // previous state and reports null.
                Object responseObject = ApiClient.parseResponseBody(error, CareemErrorResponse.class);

                if (responseObject != null && responseObject instanceof CareemErrorResponse) {
                    Logger.verbose("Careem Time Error : " + responseObject.toString());
                    errorResponse = (CareemErrorResponse) responseObject;
                    if (listener != null) {
                        listener.onCareemTimeLoaded(errorResponse);
                    }
                } else {
                    if (listener != null)
                        listener.onCareemTimeLoaded(null);
                }
            }
        });
    }

    /**
     * Decides from the last time load: nothing loaded yet shows a wait message; an error or an
     * empty list shows the "all cars full" message; one entry opens the app directly; several
     * entries open a product picker whose choice opens the app.
     */
    public void requestCareemRide(Double destLat, Double destLng, String destTitle, Activity activity) {
        // This branch covers both a request still in flight and one that failed without a
        // parseable error body, since neither sets a field.
        if (timeResponse == null && errorResponse == null) {
            SuccessDialog dialog = new SuccessDialog(activity, this.activity.getResources().getString(R.string.wait_for_loading));
            dialog.show();
        } else if (errorResponse != null) { //Error received
            SuccessDialog dialog = new SuccessDialog(activity, this.activity.getResources().getString(R.string.all_cars_are_full));
            dialog.show();
            return;
        } else if (timeResponse != null && timeResponse.getTimes().size() == 0) { //Empty Times received
            SuccessDialog dialog = new SuccessDialog(activity, this.activity.getResources().getString(R.string.all_cars_are_full));
            dialog.show();
            return;
        } else if (timeResponse != null && timeResponse.getTimes().size() == 1) { //One car available in times
            openCareemApp(timeResponse.getTimes().get(0), destLat, destLng, destTitle);
        } else if (timeResponse != null && timeResponse.getTimes().size() > 1) { //More than one car in times
            CareemProductsDialog dialog = new CareemProductsDialog(activity, timeResponse, destLat, destLng, destTitle, new CareemProductsDialog.ProductSelectListener() {
                @Override
                public void onItemSelected(CareemTimeResponse.CareemTime item, Double destLat, Double destLng, String destTitle) {
                    openCareemApp(item, destLat, destLng, destTitle);
                }
            });
            dialog.show();
        }
    }

    /**
     * Returns true if the GPS or the network provider is on; with both off it shows an error
     * dialog and returns false, and any exception also returns false without a dialog.
     */
    public boolean isLocationEnabled() {
        boolean isLocationEnabled = false;
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = false;
            boolean network_enabled = false;

            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (!gps_enabled && !network_enabled) {
                // notify user
                ErrorDialog dialog = new ErrorDialog(activity, activity.getResources().getString(R.string.location_is_of_for_uber));
                dialog.show();
                return isLocationEnabled;
            }
            isLocationEnabled = true;
        } catch (Exception e) {

        }
        return isLocationEnabled;
    }


    /************************************************************************************************
     *  Phone Call Executer Dialog
     ***********************************************************************************************/

    public void showCallDialog(final String call) {
        // A new dialog replaces any earlier one in the field, and both click handlers read the
        // field, so they act on the dialog most recently shown.
        callDialog = new Dialog(activity, R.style.dialog_style_simple);
        callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callDialog.setContentView(R.layout.layout_call_dialog);
        ((TextView) callDialog.findViewById(R.id.textview_call_no)).setText(call);
        callDialog.findViewById(R.id.textview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callDialog != null && callDialog.isShowing())
                    callDialog.dismiss();
            }
        });
        callDialog.findViewById(R.id.textview_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callDialog != null && callDialog.isShowing())
                    callDialog.dismiss();
                try {
                    // The number is handed to whichever activity handles tel: URIs; if none exists
                    // a toast appears instead.
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse("tel:" + call));
                    activity.startActivity(callIntent);
                    callDialog.dismiss();
                } catch (ActivityNotFoundException activityException) {
                    Toast.makeText(activity, "Call not supported", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        callDialog.show();
    }


    /************************************************************************************************
     *  Phone Call Listener Handler
     ***********************************************************************************************/

    public void startPhoneListener() {
        try {
            // Register Phone Listener
            if (phoneStateListener == null)
                phoneStateListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Both the cast and the listen call sit inside the try, so any failure here only
            // prints a stack trace.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPhoneListener() {
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE on the same instance stops its call-state events; nothing happens
                // when no listener has been created.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
