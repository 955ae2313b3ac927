/*
 * Shows a card after an offer is redeemed. It cannot be dismissed by back press or by an outside
 * tap, so it ends only through its close or share button. The constructor works out the merchant
 * id, name and category, fills in the savings amount, logs an open event and asks for smiles and
 * savings updates. Closing shows a rating prompt and may share a redemption badge. Sharing builds
 * a localized message and a link tag, then opens a social share dialog. The host must forward
 * activity results through onActivityResult so that dialog gets them.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.calvitor.model.action.Action;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.gamification.utils.TitleSubtitle;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class RedemptionSuccessDialog extends Dialog implements View.OnClickListener {

	private Activity activity;
	private Fragment fragment;
	private ModelOutletItem outletItem;
	private ModelMerchant merchant;
	private ModelSectionedOfferItem offerItem;
	private TitleSubtitle gamificationInfo;
	private SocialShareDialog shareDialog;
	private String merchantId, merchantName, merchantCategory;
	private long offerId, outletId;
	private boolean isTutorial;
	/**
	 * The pattern groups digits and has no fraction digits, and English symbols keep commas as
	 * separators on any device locale, so 12500.75 formats as "12,501".
	 */
	private DecimalFormat priceFormat;
	/**
	 * Passed to every analytics call. It stays empty unless a merchant is given directly with a
	 * non-null category.
	 */
	private String category = "";

	/**
	 * offerItem must not be null, because its offer id is read without a check. A given merchant
	 * takes precedence over the outlet's merchant.
	 */
	RedemptionSuccessDialog(Activity activity, Fragment fragment, ModelOutletItem outletItem, ModelSectionedOfferItem offerItem, ModelMerchant merchant, TitleSubtitle gamificationInfo, String pre_redemption_id, String message) {
		super(activity, R.style.dialog_style_animation);
		setContentView(R.layout.sharing_activity);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		priceFormat = new DecimalFormat("###,###,###,###", symbols);
		this.activity = activity;
		this.fragment = fragment;
		this.pre_redemption_id = pre_redemption_id;
		this.offerItem = offerItem;
		this.merchant = merchant;
		this.outletItem = outletItem;
		if (merchant != null) {
			merchantName = merchant.getName();
			// Ids are turned into strings here so they can go straight into the analytics JSON
			// payloads.
			merchantId = merchant.getId() + "";
			merchantCategory=merchant.getCategory();
			if(merchantCategory != null)
		    category=merchantCategory;

		} else if (outletItem != null && outletItem.getMerchant() != null) {
			// In this fallback, merchantCategory is read but category is not set, so analytics get
			// an empty category.
			merchantId = outletItem.getMerchant().getId() + "";
			merchantName = outletItem.getMerchant().getName();
			merchantCategory= outletItem.getMerchant().getCategory();

		}

		offerId = offerItem.getOffer_id();
		this.gamificationInfo = gamificationInfo;
		if (outletItem != null) {
			// outletId stays 0 when no outlet is given, and that 0 is then sent in analytics,
			// badge and share tag values.
			outletId = outletItem.getId();
		}

		if(merchant !=null)
		{
			// isTutorial is false without a merchant. When it is true, both buttons skip the
			// redemption badge.
			isTutorial = merchant.is_tutorial();
		}

		initViews();
		logOpenEvent();

		CommonUtils.sendSmilesUpdate(getContext());
		CommonUtils.sendSavingUpdate(getContext());

	}


	/**
	 * Used only as the reference_code in the three share callbacks.
	 */
	private final String pre_redemption_id;

	private void logOpenEvent() {

		AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "Open", "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\"}", true, category, null);

	}

	private void initViews() {
		findViewById(R.id.btn_share_success_screen).setOnClickListener(this);
		findViewById(R.id.iv_close_red_success).setOnClickListener(this);
		TextView price = findViewById(R.id.tvRedemtionPriceValue);
		TextView smileUpdate = findViewById(R.id.tv_earned_smile_success);
		TextView smileTitle = findViewById(R.id.tv_and_earned_title);

		// The earned-smile line is always hidden on this card.
		smileUpdate.setVisibility(View.GONE);
		smileTitle.setVisibility(View.GONE);

		try {

				// This throws if the estimate is null or not numeric. The catch below then leaves
				// the layout's default price text.
				double priceInDouble = Double.valueOf(offerItem.getSavings_estimate());
				String priceString;
				// Savings between 0 and 1 are shown as 1
				if (priceInDouble < 1 && priceInDouble > 0) {
					priceString = "1";
				} else {
					priceString = priceFormat.format(priceInDouble) + "";
				}
				// This gives the amount, then a space, then the user's currency name, for example
				// "12,501" followed by that name.
				price.setText(String.format(Locale.getDefault(), "%s %s", priceString, UserPrefs.getUserCurrencyName(activity)));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs only on the close path, before the dialog is cancelled.
	 */
	private void clearState() {
		ImageHelper.showRatingPrompt(activity);
	}

	private void sendMerchantUpdateBroadcast() {

			// A local broadcast only reaches receivers registered in this app process for this
			// exact action string.
			Intent intent = new Intent("com.zalmefen.UEX.merchent.update");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	/**
	 * This does nothing until the share button has created shareDialog.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareDialog != null) {
			shareDialog.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {

		// Any exception on this path is swallowed, so later steps are skipped without notice.
		if (v.getId() == R.id.iv_close_red_success) {
			try {
				clearState();
				cancel();

				AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "click_close", "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\""+",\"outlet_id\":\"" + outletId + "\"}", true,category, null);
				GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - success", "success_redemption_share");

				if (!isTutorial) {
					// This path passes getSavings_estimate, while the share path passes
					// getSavings_estimate_aed.
					BadgeDialogManager.getInstance().shareBadge("redeem_offer", activity, "" + offerId, "" + outletId, merchantId, offerItem.getSavings_estimate(), gamificationInfo);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

		} else if (v.getId() == R.id.btn_share_success_screen) {

			AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "click_next", "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\"}", false,category, null);

			GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - success", "success_redemption_share");

			// The card is cancelled before the share dialog opens, so the two never show together.
			cancel();

				if (!isTutorial && offerItem!=null) {
					BadgeDialogManager.getInstance().shareBadge("redeem_offer", activity, "" + offerId, "" + outletId, merchantId, offerItem.getSavings_estimate_aed(), gamificationInfo);
				}

			String shareString = "";
			// finalSaving stays null when offerItem is null or parsing fails, and the share tag
			// then ends in "_null".
			String finalSaving = null;
			if (offerItem != null) {

				try {
					double priceInDouble = Double.valueOf(offerItem.getSavings_estimate());
					if (priceInDouble < 1 && priceInDouble > 0) {
						// This uses the same rounding rule as initViews, so the share text matches
						// the shown amount: 0.4 gives "1" and 0 gives "0".
						finalSaving = "1";
					} else {
						finalSaving = priceFormat.format(priceInDouble) + "";
					}

					String mOutLetName = "";
					if (outletItem != null) {
						mOutLetName = outletItem.getName();
					}
					// Chinese text orders the format arguments differently
					if (AppPreferences.getLanguage(activity) != null && AppPreferences.getLanguage(activity).equals("cn")) {
						// The four %s slots get merchant, outlet, currency and saving, in that
						// order.
						shareString = String.format(getContext().getResources().getString(R.string.sharePostRedemtionText), merchantName, mOutLetName, UserPrefs.getUserCurrencyName(getContext()), finalSaving);
					} else {

						// Here the slots get currency, saving, merchant and outlet, for example
						// "<currency> 12,501 … <merchant> <outlet>".
						shareString = String.format(getContext().getResources().getString(R.string.sharePostRedemtionText), UserPrefs.getUserCurrencyName(getContext()), finalSaving, merchantName, mOutLetName);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The URL template gets the merchant id, the outlet id and "<currency>_<saving>" as
			// one value.
			String shareTag = String.format(ApiUrls.outletDetailSavingsUrl(), merchantId, outletId, UserPrefs.getUserCurrencyName(getContext()) + "_" + finalSaving);
			Action shareAction = BadgeDialogManager.getInstance().findAction(activity, "social_share");
			// Points fall back to "-1" when no social_share action is found. The logo is null when
			// the merchant came only from the outlet.
			shareDialog = new SocialShareDialog(activity, fragment, shareString, (shareAction != null) ? shareAction.getPoints() : "-1", merchant != null ? merchant.getLogo_url() : null, shareTag, 4);
			// All three callbacks log share_redemption with the network name and send the merchant
			// update broadcast. Only Twitter and WhatsApp also share the "share" badge.
			shareDialog.setShareActionListener(new SocialShareDialog.ShareActionListener() {
				@Override
				public void onFacebookShare() {
					try {
						AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + pre_redemption_id + "\",\"network_type\":\"Facebook\"}", false, category, null);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - success", "facebook_redemption_share");
						sendMerchantUpdateBroadcast();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onTwitterShare() {
					try {
						if(offerItem !=null)
						BadgeDialogManager.getInstance().shareBadge("share", activity, "" + offerId, "" + outletId, merchantId,offerItem.getSavings_estimate_aed(), gamificationInfo);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - success", "twitter_redemption_share");
						AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + pre_redemption_id + "\",\"network_type\":\"Twitter\"}", false, category, null);
						sendMerchantUpdateBroadcast();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onWhatsAppShare() {
					try {
						if(offerItem !=null)
							BadgeDialogManager.getInstance().shareBadge("share", activity, "" + offerId, "" + outletId, merchantId,offerItem.getSavings_estimate_aed(), gamificationInfo);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - success", "whatsapp_redemption_share");
						AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + pre_redemption_id + "\",\"network_type\":\"WhatsApp\"}", false, category, null);
						sendMerchantUpdateBroadcast();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Shown after this card was cancelled, so shareDialog outlives the dismissal and can
			// still take results through onActivityResult.
			shareDialog.show();


		}
	}


}
