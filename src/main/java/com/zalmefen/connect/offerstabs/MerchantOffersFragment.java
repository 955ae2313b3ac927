/*
 * Shows one merchant's offers for a chosen outlet in a pull-zoom list, switching one adapter
 * between a dine-in row list and a delivery row list. setMerchant receives the loaded merchant and
 * posts a job that rebuilds both lists from offer sections, attribute rows and delivery menus,
 * then sets sharing flags; refreshOfferList then picks the list to display. Taps on rows, header
 * icons and share checkboxes reach the adapter's listeners, which open dialogs, intents and deep
 * links, log analytics and drive the share presenter. Share selections are counted per offer id,
 * and the host activity's action button submits them. Share, reset and outlet-count callbacks go
 * to the hosting activity when it implements ActionButtonHolder.
 */
package com.zalmefen.connect.offerstabs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.adapters.MerchantDetailAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.AnalyticsCategoryMapper;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customlibs.itemdecoration.OffersItemDecoration;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.dialogs.BookingRequestDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.InviteDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.gamification.activity.RecentReviewsActivity;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.gamification.utils.TitleSubtitle;
import com.zalmefen.connect.listeners.ActionButtonHolder;
import com.zalmefen.connect.listeners.OfferActionListener;
import com.zalmefen.connect.listeners.VisibilityListener;
import com.zalmefen.connect.maps.ActivityOutletMap;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchantAdditionalInfo;
import com.zalmefen.connect.models.ModelMerchantAttributesSeperator;
import com.zalmefen.connect.models.ModelMerchantDetailItem;
import com.zalmefen.connect.models.ModelOfferTypeSperator;
import com.zalmefen.connect.models.ModelOffersSectionItem;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelViewMoreAttrivutes;
import com.zalmefen.connect.offerstabs.filter.OfferSharePresenter;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * a fragment responsible for showing the offer information chosen from merchant
 * detail page
 */
public class MerchantOffersFragment extends BaseOffersFragment {

    /**
     * Loaded merchant set through setMerchant; null until then, so most handlers check it before
     * reading outlets, category or customer.
     */
    private ModelMerchant merchant;
    /**
     * Pull-zoom wrapper around the list; item decorations and touch listeners go on the inner view
     * from getRecyclerView().
     */
    private PullZoomRecyclerView recyclerView;

    private Dialog outletDialog;

    /**
     * Rows built by buildAttributeSection: a separator and the attribute for each merchant
     * attribute, then one additional-info item. The first two stay in the dine-in list; the rest
     * are inserted or removed when the view-more row toggles.
     */
    private ArrayList<Object> attributeItems;

    /**
     * Id used in analytics payloads; stays 0 until refreshMerchant resolves it, and
     * onHiddenChanged skips its event while it is 0.
     */
    private long merchantId = 0;

    /**
     * Set in onAttach only when the activity implements ActionButtonHolder and cleared in
     * onDetach; it supplies the share action button and receives reset and outlet-index callbacks.
     */
    private ActionButtonHolder host;
    /**
     * Starts as the fragment argument, is replaced by the matching instance from the merchant's
     * outlet list in syncSelectedOutlet, and changes when the user picks another outlet.
     */
    private ModelOutletItem selectedOutlet;
    private OfferSharePresenter presenter;

    /**
     * Created in setMerchant on the calling thread; it runs the list-building job and delivers the
     * message that triggers refreshOfferList.
     */
    private Handler handler;

    private MerchantDetailAdapter offersAdapter;

    /**
     * Mixed-type rows for the dine-in tab: index 0 is a ModelMerchant header of item type 0,
     * followed by section headers with their offers, a detail item of type 15 and then attribute
     * rows. Adapter positions index this list while dine-in is shown.
     */
    private List dineInOffers;
    /**
     * Rows for the delivery tab: index 0 is a DeliverySectionModel, then delivery offer sections,
     * then each delivery menu section followed by its menus.
     */
    private List deliveryOffers;
    /**
     * Net checkbox toggles per offer id while share mode is on: checking adds 1, unchecking
     * subtracts 1, or stores 0 for an id not seen yet. The presenter counts selections from it and
     * submits it; it is cleared on each share-mode toggle and by clearShareSelection.
     */
    private HashMap<Long, Integer> sharedCounts;
    private InviteDialog inviteDialog;
    private BookingRequestDialog bookingDialog;

    /**
     * Kept so onActivityResult can forward results to the redemption dialog.
     */
    private RedemptionSuccessDialog redeemDialog;

    /**
     * Offers of each section keyed by product SKU, with the -shared suffix for pinged sections;
     * used to insert or remove a section's offers when its header expands or collapses.
     */
    private HashMap<String, List> sectionOffers;
    /**
     * Limits the automatic outlet picker for featured merchants to one showing per fragment
     * instance.
     */
    private boolean featuredPopupShown = false;

    /**
     * Chooses the list the adapter shows and the list that adapter positions index into;
     * setMerchant can preset it to request the delivery tab.
     */
    private boolean deliveryTabSelected = false;

    private String category;
    /**
     * Derived from the category in onCreate; stays empty when the argument has no merchant.
     */
    private String analyticsSource = "";
    /**
     * Only filled in setMerchant, so the first open event in onCreate is logged with it still
     * null.
     */
    private String analyticsCategory;

    public MerchantOffersFragment() {
    }

