/*
 * Shows the logged-in user's redemption history by month in an expandable list, with the total for
 * the current year. onViewCreated binds the views, shows the progress view and requests the
 * history. Each successful response replaces the adapter, expands every month and switches between
 * the list totals and the empty view. Pull-to-refresh sends the same request again. Tapping a row
 * opens RedemptionDetailDialog for it. The adapter's share callback builds the share text and link
 * and opens SocialShareDialog, and onActivityResult passes results on to that dialog.
 */
package com.zalmefen.connect.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvitor.model.action.Action;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.adapters.RedemptionHistoryAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shows the Redemption History details of logged-in user.
 */
public class RedemptionHistoryFragment extends Fragment implements ExpandableListView.OnChildClickListener,
		RedemptionHistoryAdapter.ShareListener {

	// ExpandableListView object to show month wise redeemed offers.
	private ExpandableListView listView;

	// Custom adapter to bind redemption month wise data.
	private RedemptionHistoryAdapter adapter;

	// Dialog used to share a redemption.
	private SocialShareDialog shareDialog;

	// Holds redemption history data.
	private RedemptionHistoryModel history;

	// Shows total redeems count in selected year.
	private TextView totalValueView;

	// Shows title text of total redeemed count.
	private TextView totalLabelView;

	// Shows the redemption total container.
	private View totalRedeemedContainer;

	// Shows when no offers are redeemed.
	private View noRedeemsView;

	// Swipe to refresh layout
	private SwipeRefreshLayout swipeRefresh;

	private View progressView;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public RedemptionHistoryFragment() {
	}

	public static RedemptionHistoryFragment newInstance() {
		RedemptionHistoryFragment fragment = new RedemptionHistoryFragment();
		// An empty arguments bundle is attached; nothing is read from it here.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	private void bindViews(View view) {
		noRedeemsView = view.findViewById(R.id.includer_no_redeems_offer);
		totalRedeemedContainer = view.findViewById(R.id.ll_totalredeemed);
		totalValueView = view.findViewById(R.id.totalOffersRedeemed_value);
		totalLabelView = view.findViewById(R.id.totalOffersRedeemed);
		listView = view.findViewById(R.id.expandableListView_history);
		swipeRefresh = view.findViewById(R.id.swipe_redemption_history);
		// Must run after swipeRefresh is assigned, since it registers the listener on that view.
		setupRefresh();
		swipeRefresh.setSoundEffectsEnabled(true);
		swipeRefresh.setColorSchemeResources(R.color.color_orange, R.color.color_red, R.color.color_blue,
				R.color.color_green);
		progressView = view.findViewById(R.id.progressBar_redemption_history);
	}

	/**
	 * The full progress view is shown only for the first load; refreshes rely on the swipe
	 * spinner.
	 */
	private void startLoading() {
		progressView.setVisibility(View.VISIBLE);
		fetchHistory();
	}

	@SuppressLint("InlinedApi")
	private void fetchHistory() {
		ApiRequests.fetchRedemptionHistory(new RequestCallback() {
			@Override
			public void requestStarted() {
				super.requestStarted();
			}

			@Override
			public void requestCompleted(Object response) {
				super.requestCompleted(response);
				// Both indicators are cleared, since a response may answer either the first load
				// or a pull-to-refresh.
				swipeRefresh.setRefreshing(false);
				progressView.setVisibility(View.GONE);
				// A null response leaves whatever the screen showed before.
				if (response != null) {
					try {
						// A response of another type throws a ClassCastException here, which is
						// caught below and leaves the screen as it was.
						history = (RedemptionHistoryModel) response;
						// When success is false the list, totals and empty view keep their earlier
						// state.
						if (history.getSuccess()) {

							// No months means no redemptions: the empty view replaces the totals
							// row.
							if (history.getData().getMonthWiseRedemmptions().size() == 0) {
								noRedeemsView.setVisibility(View.VISIBLE);
								totalRedeemedContainer.setVisibility(View.GONE);
							} else {
								noRedeemsView.setVisibility(View.GONE);
								totalRedeemedContainer.setVisibility(View.VISIBLE);
							}

							// A new adapter is built per response, so a refresh replaces the whole
							// list.
							adapter = new RedemptionHistoryAdapter(getContext(), history,
									RedemptionHistoryFragment.this);
							listView.setAdapter(adapter);
							// The child-click listener is registered only once data has loaded.
							listView.setOnChildClickListener(RedemptionHistoryFragment.this);

							// The group count is read once, and every month is expanded so all
							// redemptions show without taps.
							for (int i = 0, count = adapter.getGroupCount(); i < count; i++) {
								listView.expandGroup(i);
							}

							totalValueView.setText(String.valueOf(history.getData().getTotalRedemptions()));
							// The label resource takes the current year as its format argument.
							totalLabelView.setText(String.format(getContext().getString(R.string.total_offers_redeemed),
									String.valueOf(history.getData().getCurrentYear())));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
				// On an error response only the indicators are cleared; data shown earlier stays.
				super.requestEndedWithErrorResponce(responce);
				swipeRefresh.setRefreshing(false);
				progressView.setVisibility(View.GONE);
			}
		});
	}

	private void setupRefresh() {
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is set again here, and requestCompleted or the error callback turns
				// it off.
				swipeRefresh.setRefreshing(true);
				fetchHistory();
			}
		});
	}

	@Override
	public void onShare(Object shareObject) {
		// This screen event is pushed on every share attempt, before the object is checked.
		GtmTracker.pushScreenEvent(
				UserPrefs.getLocationName(AppClass.getAppContext()) + " - redemption_history", "redemption_share");
		try {
			// A share object that is not a Redemption throws here and is caught at the end, so no
			// dialog opens.
			final RedemptionHistoryModel.Redemption redemption = (RedemptionHistoryModel.Redemption) shareObject;

			String srSavings = "";
			// Savings strictly between 0 and 1 are shown as "1" so a small saving never rounds
			// down to "0"; other values get grouping and no decimals, so 1234567.8 becomes
			// "1,234,568" and 0 stays "0".
			if (redemption.getSavings() < 1.0d && redemption.getSavings() > 0.0d) {
				srSavings = "1";
			} else {
				srSavings = new DecimalFormat("###,###,###,###", new DecimalFormatSymbols(Locale.ENGLISH))
						.format(redemption.getSavings());
			}
			String shareText = "";
			// Both branches read the same string resource but pass the arguments in a different
			// order: merchant, outlet, currency, savings for "cn", else currency, savings,
			// merchant, outlet. Each language's text must take its placeholders in that order.
			if (AppPreferences.getLanguage(getActivity()) != null
					&& AppPreferences.getLanguage(getActivity()).equals("cn")) {

				shareText = getContext().getResources().getString(R.string.sharePostRedemtionText);
				shareText = String.format(shareText, redemption.getMerchant(), redemption.getOutlet(),
						UserPrefs.getUserCurrencyName(getContext()), srSavings);
			} else {

				shareText = getContext().getResources().getString(R.string.sharePostRedemtionText);
				shareText = String.format(shareText, UserPrefs.getUserCurrencyName(getContext()), srSavings,
						redemption.getMerchant(), redemption.getOutlet());
			}

			// The link template gets the merchant id, outlet id and a "<currency>_<savings>"
			// token, such as "<currency>_1,234".
			String shareUrl = String.format(ApiUrls.outletDetailSavingsUrl(), redemption.getMerchantId(),
					redemption.getOutletId(), UserPrefs.getUserCurrencyName(getContext()) + "_" + srSavings);

			// When no social_share action is found, "-1" is passed as the points value.
			Action action = BadgeDialogManager.getInstance().findAction(getActivity(), "social_share");

			shareDialog = new SocialShareDialog(getActivity(), this, shareText, action != null ? action.getPoints()
					: "-1", redemption.getLogoUrl(), shareUrl, 4);
			// Each platform callback logs its own analytics and screen events with the reference
			// code; Twitter and WhatsApp also call shareBadge with the outlet id, merchant id and
			// savings turned into strings.
			shareDialog.setShareActionListener(new SocialShareDialog.ShareActionListener() {
				@Override
				public void onFacebookShare() {
					try {
						AnalyticsEventJsonHandler.logEvent(getActivity(), "Savings Breakdown", "share_redemption",
								"{\"reference_code\":\"" + redemption.getCode() + "\",\"network_type\":\"Facebook\"}",
								false);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext())
								+ " - redemption_history", "facebook_redemption_share");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onTwitterShare() {
					try {
						BadgeDialogManager.getInstance().shareBadge("share", getActivity(), null,
								redemption.getOutletId() + "", redemption.getMerchantId() + "",
								redemption.getSavings() + "", null);

						AnalyticsEventJsonHandler.logEvent(getActivity(), "Savings Breakdown", "share_redemption",
								"{\"reference_code\":\"" + redemption.getCode() + "\",\"network_type\":\"Twitter\"}",
								false);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext())
								+ " - redemption_history", "twitter_redemption_share");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onWhatsAppShare() {
					try {
						AnalyticsEventJsonHandler.logEvent(getActivity(), "Savings Breakdown", "share_redemption",
								"{\"reference_code\":\"" + redemption.getCode() + "\",\"network_type\":\"WhatsApp\"}",
								false);
						GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext())
								+ " - redemption_history", "whatsapp_redemption_share");

						BadgeDialogManager.getInstance().shareBadge("share", getActivity(), null,
								redemption.getOutletId() + "", redemption.getMerchantId() + "",
								redemption.getSavings() + "", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			shareDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the share dialog.
		if (shareDialog != null) {
			// Every result is passed on whatever its request code, as long as a share dialog has
			// been created.
			shareDialog.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Guards against taps before any data has loaded or when there are no months.
		if (history == null || history.getData().getMonthWiseRedemmptions().size() <= 0) {
			return false;
		}
		try {
			// The group position picks the month and the child position picks the row in it; an
			// index out of range throws and is caught below.
			RedemptionHistoryModel.Redemption redemption = history.getData().getMonthWiseRedemmptions()
					.get(groupPosition).getRedemptions().get(childPosition);
			RedemptionDetailDialog dialog = new RedemptionDetailDialog(getActivity(), redemption);
			dialog.show();

			AnalyticsEventJsonHandler.logEvent(getContext(), "Savings Breakdown", "click_redemption",
					"{\"reference_code\":\""+redemption.getCode()+"\"}", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false on every path, including after a dialog opens.
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_dialog_redemption_hsitory, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be bound before startLoading, which uses the progress view, and before the
		// callbacks use the swipe layout.
		bindViews(view);
		startLoading();
		// Sends a REDEMPTION action each time the view is created.
		ActionSender.sendAction("REDEMPTION", null, null);
	}
}
