/*
 * Drives a pull-to-zoom merchant detail list built from one mixed list, `items`. getItemViewType
 * maps each element's class to a number, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from the element and from shared adapter state: merchant, outlet,
 * loading, shareMode, viewMoreExpanded, the estimate texts and taInfo. The dine-in header and the
 * delivery header each register their image pager with the PullZoomRecyclerView as the view to
 * zoom. Holders read the click listeners when they are constructed, so the listeners must be set
 * before the first layout. The state setters only store values, and the caller must notify the
 * adapter for rows to change.
 */
package com.zalmefen.connect.adapters;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmefen.connect.common.CirclePageIndicator;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customlibs.itemdecoration.OffersItemDecoration;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.listeners.VisibilityListener;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.DeliverySectionModel;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelMerchantAdditionalInfo;
import com.zalmefen.connect.models.ModelMerchantAttributesSeperator;
import com.zalmefen.connect.models.ModelMerchantDetailItem;
import com.zalmefen.connect.models.ModelOfferAdditionalDetailItem;
import com.zalmefen.connect.models.ModelOfferTypeSperator;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelOutletTAInfo;
import com.zalmefen.connect.models.ModelSectionAttributeItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.models.ModelViewMoreAttrivutes;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.filter.OfferSharePresenter;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.RecyclerItemClickListener;
import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.connect.utils.TargetRunnable;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Its isHeaderViewType method tells OffersItemDecoration which view type numbers are section
 * header rows. Those numbers are the same ones getItemViewType produces.
 */
public class MerchantDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OffersItemDecoration.ViewTypeChecker {
    /**
     * Shared by every holder and attached inside the holder constructors. Holders created before
     * setClickListener keep whatever value the field held at that moment.
     */
    private View.OnClickListener clickListener;
    /**
     * Attached to each share checkbox. onBindViewHolder detaches it around setChecked so that
     * restoring a row does not look like a user change.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    /**
     * Receives expand/collapse toggles and view-more toggles, each with an adapter position. While
     * it is null, the offer-type toggle does not even flip its own state.
     */
    private VisibilityListener actionListener;
    /**
     * Null until setMerchant is called. Until then, most bind paths fall back to outlet and
     * outlet.getMerchant().
     */
    private ModelMerchant merchant = null;
    /**
     * Starts true, so progress bars show until setLoading(false) and a rebind.
     */
    private boolean loading = true;
    private AppCompatActivity activity;
    private ModelOutletItem outlet;
    /**
     * Both texts start empty. bindHeader copies the time text only once the price text is
     * non-empty, but it copies the price text on every bind.
     */
    private String uberTimeText = "";
    private String uberPriceText = "";
    /**
     * When true, pingable offer rows show a share checkbox. Outside share mode, the delivery ping
     * icon is deselected on bind.
     */
    private boolean shareMode = false;
    /**
     * One flag shared by every attributes row and the view-more row. A tap on either flips it, and
     * bindAttributes passes it to the attribute adapter as "show all".
     */
    private boolean viewMoreExpanded = false;
    /**
     * The holder of the most recently bound header. setPriceEstimate and setTimeEstimate use it to
     * update the header text in place, without a rebind.
     */
    private HeaderViewHolder headerHolder;
    /**
     * A raw list whose elements are told apart by instanceof. Each position's type decides both
     * the layout and the cast used when binding.
     */
    private List items = new ArrayList();
    /**
     * Supplies the cuisine, digital-section and distance strings that bindDetail shows.
     */
    private OfferSharePresenter offerTextHelper;
    private PullZoomRecyclerView zoomRecycler;
    /**
     * Read only by bindDetail. When it is null, or when it reports "0" reviews, the rating
     * container is hidden.
     */
    private ModelOutletTAInfo taInfo;


    /**
     * Both the outlet and the recycler are needed before any bind, because the header binds
     * dereference zoomRecycler. items starts empty, so nothing shows until setItems is called and
     * the adapter is notified.
     */
    public MerchantDetailAdapter(final AppCompatActivity activity, final ModelOutletItem outlet, final PullZoomRecyclerView zoomRecycler) {
        super();
        this.activity = activity;
        this.outlet = outlet;
        offerTextHelper = new OfferSharePresenter(activity, null);
        this.zoomRecycler = zoomRecycler;
        init();
    }

    private void init() {

    }

    /**
     * Runs from a posted runnable, not directly inside onBindViewHolder, so heroContainer has been
     * measured when its height is passed to zoomRecycler below. The error text, outlet-name
     * clickability and page indicator are reset first. A recycled header therefore shows them only
     * if this bind turns them back on.
     */
    private void bindHeader(final RecyclerView.ViewHolder holder) {
        headerHolder = (HeaderViewHolder) holder;
        headerHolder.errorText.setVisibility(View.GONE);
        headerHolder.outletNameText.setEnabled(false);
        headerHolder.heroIndicator.setVisibility(View.GONE);

        // The spinner follows the loading flag on every bind, so setLoading(false) followed by a
        // notify hides it.
        if (loading) {
            headerHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            headerHolder.progressBar.setVisibility(View.GONE);
        }

        // A single-element list after loading means only this header row exists. That case shows
        // the no-dine-in-offers message.
        if (items.size() == 1 && !loading) {
            headerHolder.noDineInOffersText.setVisibility(View.VISIBLE);
        } else {
            headerHolder.noDineInOffersText.setVisibility(View.GONE);
        }

        // The connectivity message takes priority. The load-failure message appears only when
        // there is a connection, no merchant, loading has finished and the list is empty.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            headerHolder.errorText.setText(activity.getResources().getString(R.string.internet_connection_issue));
            headerHolder.errorText.setVisibility(View.VISIBLE);
        } else {
            if (merchant == null && !loading && items.size() == 0) {
                headerHolder.errorText.setText(activity.getResources().getString(R.string.failed_to_load_merhent));
                headerHolder.errorText.setVisibility(View.VISIBLE);
            }
        }

