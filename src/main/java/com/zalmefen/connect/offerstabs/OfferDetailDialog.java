/*
 * Runs the offer redemption card. A caller sets a listener and list position, then calls
 * bindMerchantOffer, which fills the views and, from the offer's redeemability, shows a purchase
 * button, validity text only, nothing, or a four-digit PIN pad. Keypad input builds enteredPin. On
 * the fourth digit, submitPin either sends a redemption request or, for delivery sections that are
 * offline or on a busy phone, checks the PIN locally against the merchant's stored MD5 value and
 * redeems offline with a generated code saved to the local database. The redeem button's tag "1"
 * marks a completed redemption, and closing the card then reports it to the listener.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.analyticshandlers.FirebaseAnalyticsEventHandler;
import com.zalmefen.connect.adapters.OfferDetailsAdapter;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.interfaces.KeyboardButtonClickedListener;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.KeyboardView;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.PinCodeRoundView;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.listeners.OfferActionListener;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.gamification.utils.TitleSubtitle;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOfferVoucherDetailItem;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelRedeemptionResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.BarcodeTask;
import com.zalmefen.connect.utils.LocationUtils;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Dialog whose state lives in the fields below. bindMerchantOffer must run before the PIN, close
 * and rules handlers, because they read the merchant, outlet and offer it stores.
 */
class OfferDetailDialog extends Dialog implements View.OnClickListener, KeyboardButtonClickedListener {
    /**
     * Index of the offer in the caller's list. It is handed back through onOfferItemAt after an
     * offline redemption.
     */
    private int listPosition;
    private TextView rulesLinkView, rulesValuesView, dcpInfoView, savingView,
            offerNameView, validityView, customerNameView,
            offerDetailView, pinMessageView, referenceCodeView;
    /**
     * Its tag carries the card state: "1" after a redemption succeeds, "2" when the purchase
     * button is shown, and null otherwise.
     */
    private Button redeemButton;
    private RecyclerView voucherList;
    private PinCodeRoundView pinRoundView;
    private KeyboardView keyboardView;
    private ImageView closeButton, merchantIconView;
    private LinearLayout referenceContainer;
    private View separatorView, savingTitleView;
    private long offerId, outletId, merchantId;
    private ModelSectionedOfferItem offerItem;
    /**
     * enteredPin holds the digits typed so far and is never longer than PIN_LENGTH. redemptionCode
     * and redemptionId are filled only by a successful server redemption.
     */
    private String merchantName, enteredPin, redemptionCode, redemptionId, category, productSku;
    /**
     * Non-null between the first redemption request and a success. While set, a new PIN submission
     * reuses it and is marked as a reattempt.
     */
    private String transactionId;
    private OfferActionListener listener;
    private ModelOutletItem outlet;
    private ModelMerchant merchant;
    private LoadingDialog progressDialog;
    private ImageView barcodeView;
    private LinearLayout barcodeContainer;
    private Activity activity;
    /**
     * 1 once the merchant category is "Travel". It switches the rules link to the hotel rules page
     * and chooses the customer name formatter.
     */
    private int offerType = 0;
    private NestedScrollView scrollView;
    private String offerName;
    /**
     * Mirror of the request parameters for the latest redemption attempt. It is rebuilt by each
     * redeemWithPin call and is what saveRedemptionLocally stores for offline redemptions.
     */
    private ModelRedeemptionValues redeemValues;
    /**
     * Built only when the merchant carries customer data, so it can be null when passed to
     * onOfferRedeemed.
     */
    private TitleSubtitle gamificationTracker;

    OfferDetailDialog(Activity a) {
        super(a, R.style.dialog_style_simple);
        // These strings start empty so the length checks in onKeyboardClick and onBackPressed, and
        // the message format in showEnterPinState, never see null.
        merchantName = "";
        enteredPin = "";
        offerName = "";
        productSku = "";
        // The layout must be set before initViews, because findViewById returns views only from
        // the content view.
        setContentView(R.layout.dialog_offer_detail);
        setCanceledOnTouchOutside(false);
        activity = a;

        initViews();
    }

