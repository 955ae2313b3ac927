/*
 * Fetches the user's badges, joins the unlocked and locked groups into one list and shows it in a
 * pull-to-refresh ListView, where tapping an unlocked badge opens its dialog and a selection there
 * leads to a share dialog. Control runs onCreateView, then initViews, then either showBadges with
 * the kept list or loadBadges, whose callback builds the items and hands them to showBadges. The
 * badges field is shared by the click handler, the loader and the adapter, so row positions and
 * list positions line up. The fragment registers itself with the BadgeDialogManager singleton,
 * which calls back onBadgeSelected, and it keeps shareDialog so activity results can be forwarded
 * to it.
 */
package com.zalmefen.connect.gamification.badges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvitor.api.GamificationApi;
import com.calvitor.callback.ApiCallback;
import com.calvitor.model.action.Action;
import com.calvitor.model.badge.GetBadgesResponse;
import com.calvitor.model.badge.LockedBadge;
import com.calvitor.model.badge.UnlockedBadge;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.RoundedImageView;
import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.gamification.model.GamificationItem;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives badge selections from BadgeDialogManager through onBadgeSelected once onCreateView has
 * registered it as the listener.
 */
public class MyBadgesFragment extends Fragment implements BadgeDialogManager.BadgeListener {
    private SwipeRefreshLayout swipeRefresh;
    private ListView badgeListView;
    private ProgressBar progressBar;
    private BadgeListAdapter adapter;
    private DisplayImageOptions displayOptions;
    /**
     * Null until the first successful load; afterwards it holds unlocked items first, then locked
     * items, in the same order as the rows.
     */
    private List<GamificationItem> badges;
    /**
     * Kept after showing so onActivityResult can pass results to the most recent share dialog.
     */
    private SocialShareDialog shareDialog;