        // Outlet-only path, used before a merchant has been set. It works from whatever the outlet
        // carries, including its embedded merchant's category.
        if (merchant == null && outlet != null) {
            if (outlet.getName() != null && !outlet.getName().equals("")) {
                headerHolder.outletNameText.setText(outlet.getName());
            } else {
                if (merchant != null) {
                    List<ModelOutletItem> outlets = merchant.getOutlets();
                    if (outlets != null && outlets.size() > 0) {
                        headerHolder.outletNameText.setText(outlets.get(0).getName());
                    }
                }
            }

            if (outlet.getMerchant() != null) {
                // A "Travel" category, compared exactly, shows the hotel rules link and hides the
                // ride booking container.
                if ("Travel".equals(outlet.getMerchant().getCategory())) {
                    headerHolder.hotelRulesText.setVisibility(View.VISIBLE);
                }

                if ("Travel".equals(outlet.getMerchant().getCategory())) {
                    headerHolder.uberBookingContainer.setVisibility(View.GONE);
                }
            }
        } else if (merchant != null) {

            if (outlet != null && outlet.getName() != null && !outlet.getName().equals("")) {
                headerHolder.outletNameText.setText(outlet.getName());

            } else {
                List<ModelOutletItem> outlets = merchant.getOutlets();
                if (outlets != null && outlets.size() > 0) {
                    headerHolder.outletNameText.setText(outlets.get(0).getName());
                }
            }

            // The outlet name is clickable only when the merchant has two or more outlets. With
            // one outlet it stays disabled.
            if (merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
                headerHolder.outletNameText.setEnabled(true);
            } else {
                headerHolder.outletNameText.setEnabled(false);
            }

            if (merchant.getCategory() != null && merchant.getCategory().equals("Travel")) {
                headerHolder.uberBookingContainer.setVisibility(View.GONE);
                headerHolder.hotelRulesText.setVisibility(View.VISIBLE);
            }

            // The email icon shows only for a non-empty outlet email, and it is hidden again when
            // the email is absent.
            if (outlet != null && outlet.getEmail() != null && !outlet.getEmail().equals("")) {
                headerHolder.emailIcon.setVisibility(View.VISIBLE);
            } else {
                headerHolder.emailIcon.setVisibility(View.GONE);
            }

            // A telephone of "0" counts as no telephone, the same as null or empty.
            if (outlet != null && outlet.getTelephone() != null && !outlet.getTelephone().equals("")
                    && !outlet.getTelephone().equals("0")) {
                headerHolder.callIcon.setVisibility(View.VISIBLE);
            } else {
                headerHolder.callIcon.setVisibility(View.GONE);
            }

            // A latitude of exactly 0 counts as no location, so the map icon is hidden.
            if (outlet != null && outlet.getLat() != 0) {
                headerHolder.mapIcon.setVisibility(View.VISIBLE);
            } else {
                headerHolder.mapIcon.setVisibility(View.GONE);
            }

            // Shown as the delivery header shows its ping icon: while dine-in offers can be shared.
            headerHolder.shareIcon.setVisibility(merchant.isHasSharedAbleDineInOffers() && merchant.getIs_pingable()
                    ? View.VISIBLE : View.GONE);
            // Tints the share icon's selected state and the spinner with the category colour; see
            // loadCategoryIcon.
            loadCategoryIcon(headerHolder.shareIcon, headerHolder.progressBar);

        }