    /**
     * Returns the validity line for the offer. When the offer can't be used at this outlet it
     * returns a fixed message. Otherwise it returns the service's sub-detail label, with an
     * APP_DATE token replaced by the formatted validity date. It returns "" when the offer or
     * label is null, or when the date fails to parse.
     */
    private String getValidityText(ModelSectionedOfferItem offerItem) {
        String val = "";
        if (offerItem != null) {
            // handle validity when there is no-location
            if (offerItem.getRedeemability() == 2) {
                // Outlet ids are matched against the decimal text of outletId, the same test
                // bindMerchantOffer uses to hide the redeem controls.
                if (offerItem.getOutlet_ids() != null) {
                    if (!offerItem.getOutlet_ids().contains(outletId + "")) {
                        return activity.getResources().getString(
                                R.string.no_valid_at_this_location);
                    }
                }
            }
            String detail = offerItem.getSub_detail_label();

            if (detail != null) {
                // Only labels holding the APP_DATE token get a date. The token is removed and the
                // remaining text is trimmed before the date is appended, so "Valid until APP_DATE"
                // becomes "Valid until" followed by the date.
                if (detail.contains("APP_DATE")) {
                    // dynamic label (if any text come from the service
                    // parse the app date and append it )
                    try {
                        // The pattern expects an ISO-like timestamp with a general time zone after
                        // the seconds. Input in any other shape throws ParseException and leaves
                        // val as "".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
                        Date anotherDate = simpleDateFormat.parse(offerItem.getValidity_date());
                        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                        cal.setTime(anotherDate);
                        val = detail.replace("APP_DATE", "");
                        val = formatValidityDate(cal, val.trim());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // static value
                    val = detail;
                }
            }
        }
        return val;
    }

    /**
     * Joins the label text and the date in the order for the current language. Calendar.MONTH is
     * zero-based, so months_name_array must hold twelve names in calendar order. For example, day
     * 5 with month index 2 gives "text 5 months[2] year", while "cn" gives year plus its suffix,
     * then months[2], then 5 plus the day suffix.
     */
    private String formatValidityDate(Calendar cal, String text) {
        String[] months = activity.getResources().getStringArray(R.array.months_name_array);
        if (AppPreferences.getLanguage(activity) != null && AppPreferences.getLanguage(activity).equals("cn")) {
            return String.format(Locale.getDefault(),"%s %s%s %s %s%s",
                    text,
                    cal.get(Calendar.YEAR),
                    activity.getResources().getString(R.string.year_cn_title),
                    months[cal.get(Calendar.MONTH)],
                    cal.get(Calendar.DATE),
                    activity.getResources().getString(R.string.day_cn_title));
        } else {
            return String.format(Locale.getDefault(),"%s %s %s %s",
                    text,
                    cal.get(Calendar.DATE),
                    months[cal.get(Calendar.MONTH)],
                    cal.get(Calendar.YEAR));
        }
    }

    /**
     * Keeps offerName in step with the view, so showEnterPinState can redraw the same name later.
     */
    private void setOfferNameText(String name) {
        offerNameView.setText(name);
        offerName = name;
    }

    /**
     * Sends the success event with the server's redemption code to AppsFlyer and, when a user id
     * is stored, to Firebase. Any exception, such as a response without data, is only printed, so
     * the GTM screen push below still runs.
     */
    private void trackRedemptionSuccess(String cat, ModelRedeemptionResponce responce) {
        try {
            AppFlyerAnalyticHandler.trackEvent(activity, "redeemption_success", new String[]{
                    "merchant_id", "offer_id", "outlet_id", "merchant_ref", "product_sku", "category"}, new String[]{
                    merchantId + "", offerId + "", outletId + "", responce.getData().getReferenceNo()
                    .getRedemption_code(), productSku, cat});
            // Firebase event for redemption
            if (UserPrefs.getUserId(activity) != null) {
                Bundle params = new Bundle();
                params.putString("user_ID", UserPrefs
                        .getUserId(activity));
                params.putString("outlet_ID",
                        outletId + "");
                FirebaseAnalyticsEventHandler.logEvent(activity, "redemption_success", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GtmTracker.pushScreenEvent(UserPrefs
                .getLocationName(AppClass.getAppContext())
                + " - "
                + "redemption code", "redemption_code");
    }

    /**
     * Shakes the PIN dots and vibrates for 500 ms. The keypad is disabled while the shake plays
     * and is re-enabled, with the PIN cleared and err shown, once it ends. If loading the
     * animation or vibrating throws, the PIN is cleared and msg is shown at once instead. Every
     * caller here passes the same text for both.
     */
    private void showPinError(final String err, final String msg) {
        try {
            final Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
            pinRoundView.startAnimation(animShake);
            animShake.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation anim) {
                    keyboardView.setEnabled(false);
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationEnd(Animation anim) {
                    keyboardView.setEnabled(true);
                    resetPinInput();
                    if (err != null) {
                        new ErrorDialog(getContext(), err).show();
                    }
                }
            });

            Object service = activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (service != null) {
                Vibrator v = (Vibrator) service;
                v.vibrate(500);
            }
        } catch (Exception e) {
            resetPinInput();
            new ErrorDialog(getContext(), msg).show();
        }
    }

    /**
     * Shows the voucher items as a horizontal list with a new adapter on each call. A null list
     * leaves the RecyclerView untouched.
     */
    private void setVoucherDetails(List<ModelOfferVoucherDetailItem> items) {
        if (items != null) {
            voucherList.setNestedScrollingEnabled(true);
            LinearLayoutManager featureLayoutManager = new LinearLayoutManager(activity);
            featureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            voucherList.setLayoutManager(featureLayoutManager);
            OfferDetailsAdapter featureAdapter = new OfferDetailsAdapter(activity);
            voucherList.setAdapter(featureAdapter);
            featureAdapter.addItems(items);
            featureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the views and wires the click and keypad listeners. merchantIconView is not looked
     * up here; bindMerchantOffer assigns it, and showRedemptionSuccess reads its layout params.
     */
    private void initViews() {
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        redeemButton = findViewById(R.id.btn_redeem);
        redeemButton.setOnClickListener(this);

        pinMessageView = findViewById(R.id.tv_enter_pin_message);
        customerNameView = findViewById(R.id.tv_customer_name);

        rulesLinkView = findViewById(R.id.tv_offer_rules);
        rulesLinkView.setOnClickListener(this);
        dcpInfoView = findViewById(R.id.tv_offer_dcp_info);

        voucherList = findViewById(R.id.rv_offer_type);
        referenceContainer = findViewById(R.id.ll_redeem_ref_container);
        referenceCodeView = findViewById(R.id.tv_refernce_code);

        savingView = findViewById(R.id.tv_offer_saving);
        pinRoundView = findViewById(R.id.pin_code_round_view);
        // Uses the same PIN_LENGTH that onKeyboardClick and onPinEntered use, so the number of
        // dots matches the digit count that triggers submission.
        pinRoundView.setPinLength(PIN_LENGTH);
        pinRoundView.setOnClickListener(this);
        keyboardView = findViewById(R.id.pin_code_keyboard_view);
        keyboardView.setKeyboardButtonClickedListener(this);

        offerNameView = findViewById(R.id.tv_offer_name);
        validityView = findViewById(R.id.tv_offer_validity);
        savingTitleView = findViewById(R.id.tv_offer_saving_title);
        separatorView = findViewById(R.id.view_sperator);
        offerDetailView = findViewById(R.id.tv_offer_detail);
        rulesValuesView = findViewById(R.id.tv_rules_values);
        scrollView = findViewById(R.id.nested_scroll_offer_detail);
        barcodeView = findViewById(R.id.iv_barcode);
        barcodeContainer = findViewById(R.id.container_bar_code);
    }

    /**
     * Builds the PIN box border from two states. When the box is selected (showKeypad) the stroke
     * takes the category colour; otherwise (hideKeypad) it is grey 0xFF777777. mutate() gives each
     * state its own drawable, so setting a stroke doesn't change the shared resource.
     */
    private void setPinBackgroundColor(int color) {
        try {
            StateListDrawable pinShapeDrawable = new StateListDrawable();

            GradientDrawable shapeDrawableEmpty = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.shape_border_gray_no_corner).mutate();
            shapeDrawableEmpty.setStroke(activity.getResources().getDimensionPixelOffset(
                    R.dimen.d_1), color);
            pinShapeDrawable.addState(new int[]{android.R.attr.state_selected}, shapeDrawableEmpty);

            GradientDrawable shapeDrawableSelected = (GradientDrawable) ContextCompat.getDrawable(activity, R.drawable.shape_border_gray_no_corner).mutate();
            shapeDrawableSelected.setStroke(activity
                    .getResources().getDimensionPixelOffset(R.dimen.d_1), 0xFF777777);
            pinShapeDrawable.addState(new int[]{-android.R.attr.state_selected}, shapeDrawableSelected);

            pinRoundView.setBackgroundDrawable(pinShapeDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the ids and models that later handlers and analytics payloads read, then fills the
     * card text. It must run before showEnterPinState, because the PIN message and offerType
     * depend on it.
     */
    private void bindOffer(ModelMerchant merch, ModelOutletItem outlet, ModelSectionedOfferItem offer) {

        this.outlet = outlet;
        merchantId = merch.getId();
        outletId = outlet.getId();
        offerId = offer.getOffer_id();
        offerItem = offer;
        merchant = merch;

        // The offer's category wins; the merchant's category is used only when the offer has none.
        // The result tags every analytics event from this card.
        category = offerItem.getCategory();
        if (category == null) {
            category = merch.getCategory();
        }
        if (offerItem != null && offerItem.getSectionDetail() != null &&
                offerItem.getSectionDetail().getProduct_sku() != null) {
            productSku = offerItem.getSectionDetail().getProduct_sku();
        }

        // A parsed colour of 0 is treated as "no colour", and the layout's default colours stay.
        int mColor = ImageHelper.parseColor(offer.getCategoryColor());
        if (mColor != 0) {
            redeemButton.setBackgroundColor(mColor);
            offerNameView.setTextColor(mColor);
            savingView.setTextColor(mColor);
            separatorView.setBackgroundColor(mColor);
            setPinBackgroundColor(mColor);
        }
        // A failure in any step below, such as a merchant with a null category, skips the
        // remaining text setup but still lets the open-card event be logged.
        try {

            // Travel merchants get the hotel rules link, which also sets offerType to 1.
            if (merch.getCategory().equals("Travel")) {
                showHotelRulesLink();
            }
            if (offer.getName() != null) {
                setOfferNameText(offer.getName());
            }
            if (offer.getOfferDetail() != null) {
                setOfferDetail(offer.getOfferDetail());
            }
            if (offer.getSavings_estimate() != null) {
                setSavingsEstimate(offer.getSavings_estimate());
            }
            setRulesOfUse(offer.getVoucherRulesOfUse());
            setVoucherDetails(offer.getVoucherDetails());
            if (merch.getName() != null) {
                setMerchantName(merch.getName());
            }
            if (this.offerItem.getDcp_license() != null &&
                    !this.offerItem.getDcp_license().equals("")) {
                showDcpLicense();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsEventJsonHandler.logEvent(activity,
                "Redemption Card", "click_open_card",
                "{\"merchant_id\":\"" + merchantId + "\"," +
                        "\"outlet_id\":\"" + outletId + "\"," +
                        "\"offer_id\":\"" + offerId + "\"}",
                true, category);
    }

    /**
     * Stores the localized name only. The offer name view shows it the next time
     * setOfferNameText(offerName) runs.
     */
    private void setLocalizedOfferName(String name) {
        offerName = name;

    }

    private void setRulesOfUse(List<String> list) {
        if (list != null) {
            // Joins the rules with two spaces into one text block. A null list leaves the view in
            // its layout state.
            rulesValuesView.setText(TextUtils.join("  ", list));
            rulesValuesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets offerType to 1, so onClick opens the hotel rules page and showEnterPinState uses
     * showCustomerNameWithPrefix.
     */
    private void showHotelRulesLink() {
        offerType = 1;
        rulesLinkView.setText(Html.fromHtml(getContext().getResources().getString(R.string.see_hotal_rules_of_use)));
    }

    private void setOfferDetail(String val) {
        offerDetailView.setText(val);
    }

    private void showDcpLicense() {
        dcpInfoView.setVisibility(View.VISIBLE);
        // The licence text comes from a format resource with the offer's licence value inserted.
        // It is called only when that value is non-empty.
        dcpInfoView.setText(String.format(Locale.getDefault(), getContext().getResources().getString(R.string.licence_no_value),
                offerItem.getDcp_license()));
    }

    private void setValidityText(String validityText) {
        validityView.setText(validityText);
    }

    private void showCustomerNameWithPrefix() {
        customerNameView.setText(String.format(
                getContext().getResources().getString(R.string.customer_en),
                UserPrefs.getUserFirstName(getContext()) + " " + UserPrefs.getUserLastName(getContext())));
    }

    /**
     * Switches the card to its redeemed state. It shows the reference code and a Done button
     * tagged "1", hides the saving, voucher, PIN, rules, customer, validity and detail views,
     * moves the icon and sections to the redeemed layout margins, and shows a barcode of the code
     * when the offer has barcodes enabled. merchantIconView must already be set by
     * bindMerchantOffer, or reading its layout params fails.
     */
    private void showRedemptionSuccess(String code) {
        referenceCodeView.setText(code);
        // The tag "1" is what onBackPressed and onClick check to report onOfferRedeemed to the
        // listener before closing.
        redeemButton.setTag("1");
        redeemButton.setText(getContext().getResources()
                .getString(R.string.done_en));
        referenceCodeView.setVisibility(View.VISIBLE);
        referenceContainer.setVisibility(View.VISIBLE);
        redeemButton.setVisibility(View.VISIBLE);
        savingTitleView.setVisibility(View.GONE);
        savingView.setVisibility(View.GONE);
        voucherList.setVisibility(View.GONE);
        pinRoundView.setVisibility(View.GONE);
        rulesLinkView.setVisibility(View.GONE);
        customerNameView.setVisibility(View.GONE);
        validityView.setVisibility(View.GONE);
        validityView.setVisibility(View.GONE);
        pinMessageView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        offerDetailView.setVisibility(View.GONE);
        rulesValuesView.setVisibility(View.GONE);
        int sectionTopMargin = activity.getResources().getDimensionPixelOffset(R.dimen.d_30);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) merchantIconView.getLayoutParams();
        params.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.d_50);
        LinearLayout.LayoutParams refParams = (LinearLayout.LayoutParams) referenceContainer.getLayoutParams();
        refParams.topMargin = sectionTopMargin;
        LinearLayout.LayoutParams dcpParams = (LinearLayout.LayoutParams) dcpInfoView.getLayoutParams();
        dcpParams.topMargin = sectionTopMargin;
        LinearLayout.LayoutParams offerParams = (LinearLayout.LayoutParams) offerNameView.getLayoutParams();
        offerParams.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.d_10);

        if (offerItem != null && offerItem.isBarcodeEnabled()) {
            showBarcode(code);
        }
        AnalyticsEventJsonHandler.logEvent(activity, "Redemption Card",
                "redeemption_success_card",
                "{\"merchant_id\":\"" + merchantId + "\"," +
                        "\"outlet_id\":\"" + outletId + "\"," +
                        "\"offer_id\":\"" + offerId + "\"," +
                        "\"merchant_ref\":\"" + code + "\"," +
                        "\"Product_sku\":\"" + productSku + "\"}",
                false, category);
    }

    private void setCustomerName() {
        String name = String.format(getContext().getResources().getString(R.string.customer_en),
                UserPrefs.getUserFirstName(getContext()) + " " + UserPrefs.getUserLastName(getContext()));
        customerNameView.setText(name);
    }

    private void setMerchantName(String name) {
        merchantName = name;
    }

    /**
     * Prepares the PIN entry view. It shows the dots and the ask-the-merchant message, hides the
     * redeem button, and fills the customer name. For languages other than "en", it also requests
     * the offer from the server to obtain a localized offer name.
     */
    private void showEnterPinState() {
        pinRoundView.setVisibility(View.VISIBLE);
        redeemButton.setVisibility(View.GONE);

        pinMessageView.setVisibility(View.VISIBLE);
        String formatedMsg = "";

        // merchantName starts as "" and bindOffer replaces it with the merchant's name when that
        // name is non-null, so the message normally uses this field.
        if (merchantName != null) {
            formatedMsg = String
                    .format(getContext().getString(R.string.please_ask_merchent),
                            merchantName);

        } else {
            if (merchant != null && merchant.getName() != null) {
                formatedMsg = String.format(getContext().getString(
                        R.string.please_ask_merchent), merchant.getName());
            }
        }
        pinMessageView.setText(formatedMsg);
        // Redraws the current offerName in the view. The localized name fetched below only updates
        // the field when its response arrives.
        setOfferNameText(offerName);
        // Set the customer name
        customerNameView.setText(String.format(
                getContext().getResources().getString(R.string.customer),
                UserPrefs.getUserFirstName(getContext()) + " " +
                        UserPrefs.getUserLastName(getContext())));

        if (offerType == 1) {
            showCustomerNameWithPrefix();
        } else {
            setCustomerName();
        }

        if (AppPreferences.getLanguage(activity) != null &&
                !AppPreferences.getLanguage(activity).equals("en")) {
            ApiRequests.fetchMerchantOffer(merchantId, offerId, new RequestCallback() {
                @Override
                public void requestCompleted(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONObject dataObj = json.getJSONObject("data");
                        // Reads data.offer_name from the raw response. A missing key or malformed
                        // JSON is only printed, and the earlier name stays.
                        String offerName = dataObj.getString("offer_name");
                        setLocalizedOfferName(offerName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the savings estimate with the user's currency name.
     */
    private void setSavingsEstimate(String estimateValue) {
        // The pattern groups digits in threes with English separators and keeps no decimals. For
        // example, "12500.5" parses to 12500.5, which rounds half-even to 12500 and becomes
        // "<currency> 12,500".
        try {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(
                    Locale.ENGLISH);
            DecimalFormat formatter = new DecimalFormat("###,###,###,###", formatSymbols);
            estimateValue = formatter
                    .format(Float.valueOf(estimateValue));
            estimateValue = String
                    .format(Locale.ENGLISH, "%s %s",
                            UserPrefs
                                    .getUserCurrencyName(getContext()),
                            estimateValue);
        } catch (Exception e) {
            // Text that isn't a number, such as "Up to 50", is shown as it is with the currency
            // name in front.
            estimateValue = String
                    .format(Locale.ENGLISH, "%s %s",
                            UserPrefs
                                    .getUserCurrencyName(getContext()),
                            estimateValue);
        }
        savingView.setText(estimateValue);
    }

    /**
     * Show the validity text and hide the redeem button.
     */
    private void showValidityOnly() {
        redeemButton.setVisibility(View.GONE);
        validityView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the redemption request with the merchant pin. Delivery offers are
     * redeemed offline when the phone is busy or there is no network.
     */
    private void redeemWithPin(final String merchantPin) {
        try {
            // Every value goes both into the request map and into redeemValues. The map is sent to
            // the server, and redeemValues is the record stored locally if the redemption ends up
            // offline.
            Map<String, String> params = new HashMap<>();
            redeemValues = new ModelRedeemptionValues();
            // put the common params to the params map
            ApiRequests.putLanguageAndCommonParams(activity, params);

            params.put("offer_id", offerId + "");
            redeemValues.setOffer_id(offerId + "");

            params.put("quantity", "1");
            redeemValues.setQuantity("1");

            params.put("user_id", UserPrefs.getUserId(activity));
            redeemValues.setUser_id(UserPrefs.getUserId(activity));

            params.put("outlet_id", outletId + "");
            redeemValues.setOutlet_id(outletId + "");
            redeemValues.setMerchant_id(merchantId + "");

            // The first attempt creates and stores a transaction id with is_reattempt 0. Until a
            // success clears it, every later submission (after a network error or a rejected PIN)
            // reuses that id with is_reattempt 1.
            if (getTransactionId() == null) {
                params.put("is_reattempt", "0");
                params.put("transaction_id", generateTransactionId());
            } else {
                params.put("is_reattempt", "1");
                params.put("transaction_id", getTransactionId());
            }
            redeemValues.setIs_reattempt(params.get("is_reattempt"));
            redeemValues.setTransaction_id(params.get("transaction_id"));

            // handle the shared voucher part
            params.put("isshared", offerItem.getSectionDetail() != null
                    && offerItem.getSectionDetail().is_pinged_section() ? "1"
                    : "0");
            redeemValues.setIsshared(params.get("isshared"));

            params.put("merchant_pin", merchantPin);
            redeemValues.setMerchant_pin(merchantPin);

            // This flag goes only into the request. showRedemptionSuccess separately checks
            // isBarcodeEnabled to draw the barcode.
            if (offerItem != null && offerItem.isBarcodeEnabled()) {
                params.put("is_barcode_enabled", "1");
            }

            params.put("currency", UserPrefs.getUserCurrency(activity));
            redeemValues.setCurrency(UserPrefs.getUserCurrency(activity));

            // Coordinates are sent only when location services are on. Otherwise the request and
            // the stored record carry no lat and lng.
            if (LocationUtils.isLocationEnabled(activity)) {
                params.put("lat", AppPreferences.getLatitude(activity));
                params.put("lng", AppPreferences.getLongitude(activity));
                redeemValues.setLat(AppPreferences.getLatitude(activity));
                redeemValues.setLng(AppPreferences.getLongitude(activity));
            }
            redeemValues.setLanguage(AppPreferences.getLanguage(activity));

            // A product id is sent only when it is positive. The stored record uses "0" in all
            // other cases.
            if (offerItem != null && offerItem.getSectionDetail() != null
                    && offerItem.getSectionDetail().getProduct_id() > 0) {
                params.put("product_id",
                        offerItem.getSectionDetail()
                                .getProduct_id()
                                + "");
                redeemValues.setProduct_id(offerItem.getSectionDetail()
                        .getProduct_id() + "");

            } else {
                redeemValues.setProduct_id("0");
            }

            // The local record starts with isSync 0. The current zone id is saved next to the time
            // string, whose hh field gives the 12-hour clock hour.
            redeemValues.setIsSync(0);

            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();

            redeemValues.setTime_zone(tz.getID());
            redeemValues.setRedemption_time(DateFormat.format("yyyy-MM-dd hh:mm:ss z", new Date()).toString());

            // Only delivery sections may redeem offline. For other sections, isEntertainerCall
            // stays false and the phone state is not checked.
            boolean isEntertainerCall = false;
            boolean isBusy = false;
            if (offerItem != null && offerItem.getSectionDetail() != null
                    && offerItem.getSectionDetail().is_delivery_section()) {
                isEntertainerCall = true;
                isBusy = isPhoneBusy();
            }

            // A delivery offer is redeemed offline when a call is active or ringing, or when there
            // is no network. It then gets a generated code and a local record instead of a server
            // request.
            if ((isEntertainerCall && isBusy) || (isEntertainerCall && !NetworkUtils.isNetworkAvailable(activity))) {
                redeemOffline();
                // Checks the network a second time, so the listener is dismissed only when the
                // offline path was taken because of a busy phone.
                if (listener != null && NetworkUtils.isNetworkAvailable(activity)) {
                    listener.onDismiss();
                }
                hideKeypad();
            } else {

                // isEntertainerCall is passed on for postRedemption to choose its handling of
                // delivery sections. The callbacks below run when the request reports back and
                // return early when the activity is finishing, so no dialog is shown on a dead
                // window.
                ApiRequests.postRedemption(params, isEntertainerCall, new RequestCallback() {

                    @Override
                    public void requestStarted() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // One LoadingDialog is created lazily and reused for later attempts from
                        // this card.
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog(
                                    activity);

                        }
                        progressDialog.show();

                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // After a transport error the keypad reopens with a cleared PIN. The
                        // transaction id is kept, so the retry is sent as a reattempt.
                        showKeypad();
                    }

                    @Override
                    public void requestEndedWithErrorResponce(
                            ModelErrorResponce errorResponce) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A null error body while the card is visible counts as no usable reply.
                        // Delivery sections then fall back to the offline path, and other sections
                        // show a generic error with the keypad reopened.
                        if (errorResponce == null && isShowing()) {
                            if (offerItem.getSectionDetail() != null &&
                                    offerItem.getSectionDetail().is_delivery_section()) {
                                redeemOffline();
                                if (listener != null && NetworkUtils.isNetworkAvailable(activity)) {
                                    listener.onDismiss();
                                }
                                hideKeypad();
                            } else {
                                showKeypad();
                                new ErrorDialog(getContext(), getContext().getResources().getString(R.string.opps_wrong)).display();
                            }
                        } else if (errorResponce != null && !errorResponce.getSuccess() && isShowing()) {
                            if (errorResponce.getMessage() != null) {
                                showPinError(errorResponce.getMessage(), errorResponce.getMessage());

                            } else {
                                showPinError(getContext().getResources().getString(R.string.invalid_merchent_pin),
                                        getContext().getResources().getString(R.string.invalid_merchent_pin));
                            }
                            showKeypad();
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                        // The PIN is cleared on every error outcome, even when the card is no
                        // longer showing.
                        resetPinInput();
                        AnalyticsEventJsonHandler.logEvent(activity,
                                "Redemption Card", "redeemption_failed_card",
                                "{\"merchant_id\":\"" + merchantId + "\"," +
                                        "\"outlet_id\":\"" + outletId + "\"," +
                                        "\"offer_id\":\"" + offerId + "\"," +
                                        "\"Product_sku\":\"" + productSku + "\"" +
                                        "}",
                                false, category);
                    }

                    @Override
                    public void requestCompleted(Object object) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        resetPinInput();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }

                        hideKeypad();
                        try {
                            ModelRedeemptionResponce redeemptioResponce = (ModelRedeemptionResponce) object;
                            // getSuccess is compared as the text "true". Any other value shows the
                            // server's message as an error and logs an incorrect-PIN event.
                            if (!redeemptioResponce.getSuccess().equals("true")) {
                                new ErrorDialog(activity, redeemptioResponce.getMessage())
                                        .show();

                                AnalyticsEventJsonHandler.logEvent(activity,
                                        "Redemption Card",
                                        "error_incorrect_pin", "{\"merchant_id\":\"" + merchantId + "\"," +
                                                "\"outlet_id\":\"" + outletId + "\"," +
                                                "\"offer_id\":\"" + offerId + "\"}",
                                        false, category);
                            } else {
                                if (redeemptioResponce.getSuccess().equals("true")) {
                                    if (listener != null) {
                                        // onRefresh runs before the success view is shown, so the
                                        // caller can reload its data.
                                        listener.onRefresh();
                                    }
                                    redemptionCode = redeemptioResponce.getData()
                                            .getReferenceNo().getRedemption_code();
                                    redemptionId = redeemptioResponce.getData().getReferenceNo().getRedemption_id();
                                    showRedemptionSuccess(redemptionCode);

                                    // Clearing the id makes the next redemption on this card start
                                    // a new transaction with is_reattempt 0.
                                    clearTransactionId();
                                    // tracking the redeem code
                                    if (merchant != null) {
                                        trackRedemptionSuccess(merchant.getCategory(), redeemptioResponce);
                                    }
                                } else {
                                    showKeypad();
                                    new ErrorDialog(
                                            activity,
                                            activity.getResources()
                                                    .getString(
                                                            R.string.opps_wrong))
                                            .show();
                                }

                            }
                        } catch (Exception e) {
                            showKeypad();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            resetPinInput();
            e.printStackTrace();
        }
    }

    /**
     * Redraws the dots for the new length. Submission starts as soon as PIN_LENGTH digits are
     * present, so no confirm key exists.
     */
    private void onPinEntered(String pin) {
        this.enteredPin = pin;
        pinRoundView.refresh(enteredPin.length());
        if (enteredPin.length() >= PIN_LENGTH) {
            submitPin();

        }
    }

    /**
     * Show the Purchase button and hide the 'Validity' text.
     */
    private void showPurchaseState() {
        redeemButton.setTag("2");
        redeemButton.setVisibility(View.VISIBLE);
        redeemButton.setText(getContext().getResources().getString(R.string.purchase));
        validityView.setVisibility(View.GONE);
        findViewById(R.id.tv_voucher_buy_note).setVisibility(View.VISIBLE);
    }

    /**
     * Local save redeemption locally for offline
     */
    private void saveRedemptionLocally(String redeemptionRefNo) {
        try {
            redeemValues.setRedeemption_ref_no(redeemptionRefNo);
            EntertainerDatabaseHandler.init(AppClass.getAppContext());
            EntertainerDatabaseHandler.createOrUpdateEntity(
                    ModelRedeemptionValues.class, redeemValues);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the next PIN from the key pressed. The clear key removes the last digit ("123"
     * becomes "12"), and a digit key appends its value ("12" plus 3 gives "123"). If the PIN is
     * already at PIN_LENGTH, newPin stays "" and the dots reset.
     */
    @Override
    public void onKeyboardClick(KeyboardButtonEnum keyboardButton) {
        String newPin = "";
        if (enteredPin.length() < PIN_LENGTH) {
            int keyValue = keyboardButton.getButtonValue();
            // Capture backspace button, and remove the last value
            if (keyValue == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (!enteredPin.isEmpty()) {
                    newPin = enteredPin.substring(0,
                            enteredPin.length() - 1);
                }
            } else {
                newPin = enteredPin + keyValue;
            }
        }
        onPinEntered(newPin);
    }

    void setListPosition(int pos) {
        listPosition = pos;
    }

    /**
     * Number of digits that triggers submission. It is also given to the round view to size its
     * dots.
     */
    private static final int PIN_LENGTH = 4;

    /**
     * Clears the digits at once but redraws the dots 300 ms later, so a shake or the last dot can
     * still be seen. The delayed refresh reads enteredPin when it runs, so digits typed in that
     * window are drawn correctly.
     */
    private void resetPinInput() {
        enteredPin = "";
        try {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pinRoundView.refresh(enteredPin.length());
                }
            }, 300);
        } catch (Exception e) {
            pinRoundView.refresh(enteredPin.length());
        }
    }

    void setListener(OfferActionListener mListener) {
        listener = mListener;
    }

    /**
     * Main entry point after construction. It builds the tracking info, binds the offer, sets the
     * validity line, then chooses the card mode. Redeemability 0 with a purchase button shows the
     * purchase state. Redeemability 0 or 1 shows validity only. Redeemability 2 at an outlet
     * outside the offer's list hides the controls. Any other case opens PIN entry.
     */
    void bindMerchantOffer(ModelMerchant merch, ModelOutletItem outlet, ModelSectionedOfferItem offer) {
        if (merch.getCustomer() != null) {
            gamificationTracker = new TitleSubtitle();
            gamificationTracker.setTitle(merch.getCustomer().getMember_type());
            gamificationTracker.setSubtitle(
                    merch.getCustomer().getNoboarding_redemptions_count());
        }

        bindOffer(merch, outlet, offer);
        // make validity text information
        setValidityText(getValidityText(offer));
        // show the purchase button when the section allows a purchase
        if (offer != null && offer.getRedeemability() == 0 && offer.getSectionDetail() != null
                && offer.getSectionDetail().is_show_purchase_button()) {
            showPurchaseState();

        } else if (offer != null && (offer.getRedeemability() == 1 || offer.getRedeemability() == 0)) {
            showValidityOnly();
        } else if (offer != null && offer.getRedeemability() == 2
                && offer.getOutlet_ids() != null
                && !offer.getOutlet_ids().contains(outletId + "")) {
            // handle validity when there is no-location
            redeemButton.setVisibility(View.GONE);
            pinRoundView.setVisibility(View.GONE);
        } else {
            showEnterPin();

            // On screens above xxhdpi density, the keypad opens right away; on smaller screens it
            // waits for a tap on the PIN box.
            if (getContext().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH) {
                showKeypad();
            }
        }

        // merchantIconView is assigned here, after the mode is chosen, so it must exist before any
        // redemption result calls showRedemptionSuccess.
        merchantIconView = findViewById(R.id.iv_merchant_icon);
        if (merchantIconView != null
                && merch.getLogo_small_url() != null
                && !merch.getLogo_small_url().equalsIgnoreCase("")) {
            ImageHelper.loadImageRgb565(merchantIconView,
                    merch.getLogo_small_url());
        }

        // Before redemption, the barcode shows the offer's item code. After a successful
        // redemption, showRedemptionSuccess replaces it with the redemption code.
        if (offer != null && offer.isBarcodeEnabled()) {
            showBarcode(offerItem.getItemCode());
        }

    }

    /**
     * Hides the redeem button and shows the PIN message before showEnterPinState fills the message
     * and the customer name.
     */
    private void showEnterPin() {
        redeemButton.setVisibility(View.GONE);
        pinMessageView.setVisibility(View.VISIBLE);
        showEnterPinState();
    }

    /**
     * Back first deletes PIN digits one at a time and closes the keypad when the last digit goes.
     * With no digits, a redeemed card reports onOfferRedeemed and closes. A closed keypad closes
     * the card. An open keypad is hidden.
     */
    @Override
    public void onBackPressed() {
        if (enteredPin.length() > 0) {
            // Capture backspace button, and remove the last value
            String newPin = "";
            if (!enteredPin.isEmpty()) {
                newPin = enteredPin.substring(0,
                        enteredPin.length() - 1);
            }
            onPinEntered(newPin);
            if (enteredPin.length() == 0) {
                hideKeypad();
            }
        } else {
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onOfferRedeemed(offerItem, offerId, gamificationTracker, redemptionCode, redemptionId);
                }
                super.onBackPressed();
            } else if (keyboardView.getVisibility() != View.VISIBLE) {
                super.onBackPressed();
            } else {
                hideKeypad();
            }
        }
    }

    /**
     * Clears the PIN and unselects the box, which turns its border grey.
     */
    private void hideKeypad() {
        keyboardView.setVisibility(View.GONE);
        resetPinInput();
        pinRoundView.setSelected(false);
    }

    /**
     * Clears the PIN, selects the box so its border takes the category colour, and scrolls the
     * card down by d_25. The scroll is posted so it runs after the keypad's layout pass.
     */
    private void showKeypad() {
        keyboardView.setVisibility(View.VISIBLE);
        resetPinInput();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, activity.getResources().getDimensionPixelSize(R.dimen.d_25));
            }
        });
        pinRoundView.setSelected(true);
    }

    /**
     * Needs a listener; without one the PIN is only cleared. Delivery sections check the PIN
     * locally first, online or not, and go on to redeemWithPin only on a match. redeemWithPin then
     * takes the offline path when there is no network. Other sections go to the server when online
     * and show a connection error when offline.
     */
    private void submitPin() {
        if (listener != null) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().is_delivery_section() && !isPinValid(enteredPin)) {
                    showPinError(getContext().getResources().getString(R.string.invalid_merchent_pin),
                            getContext().getResources().getString(R.string.invalid_merchent_pin));
                } else {
                    redeemWithPin(enteredPin);
                }
            } else if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().is_delivery_section()) {
                if (!isPinValid(enteredPin)) {
                    showPinError(getContext().getResources().getString(R.string.invalid_merchent_pin),
                            getContext().getResources().getString(R.string.invalid_merchent_pin));
                } else {
                    redeemWithPin(enteredPin);
                }
            } else {
                resetPinInput();
                new ErrorDialog(getContext(), getContext().getString(R.string.internet_connection_issue)).show();
            }
        } else {
            resetPinInput();
        }
        // Analytics
        logPinAnalytics();
    }

    /**
     * Logs two events with the same merchant, outlet and offer payload, then pushes a GTM screen
     * event named after the stored location.
     */
    private void logPinAnalytics() {
        AnalyticsEventJsonHandler.logEvent(activity,
                "Redemption Card",
                "type_merchant_pin",
                "{\"merchant_id\":\"" + merchantId + "\","
                        + "\"outlet_id\":\"" + outletId + "\",\"offer_id\":\""
                        + offerId + "\"}",
                false, category);

        AnalyticsEventJsonHandler.logEvent(activity,
                "Redemption Card",
                "merchant_pin",
                "{\"merchant_id\":\"" + merchantId + "\","
                        + "\"outlet_id\":\"" + outletId + "\",\"offer_id\":\""
                        + offerId + "\"}",
                false, category);
        GtmTracker.pushScreenEvent(UserPrefs
                        .getLocationName(AppClass.getAppContext())
                        + " - " + "merchant pin",
                "merchant_pin");
    }

    /**
     * Shows a locally generated code as the redemption result, ends the transaction, tells the
     * listener which list row changed, and saves the record so it can be sent later.
     */
    private void redeemOffline() {
        String dloCode = generateDloCode();
        showRedemptionSuccess(dloCode);
        clearTransactionId();
        if (listener != null) {
            listener.onOfferItemAt(listPosition, offerItem);
        }
        // For saving value locally in database
        saveRedemptionLocally(dloCode);
    }

    /**
     * Builds the code from the current epoch milliseconds. A 13-digit value such as
     * "1234567890123" gives the first five digits "12345" and the six digits before the last,
     * substring(6, 12) = "789012", so the code is "DLO-12345-789012". Shorter values use the whole
     * timestamp plus a random number from 1000 to 10998.
     */
    private String generateDloCode() {
        String code;
        Calendar cal = Calendar.getInstance();
        String mmSeconds = String.valueOf(cal.getTimeInMillis());
        int len = mmSeconds.length();

        if (len > 6) {
            // Combine the first five digits with six digits from the end of the timestamp
            int firstTake = len - 7;
            int secondTake = len - 1;
            String first = mmSeconds.substring(0, 5);
            String second = mmSeconds.substring(firstTake, secondTake);
            code = String.format(Locale.ENGLISH, "DLO-%s-%s", first, second);
        } else {
            Random r = new Random();
            int fourDigits = r.nextInt(9999) + 1000;
            code = String.format(Locale.ENGLISH, "DLO-%s-%s", mmSeconds, fourDigits);
        }
        return code;
    }

    @Override
    public void onRippleAnimationEnd() {
    }

    /**
     * Handles the close button, the redeem/Done button, the rules link and the PIN box. Close and
     * Done on a redeemed card report onOfferRedeemed before the dialog is cancelled.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            hideKeypad();
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onOfferRedeemed(offerItem, offerId, gamificationTracker, redemptionCode, redemptionId);
                }
            }
            this.cancel();
            AnalyticsEventJsonHandler.logEvent(getContext(),
                    "Redemption Card", "click_close",
                    "{\"merchant_id\":\"" + merchantId + "\","
                            + "\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId
                            + "\"}",
                    false, category);
        } else if (v == redeemButton) {
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onOfferRedeemed(offerItem, offerId, gamificationTracker, redemptionCode, redemptionId);
                }
            } else {
                // A card that isn't redeemed reaches here in the purchase state. The listener gets
                // the offer to buy, and the dialog closes.
                if (listener != null) {
                    listener.onOfferItemSelected(offerItem);
                }
                AnalyticsEventJsonHandler
                        .logEvent(getContext(),
                                "Redemption Card",
                                "click_purchase",
                                "{\"merchant_id\":\"" + merchantId
                                        + "\",\"outlet_id\":\"" + outletId
                                        + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\"" + productSku + "\"}",
                                true, category);
            }
            this.cancel();
        } else if (v == rulesLinkView) {

            // Opens the rules page in a WebViewDialog. The hotel page is used when offerType is 1.
            WebViewDialog rulesDialog = new WebViewDialog(getContext());
            rulesDialog.setCanceledOnTouchOutside(true);

            if (offerType == 1) {
                rulesDialog.setTitle(getContext().getResources()
                        .getString(R.string.hotal_rules_of_use));
                rulesDialog.loadPage(ApiUrls.hotelRulesUrl());
                AnalyticsEventJsonHandler.logEvent(getContext(),
                        "Redemption Card", "click_hotel_rule_of_use",
                        "{\"merchant_id\":\"" + merchantId + "\","
                                + "\"outlet_id\":\"" + outletId + "\",\"offer_id\":\""
                                + offerId + "\",\"Product_sku\":\"" + productSku + "\"" +
                                "}",
                        false, category);
            } else {
                rulesDialog.setTitle(getContext().getResources().getString(R.string.rules_of_use));
                rulesDialog.loadPage(ApiUrls.rulesOfUseUrl());
                AnalyticsEventJsonHandler.logEvent(getContext(),
                        "Redemption Card", "click_rule_of_use",
                        "{\"merchant_id\":\"" + merchantId + "\","
                                + "\"outlet_id\":\"" + outletId + "\",\"offer_id\":\""
                                + offerId + "\",\"Product_sku\":\"" + productSku + "\"" +
                                "}",
                        false, category);
            }
            rulesDialog.show();

            // The screen name is built from merchant, merchantName and outlet, so the rules link
            // is usable only after bindOffer has stored them.
            GtmTracker.pushScreenEvent(UserPrefs
                            .getLocationName(AppClass.getAppContext())
                            + " - "
                            + merchant.getCategory()
                            + " - "
                            + merchantName
                            + " - "
                            + outlet.getName()
                            + " - "
                            + "voucher",
                    "rou");
        } else if (v == pinRoundView) {
            // Tapping the PIN box opens the keypad and clears any partial PIN.
            showKeypad();
            AnalyticsEventJsonHandler
                    .logEvent(
                            getContext(),
                            "Redemption Card",
                            "click_redeem",
                            "{\"merchant_id\":\""
                                    + merchantId
                                    + "\",\"outlet_id\":\""
                                    + outletId
                                    + "\",\"offer_id\":\""
                                    + offerId
                                    + "\",\"Product_sku\":\"" + productSku + "\"}",
                            false, category);
        }
    }

    /**
     * To verify the entered pin. if matched then return the true else return the false
     */
    private boolean isPinValid(String inputPin) {
        try {
            String storedPin = merchant.getMerchant_pin();
            String encryptedPin = md5Hex(inputPin);
            if (encryptedPin != null && !encryptedPin.trim().equals("") && storedPin.trim().contains(encryptedPin)) {
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * To get the transaction ID from the local var
     */
    private String getTransactionId() {
        return transactionId;
    }

    /**
     * This method is used to convert the raw string to hash Md5
     */
    private String md5Hex(String message) {

        StringBuilder hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(message.getBytes("UTF-8"));
            hex = new StringBuilder(hash.length * 2);
            for (byte aHash : hash) {
                int i = (aHash & 0xFF);
                if (i < 0x10) hex.append('0');
                hex.append(Integer.toHexString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hex != null) {
            return hex.toString();
        }
        return null;
    }

    /**
     * To generate the transaction ID from the current time, user, merchant and outlet.
     */
    private String generateTransactionId() {
        try {
            transactionId = "and-" + new Date().getTime() + "-" + UserPrefs.getUserId(getContext())
                    + "-" + (merchantId) + "-" + (outletId);
        } catch (Exception e) {
            return (new Date().getTime()) + "";
        }
        return transactionId;
    }

    /**
     * Sets the barcode text at once and draws the image when BarcodeTask delivers a bitmap. A null
     * bitmap hides the whole barcode block.
     */
    private void showBarcode(String code) {
        TextView barcodeText = findViewById(R.id.tv_barcode_text);
        barcodeText.setText(code);
        BarcodeTask task = new BarcodeTask(code, new BarcodeTask.BarcodeListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    barcodeView.setImageBitmap(bitmap);
                    barcodeContainer.setVisibility(View.VISIBLE);
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            }
        });
        task.start();
    }

    private void clearTransactionId() {
        transactionId = null;
    }

    /**
     * Reports busy when a call is active or ringing. With no telephony service, or when the call
     * state can't be read, it returns false, and the delivery offer tries the online path.
     */
    private boolean isPhoneBusy() {
        try {
            TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return (manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
                        || manager.getCallState() == TelephonyManager.CALL_STATE_RINGING);
            }
        } catch (SecurityException | NullPointerException | IllegalStateException | ClassCastException ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