    /**
     * The title is stored under a fixed key; nothing in this class reads it back.
     */
    public static MyBadgesFragment newInstance(String title) {
        MyBadgesFragment fragment = new MyBadgesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.zalmefen.connect.gamification.fragments.FragmentMyBadges", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        badgeListView = view.findViewById(R.id.listMyBadge);
        // The position indexes the fragment's badges list, which is the list last given to
        // showBadges, so it matches the tapped row. Locked badges are ignored, and any exception
        // from the lookup or the dialog is caught and printed.
        badgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (badges != null && badges.size() > 0) {
                        if (!badges.get(position).isLocked()) {
                            BadgeDialogManager.getInstance().showBadgeDialog(badges.get(position), getActivity(), true, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = view.findViewById(R.id.progressbarLevelLoading);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_orange, R.color.color_red, R.color.color_blue, R.color.color_green);

        // A pull passes false because the swipe indicator already shows activity, so the progress
        // bar stays hidden.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBadges(false);
            }
        });
        // When the instance is retained across a view rebuild, the earlier list is reused and no
        // new request is made.
        if (badges != null) {
            showBadges(badges);
        } else {
            loadBadges(true);
        }
    }

    /**
     * Null or empty URLs are skipped, so the view keeps whatever drawable it had, which for a
     * recycled row is the null set in getView.
     */
    private void loadBadgeImage(ImageView imgView, String urlString) {
        if (urlString != null && !urlString.equalsIgnoreCase("")) {
            // Built once on first use and reused for every row. ARGB_4444 halves bitmap memory
            // against ARGB_8888, a failed load shows the fallback drawable, and loaded images fade
            // in over 50 ms.
            if (displayOptions == null) {
                displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.entertainer_smile).delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_4444).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(50)).build();
            }
            // The start callback makes the view visible and puts in the placeholder badge drawable
            // until the download finishes. An OutOfMemoryError there is caught so one row cannot
            // end the load.
            ImageLoader.getInstance().displayImage(urlString, imgView, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        view.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageResource(R.drawable.lg_badge_img);
                    } catch (OutOfMemoryError e) {
                        e.getStackTrace();
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }
            });
        }
    }


    /**
     * Both branches stop the swipe indicator. On the first call a new adapter is built over the
     * given list; later calls hand the list to the existing adapter.
     */
    private void showBadges(List<GamificationItem> badges) {
        try {
            if (adapter == null) {
                swipeRefresh.setRefreshing(false);
                adapter = new BadgeListAdapter(getActivity(), badges);
                badgeListView.setAdapter(adapter);
            } else {
                swipeRefresh.setRefreshing(false);
                adapter.setBadges(badges);
                // Setting the adapter again makes the ListView re-read the count and every row,
                // since setBadges does not notify any observer.
                badgeListView.setAdapter(adapter);
            }
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    /**
     * The progress bar appears only when showProgress is true, so it is shown for the first load
     * and not for a swipe refresh. If the request call itself throws, the progress bar is hidden
     * and the list is left unchanged.
     */
    private void loadBadges(final boolean showProgress) {
        try {
            // The request is made in the app's stored language, so names, descriptions and lock
            // details come back in that language.
            GamificationApi.getInstance().getBadges(AppPreferences.getLanguage(getActivity()), new ApiCallback() {
                @Override
                public void onStart() {
                    if (showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBadgesLoaded(GetBadgesResponse response) {
                    super.onBadgesLoaded(response);
                    List<UnlockedBadge> unlockedBadges = response.getData().getUnlockedBadges();
                    List<LockedBadge> lockedBadges = response.getData().getLockedBadges();
                    // Replaces the shared list rather than adding to it, so a refresh never
                    // duplicates rows.
                    badges = new ArrayList<>();
                    // The first item of each group carries the marker that shows the group's header
                    if (unlockedBadges.size() > 0) {
                        for (int i = 0; i < unlockedBadges.size(); i++) {
                            GamificationItem item = new GamificationItem();
                            item.setLocked(false);
                            // Example: two unlocked and three locked badges give markers "false",
                            // "", "true", "", "", and getView shows an unlocked heading above row
                            // 0 and a locked heading above row 2.
                            item.setSectionHeader(i == 0 ? "false" : "");
                            item.setDescription(unlockedBadges.get(i).getDescription());
                            item.setImageUrl(unlockedBadges.get(i).getImageUrl());
                            item.setName(unlockedBadges.get(i).getName());
                            item.setSlug(unlockedBadges.get(i).getSlug());
                            item.setSmiles(unlockedBadges.get(i).getSmiles());
                            badges.add(item);
                        }
                    }
                    if (lockedBadges.size() > 0) {
                        for (int j = 0; j < lockedBadges.size(); j++) {
                            GamificationItem item = new GamificationItem();
                            item.setLocked(true);
                            // Only locked items copy the lock detail; unlocked items never set it.
                            item.setSectionHeader(j == 0 ? "true" : "");
                            item.setDescription(lockedBadges.get(j).getDescription());
                            item.setImageUrl(lockedBadges.get(j).getImageUrl());
                            item.setName(lockedBadges.get(j).getName());
                            item.setSlug(lockedBadges.get(j).getSlug());
                            item.setLockDetail(lockedBadges.get(j).getLockDetail());
                            item.setSmiles(lockedBadges.get(j).getSmiles());
                            badges.add(item);
                        }
                    }
                    showBadges(badges);

                }

                @Override
                public void onJsonResponse(JSONObject jObj) {
                }

                // On failure the list keeps its previous rows; the swipe indicator and the progress
                // bar stop.
                @Override
                public void onError(String errorMsg) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_badges_view, container, false);
        initViews(rootView);
        // Registered after the views exist, so a selection from the badge dialog can open the
        // share dialog over this fragment.
        BadgeDialogManager.getInstance().setBadgeListener(this);
        return rootView;
    }

    @Override
    public void onBadgeSelected(GamificationItem badgeItem) {
        showShareDialog(badgeItem);
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - badges", "badge_share");
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Notifications", "click_share_bagde",false);
    }

    public void showShareDialog(GamificationItem badgeItem) {
        if (badgeItem != null) {
            String title = this.getActivity().getResources().getString(
                    R.string.shareBadgeText);
            // Locale.ENGLISH keeps the formatted slug free of locale-specific digits, and every
            // space in the resulting URL becomes a hyphen. For example, slug "gold star" appears
            // as "gold-star".
            String url = String.format(Locale.ENGLISH,
                    ApiUrls.badgeImageUrl(), badgeItem.getSlug()).replace(
                    " ", "-");
            Action shareAction = BadgeDialogManager.getInstance().findAction(getActivity(), "social_share");
            // Stays "-1" when no "social_share" action is found; otherwise it takes that action's
            // points.
            String coins = "-1";
            if (shareAction != null) {
                coins = shareAction.getPoints();
            }
            shareDialog = new SocialShareDialog(getActivity(), this, title, coins, badgeItem.getImageUrl(), url, 3);
            // Facebook only records an event, while WhatsApp and Twitter first call shareBadge
            // with "share" and then record their event even if that call threw.
            shareDialog.setShareActionListener(new SocialShareDialog.ShareActionListener() {
                @Override
                public void onFacebookShare() {
                    GtmTracker.pushScreenEvent("badge_share_options", "facebook_badge_share");
                }

                @Override
                public void onWhatsAppShare() {
                    try {
                        BadgeDialogManager.getInstance().shareBadge("share", getActivity(), null, null, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GtmTracker.pushScreenEvent("badge_share_options", "whatsapp_badge_share");
                }

                @Override
                public void onTwitterShare() {
                    try {
                        BadgeDialogManager.getInstance().shareBadge("share", getActivity(), null, null, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GtmTracker.pushScreenEvent("badge_share_options", "twitter_badge_share");
                }
            });
            shareDialog.show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a share dialog has been created; before the first share
        // they are dropped.
        if (shareDialog != null) {
            shareDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // From then on the instance outlives later recreations, so badges and adapter stay filled
        // and initViews shows them without a new request.
        setRetainInstance(true);
    }


    /**
     * Rows are read from its own badges field, not from the list given to the superclass, so
     * getCount, getItem and getView all follow the latest setBadges call.
     */
    private class BadgeListAdapter extends ArrayAdapter {
        private List<GamificationItem> badges;
        private LayoutInflater inflater;
        /**
         * Read once when the adapter is built, so a later change to the stored member type shows
         * only once a new adapter is created.
         */
        private String userGroup = UserPrefs.getUserMemberType(getActivity());

        BadgeListAdapter(Activity context, List<GamificationItem> badges) {
            // getView is fully overridden, so the layout and text view passed here are not used to
            // draw rows.
            super(context, R.layout.my_badge_list_view_holder, R.id.tvBadgeName, badges);
            this.badges = badges;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public GamificationItem getBadge(int position) {
            return badges.get(position);
        }

        /**
         * Keeps a copy, so later changes to the caller's list do not change the rows until
         * setBadges is called again.
         */
        void setBadges(List<GamificationItem> badges) {
            this.badges = new ArrayList<>();
            this.badges.addAll(badges);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            if (badges != null) {
                return badges.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getBadge(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GamificationItem badge = badges.get(position);
            BadgeViewHolder holder;
            // A new row is inflated once and its child views are cached in a holder on its tag, so
            // later recycling skips the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_badge_list_view_holder, parent, false);
                holder = new BadgeViewHolder();
                holder.nameView = convertView.findViewById(R.id.tvBadgeName);
                holder.descriptionView = convertView.findViewById(R.id.tvBadgeDescription);
                holder.lockedView = convertView.findViewById(R.id.tv_locked_unlocked);
                holder.smilesView = convertView.findViewById(R.id.tv_smiles_locked_badge);
                holder.tickView = convertView.findViewById(R.id.ivTick);
                holder.dollarIcon = convertView.findViewById(R.id.iv_doller_icon_badge);
                holder.lockedPanel = convertView.findViewById(R.id.rl_locked_unlocked_panel);
                holder.smilePanel = convertView.findViewById(R.id.rl_badge_smile);
                holder.badgeImage = convertView.findViewById(R.id.ivBadge);
                convertView.setTag(holder);
            } else {
                // Each cached field is cleared so nothing from the previous badge shown in this
                // row stays visible. This also matters because an image load may finish later.
                holder = (BadgeViewHolder) convertView.getTag();
                holder.badgeImage.setImageDrawable(null);
                holder.tickView.setImageDrawable(null);
                holder.dollarIcon.setImageDrawable(null);
                holder.nameView.setText("");
                holder.descriptionView.setText("");
                holder.lockedView.setText("");
                holder.smilesView.setText("");
                holder.lockedPanel.setVisibility(View.GONE);
                holder.smilePanel.setVisibility(View.GONE);
                holder.badgeImage.setColorFilter(null);
            }
            // A positive smiles count always sets the dollar icon and a "+N" label, for example 5
            // gives "+5". The panel is visible only when the member type is null or equals "2".
            // Otherwise it is INVISIBLE, which keeps its space so rows stay aligned.
            if (badge.getSmiles() > 0) {
                if(userGroup!=null&&!userGroup.equalsIgnoreCase("2")){
                    holder.smilePanel.setVisibility(View.INVISIBLE);
                }else{
                    holder.smilePanel.setVisibility(View.VISIBLE);
                }
                holder.dollarIcon.setImageResource(R.drawable.icon_dollar);
                holder.smilesView.setText("+" + badge.getSmiles());
            } else {
                holder.smilePanel.setVisibility(View.INVISIBLE);
                holder.dollarIcon.setImageDrawable(null);
                holder.smilesView.setText("");

            }
            // Any non-empty marker other than "false" shows the locked heading. An empty marker
            // hides the panel, and a null marker leaves the visibility set by inflation or by the
            // reset above.
            if (badge.getSectionHeader() != null) {
                if (!badge.getSectionHeader().equalsIgnoreCase("")) {
                    if (badge.getSectionHeader().equalsIgnoreCase("false")) {
                        holder.lockedPanel.setVisibility(View.VISIBLE);
                        holder.lockedView.setText(getResources().getString(R.string.unlocked_badge));
                    } else {
                        holder.lockedPanel.setVisibility(View.VISIBLE);
                        holder.lockedView.setText(getResources().getString(R.string.locked_badge));
                    }
                } else {
                    holder.lockedPanel.setVisibility(View.GONE);
                }
            }
            holder.nameView.setText(badge.getName());
            holder.descriptionView.setText(badge.getDescription());
            // Saturation 0 turns a locked badge's image grey; unlocked rows clear the filter so a
            // recycled grey row shows in colour.
            if (badge.isLocked()) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.badgeImage.setColorFilter(filter);
            } else {
                holder.badgeImage.setColorFilter(null);
            }
            // The image request starts after the colour filter is set, so the filter applies to
            // both the placeholder and the loaded bitmap.
            if(badge.getImageUrl()!=null){
                loadBadgeImage(holder.badgeImage, badge.getImageUrl());
            }
            return convertView;
        }

        /**
         * Holds one row's child views, looked up once when the row is inflated.
         */
        private class BadgeViewHolder {
            private TextView nameView, lockedView, smilesView, descriptionView;
            private RoundedImageView badgeImage;
            private ImageView tickView, dollarIcon;
            private RelativeLayout lockedPanel, smilePanel;
        }
    }
}