        // The hero images are refilled only while the pager holds at most one page. For example,
        // an outlet-only bind puts the one outlet merchant photo in. When the merchant later
        // arrives with three hero URLs, the count is still 1, so the three URLs replace it. From
        // then on the count is 3 and later binds leave the pager alone.
        if (headerHolder.heroAdapter != null && headerHolder.heroAdapter.getCount() <= 1) {
            headerHolder.heroAdapter.setMerchant(merchant);
            ArrayList<String> imageUrls = new ArrayList<>();
            if (merchant != null) {
                if (merchant.getHero_urls() != null) {
                    imageUrls.addAll(merchant.getHero_urls());
                }
            } else if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getPhoto_url() != null) {
                imageUrls.add(outlet.getMerchant().getPhoto_url());
            }
            headerHolder.heroAdapter.setImageUrls(imageUrls);
            headerHolder.heroAdapter.notifyDataSetChanged();
            // Keeping every page offscreen-resident lets swipes between hero images avoid
            // reloading them.
            headerHolder.heroPager.setOffscreenPageLimit(headerHolder.heroAdapter.getCount());
        }

        // The dots indicator only makes sense with two or more pages, so a single image hides it.
        if (headerHolder.heroAdapter != null && headerHolder.heroAdapter.getCount() > 1) {
            headerHolder.heroIndicator.setVisibility(View.VISIBLE);
        } else {
            headerHolder.heroIndicator.setVisibility(View.GONE);
        }

        //Careem Price
        if (!uberPriceText.equals("")) {
            headerHolder.uberTimeText.setText(uberTimeText);
        }
        headerHolder.uberPriceText.setText(uberPriceText);

        // An unset preference defaults to 1, which leaves the booking container visible. Only an
        // explicit 0 hides it, and that check runs after the category checks.
        if (SettingsPreferences.getInt("is_careen_enabled_for_location", 1) == 0) {
            headerHolder.uberBookingContainer.setVisibility(View.GONE);
        }

        // has_delivery_offers is a string, and only the exact text "true" shows the
        // delivery-offers link.
        if (merchant != null && merchant.getHas_delivery_offers() != null && merchant.getHas_delivery_offers().equals("true")) {
            headerHolder.deliveryOffersText.setVisibility(View.VISIBLE);
        } else {
            headerHolder.deliveryOffersText.setVisibility(View.GONE);
        }
        // Re-registers the hero pager on every header bind. A delivery row bound afterwards
        // replaces this registration with its own pager.
        zoomRecycler.setZoomView(headerHolder.heroPager);
        zoomRecycler.setHeaderContainer(headerHolder.heroContainer);
        zoomRecycler.setHeaderHeight(headerHolder.heroContainer.getMeasuredHeight());
    }

    /**
     * Distance and cuisine rows are hidden first and shown again only when a value exists, so a
     * recycled holder carries none of the previous merchant's values. When outlet is null, only
     * the description part at the end is bound.
     */
    private void bindDetail(final RecyclerView.ViewHolder holder) {
        DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
        if (outlet != null) {
            detailViewHolder.distanceTitle.setVisibility(View.GONE);
            detailViewHolder.distanceValue.setVisibility(View.GONE);
            detailViewHolder.cuisineTitle.setVisibility(View.GONE);
            detailViewHolder.cuisineValue.setVisibility(View.GONE);
            if (outlet.getName() != null) {
                detailViewHolder.outletName.setText(outlet.getName());
            }

            // The neighbourhood, hotel and mall rows each pair a title with a value. Both hide
            // together when the value is null or empty.
            if (outlet.getNeighborhood() != null && !outlet.getNeighborhood().equals("")) {
                detailViewHolder.areaOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.areaTitle.setVisibility(View.VISIBLE);
                detailViewHolder.areaOutlet.setText(outlet.getNeighborhood());
            } else {
                detailViewHolder.areaTitle.setVisibility(View.GONE);
                detailViewHolder.areaOutlet.setVisibility(View.GONE);
            }

            if (outlet.getHotel() != null && !outlet.getHotel().equals("")) {
                detailViewHolder.hotelTitle.setVisibility(View.VISIBLE);
                detailViewHolder.hotelOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.hotelOutlet.setText(outlet.getHotel());
            } else {
                detailViewHolder.hotelOutlet.setVisibility(View.GONE);
                detailViewHolder.hotelTitle.setVisibility(View.GONE);
            }

            if (outlet.getMall() != null && !outlet.getMall().equals("")) {
                detailViewHolder.mallTitle.setVisibility(View.VISIBLE);
                detailViewHolder.mallOutlet.setVisibility(View.VISIBLE);
                detailViewHolder.mallOutlet.setText(outlet.getMall());
            } else {
                detailViewHolder.mallTitle.setVisibility(View.GONE);
                detailViewHolder.mallOutlet.setVisibility(View.GONE);
            }

            if (outlet.getHuman_location() != null && !outlet.getHuman_location().equals("")) {
                detailViewHolder.humanLocationText.setText(outlet.getHuman_location());
                detailViewHolder.locationTitle.setVisibility(View.VISIBLE);
            }

            // Cuisine takes priority. Only when it is null or blank is the digital section shown
            // in the same slot, with a title chosen from the category.
            String cusine = offerTextHelper.getCuisine(outlet, merchant);
            if (cusine != null && !cusine.trim().equals("")) {
                detailViewHolder.cuisineValue.setText(cusine);
                detailViewHolder.cuisineTitle.setText(activity.getResources().getString(R.string.cuisine_colon));
                detailViewHolder.cuisineTitle.setVisibility(View.VISIBLE);
                detailViewHolder.cuisineValue.setVisibility(View.VISIBLE);
            } else {
                String digitalSection = offerTextHelper.getDigitalSection(outlet, merchant);
                if (digitalSection != null && !digitalSection.equals("")) {
                    detailViewHolder.cuisineValue.setText(digitalSection);
                    detailViewHolder.cuisineValue.setVisibility(View.VISIBLE);
                    String text = null;
                    if (merchant != null) {
                        // This check uses contains, not equals, so any category text that includes
                        // "Travel" gets the rating label. The merchant's category is checked
                        // before the outlet's embedded merchant.
                        if (merchant.getCategory() != null && merchant.getCategory().contains("Travel")) {
                            text = activity.getResources().getString(R.string.rating_colon);
                        } else {
                            text = activity.getResources().getString(R.string.type_colon);
                        }
                    } else if (outlet != null) {
                        if (outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null &&
                                outlet.getMerchant().getCategory().contains("Travel")) {
                            text = activity.getResources().getString(R.string.rating_colon);
                        } else {
                            text = activity.getResources().getString(R.string.type_colon);
                        }
                    }
                    if (text != null) {
                        detailViewHolder.cuisineTitle.setText(text);
                        detailViewHolder.cuisineTitle.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The helper formats the raw outlet distance. A null or empty result leaves both
            // distance views hidden from the reset above.
            String distnace = offerTextHelper.formatDistance(outlet.getDistance());
            if (distnace != null && !distnace.equals("")) {
                detailViewHolder.distanceValue.setText(distnace);
                detailViewHolder.distanceValue.setVisibility(View.VISIBLE);
                detailViewHolder.distanceTitle.setVisibility(View.VISIBLE);
            }

            // The review block needs a location id and a review count other than "0". A count of
            // "12" shows as "(12)".
            if (taInfo != null && taInfo.getLocation_id() != null && taInfo.getNum_reviews() != null && !taInfo.getNum_reviews().equals("0")) {
                detailViewHolder.tripAdContainer.setVisibility(View.VISIBLE);
                detailViewHolder.tripAdRatingCounts.setText(String.format(Locale.ENGLISH, "(%s)", taInfo.getNum_reviews()));
                // The image URL is stored as a tag on the rating image view, under R.id.attr_img,
                // whether or not the image is loaded.
                detailViewHolder.tripAdRating.setTag(R.id.attr_img, taInfo.getRating_image_url());
                if (taInfo.getRating_image_url() != null) {
                    CommonUtils.loadImage(detailViewHolder.tripAdRating, taInfo.getRating_image_url());
                }
            } else {
                detailViewHolder.tripAdContainer.setVisibility(View.GONE);
                detailViewHolder.tripAdRatingCounts.setText("(0)");
            }
        }

        // A non-empty merchant description shows together with the expand icon.
        // DetailViewHolder.onClick toggles its line limit.
        if (merchant != null && merchant.getDescription() != null && !merchant.getDescription().equalsIgnoreCase("")) {
            detailViewHolder.detailText.setText(merchant.getDescription());
            detailViewHolder.detailText.setVisibility(View.VISIBLE);

            detailViewHolder.expandIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Email and website start hidden on every bind and appear only when present. The menu link
     * shows the menu title, but whether it appears is decided by the menu URL.
     */
    private void bindAdditionalInfo(RecyclerView.ViewHolder holder, int position) {
        AdditionalInfoViewHolder holder1 = (AdditionalInfoViewHolder) holder;
        holder1.emailText.setVisibility(View.GONE);
        holder1.websiteText.setVisibility(View.GONE);
        if (items.get(position) instanceof ModelMerchantAdditionalInfo) {
            ModelMerchantAdditionalInfo info = (ModelMerchantAdditionalInfo) items.get(position);
            if (info.getEmail() != null && !info.getEmail().equalsIgnoreCase("")) {
                holder1.emailText.setText(info.getEmail());
                holder1.emailText.setVisibility(View.VISIBLE);
            }
            if (info.getWebsite() != null && !info.getWebsite().equalsIgnoreCase("")) {
                holder1.websiteText.setText(info.getWebsite());
                holder1.websiteText.setVisibility(View.VISIBLE);
            }
            if (info.getMenuUrl() != null && !info.getMenuUrl().equalsIgnoreCase("")) {
                holder1.menuText.setText(info.getMenuTitle());
                holder1.menuText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * setShowAll is applied before setAttributes, so the attribute list is filled using the
     * current shared viewMoreExpanded flag.
     */
    private void bindAttributes(final RecyclerView.ViewHolder holder, int position) {
        AttributesViewHolder holder1 = (AttributesViewHolder) holder;
        if (items.get(position) instanceof ModelSectionAttributeItem) {
            holder1.attributesAdapter.setShowAll(viewMoreExpanded);
            holder1.attributesAdapter.setAttributes(((ModelSectionAttributeItem) items.get(position)).getAttributes());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Maps each element's class to a layout number, testing the classes in the order written and
     * returning the first match. A position outside the list gives -1. Any unmatched element gives
     * 3, which onCreateViewHolder and onBindViewHolder treat as an offer row backed by
     * ModelSectionedOfferItem.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return -1;
        }
        Object obj = items.get(position);
        if (obj instanceof ModelMerchant) {
            return 0;
        } else if (obj instanceof ModelMerchantDetailItem) {
            return 15;
        } else if (obj instanceof ModelOfferTypeSperator) {
            return 1;
        } else if (obj instanceof DeliverySectionModel) {
            return 10;
        } else if (obj instanceof ModelMerchantAttributesSeperator) {
            return 16;
        } else if (obj instanceof ModelSectionAttributeItem) {
            return 17;
        } else if (obj instanceof DeliverySectionModel.MenuSection) {
            return 9;
        }else if (obj instanceof DeliverySectionModel.Menu) {
            return 8;
        } else if (obj instanceof ModelViewMoreAttrivutes) {
            return 18;
        } else if (obj instanceof ModelMerchantAdditionalInfo) {
            return 20;
        }
        return 3;
    }

    /**
     * Dispatches on the same numbers as onCreateViewHolder. Each branch casts the holder and the
     * element to the types paired with that number. Every branch resets what it draws before
     * filling it, because holders are recycled across positions.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The header bind is deferred with post, so it runs after the current layout pass and
            // can read measured sizes. Any exception inside it is printed and the header keeps its
            // previous content.
            holder.itemView.post(new TargetRunnable(holder) {
                @Override
                public void run() {
                    try {
                        bindHeader((RecyclerView.ViewHolder) target);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else if (type == 1) {
            if (holder != null) {
                OfferTypeViewHolder viewHolder = (OfferTypeViewHolder) holder;
                // The toggle and divider are reset, then restored from the separator's isExpended
                // flag. The divider line shows only while the section is collapsed.
                viewHolder.lineView.setVisibility(View.GONE);
                viewHolder.expandToggle.setSelected(false);
                viewHolder.titleText.setText("");
                viewHolder.titleText.setText(((ModelOfferTypeSperator) items.get(position)).getProductTitle());
                viewHolder.expandToggle.setSelected(((ModelOfferTypeSperator) items.get(position)).isExpended());
                viewHolder.lineView.setVisibility(viewHolder.expandToggle.isSelected() ? View.GONE : View.VISIBLE);
            }
        } else if (type == 15) {
            if (holder != null) {
                bindDetail(holder);
            }
        } else if (type == 18) {
            // the view-more row has nothing to bind
        } else if (type == 16) {
            if (holder != null) {
                SeparatorViewHolder viewHolder = (SeparatorViewHolder) holder;
                viewHolder.separatorText.setText("");
                if (items.get(position) instanceof ModelMerchantAttributesSeperator) {
                    viewHolder.separatorText.setText(((ModelMerchantAttributesSeperator) items.get(position)).getTitle());
                }
            }
        } else if (type == 17) {
            if (holder != null) {
                bindAttributes(holder, position);
            }
        } else if (type == 20) {
            if (holder != null) {
                bindAdditionalInfo(holder, position);
            }
        } else {
            // Delivery, menu and offer rows are wrapped in one try. A failed cast or a null value
            // prints the exception and leaves that row partly bound.
            try {
                if (type == 10) {
                    DeliveryViewHolder viewHolder = (DeliveryViewHolder) holder;
                    viewHolder.outletNameDelivery.setEnabled(false);
                    if (loading) {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }
                    if (outlet != null && outlet.getLat() != 0) {
                        viewHolder.mapIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mapIcon.setVisibility(View.GONE);
                    }

                    // The delivery controls are set only when both a merchant and its delivery
                    // section exist. Otherwise only the spinner and map icon are updated.
                    if (merchant != null) {
                        if (merchant.getDelivery_section() != null) {
                            viewHolder.callIcon.setVisibility(View.VISIBLE);
                            viewHolder.pingIcon.setVisibility(View.GONE);
                            // The call icon is shown by default and then hidden when the outlet
                            // has no non-blank delivery telephone.
                            if (outlet == null || outlet.getDelivery_telephone() == null || outlet.getDelivery_telephone().trim().equals("")) {
                                viewHolder.callIcon.setVisibility(View.GONE);
                            }
                            if (!shareMode) {
                                viewHolder.pingIcon.setSelected(false);
                            }
                            // The ping icon needs both shareable deliverable offers and a pingable
                            // merchant.
                            if (merchant.isHasSharedAbleDeliverableOffers() && merchant.getIs_pingable()) {
                                viewHolder.pingIcon.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.pingIcon.setVisibility(View.GONE);
                            }

                            // The delivery pager takes over as the pull-to-zoom view. This
                            // replaces any header pager registered earlier.
                            zoomRecycler.setZoomView(viewHolder.deliveryPager);
                            zoomRecycler.setHeaderContainer(viewHolder.pagerContainer);
                            zoomRecycler.setHeaderHeight(viewHolder.pagerContainer.getMeasuredHeight());

                            if (outlet != null && outlet.getName() != null && !outlet.getName().equals("")) {
                                viewHolder.outletNameDelivery.setText(outlet.getName());

                            } else {
                                List<ModelOutletItem> outlets = merchant.getOutlets();
                                if (outlets != null && outlets.size() > 0) {
                                    viewHolder.outletNameDelivery.setText(outlets.get(0).getName());
                                }
                            }
                            if (merchant.getOutlets() != null && merchant.getOutlets().size() > 1) {
                                viewHolder.outletNameDelivery.setEnabled(true);
                            } else {
                                viewHolder.outletNameDelivery.setEnabled(false);
                            }

                            loadCategoryIcon(viewHolder.pingIcon, viewHolder.progressBar);
                        }
                    }
                } else if (type == 9) {
                    MenuSectionViewHolder sectionViewHolder = (MenuSectionViewHolder) holder;
                    DeliverySectionModel.MenuSection section = (DeliverySectionModel.MenuSection) items.get(position);
                    sectionViewHolder.titleText.setText(section.getTitle());
                } else if (type == 8) {
                    MenuViewHolder viewHolder = (MenuViewHolder) holder;
                    // The position tag is how the content layout's click handler finds this Menu
                    // element in items. The text and image fields are cleared first so a recycled
                    // row shows nothing stale.
                    viewHolder.contentLayout.setTag(Integer.valueOf(position));
                    viewHolder.categoryIcon.setImageDrawable(null);
                    viewHolder.titleText.setText("");
                    viewHolder.priceText.setText("");
                    viewHolder.descriptionText.setText("");
                    DeliverySectionModel.Menu menuItem = (DeliverySectionModel.Menu) items.get(position);
                    viewHolder.titleText.setText(menuItem.getTitle());
                    viewHolder.priceText.setText(menuItem.getPrice());
                    viewHolder.descriptionText.setText(menuItem.getDescription());

                    // The icon is loaded only for deliverable items. Otherwise it stays cleared
                    // from the reset above.
                    if (menuItem.is_deliverable()) {
                        CommonUtils.loadImage(viewHolder.categoryIcon, menuItem.getImg());
                    }
                    // Restores selection from Menu.is_selected using the same colours and icon
                    // tint as the click handler. Rebinding therefore matches what a tap produced.
                    if (menuItem.is_selected()) {
                        viewHolder.contentLayout.setSelected(true);
                        viewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_blue));
                        viewHolder.categoryIcon.setColorFilter(Color.WHITE);
                    } else {
                        viewHolder.contentLayout.setSelected(false);
                        viewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_white));
                        viewHolder.categoryIcon.clearColorFilter();
                    }
                } else {
                    // Offer row. Alpha, checkbox, buy-back, lock icon and nested attribute list
                    // are reset so nothing from the previous offer shows.
                    OfferViewHolder viewHolder = (OfferViewHolder) holder;
                    viewHolder.nameText.setText("");
                    viewHolder.layout.setAlpha(1.0f);
                    viewHolder.shareCheckBox.setText("");
                    viewHolder.shareCheckBox.setVisibility(View.GONE);
                    viewHolder.buyBackLayout.setVisibility(View.GONE);
                    viewHolder.categoryIcon.setImageDrawable(null);
                    viewHolder.categoryIcon.clearColorFilter();
                    viewHolder.attributesAdapter.clearItems();
                    viewHolder.lockedIcon.setVisibility(View.GONE);

                    ModelSectionedOfferItem item = (ModelSectionedOfferItem) items.get(position);
                    viewHolder.attributesAdapter.setOffer(item);
                    if (item.getName() != null) {
                        viewHolder.nameText.setText(item.getName());
                    }
                    // Order matters here. applyOfferState may dim the row and show the lock, and
                    // bindSmilesState can then undo both for top-up offers.
                    applyOfferState(viewHolder, item);
                    bindSmilesState(viewHolder, item);

                    // An offer not valid at this outlet gets the offer itself plus a warning entry
                    // in its detail strip. A valid offer gets the offer plus its additional
                    // details. When the details list is null, the strip stays empty.
                    if (isOfferUnavailableHere(item)) {
                        ModelOfferAdditionalDetailItem item2 = new ModelOfferAdditionalDetailItem();
                        item2.setTitle(activity.getResources().getString(R.string.no_valid_at_this_location));
                        item2.setColor("#ff0000");
                        viewHolder.attributesAdapter.addItem(item);
                        viewHolder.attributesAdapter.addItem(item2);
                    } else if (item.getAdditionalDetails() != null) {
                        viewHolder.attributesAdapter.addItem(item);
                        viewHolder.attributesAdapter.addItems(item.getAdditionalDetails());
                    }

                    viewHolder.attributesAdapter.notifyDataSetChanged();

                    // The share checkbox appears only in share mode and only for pingable offers,
                    // and it replaces the buy-back layout.
                    if (shareMode && item.getIs_pingable()) {
                        viewHolder.buyBackLayout.setVisibility(View.GONE);
                        viewHolder.shareCheckBox.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.shareCheckBox.setVisibility(View.GONE);
                    }

                    // The listener is detached while setChecked restores the saved state (1 means
                    // checked), then reattached. Without this, binding would report the row as a
                    // user toggle.
                    if (shareMode && item.getIsShareChecked() == 1) {
                        viewHolder.shareCheckBox.setOnCheckedChangeListener(null);
                        viewHolder.shareCheckBox.setChecked(true);
                        viewHolder.shareCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        viewHolder.shareCheckBox.setOnCheckedChangeListener(null);
                        viewHolder.shareCheckBox.setChecked(false);
                        viewHolder.shareCheckBox.setOnCheckedChangeListener(checkedChangeListener);
                    }
                    // Tags let the check listener reach the checkbox from its container and find
                    // the offer id and adapter position behind a toggle.
                    viewHolder.container.setTag(R.id.offer_check_box_tag, viewHolder.shareCheckBox);
                    viewHolder.shareCheckBox.setTag(R.id.tag_first_value, item.getOffer_id());
                    viewHolder.shareCheckBox.setTag(R.id.tag_second_value, position);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * True only for redeemability 2 when an outlet id list exists and lacks this outlet's id as a
     * string. For example, outlet id 42 with list ["17","30"] gives true. A null list gives false.
     */
    private boolean isOfferUnavailableHere(ModelSectionedOfferItem item) {
        return item.getRedeemability() == 2 && item.getOutlet_ids() != null && outlet != null
                && !item.getOutlet_ids().contains(outlet.getId() + "");
    }

    /**
     * Types 3 and -1 both fall through to the offer layout at the end.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_merchent_offer_detail, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchent_detail, parent, false);
            return new DetailViewHolder(view);
        } else if (viewType == 17) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_attributes_segment, parent, false);
            return new AttributesViewHolder(view);
        } else if (viewType == 18) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_more_attributes, parent, false);
            return new ViewMoreViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_offers, parent, false);
            return new OfferTypeViewHolder(view);
        } else if (viewType == 16) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_white_start, parent, false);
            return new SeparatorViewHolder(view);
        } else if (viewType == 20) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchant_aditional_info, parent, false);
            return new AdditionalInfoViewHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_delivery_offer, parent, false);
            return new DeliveryViewHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_menu_section_layout, parent, false);
            return new MenuSectionViewHolder(view);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_menu_detail_layout, parent, false);
            return new MenuViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(view);
    }

    /**
     * Takes the category from the merchant, or else from the outlet's embedded merchant, and turns
     * it into a colour with CommonUtils.parseColor. The selected icon and the spinner are tinted
     * with that colour, and the normal icon stays untinted. Any failure is printed and leaves the
     * views unchanged.
     */
    private void loadCategoryIcon(ImageView shareing, final ProgressBar progressBar) {
        try {
            String categoryStr = null;
            if (merchant != null && merchant.getCategory() != null) {
                categoryStr = merchant.getCategory();
            } else if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null) {
                categoryStr = outlet.getMerchant().getCategory();
            }

            int color = CommonUtils.parseColor(categoryStr);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;

            Drawable selected = ContextCompat.getDrawable(activity, R.drawable.ping_icon_selected);
            selected.setColorFilter(color, mode);

            // StateListDrawable uses the first state set that matches. The selected entry must
            // come before the empty set, which matches every state.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_selected}, selected);
            drawable.addState(new int[]{}, ContextCompat.getDrawable(activity, R.drawable.ping_icon_normal));
            shareing.setImageDrawable(drawable);
            progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dims the row to 0.6 in three cases. The first, redeemability 0 and not pinged, also shows
     * the lock. The second condition reduces to redeemability 1 or pinged. The third is any outlet
     * id list that lacks this outlet, whatever the redeemability.
     */
    private void applyOfferState(OfferViewHolder viewHolder, ModelSectionedOfferItem item) {
        if (item != null) {
            ImageHelper.loadImage(viewHolder.categoryIcon, item.getVoucherTypeImage());

            if (item.getRedeemability() == 0 && !item.is_pinged()) {
                viewHolder.lockedIcon.setVisibility(View.VISIBLE);
                viewHolder.layout.setAlpha(0.6f);
            }
            if (item.getRedeemability() == 1 && !item.is_pinged() || item.is_pinged() || item.getRedeemability() == 1) {
                viewHolder.layout.setAlpha(0.6f);
            }
            if (item.getOutlet_ids() != null && outlet != null && !item.getOutlet_ids().contains(outlet.getId() + "")) {
                viewHolder.layout.setAlpha(0.6f);
            }
        }
    }

    /**
     * Applies only when the stored member type is "2"; any other type leaves the row as
     * applyOfferState set it. For redeemability 1, not pinged, a positive burn value and top-up
     * allowed, it undims the row, hides the lock and shows the buy-back layout.
     */
    private void bindSmilesState(OfferViewHolder viewHolder, ModelSectionedOfferItem item) {
        String userType = UserPrefs.getUserMemberType(activity);
        if (userType.equalsIgnoreCase("2")) {

            viewHolder.smilesToBuyText.setText(String.valueOf(item.getSmiles_burn_value()));

            // Redeemability 2 with a positive earn value and smiles shown keeps the buy-back
            // layout hidden.
            if (item.getRedeemability() == 2 && item.getSmiles_earn_value() > 0 && item.is_show_smiles()) {
                viewHolder.buyBackLayout.setVisibility(View.GONE);
            } else if (item.getRedeemability() == 1 && !item.is_pinged() && item.getSmiles_burn_value() > 0 && item.is_topup_offer_allowed()) {
                viewHolder.layout.setAlpha(1.0f);
                viewHolder.buyBackLayout.setVisibility(View.VISIBLE);
                viewHolder.lockedIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must be called before the first holders are created, because constructors copy the listener
     * onto their views.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Offer holders pick this up again on every bind, so a later change reaches rows as they
     * rebind.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setActionListener(VisibilityListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A null response keeps the previous estimate. A non-null one is stored for bindHeader even
     * when the header is not on screen.
     */
    public void setPriceEstimate(CareemPriceResponse priceResponse) {
        if (priceResponse != null) {
            uberPriceText = priceResponse.getEstimate();
            // headerHolder is only assigned by bindHeader; before the header has been bound the
            // estimate is only stored and bindHeader shows it later.
            if (uberPriceText != null && headerHolder != null && headerHolder.uberPriceText != null) {
                headerHolder.uberPriceText.setText(uberPriceText);
            }
        }
    }

    /**
     * Uses the first time entry and divides its eta by 60 with whole-number division. An eta of
     * 150 gives 2 and an eta of 45 gives 0, which is raised to 1, so the text never shows 0. The
     * text is stored for later binds and written to the current header. Any failure is printed and
     * leaves the header text as it was.
     */
    public void setTimeEstimate(CareemTimeResponse timeResponse) {
        try {
            if (timeResponse != null && timeResponse.getTimes().size() > 0) {
                long etaMinutes = timeResponse.getTimes().get(0).getEta() / 60;
                if (etaMinutes < 1) {
                    etaMinutes = 1;
                }
                // in_mints must contain one integer format specifier for etaMinutes.
                uberTimeText = String.format(Locale.ENGLISH, activity.getResources().getString(R.string.in_mints), etaMinutes);
                headerHolder.uberTimeText.setText(uberTimeText);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only stores the merchant; no rows refresh until the caller notifies the adapter. The header
     * rebinds pass the new merchant to the hero adapter.
     */
    public void setMerchant(ModelMerchant merchant) {
        this.merchant = merchant;
    }

    public void setOutlet(ModelOutletItem outlet) {
        this.outlet = outlet;
        init();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list are
     * not seen. The argument must be non-null, and the caller must notify the adapter afterwards.
     */
    public void setItems(List items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Read by the header and delivery rows on their next bind. It also gates the no-offers and
     * load-failure messages.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isShareMode() {
        return shareMode;
    }

    /**
     * Offer-type separators (1), menu sections (9) and attribute separators (16) count as section
     * headers for the item decoration. Every other type is an ordinary row.
     */
    @Override
    public boolean isHeaderViewType(int type) {
        if (type == 1)
            return true;
        else if (type == 9)
            return true;
        else if (type == 16) {
            return true;
        }
        return false;
    }

    /**
     * No refresh happens here. Rows show or hide their share checkboxes only after the caller
     * notifies the adapter.
     */
    public void setShareMode(boolean shareMode) {
        this.shareMode = shareMode;
    }

    /**
     * Each offer row owns a horizontal nested list of offer details. onBindViewHolder clears and
     * refills it on every bind.
     */
    private class OfferViewHolder extends RecyclerView.ViewHolder {
        private View layout, buyBackLayout, lockedIcon, container;
        private TextView nameText, smilesToBuyText;
        private ImageView categoryIcon;
        private AppCompatCheckBox shareCheckBox;
        private RecyclerView attributesRecycler;
        private OfferDetailsAdapter attributesAdapter;

        private OfferViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout_offer_item_view);
            nameText = itemView.findViewById(R.id.tv_offer_name);
            categoryIcon = itemView.findViewById(R.id.iv_offer_catogory_icon);
            shareCheckBox = itemView.findViewById(R.id.cb_share_offer);
            shareCheckBox.setOnCheckedChangeListener(checkedChangeListener);
            container = itemView.findViewById(R.id.ll_offer_container);
            buyBackLayout = itemView.findViewById(R.id.rl_offer_buy_back);
            lockedIcon = itemView.findViewById(R.id.iv_offer_locked);
            smilesToBuyText = itemView.findViewById(R.id.tv_offer_smiles_to_buy);

            attributesRecycler = itemView.findViewById(R.id.rv_offers_attributes);
            attributesRecycler.setNestedScrollingEnabled(true);
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            attributesRecycler.setLayoutManager(manager);
            attributesAdapter = new OfferDetailsAdapter(activity);
            attributesRecycler.setAdapter(attributesAdapter);
        }
    }

    /**
     * Every interactive header view is wired to the shared clickListener as it stands at
     * construction time. The hero adapter starts with the merchant photo plus hero URLs. When no
     * merchant is set yet, it starts empty and bindHeader fills it later.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView errorText, outletNameText, uberTimeText, uberPriceText, noDineInOffersText;
        private ImageView shareIcon, callIcon, mapIcon, inviteIcon, bookingIcon, bookingLinkIcon, emailIcon, websiteIcon;
        private TextView deliveryOffersText;
        private ViewPager heroPager;
        private RelativeLayout heroContainer, uberBookingContainer;
        private CirclePageIndicator heroIndicator;
        private HeroImagesPagerAdapter heroAdapter;
        private TextView hotelRulesText;

        private HeaderViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar_loading);
            errorText = itemView.findViewById(R.id.tv_error_laoding_offers);
            shareIcon = itemView.findViewById(R.id.iv_shareing_merchant);
            shareIcon.setOnClickListener(clickListener);
            outletNameText = itemView.findViewById(R.id.tv_outlet_name);
            outletNameText.setOnClickListener(clickListener);
            itemView.findViewById(R.id.tv_outlet_selection).setOnClickListener(clickListener);
            callIcon = itemView.findViewById(R.id.iv_call_merchant);
            callIcon.setOnClickListener(clickListener);
            emailIcon = itemView.findViewById(R.id.iv_email_merchant);
            emailIcon.setOnClickListener(clickListener);
            inviteIcon = itemView.findViewById(R.id.iv_invite_merchant);
            inviteIcon.setOnClickListener(clickListener);
            mapIcon = itemView.findViewById(R.id.iv_map);
            mapIcon.setOnClickListener(clickListener);
            websiteIcon = itemView.findViewById(R.id.iv_website_merchant);
            websiteIcon.setOnClickListener(clickListener);
            deliveryOffersText = itemView.findViewById(R.id.tv_delivery_offers);
            deliveryOffersText.setOnClickListener(clickListener);
            bookingIcon = itemView.findViewById(R.id.iv_booking_merchant);
            bookingIcon.setOnClickListener(clickListener);
            bookingLinkIcon = itemView.findViewById(R.id.iv_booking_link_merchant);
            bookingLinkIcon.setOnClickListener(clickListener);
            uberBookingContainer = itemView.findViewById(R.id.ll_uber_booking);
            uberBookingContainer.setOnClickListener(clickListener);
            uberTimeText = itemView.findViewById(R.id.tv_uber_time);
            uberPriceText = itemView.findViewById(R.id.tv_uber_price);
            hotelRulesText = itemView.findViewById(R.id.tv_hotal_rules);
            noDineInOffersText = itemView.findViewById(R.id.tv_no_dinein_offers);
            hotelRulesText.setOnClickListener(clickListener);

            heroPager = itemView.findViewById(R.id.pager_hero_images_merchant);
            heroContainer = itemView.findViewById(R.id.rl_hero_pager_container);
            // Tints the share icon as soon as the holder exists. bindHeader repeats this on the
            // merchant path with whatever category is then known.
            loadCategoryIcon(shareIcon, progressBar);
            ArrayList<String> strings = new ArrayList<>();
            if (merchant != null && merchant.getPhoto_url() != null) {
                strings.add(merchant.getPhoto_url());
            }
            if (merchant != null && merchant.getHero_urls() != null) {
                strings.addAll(merchant.getHero_urls());
            }
            heroAdapter = new HeroImagesPagerAdapter(activity, strings);
            if (merchant != null) {
                heroAdapter.setMerchant(merchant);
            }
            heroPager.setAdapter(heroAdapter);
            heroIndicator = itemView.findViewById(R.id.indicator_hero_images);
            heroIndicator.setViewPager(heroPager);
        }
    }

    /**
     * Clicks on the description or the expand icon go to onClick below. The review container goes
     * to the shared clickListener.
     */
    private class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView detailText, outletName, cuisineValue, areaOutlet, humanLocationText, locationTitle, distanceTitle, distanceValue, cuisineTitle, areaTitle,
                hotelTitle, hotelOutlet, mallTitle, mallOutlet;
        private View expandIcon, mapContainer;
        private RelativeLayout tripAdContainer;
        private TextView tripAdRatingCounts;
        private ImageView tripAdRating;

        private DetailViewHolder(View itemView) {
            super(itemView);
            detailText = itemView.findViewById(R.id.tv_merchent_detail);
            detailText.setOnClickListener(this);
            expandIcon = itemView.findViewById(R.id.iv_expend_detail);
            expandIcon.setOnClickListener(this);
            outletName = itemView.findViewById(R.id.tv_outlet_name);
            humanLocationText = itemView.findViewById(R.id.tv_human_location);
            locationTitle = itemView.findViewById(R.id.tv_location_title);
            distanceTitle = itemView.findViewById(R.id.tv_distance_title);
            distanceValue = itemView.findViewById(R.id.tv_distance_value);
            cuisineTitle = itemView.findViewById(R.id.tv_cusine_title);
            cuisineValue = itemView.findViewById(R.id.tv_cuisine_value);
            areaOutlet = itemView.findViewById(R.id.textview_area_outlet);
            areaTitle = itemView.findViewById(R.id.textview_area_title);
            hotelTitle = itemView.findViewById(R.id.textview_hotal_title);
            hotelOutlet = itemView.findViewById(R.id.textview_hotal_outlet);
            mallTitle = itemView.findViewById(R.id.textview_mall_title);
            mallOutlet = itemView.findViewById(R.id.textview_mall_outlet);
            mapContainer = itemView.findViewById(R.id.map_container);
            tripAdContainer = itemView.findViewById(R.id.rl_container_trip_adv);
            tripAdContainer.setOnClickListener(clickListener);
            tripAdRatingCounts = itemView.findViewById(R.id.tv_trip_ad_rating_counts);
            tripAdRating = itemView.findViewById(R.id.iv_trip_ad_rating);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_expend_detail || view.getId() == R.id.tv_merchent_detail) {
                // Toggles by the current line count. A collapsed description showing 2 lines is
                // expanded to 100, and an expanded one of 7 lines collapses back to 2.
                detailText.setMaxLines(detailText.getLineCount() == 2 ? 100 : 2);
            }
        }
    }

    /**
     * Builds its tutorial pager in the constructor from merchant.getDelivery_section(). A merchant
     * with a delivery section must therefore be set before this row is created, and activity must
     * be an ActivityMerchentDetailContainer.
     */
    private class DeliveryViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView dineInOffersText, outletNameDelivery;
        private ViewPager deliveryPager;
        private RelativeLayout pagerContainer;
        private CirclePageIndicator pagerIndicator;
        private ImageView callIcon, pingIcon, mapIcon;

        private DeliveryViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar_loading);
            dineInOffersText = itemView.findViewById(R.id.tv_dine_in_offers);
            deliveryPager = itemView.findViewById(R.id.pager);
            pagerContainer = itemView.findViewById(R.id.rl_pager_container);
            pagerIndicator = itemView.findViewById(R.id.indicator);
            callIcon = itemView.findViewById(R.id.iv_call_merchant_delivery);
            pingIcon = itemView.findViewById(R.id.iv_ping_merchant_delivery);
            itemView.findViewById(R.id.tv_outlet_selection).setOnClickListener(clickListener);
            mapIcon = itemView.findViewById(R.id.iv_map_delivery_view);
            mapIcon.setOnClickListener(clickListener);
            outletNameDelivery = itemView.findViewById(R.id.tv_outlet_name_delivery);
            outletNameDelivery.setOnClickListener(clickListener);
            pingIcon.setOnClickListener(clickListener);
            callIcon.setOnClickListener(clickListener);
            dineInOffersText.setOnClickListener(clickListener);
            ActivityMerchentDetailContainer fragmentActivity = (ActivityMerchentDetailContainer) activity;
            deliveryPager.setAdapter(new DeliveryTutorialsAdapter(fragmentActivity.getSupportFragmentManager(), merchant.getDelivery_section()));
            // Keeps every tutorial page alive offscreen. The limit equals the number of tutorial
            // entries.
            deliveryPager.setOffscreenPageLimit(merchant.getDelivery_section().getDelivery_tutorials_info().size());
            pagerIndicator.setViewPager(deliveryPager);

            loadCategoryIcon(pingIcon, progressBar);
        }
    }

    /**
     * Shows the attributes in a five-column vertical grid whose nested scrolling is turned off, so
     * the outer list does all the scrolling.
     */
    private class AttributesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView attributesRecycler;
        private AttributeListAdapter attributesAdapter;

        AttributesViewHolder(View itemView) {
            super(itemView);
            attributesRecycler = itemView.findViewById(R.id.recycler_attributes);
            attributesRecycler.setNestedScrollingEnabled(false);
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 5);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            attributesRecycler.setLayoutManager(layoutManager);
            attributesAdapter = new AttributeListAdapter(activity);
            attributesRecycler.setAdapter(attributesAdapter);
            attributesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View child, int position, RecyclerView parent) {
                    // A tap on any attribute flips the shared view-more flag. It reports the
                    // position just after this row, while the view-more row reports its own
                    // position.
                    viewMoreExpanded = !viewMoreExpanded;
                    if (actionListener != null) {
                        actionListener.onVisibilityChanged(viewMoreExpanded, getAdapterPosition() + 1);
                    }
                }
            }));
        }
    }

    /**
     * All three links are underlined and routed to the shared clickListener. bindAdditionalInfo
     * decides which of them are visible.
     */
    private class AdditionalInfoViewHolder extends RecyclerView.ViewHolder {

        private final TextView emailText;
        private final TextView websiteText;
        private final TextView menuText;

        private AdditionalInfoViewHolder(View itemView) {
            super(itemView);
            emailText = itemView.findViewById(R.id.tv_email);
            websiteText = itemView.findViewById(R.id.tv_website);
            menuText = itemView.findViewById(R.id.tv_menu);
            emailText.setOnClickListener(clickListener);
            websiteText.setOnClickListener(clickListener);
            menuText.setOnClickListener(clickListener);
            emailText.setPaintFlags(emailText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            websiteText.setPaintFlags(websiteText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            menuText.setPaintFlags(menuText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * The toggle state lives in the view and is reported with this row's position.
     * onBindViewHolder restores it from ModelOfferTypeSperator.isExpended, so the listener is
     * where that flag has to be kept in step.
     */
    private class OfferTypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private View expandToggle, lineView;

        private OfferTypeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            expandToggle = itemView.findViewById(R.id.cb_expend_offers);
            lineView = itemView.findViewById(R.id.view_line);
            expandToggle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (actionListener != null) {
                expandToggle.setSelected(!expandToggle.isSelected());
                lineView.setVisibility(expandToggle.isSelected() ? View.GONE : View.VISIBLE);
                actionListener.onStateChanged(expandToggle.isSelected(), getAdapterPosition());
            }
        }
    }

    private class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView separatorText;

        private SeparatorViewHolder(View itemView) {
            super(itemView);
            separatorText = itemView.findViewById(R.id.tv_sperater);
        }
    }

    /**
     * Flips the same viewMoreExpanded flag that attribute taps flip, and reports the new value
     * with this row's own position.
     */
    private class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View viewMoreIcon;

        private ViewMoreViewHolder(View itemView) {
            super(itemView);
            viewMoreIcon = itemView.findViewById(R.id.iv_view_more);
            viewMoreIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            viewMoreExpanded = !viewMoreExpanded;
            if (actionListener != null) {
                actionListener.onVisibilityChanged(viewMoreExpanded, getAdapterPosition());
            }
        }
    }

    private class MenuSectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        private MenuSectionViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_section_title);
        }
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout contentLayout;
        private ImageView categoryIcon;
        private TextView titleText;
        private TextView priceText;
        private TextView descriptionText;

        private MenuViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.mainContent);
            categoryIcon = itemView.findViewById(R.id.iv_category);
            titleText = itemView.findViewById(R.id.tv_title);
            priceText = itemView.findViewById(R.id.tv_price);
            descriptionText = itemView.findViewById(R.id.tv_description);

            // Toggles selection in place with no notify. It updates the view colours, the icon
            // tint and the Menu's is_selected flag together, and bind later restores them from
            // that flag. The position comes from the tag set at bind time. A tag pointing at an
            // element that is not a Menu is caught and printed.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object tag = view.getTag();
                    if (tag != null) {
                        try {
                            int position = (int) tag;
                            if (view.isSelected()) {
                                view.setSelected(false);
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_white));
                                ImageView imageView = view.findViewById(R.id.iv_category);
                                imageView.clearColorFilter();
                                DeliverySectionModel.Menu menu = (DeliverySectionModel.Menu) items.get(position);
                                menu.setIs_selected(false);
                            } else {
                                view.setSelected(true);
                                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_blue));
                                ImageView imageView = view.findViewById(R.id.iv_category);
                                imageView.setColorFilter(Color.WHITE);
                                DeliverySectionModel.Menu menu = (DeliverySectionModel.Menu) items.get(position);
                                menu.setIs_selected(true);
                            }
                        } catch (ClassCastException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