    /**
     * Stores the outlet as a parcelable argument under the key onCreate reads back, so it is
     * restored when the fragment is re-created.
     */
    public static MerchantOffersFragment newInstance(ModelOutletItem selectedOutlet) {
        MerchantOffersFragment fragment = new MerchantOffersFragment();
        Bundle args = new Bundle();
        args.putParcelable("currentSelectedOutlet", selectedOutlet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves host null.
        if (context instanceof ActionButtonHolder)
            this.host = (ActionButtonHolder) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument outlet supplies the category, which maps to the analytics source, before
        // any merchant data is loaded.
        if (getArguments() != null) {
            this.selectedOutlet = getArguments().getParcelable("currentSelectedOutlet");
            if (selectedOutlet != null && selectedOutlet.getMerchant() != null) {
                this.category = selectedOutlet.getMerchant().getCategory();

                analyticsSource = AnalyticsCategoryMapper.getAnalyticsSource(category);
                // The payload is a JSON string built by concatenation; merchant id 42 gives
                // {"merchant_id":"42"}.
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "Open", "{\"merchant_id\":\"" + selectedOutlet.getMerchant().getId() + "\"}", true, analyticsSource, analyticsCategory);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchent_offers, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before setupRecyclerView installs listeners that call it.
        presenter = new OfferSharePresenter(getActivity(), this);
        setupRecyclerView(view);
        // Placeholder lists holding only their header rows let the adapter draw headers while
        // loading; buildOfferSections later clears and refills these same list objects.
        dineInOffers = new ArrayList<>();
        deliveryOffers = new ArrayList<>();
        ModelMerchant dineInHeader = new ModelMerchant();
        dineInHeader.setItemType(0);
        dineInOffers.add(dineInHeader);
        DeliverySectionModel deliveryModel = new DeliverySectionModel();
        deliveryOffers.add(deliveryModel);
        offersAdapter.setItems(dineInOffers);
        recyclerView.getRecyclerView().addItemDecoration(new OffersItemDecoration());
        offersAdapter.notifyDataSetChanged();
        // Loading stays on until refreshOfferList, the only place that sets it back to false.
        offersAdapter.setLoading(true);
        // setMerchant's build job needs these maps and the lists above, so it depends on
        // onViewCreated having run.
        initMaps();
    }

    private void initMaps() {
        sharedCounts = new HashMap<>();
        sectionOffers = new HashMap<>();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Stops the presenter's phone listener, which the offer detail dialog's onDismiss
            // starts again.
            presenter.stopPhoneListener();
        }
        super.onDestroy();
    }

    /**
     * Appends a collapsible header of item type 1 to the delivery or dine-in list. A null title
     * adds nothing, so that section's offers then follow the previous header. The SKU is the key
     * into sectionOffers used for expand and collapse.
     */
    private void addSectionHeader(String sku, String sectionTitle, boolean isDelivery) {
        try {
            if (sectionTitle != null) {
                ModelOfferTypeSperator sectionHeaderItem = new ModelOfferTypeSperator();
                sectionHeaderItem.setItemType(1);
                sectionHeaderItem.setProductTitle(sectionTitle);
                sectionHeaderItem.setProductSku(sku);
                if (isDelivery) {
                    deliveryOffers.add(sectionHeaderItem);
                } else {
                    dineInOffers.add(sectionHeaderItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a section's offers under its SKU and appends them right after the header just added;
     * a null list adds nothing. A later section with the same SKU replaces the map entry, while
     * both offer lists stay in the rows.
     */
    private void addSectionOffers(String sku, List<ModelSectionedOfferItem> offers, boolean isDelivery) {
        if (offers != null) {
            sectionOffers.put(sku, offers);

            if (isDelivery) {
                deliveryOffers.addAll(offers);
            } else {
                dineInOffers.addAll(offers);
            }
        }

    }

    private void setupShareListener() {
        // Share checkboxes report their row through a tag, and the row is read from whichever list
        // is visible.
        offersAdapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The tag holds the adapter position as text; a missing tag or a row that is
                    // not an offer throws and is only logged.
                    int selectedIndex = Integer.valueOf(buttonView.getTag(R.id.tag_second_value).toString());
                    ModelSectionedOfferItem selectedOffer = (ModelSectionedOfferItem) (deliveryTabSelected ? deliveryOffers.get(selectedIndex) : dineInOffers.get(selectedIndex));

                    if (isChecked)
                        selectedOffer.setIsShareChecked(1);
                    else
                        selectedOffer.setIsShareChecked(0);

                    long itemId = selectedOffer.getOffer_id();
                    if (selectedOffer.getIsShareChecked() == 1) {
                        int shareChecked = presenter.countSelected(sharedCounts);
                        // Limit test uses shares already used plus those selected now, before
                        // counting this one: total 3, selected 1, max 4 gives 4 >= 4, so the box
                        // is unchecked and an error shown. setChecked(false) fires this listener
                        // again with isChecked false, which runs the else branch for the same
                        // offer.
                        if (merchant.getCustomer().getTotal_shares() + shareChecked >= merchant.getCustomer().getMax_number_allowed_shares()) {
                            buttonView.setChecked(false);
                            ErrorDialog errorDialog = new ErrorDialog(getActivity(), getResources().getString(R.string.you_cant_share_more));
                            errorDialog.show();
                        } else {
                            if (sharedCounts.containsKey(itemId))
                                sharedCounts.put(itemId, sharedCounts.get(itemId) + 1);
                            else
                                sharedCounts.put(itemId, 1);
                        }
                    } else {
                        // An offer id not yet in the map is stored as 0 rather than -1.
                        if (sharedCounts.containsKey(itemId))
                            sharedCounts.put(itemId, sharedCounts.get(itemId) - 1);
                        else
                            sharedCounts.put(itemId, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //update button
                int totalShared = presenter.countSelected(sharedCounts);

                // The button text is refreshed after every toggle, including rejected ones, from
                // the presenter's count of selections.
                if (presenter != null)
                    presenter.updateShareButtonText(host.getActionButton(), merchant, totalShared);
            }
        });
    }

    /**
     * Opens the detail dialog for the row at position in the visible list, giving it merchant,
     * outlet and offer; the listener relays the dialog's outcomes. A row that is not an offer
     * fails the cast and is only logged.
     */
    private void openOfferDetail(int position) {
        try {
            ModelSectionedOfferItem selectedOffer = (ModelSectionedOfferItem) (deliveryTabSelected ? deliveryOffers.get(position) : dineInOffers.get(position));

            OfferDetailDialog offerDetailDialog = new OfferDetailDialog(getActivity());
            offerDetailDialog.bindMerchantOffer(merchant, selectedOutlet, selectedOffer);
            offerDetailDialog.setListPosition(position);
            offerDetailDialog.setListener(new OfferActionListener() {
                @Override
                public void onRefresh() {
                    //reset the share mode before refresh data request
                    host.onReset();
                    // The list shows loading until a new setMerchant rebuild reaches
                    // refreshOfferList.
                    offersAdapter.setLoading(true);
                }

                @Override
                public void onOfferItemAt(int position, ModelSectionedOfferItem selectedOffer) {
                    // Only the delivery tab is patched in place: when the row at position still
                    // holds the same offer id, it gets redeemability 1 and the already-redeemed
                    // label, and only that row is redrawn. Position 0 is the delivery header, so
                    // it is skipped.
                    if (
                            deliveryTabSelected &&
                                    deliveryOffers != null &&
                                    deliveryOffers.size() > position &&
                                    selectedOffer != null
                            ) {

                        //modify item if needed
                        if (position > 0 && deliveryOffers.get(position) instanceof ModelSectionedOfferItem) {
                            ModelSectionedOfferItem existedOffer = (ModelSectionedOfferItem) deliveryOffers.get(position);
                            if (existedOffer.getOffer_id() == selectedOffer.getOffer_id()) {
                                existedOffer.setRedeemability(1);
                                existedOffer.setSub_detail_label(getResources().getString(R.string.already_redeemd));
                                offersAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }

                @Override
                public void onOfferItemSelected(ModelSectionedOfferItem selectedOffer) {
                    // Choosing an offer inside the dialog opens its product deep link.
                    openOfferDeeplink(selectedOffer);
                }

                @Override
                public void onOfferRedeemed(ModelSectionedOfferItem selectedOffer, long offerId, TitleSubtitle text, String btnNormalText, String btnPressedText) {
                    try {
                        // The success dialog receives this fragment for callbacks and is stored so
                        // activity results reach it.
                        redeemDialog = new RedemptionSuccessDialog(getActivity(), MerchantOffersFragment.this, selectedOutlet, selectedOffer, merchant, text, btnNormalText, btnPressedText);
                        redeemDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Saves the merchant's customer data to preferences after a redemption.
                    if (merchant != null && merchant.getCustomer() != null) {
                        UserPrefs.saveCustomerUpdates(merchant.getCustomer(), getActivity());
                    }

                    ActionSender.sendAction("REDEMPTION_CONFIRMATION", null, null);
                }

                @Override
                public void onDismiss() {
                    // Restarts the presenter's phone listener when the detail dialog closes.
                    if (presenter != null)
                        presenter.startPhoneListener();
                }
            });
            offerDetailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openOfferDeeplink(ModelSectionedOfferItem selectedOffer) {
        if (selectedOffer != null && selectedOffer.getSectionDetail() != null && selectedOffer.getSectionDetail().getPurchase_product_id() > 0) {
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s?product_id=%s", getActivity().getResources().getString(R.string.app_scheme),
                        getActivity().getResources().getString(R.string.productdetail_deeplink), selectedOffer.getSectionDetail().getPurchase_product_id() + ""))));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                //if there is no product_id start this deeplink with productslist
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s",
                        getActivity().getResources().getString(R.string.app_scheme), getActivity().getResources().getString(R.string.productslist_deeplink)))));
            } catch ( ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every message runs refreshOfferList on the handler's thread; setMerchant's build job sends
     * message 0 when it finishes. Returning true marks the message handled.
     */
    private class OffersMessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            refreshOfferList();
            return true;
        }
    }

    /**
     * Row taps arrive by position and only view type 3 reacts. In share mode a tap toggles the
     * row's checkbox, which runs the share listener; otherwise the tap picks between the top-up
     * dialog, the offer dialog and the plain offer flow.
     */
    private void setupItemTouchListener() {
        recyclerView.getRecyclerView().addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, RecyclerView view2) {
                if (offersAdapter.getItemViewType(position) == 3) {
                    if (offersAdapter.isShareMode()) {
                        ModelSectionedOfferItem itemOfer = (ModelSectionedOfferItem) (deliveryTabSelected ? deliveryOffers.get(position) : dineInOffers.get(position));
                        // Only pingable offers toggle on tap; the row view stores its checkbox
                        // under offer_check_box_tag.
                        if (itemOfer.getIs_pingable()) {
                            Object tag = view.getTag(R.id.offer_check_box_tag);
                            if (tag != null) {
                                AppCompatCheckBox c = ((AppCompatCheckBox) tag);
                                c.setChecked(!c.isChecked());
                            }
                        }
                    } else {
                        try {
                            ModelSectionedOfferItem offer = (ModelSectionedOfferItem) (deliveryTabSelected ? deliveryOffers.get(position) : dineInOffers.get(position));
                            // Checked once: when logged out, this opens the landing screen
                            // before the checks below.
                            boolean loggedIn = ensureLoggedIn();
                            // A redeemable, not yet pinged offer that costs points the balance
                            // cannot cover, with top-up allowed, opens the buy-back dialog. Burn
                            // value 500 with balance 300 lands here; a balance of 500 or more
                            // reaches the next branch.
                            if (merchant != null &&
                                    loggedIn &&
                                    merchant.getCustomer() != null &&
                                    offer.getRedeemability() == 1 &&
                                    !offer.is_pinged() &&
                                    offer.getSmiles_burn_value() > 0 &&
                                    merchant.getSmiles_total_balance() < offer.getSmiles_burn_value() && offer.is_topup_offer_allowed()
                                    ) {
                                presenter.showBuybackDialog(offer, merchant);
                            } else if (
                                    merchant != null &&
                                            loggedIn &&
                                            merchant.getCustomer() != null &&
                                            offer.getRedeemability() == 1 &&
                                            !offer.is_pinged() &&
                                            offer.getSmiles_burn_value() > 0 &&
                                            merchant.getSmiles_total_balance() >= offer.getSmiles_burn_value() && offer.is_topup_offer_allowed()
                                    ) {
                                // Same conditions with enough balance, so the offer dialog is
                                // shown.
                                presenter.showOfferDialog(offer, merchant);
                            } else if (loggedIn) {
                                // Every other logged-in case, such as an offer without a points
                                // cost, takes the usual path; a logged-out tap only opened the
                                // landing screen.
                                MerchantOffersFragment.this.onOfferSelected(position);
                            }

                        } catch (Exception e) {
                            // Any failure while deciding still opens the offer, without the login
                            // check.
                            MerchantOffersFragment.this.onOfferSelected(position);
                        }

                    }
                }
            }
        }));
    }

    /**
     * One click listener serves every clickable view the adapter binds and dispatches on view id;
     * the second listener rebuilds rows when attribute or section rows expand or collapse.
     */
    private void setupClickListeners() {
        offersAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three outlet name views open the same outlet picker.
                if (v.getId() == R.id.tv_outlet_name || v.getId() == R.id.tv_outlet_name_delivery || v.getId() == R.id.tv_outlet_selection) {
                    showOutletPicker();
                } else if (v.getId() == R.id.iv_map || v.getId() == R.id.iv_map_delivery_view) {
                    openOutletMap();

                } else if (v.getId() == R.id.iv_call_merchant) {
                    // Uses the outlet's main number; the delivery number has its own button
                    // further down.
                    presenter.showCallDialog(selectedOutlet.getTelephone());

                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_call", false, analyticsSource, analyticsCategory);

                } else {

                    if (v.getId() == R.id.tv_hotal_rules) {
                        //open hotal roules of use dialog
                        try {
                            // Shows the hotel rules page in a web dialog that closes on an outside
                            // tap; any failure is only logged.
                            WebViewDialog hotalDialog = new WebViewDialog(getActivity());
                            hotalDialog.setCanceledOnTouchOutside(true);
                            hotalDialog.setTitle(getResources().getString(R.string.hotal_rules_of_use));
                            hotalDialog.loadPage(ApiUrls.hotelRulesUrl());
                            hotalDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (v.getId() == R.id.iv_email_merchant) {
                        //open an email
                        try {
                            // Travel merchants get a booking request form, and only when logged
                            // in; all others get an email composer addressed to the outlet. The
                            // tracker event after this block is sent in both cases whenever
                            // merchant and outlet are set.
                            if (merchant != null && merchant.getCategory().equals("Travel")) {
                                if (ensureLoggedIn()) {
                                    bookingDialog = new BookingRequestDialog(getActivity(), selectedOutlet, merchant);
                                    bookingDialog.show();
                                }
                            } else {
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                // The rfc822 type limits the chooser to apps that handle email.
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                                emailIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT, "");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{selectedOutlet.getEmail()});
                                getActivity().startActivity(emailIntent);
                                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_email", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (merchant != null && selectedOutlet != null) {
                            // Screen names join location, category, merchant and outlet with " -
                            // ", giving L - C - M - O.
                            String screenName = UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName();
                            String screenCategory = "email";
                            GtmTracker.pushScreenEvent(screenName, screenCategory);
                        }


                    } else if (v.getId() == R.id.iv_invite_merchant) {
                        //open dialog to show invite button
                        try {
                            String imageSmall = "";
                            String name = "";
                            String largeImage = "";
                            String fancyUrl = "";
                            // The small image falls back to the main logo; each value stays an
                            // empty string when the merchant data is missing.
                            if (merchant != null && merchant.getLogo_small_url() != null) {
                                imageSmall = merchant.getLogo_small_url();
                            } else if (merchant != null && merchant.getLogo_url() != null) {
                                imageSmall = merchant.getLogo_url();
                            }
                            if (merchant != null && merchant.getName() != null) {
                                name = merchant.getName();
                            }
                            if (merchant != null && merchant.getPhoto_url() != null) {
                                largeImage = merchant.getPhoto_url();
                            }
                            if (merchant != null) {
                                // outletDetailUrl is a format pattern whose placeholder takes the
                                // merchant id.
                                fancyUrl = String.format(ApiUrls.outletDetailUrl(), merchant.getId());
                            }
                            // The merchant name is inserted into the invite message format string.
                            inviteDialog = new InviteDialog(getActivity(), MerchantOffersFragment.this, String.format(getString(R.string.invite_msg_from_outlet), name), largeImage, imageSmall, fancyUrl);
                            // Each channel pushes a tracker event and logs click_invite with
                            // merchant id, outlet id and a network type; the analytics event is
                            // skipped when no outlet is set.
                            inviteDialog.setInviteCallback(new InviteDialog.InviteCallback() {
                                @Override
                                public void onWhatsappInvite() {
                                    String screenCategory = "invite";
                                    String screenName = "whatsapp_invite";
                                    GtmTracker.pushScreenEvent(screenCategory, screenName);

                                    if (selectedOutlet != null) {
                                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"" + ",\"outlet_id\":\"" + selectedOutlet.getId() + "\"" + ",\"network_type\":\"Whatsapp\"}", false, analyticsSource, analyticsCategory);
                                    }
                                }

                                @Override
                                public void onMessengerInvite() {
                                    String screenCategory = "invite";
                                    String screenName = "messenger_invite";
                                    GtmTracker.pushScreenEvent(screenCategory, screenName);
                                    if (selectedOutlet != null) {
                                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"" + ",\"outlet_id\":\"" + selectedOutlet.getId() + "\"" + ",\"network_type\":\"Messenger\"}", false, analyticsSource, analyticsCategory);
                                    }
                                }

                                @Override
                                public void onSmsInvite() {
                                    String screenCategory = "invite";
                                    String screenName = "sms_invite";
                                    GtmTracker.pushScreenEvent(screenCategory, screenName);
                                    if (selectedOutlet != null) {
                                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_invite", "{\"merchant_id\":\"" + merchantId + "\"" + ",\"outlet_id\":\"" + selectedOutlet.getId() + "\"" + ",\"network_type\":\"SMS\"}", false, analyticsSource, analyticsCategory);
                                    }
                                }
                            });

                            inviteDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (merchant != null && selectedOutlet != null) {
                            // Sent after the invite dialog is shown or its creation fails.
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName(), "invite");

                        }

                    } else if (v.getId() == R.id.iv_website_merchant) {
                        //open a webview

                        try {
                            if (merchant.getWebsite() != null && !merchant.getWebsite().equals("")) {
                                WebViewDialog webDialog = new WebViewDialog(getActivity());
                                webDialog.setTitle(merchant.getName());
                                webDialog.loadPage(merchant.getWebsite().contains("http") ? merchant.getWebsite() : "http://" + merchant.getWebsite());
                                webDialog.show();

                                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_website", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (v.getId() == R.id.iv_booking_merchant) {
                        //open a booking request / hotal booking requestdialog.
                        try {
                            // The form opens only when booking_request is "1", yet both analytics
                            // events are logged on every tap.
                            if (merchant.getBooking_request() != null && merchant.getBooking_request().equals("1")) {
                                BookingRequestDialog dialog = new BookingRequestDialog(getActivity(), selectedOutlet, merchant);
                                dialog.show();
                            }
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "booking_click", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_hotel_booking_submit", "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + selectedOutlet.getId() + "\"}", false, analyticsSource, analyticsCategory);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (v.getId() == R.id.iv_booking_link_merchant) {
                        try {
                            // Same http prefix rule as the website, applied to the booking link.
                            if (merchant.getBooking_link() != null) {
                                WebViewDialog webDialog = new WebViewDialog(getActivity());
                                if (merchant.getName() != null)
                                    webDialog.setTitle(merchant.getName());
                                webDialog.loadPage(merchant.getBooking_link().contains("http") ? merchant.getBooking_link() : "http://" + merchant.getBooking_link());
                                webDialog.show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "new_booking_click", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);
                    } else if (v.getId() == R.id.ll_uber_booking) {

                        try {
                            // A ride to the outlet's coordinates and name is requested only when
                            // location is enabled; the badge share, analytics and tracker events
                            // are sent either way.
                            if (presenter.isLocationEnabled()) {
                                Double latitude = selectedOutlet.getLat();
                                Double longitude = selectedOutlet.getLng();
                                String locationName = selectedOutlet.getName();
                                presenter.requestCareemRide(latitude, longitude, locationName, getActivity());
                            }

                            //send an ubmage badge.
                            BadgeDialogManager.getInstance().shareBadge("use_uber", getActivity(), "", selectedOutlet.getId() + "", "" + merchantId, "", null);
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "careem", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);
                            //gtm
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName(), "careem");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (v.getId() == R.id.iv_ping_merchant_delivery) {

                        //trigger ping
                        if (!ensureLoggedIn())
                            return;
                        // Share mode follows the action button: a visible button means sharing was
                        // on, so it turns off, otherwise on. Selection counts are dropped in both
                        // cases.
                        if (host.getActionButton() != null && host.getActionButton().getVisibility() == View.VISIBLE) {
                            offersAdapter.setShareMode(false);
                        } else
                            offersAdapter.setShareMode(true);

                        if (sharedCounts != null)
                            sharedCounts.clear();

                        // The presenter shows or hides the action button and updates the delivery
                        // rows' share state; rows from index 1 onward are redrawn, skipping the
                        // header.
                        presenter.toggleShareSelection(host.getActionButton(), v, deliveryOffers, merchant);
                        offersAdapter.notifyItemRangeChanged(1, deliveryOffers.size() - 1);
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_ping", "{\"merchant_id\":\"" + merchantId + "\"}", true, analyticsSource, analyticsCategory);

                        if (merchant != null && selectedOutlet != null) {
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "delivery", "ping_start");
                        }
                    } else if (v.getId() == R.id.iv_shareing_merchant) {

                        //trigger ping
                        if (!ensureLoggedIn())
                            return;
                        if (host.getActionButton() != null && host.getActionButton().getVisibility() == View.VISIBLE) {
                            offersAdapter.setShareMode(false);
                        } else
                            offersAdapter.setShareMode(true);

                        if (sharedCounts != null)
                            sharedCounts.clear();

                        presenter.toggleShareSelection(host.getActionButton(), v, dineInOffers, merchant);
                        // Rows after the dine-in header are redrawn to show or hide their
                        // checkboxes.
                        offersAdapter.notifyItemRangeChanged(1, dineInOffers.size());
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_ping_offers", "{\"merchant_id\":\"" + merchantId + "\"}", true, analyticsSource, analyticsCategory);

                        if (merchant != null && selectedOutlet != null) {
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName(), "ping_start");
                        }
                    } else if (v.getId() == R.id.tv_delivery_offers) {
                        //change recyclerview data list
                        deliveryTabSelected = true;
                        //clear the list selected
                        clearShareSelection();
                        // Share selection is cleared before the swap, so checks never carry across
                        // tabs, and positions now index deliveryOffers.
                        offersAdapter.setItems(deliveryOffers);
                        offersAdapter.notifyDataSetChanged();

                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_view_delivery_offer", "{\"merchant_id\":\"" + merchantId + "\"}", false);
                        if (merchant != null && selectedOutlet != null) {
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "delivery", "view_delivery");
                        }
                    } else if (v.getId() == R.id.tv_dine_in_offers) {
                        //change recyclerview data list
                        deliveryTabSelected = false;
                        //clear the list selected
                        clearShareSelection();
                        // Positions now index dineInOffers again.
                        offersAdapter.setItems(dineInOffers);
                        offersAdapter.notifyDataSetChanged();
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_view_dinein_offer", "{\"merchant_id\":\"" + merchantId + "\"}", false);
                        if (merchant != null && selectedOutlet != null) {
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "delivery", "view_dine_in");
                        }
                    } else if (v.getId() == R.id.iv_call_merchant_delivery) {
                        //delivery call button
                        if (selectedOutlet.getDelivery_telephone() != null && !selectedOutlet.getDelivery_telephone().trim().equals("")) {
                            // Dialled only when the delivery number is not blank; the analytics
                            // event is logged regardless.
                            presenter.showCallDialog(selectedOutlet.getDelivery_telephone());
                        }
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_call", "{\"merchant_id\":\"" + merchantId + "\"}", false);

                        if (merchant != null && selectedOutlet != null) {
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "delivery", "order_delivery");
                        }
                    } else if (v.getId() == R.id.rl_container_trip_adv) {
                        //open the recent reviews activity
                        if (selectedOutlet == null)
                            return;
                        // The reviews screen gets the outlet's review id; without an outlet
                        // nothing happens, and without a merchant the screen opens but no events
                        // are sent.
                        Intent intent = new Intent(getActivity(), RecentReviewsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("id", selectedOutlet.getTripadvisor_id());
                        getActivity().startActivity(intent);

                        if (merchant == null)
                            return;
                        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_read_reviews", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true, analyticsSource, analyticsCategory);
                        // has_delivery_offers is a string compared to "true"; it only changes the
                        // tracker screen name suffix.
                        if (merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true"))
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "- delivery + details", "details_read_reviews");
                        else
                            GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + " - " + "details", "details_read_reviews");
                    } else if (v.getId() == R.id.tv_email) {
                        try {

                            // Travel merchants get a preset inquiry subject and others an empty
                            // one. A missing email app is caught by the inner handler, any other
                            // failure by the outer one.
                            try {
                                //open an email
                                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, merchant != null && merchant.getCategory() != null && merchant.getCategory().equals("Travel") ? getActivity().getResources().getString(R.string.travel_inquery) : "");
                                emailIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT, "");
                                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{selectedOutlet.getEmail()});
                                getActivity().startActivity(emailIntent);
                                if (merchant != null)
                                    AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_email", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsSource, analyticsCategory);

                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (v.getId() == R.id.tv_website) {
                        // Same non-empty check and http prefix rule as the website icon.
                        if (merchant != null && merchant.getWebsite() != null && !merchant.getWebsite().equals("")) {
                            WebViewDialog webDialog = new WebViewDialog(getActivity());
                            webDialog.setTitle(merchant.getName());
                            webDialog.loadPage(merchant.getWebsite().contains("http") ? merchant.getWebsite() : "http://" + merchant.getWebsite());
                            webDialog.show();
                            if (merchant != null)
                                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_website", "{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsSource, analyticsCategory);
                        }
                    } else if (v.getId() == R.id.tv_menu) {

                        try {
                            // Opens only when a menu PDF address is set.
                            if (merchant != null && merchant.getPdf_url() != null && !merchant.getPdf_url().equalsIgnoreCase("")) {
                                WebViewDialog webDialog = new WebViewDialog(getActivity());
                                if (merchant.getName() != null)
                                    webDialog.setTitle(merchant.getName());
                                // The PDF address is appended as the url parameter of a document
                                // viewer page so the web dialog can render it.
                                webDialog.loadPage("http://docs.google.com/gview?embedded=true&url=" + merchant.getPdf_url());
                                webDialog.show();
                                if (merchant != null && selectedOutlet != null) {
                                    GtmTracker.pushScreenEvent(merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true") ?
                                            UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + " - " + "- delivery + details"
                                            :
                                            UserPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchant.getName() + " - " + selectedOutlet.getName() + "- details", "details_menu");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Handles expansion of the attribute rows and of offer section headers.
        offersAdapter.setActionListener(new VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean isVisible, int position) {
                // Dine-in only: showing inserts attribute rows from index 2 onward at position,
                // hiding removes them, then the whole list redraws. Two attributes give five
                // items, separator, attribute, separator, attribute and additional info; the first
                // two are always present, so three rows move.
                if (!deliveryTabSelected && attributeItems != null && attributeItems.size() > 0) {
                    if (isVisible)
                        dineInOffers.addAll(position, attributeItems.subList(2, attributeItems.size()));
                    else
                        dineInOffers.removeAll(attributeItems.subList(2, attributeItems.size()));

                    offersAdapter.setItems(dineInOffers);
                    offersAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStateChanged(boolean isExpended, int position) {
                // Expanding a header inserts its section's stored offers right after it and
                // notifies exactly that range; collapsing removes them. A header at position 4
                // with 3 offers inserts rows 5 to 7. The expanded flag is stored on the header
                // model.
                if (deliveryTabSelected) {
                    if (deliveryOffers != null && position >= 0 && position < deliveryOffers.size() && deliveryOffers.get(position) instanceof ModelOfferTypeSperator) {
                        ModelOfferTypeSperator sperator = (ModelOfferTypeSperator) deliveryOffers.get(position);
                        sperator.setExpended(isExpended);
                        if (isExpended) {

                            deliveryOffers.addAll(position + 1, sectionOffers.get(sperator.getProductSku()));

                            offersAdapter.setItems(deliveryOffers);

                            offersAdapter.notifyItemRangeInserted(position + 1, sectionOffers.get(sperator.getProductSku()).size());

                        } else {
                            // Collapse removes the stored offers, which the insert placed directly
                            // after the header, so the range notified is the same one.
                            deliveryOffers.removeAll(sectionOffers.get(sperator.getProductSku()));

                            offersAdapter.setItems(deliveryOffers);
                            offersAdapter.notifyItemRangeRemoved(position + 1, sectionOffers.get(sperator.getProductSku()).size());
                        }
                    }

                } else {
                    if (dineInOffers != null && position >= 0 && position < dineInOffers.size() && dineInOffers.get(position) instanceof ModelOfferTypeSperator) {
                        ModelOfferTypeSperator sperator = (ModelOfferTypeSperator) dineInOffers.get(position);
                        sperator.setExpended(isExpended);
                        if (isExpended) {

                            dineInOffers.addAll(position + 1, sectionOffers.get(sperator.getProductSku()));

                            offersAdapter.setItems(dineInOffers);
                            offersAdapter.notifyItemRangeInserted(position + 1, sectionOffers.get(sperator.getProductSku()).size());

                        } else {
                            // Same collapse step for the dine-in list.
                            dineInOffers.removeAll(sectionOffers.get(sperator.getProductSku()));


                            offersAdapter.setItems(dineInOffers);

                            offersAdapter.notifyItemRangeRemoved(position + 1, sectionOffers.get(sperator.getProductSku()).size());
                        }
                    }
                }

            }
        });
    }

    /**
     * Logs the attempt, then lists the merchant's outlets; before the merchant is loaded only a
     * loading toast appears. Picking index position replaces selectedOutlet, tells the host the
     * index, clears share selection for logged-in users, redraws and reloads ride estimates.
     */
    private void showOutletPicker() {

        AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "select_location", "{\"merchant_id\":\"" + merchantId + "\"}", false, analyticsSource, analyticsCategory);
        if (merchant != null) {
            try {
                OtherLocationsDialog dialog = new OtherLocationsDialog(getActivity(), merchant.getCategory(), merchant.getOutlets(), merchant.getName(), new OtherLocationsDialog.OnLocationSelectedListener() {
                    @Override
                    public void onLocationSelected(String s, int position) {
                        selectedOutlet = merchant.getOutlets().get(position);
                        offersAdapter.setOutlet(selectedOutlet);
                        host.onCountChanged(position);
                        if (UserPrefs.getUserId(getActivity()) != null) {
                            clearShareSelection();
                        }
                        offersAdapter.notifyDataSetChanged();

                        updateCareemVisibility();

                        // The selection event is sent only for merchants with more than one
                        // outlet; a JSON error only loses properties and the event is still
                        // logged.
                        if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
                            JSONObject properties = new JSONObject();
                            try {
                                properties.put("merchant_id", "" + merchant.getId());
                                properties.put("outlet_id", "" + merchant.getOutlets().get(position).getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnalyticsEventJsonHandler.logEvent(getActivity(), "Offers List", "select_dr_outlet", properties, true, analyticsSource, analyticsCategory);
                        }
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the adapter's share mode off, has the presenter hide the action button for each list,
     * and resets the counts.
     */
    private void clearShareSelection() {
        offersAdapter.setShareMode(false);
        presenter.hideShareButton(host.getActionButton(), dineInOffers);
        presenter.hideShareButton(host.getActionButton(), deliveryOffers);
        if (sharedCounts != null)
            sharedCounts.clear();
    }

    /**
     * A null stored user id means logged out: the landing screen opens and false is returned, so
     * callers just stop.
     */
    private boolean ensureLoggedIn() {
        if (UserPrefs.getUserId(getActivity()) == null) {
            CommonUtils.openLandingActivity(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Applies a newly set merchant: saves its customer data, swaps selectedOutlet for the
     * merchant's own instance, updates the adapter and the left-to-ping text, resolves merchantId,
     * then reloads ride estimates.
     */
    private void refreshMerchant() {
        if (merchant != null && merchant.getCustomer() != null) {
            UserPrefs.saveCustomerUpdates(merchant.getCustomer(), getActivity());
        }

        syncSelectedOutlet();
        if (offersAdapter != null)
            offersAdapter.setOutlet(selectedOutlet);

        if (presenter != null && host != null)
            presenter.updateLeftToPingText(host.getActionButton(), merchant);

        // merchantId comes from the merchant, or from the argument outlet's merchant while none is
        // set; otherwise it keeps its value.
        if (merchant == null) {
            if (selectedOutlet != null && selectedOutlet.getMerchant() != null) {
                merchantId = selectedOutlet.getMerchant().getId();
            }
        } else {
            merchantId = merchant.getId();
        }

        updateCareemVisibility();
    }

    /**
     * Uses the object with the same id from the merchant's outlet list, so later reads see the
     * merchant's outlet data; with no match the old outlet stays. A null merchant or outlet throws
     * and is only logged.
     */
    private void syncSelectedOutlet() {
        try {
            long outletId = selectedOutlet.getId();
            for (int i = 0; i < merchant.getOutlets().size(); i++) {
                if (merchant.getOutlets().get(i).getId() == outletId) {
                    selectedOutlet = merchant.getOutlets().get(i);
                    break;

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ride estimates load only when the per-location setting is 1, its default, and the category
     * is known and not Travel, taken from the merchant or else from the outlet's merchant.
     */
    private void updateCareemVisibility() {
        if (SettingsPreferences.getInt("is_careen_enabled_for_location", 1) == 1) {
            try {
                if (selectedOutlet != null && merchant != null && merchant.getCategory() != null && !merchant.getCategory().equals("Travel")) {
                    presenter.loadCareemTimes();
                } else if (
                        selectedOutlet != null &&
                                selectedOutlet.getMerchant() != null &&
                                selectedOutlet.getMerchant().getCategory() != null &&
                                !selectedOutlet.getMerchant().getCategory().equals("Travel")
                        ) {
                    presenter.loadCareemTimes();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Creates the adapter with the argument outlet and installs every listener; setupPingButton
     * reads host, so this relies on onAttach having set it.
     */
    private void setupRecyclerView(View view) {
        //setup recyclerview
        recyclerView = view.findViewById(R.id.recycler_merchent_offers);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        offersAdapter = new MerchantDetailAdapter((AppCompatActivity) getActivity(), selectedOutlet, recyclerView);
        recyclerView.setAdapter(offersAdapter);
        setupClickListeners();
        setupShareListener();
        setupItemTouchListener();
        setupPingButton();
    }

    /**
     * Picks the list to show once building is done. Delivery is kept when it was requested and the
     * merchant has delivery offers. Delivery is also chosen when dine-in holds only its header
     * and the detail item.
     * Otherwise dine-in is shown.
     */
    private void refreshOfferList() {
        if (offersAdapter != null) {
            if (deliveryTabSelected && merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true")) {
                deliveryTabSelected = true;
                offersAdapter.setItems(deliveryOffers);
            } else if (dineInOffers != null && dineInOffers.size() == 2 && merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true")) {
                deliveryTabSelected = true;
                offersAdapter.setItems(deliveryOffers);
            } else {
                deliveryTabSelected = false;
                offersAdapter.setItems(dineInOffers);
            }
            // Loading ends here whichever list was chosen.
            offersAdapter.setLoading(false);
            offersAdapter.notifyDataSetChanged();
            // A featured merchant with several outlets gets the outlet picker opened
            // automatically; the flag keeps later refreshes from opening it again.
            if (
                    !featuredPopupShown &&
                            merchant != null &&
                            merchant.isFeatured() != null &&
                            merchant.isFeatured().equals("1") &&
                            merchant.getOutlets() != null &&
                            merchant.getOutlets().size() > 1) {
                //show location selection dialog
                featuredPopupShown = true;
                showOutletPicker();
            }
        }
    }

    /**
     * Adds nothing when the merchant has no attributes. Each attribute becomes a separator titled
     * with its section name followed by the attribute, and one additional-info item with email,
     * website and, when a menu PDF exists, a menu link ends the list.
     */
    private void buildAttributeSection() {
        if (merchant != null && merchant.getMerchant_attributes() != null && merchant.getMerchant_attributes().size() > 0) {
            attributeItems = new ArrayList<Object>();
            for (int i = 0; i < merchant.getMerchant_attributes().size(); i++) {
                ModelMerchantAttributesSeperator attributesSeperator = new ModelMerchantAttributesSeperator();
                attributesSeperator.setTitle(merchant.getMerchant_attributes().get(i).getSection_name());
                attributeItems.add(attributesSeperator);


                attributeItems.add(merchant.getMerchant_attributes().get(i));
            }

            ModelMerchantAdditionalInfo additionalInfo = new ModelMerchantAdditionalInfo();
            additionalInfo.setEmail(merchant.getEmail());
            additionalInfo.setWebsite(merchant.getWebsite());

            if (merchant.getPdf_url() != null && !merchant.getPdf_url().equals("")) {
                additionalInfo.setMenuUrl(merchant.getPdf_url());
                additionalInfo.setMenuTitle(getActivity().getResources().getString(R.string.download_menu));
            }

            attributeItems.add(additionalInfo);

            // At least one attribute makes three or more items, so dine-in gets the first
            // separator and attribute plus a collapsed view-more row; the rest waits for
            // onVisibilityChanged.
            if (attributeItems.size() >= 2) {
                dineInOffers.addAll(attributeItems.subList(0, 2));
                ModelViewMoreAttrivutes viewMoreAttrivutes = new ModelViewMoreAttrivutes();
                viewMoreAttrivutes.setExpended(false);
                dineInOffers.add(viewMoreAttrivutes);
            } else {
                dineInOffers.addAll(attributeItems);
            }
        }

    }

    /**
     * Appends each delivery menu section followed by its menus, in the order received. A merchant
     * without delivery data throws here; in the posted job that skips updateSharingFlags, while
     * the refresh message is still sent.
     */
    private void buildDeliverySection() {
        for (int x = 0; x < merchant.getDelivery_section().getMenu_section().size(); x++) {
            deliveryOffers.add(merchant.getDelivery_section().getMenu_section().get(x));
            for (int y = 0; y < merchant.getDelivery_section().getMenu_section().get(x).getMenus().size(); y++) {
                deliveryOffers.add(merchant.getDelivery_section().getMenu_section().get(x).getMenus().get(y));
            }
        }
    }

    /**
     * Rebuilds both lists in place from the merchant's offer sections, so the adapter keeps its
     * list references.
     */
    private void buildOfferSections() {
        List<ModelOffersSectionItem> sections = merchant.getOffersSections();
        // Both lists are cleared and get fresh headers on every build, with or without sections.
        dineInOffers.clear();
        deliveryOffers.clear();
        ModelMerchant dineInHeaderItem = new ModelMerchant();
        dineInHeaderItem.setItemType(0);
        dineInOffers.add(dineInHeaderItem);
        DeliverySectionModel deliveryModel = new DeliverySectionModel();
        deliveryOffers.add(deliveryModel);
        if (sections != null && sections.size() > 0) {
            for (ModelOffersSectionItem modelOffersSectionItem : sections) {
                // Pinged sections get "-shared" appended to their SKU, keeping their sectionOffers
                // key apart from a normal section with the same SKU. The suffix is written onto
                // the model, so rebuilding the same merchant object appends it again.
                if (modelOffersSectionItem.is_pinged_section())
                    modelOffersSectionItem.setProduct_sku(modelOffersSectionItem.getProduct_sku() + "-shared");
                addSectionHeader(modelOffersSectionItem.getProduct_sku(), modelOffersSectionItem.getSection_name(), modelOffersSectionItem.is_delivery_section());
                ModelOffersSectionItem tempSection = null;
                try {
                    // Each offer gets a clone of its section with the offers list cleared, so it
                    // can reach section data such as the purchase product id used for deep links;
                    // if cloning fails the offers get null.
                    tempSection = (ModelOffersSectionItem) modelOffersSectionItem.clone();
                    tempSection.setOffers_to_display(null);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (modelOffersSectionItem.getOffers_to_display() != null) {
                    for (ModelSectionedOfferItem offerItem : modelOffersSectionItem.getOffers_to_display()) {
                        offerItem.setSectionDetail(tempSection);
                    }
                }
                addSectionOffers(modelOffersSectionItem.getProduct_sku(), modelOffersSectionItem.getOffers_to_display(), modelOffersSectionItem.is_delivery_section());
            }
        }

        // The detail item is added whether or not sections exist, so a dine-in list without offers
        // still has 2 rows, which refreshOfferList checks for.
        ModelMerchantDetailItem detailItem = new ModelMerchantDetailItem();
        detailItem.setItemType(15);
        dineInOffers.add(detailItem);
    }

    /**
     * While shares remain, marks the merchant as having shareable dine-in or delivery offers when
     * the list holds a pingable offer; with none left both flags become false. The first branch
     * only ever sets true: 2 used of 5 and one pingable dine-in offer set only the dine-in flag.
     */
    private void updateSharingFlags() {
        if (merchant != null) {
            if (merchant.getCustomer().getTotal_shares() < merchant.getCustomer().getMax_number_allowed_shares()) {
                if (dineInOffers != null) {
                    for (int x = 0; x < dineInOffers.size(); x++) {
                        if (dineInOffers.get(x) instanceof ModelSectionedOfferItem && ((ModelSectionedOfferItem) dineInOffers.get(x)).getIs_pingable()) {
                            merchant.setHasSharedAbleDineInOffers(true);
                            break;
                        }
                    }
                }

                if (deliveryOffers != null) {
                    for (int x = 0; x < deliveryOffers.size(); x++) {
                        if (deliveryOffers.get(x) instanceof ModelSectionedOfferItem && ((ModelSectionedOfferItem) deliveryOffers.get(x)).getIs_pingable()) {
                            merchant.setHasSharedDeliverableOffers(true);
                            break;
                        }
                    }
                }
            } else {
                merchant.setHasSharedAbleDineInOffers(false);
                merchant.setHasSharedDeliverableOffers(false);
            }
        }
    }

    /**
     * The action button submits the selection counts with merchant and outlet ids. The listener is
     * attached once, at view creation, and only if the host already has a button.
     */
    private void setupPingButton() {
        if (host.getActionButton() != null) {
            host.getActionButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.shareOffers(getActivity(), merchant, sharedCounts, merchant.getId(), selectedOutlet.getId());
                }
            });
        }
    }

    /**
     * The map needs an outlet; the analytics event needs only the merchant.
     */
    private void openOutletMap() {
        if (selectedOutlet != null) {
            ActivityOutletMap.launch(getActivity(), selectedOutlet, merchant, null);
        }
        if (merchant != null)
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_location_icon", "{\"merchant_id\":\"" + merchant.getId() + "\"}", true);
    }

    /**
     * Called after a share completes: resets the host, leaves share mode, hides the action button
     * and clears the check flags in both lists before redrawing.
     */
    public void onPingComplete() {
        if (host != null)
            host.onReset();
        offersAdapter.setShareMode(false);
        if (host != null && host.getActionButton() != null) {
            host.getActionButton().setVisibility(View.GONE);
        }
        if (presenter != null) {
            presenter.clearShareChecks(dineInOffers);
            presenter.clearShareChecks(deliveryOffers);
        }

        // Redraws from row 1 for the length of deliveryOffers when the delivery tab is visible,
        // otherwise of dineInOffers.
        if ((deliveryOffers != null && deliveryTabSelected) || dineInOffers != null) {
            offersAdapter.notifyItemRangeChanged(1, (deliveryOffers != null && deliveryTabSelected) ? deliveryOffers.size() : dineInOffers.size());
        }

        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - ping offers", "ping_complete");
    }

    /**
     * With more than one outlet the user first confirms the current outlet; otherwise the detail
     * opens directly.
     */
    public void onOfferSelected(int position) {
        if (merchant != null && merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
            //show outlet picker dialog
            showOutletSelectionPopup(position);
        } else {
            openOfferDetail(position);
        }
        // The offer id is read from the visible list; a row that is not an offer fails the cast
        // and only the event is lost.
        try {
            if (deliveryTabSelected) {
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "click_delivery_offer", "{\"merchant_id\":\"" + merchantId + "\",\"offer_id\":\"" + ((ModelSectionedOfferItem) deliveryOffers.get(position)).getOffer_id() + "" + "\"}", false, analyticsSource, analyticsCategory);
            } else {
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "select_offer", "{\"merchant_id\":\"" + merchantId + "\",\"offer_id\":\"" + ((ModelSectionedOfferItem) dineInOffers.get(position)).getOffer_id() + "" + "\"}", false, analyticsSource, analyticsCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCareemPriceLoaded(CareemPriceResponse priceResponse) {
        offersAdapter.setPriceEstimate(priceResponse);
    }

    /**
     * Entry point for loaded data, needing the lists and maps from onViewCreated. A flag of "1" or
     * "true" requests the delivery tab; any other value keeps the current tab, and
     * refreshOfferList may still switch it.
     */
    public void setMerchant(ModelMerchant merchant, String shouldScrollToDelivery) {
        if (shouldScrollToDelivery != null && (shouldScrollToDelivery.equals("1") || shouldScrollToDelivery.equals("true"))) {
            deliveryTabSelected = true;
        }
        // A null merchant keeps the previous one, while adapter update, refresh and rebuild still
        // run.
        if (merchant != null) {
            this.merchant = merchant;
            category = this.merchant.getCategory();
            if (this.merchant.getCategoriesAnalytics() != null) {
                analyticsCategory = this.merchant.getCategoriesAnalytics();
            }
        }
        if (offersAdapter != null) {
            offersAdapter.setMerchant(this.merchant);
        }
        refreshMerchant();

        // The handler is created here, on the calling thread, so both the list building below
        // and OffersMessageCallback run there.
        handler = new Handler(new OffersMessageCallback());
        try {
            // List building is posted to the handler, so it mutates dineInOffers and deliveryOffers
            // on the thread that reads them; the UI only learns of the new content through
            // handler.sendEmptyMessage(0), which calls refreshOfferList on the thread that created
            // the handler.
            Runnable t = new Runnable() {
                @Override
                public void run() {
                    try {
                        buildOfferSections();
                        buildAttributeSection();
                        buildDeliverySection();
                        updateSharingFlags();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(0);

                }
            };
            // The job runs on a later pass of the handler's loop, after setMerchant returns.
            handler.post(t);
        } catch (Exception e) {
            // Fallback when the build cannot be posted: the lists are built
            // synchronously, but no message is sent, so refreshOfferList does not run from this
            // path.
            buildOfferSections();
            buildAttributeSection();
            buildDeliverySection();
            updateSharingFlags();
        }
    }

    /**
     * Accepts only a time response: times are sorted through the presenter and shown, then a price
     * is requested for the first entry's product at the outlet's coordinates. Travel merchants get
     * no price request, matching the check that loads times.
     */
    public void onCareemTimeLoaded(Object data) {
        if (data != null && data instanceof CareemTimeResponse) {
            CareemTimeResponse careemTimeResponse = (CareemTimeResponse) data;
            presenter.sortTimesByEta(careemTimeResponse);
            offersAdapter.setTimeEstimate(careemTimeResponse);

            //get the price of first product
            if (careemTimeResponse.getTimes().size() > 0) {
                if (
                        selectedOutlet != null &&
                                merchant != null &&
                                merchant.getCategory() != null &&
                                !merchant.getCategory().equals("Travel")
                        ) {
                    presenter.loadCareemPrice(selectedOutlet.getLat(), selectedOutlet.getLng(), careemTimeResponse.getTimes().get(0).getProduct_id() + "");

                } else if (selectedOutlet != null &&
                        selectedOutlet.getMerchant() != null &&
                        selectedOutlet.getMerchant().getCategory() != null &&
                        !selectedOutlet.getMerchant().getCategory().equals("Travel")) {
                    presenter.loadCareemPrice(selectedOutlet.getLat(), selectedOutlet.getLng(), careemTimeResponse.getTimes().get(0).getProduct_id() + "");

                }
            }
        }
    }

    /**
     * Puts a non-empty list back into loading state; it stays there until refreshOfferList runs.
     */
    public void refreshAdapter() {
        if (offersAdapter != null && offersAdapter.getItemCount() > 0) {
            offersAdapter.setLoading(true);
            offersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the user to confirm the current outlet before opening an offer: the not button only
     * closes, continue closes and opens the detail for the stored offer index. Failures are only
     * logged.
     */
    protected void showOutletSelectionPopup(int selectedOfferIndex) {
        try {
            outletDialog = new Dialog(getActivity(), R.style.dialog_style_simple);
            outletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            outletDialog.setContentView(R.layout.layout_outlet_selection_popup);
            TextView outlet_name = outletDialog.findViewById(R.id.textview_popup_outlet_name);
            outlet_name.setText(selectedOutlet.getName());
            View no = outletDialog.findViewById(R.id.textview_popup_not);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outletDialog != null)
                        outletDialog.dismiss();
                }
            });
            TextView yes = outletDialog.findViewById(R.id.textview_popup_contniue);
            // The offer index travels in the view tag and is parsed back to an int on click.
            yes.setTag(selectedOfferIndex);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (outletDialog != null)
                        outletDialog.dismiss();

                    if (v.getTag() != null) {
                        int offerSelectedIndex = Integer.valueOf(v.getTag().toString().trim());
                        openOfferDetail(offerSelectedIndex);
                    }
                }
            });

            outletDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Lets the host switch outlet by index; a bad index or null merchant is caught and logged.
     * Unlike the picker, it leaves share selection and ride estimates as they are.
     */
    public void selectOutlet(int position) {
        try {
            selectedOutlet = merchant.getOutlets().get(position);
            offersAdapter.setOutlet(selectedOutlet);
            offersAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the redemption dialog, if one was created, before the default handling.
        if (redeemDialog != null)
            redeemDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Logs the open event again each time the fragment becomes visible, once merchantId is
            // resolved.
            if (merchantId != 0)
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Merchant Detail", "Open", "{\"merchant_id\":\"" + merchantId + "\"}", true, analyticsSource, analyticsCategory);
        }
        super.onHiddenChanged(hidden);
    }

}
