/*
 * Fetches the user's levels from ApiManager and shows them in a pull-to-refresh list, where each
 * row's colour, progress ring and reward badge reflect how far the level is earned. onCreateView
 * inflates the layout and calls setupViews, which wires the tap and refresh handlers and then
 * either reuses the levels already held in the levels field or requests them. The request callback
 * passes the result to showLevels, which creates the LevelAdapter or swaps its data. Tapping a
 * completed level opens a badge dialog; the fragment registers itself as that dialog's share
 * listener, so onShare opens a SocialShareDialog, and onActivityResult forwards results to it.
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

import com.calvitor.api.ApiManager;
import com.calvitor.callback.ApiCallback;
import com.calvitor.model.action.Action;
import com.calvitor.model.level.GetLevelsResponse;
import com.calvitor.model.level.Level;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.customviews.RoundedImageView;
import com.zalmefen.connect.dialogs.SocialShareDialog;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.gamification.utils.CircleProgressBar;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MyLevelFragment extends Fragment implements BadgeDialogManager.ShareListener {
    private View rootView;
    private ListView listView;
    private LevelAdapter adapter;
    /**
     * Holds the last list passed to showLevels; the tap handler reads it by position, while the
     * adapter keeps its own reference or copy.
     */
    List<Level> levels;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Kept after the dialog is shown so onActivityResult can hand results back to the dialog most
     * recently created.
     */
    private SocialShareDialog shareHelper;
    /**
     * Built on first image load and reused for every row afterwards.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Puts the string into the fragment's arguments bundle under a fixed key; the framework keeps
     * arguments when it recreates the fragment.
     */
    public static MyLevelFragment newInstance(String data) {
        MyLevelFragment fragment = new MyLevelFragment();
        Bundle args = new Bundle();
        args.putString("com.zalmefen.connect.gamification.fragments.FragmentMyLevel", data);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews() {
        listView = rootView.findViewById(R.id.listMyLevel);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Catches NumberFormatException from non-numeric or null point strings and index
                // errors, so a bad row only logs instead of crashing the tap.
                try {
                    if (levels != null && levels.size() > 0) {
                        // A level is fully earned when earned points equal total points
                        int difference = Integer.parseInt(levels.get(position).getLevelEarnedPoints()) - Integer.parseInt(levels.get(position).getLevelTotalPoints());
                        // For example, earned "500" and total "500" give 0 and open the dialog,
                        // while "300" and "500" give -200 and the tap does nothing.
                        if (difference == 0) {
                            BadgeDialogManager.getInstance().showBadgeDialog(levels.get(position), getActivity(), true, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        progressBar = rootView.findViewById(R.id.progressbarLevelLoading);
        swipeContainer = rootView.findViewById(R.id.swipe_container);
        swipeContainer.setSoundEffectsEnabled(true);
        swipeContainer.setColorSchemeResources(R.color.color_orange,R.color.color_red,R.color.color_blue,R.color.color_green);
        // Pull-to-refresh passes false because the swipe spinner is already visible, so the centre
        // progress bar stays hidden.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLevels(false);
            }
        });
        // When the instance is retained and only the view is rebuilt, the list from the earlier
        // load is shown again without a network call.
        if (levels != null) {
            showLevels(levels);
        } else {
            loadLevels(true);
        }
    }

    private void loadBadgeImage(ImageView imageView, String url) {
        // Null or empty URLs return without touching the view, so the row keeps whatever drawable
        // and filter getView left on it.
        if (url != null && !url.equalsIgnoreCase("")) {
            if (imageOptions == null) {
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap
                // memory; images are cached in memory and on disk, fade in over 50 ms, and fall
                // back to a fixed drawable on failure.
                imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().showImageOnFail(R.drawable.entertainer_smile).delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(50)).build();
            }
                ImageLoader.getInstance().displayImage(url, imageView, imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Makes the view visible and shows the placeholder badge while the real
                        // image downloads; an OutOfMemoryError here is swallowed so binding the
                        // rest of the list can continue.
                        view.setVisibility(View.VISIBLE);
                        try {
                            ((ImageView) view).setImageResource(R.drawable.lg_badge_img);
                        } catch (OutOfMemoryError outOfMemoryError) {
                            outOfMemoryError.getStackTrace();
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }
                });
            }


    }

    /**
     * Stops the refresh spinner in both branches so a pull-to-refresh always ends once data
     * arrives.
     */
    private void showLevels(List<Level> levels) {
        try {
            this.levels = levels;
            // The first call builds the adapter; later calls replace its data and set it on the
            // list again, and that reset is what redraws the rows, because updateLevels itself
            // notifies nothing.
            if (adapter == null) {
                swipeContainer.setRefreshing(false);
                adapter = new LevelAdapter(getActivity(), levels);
                listView.setAdapter(adapter);
            } else {
                swipeContainer.setRefreshing(false);
                adapter.updateLevels(levels);
                listView.setAdapter(adapter);
            }
            // Any exception above, such as a null list reaching updateLevels, is caught below, and
            // the progress bar then stays in its current state.
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first load passes true, so the centre progress bar appears only when onStart fires
     * for that request.
     */
    private void loadLevels(boolean showProgress) {
        try {
            ApiManager.getInstance().getLevels(AppPreferences.getLanguage(getActivity()), new ApiCallback() {
                @Override
                public void onStart() {
                    if (showProgress) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLevelsLoaded(GetLevelsResponse levelsResponse) {
                    super.onLevelsLoaded(levelsResponse);
                    // Hands the response's level list to showLevels, which stores it in the levels
                    // field and fills the adapter.
                    showLevels(levelsResponse.getData().getLevels());
                }

                @Override
                public void onError(String error) {
                    // Clears both loading indicators on failure and leaves the rows from the
                    // previous load on screen.
                    swipeContainer.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onJsonResponse(JSONObject response) {

                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request; the swipe spinner is not reset
            // on this path.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * A null level shows nothing and leaves shareHelper unchanged.
     */
    private void showShareDialog(Level level) {
        if (level != null) {
            String shareText = String.format(getActivity().getResources().getString(R.string.shareLevelText), level.getLevelName());
            // The URL template is filled with the level's English name, and then every space in
            // the whole result becomes a hyphen, so a name of "Gold Star" appears in the path as
            // "Gold-Star".
            String imagePath = String.format(Locale.ENGLISH, ApiUrls.levelImageUrl(), level.getNameEn()).replace(" ", "-");
            String points;
            // The points shown in the share dialog come from the "social_share" action when it
            // exists; otherwise the string "-1" is passed.
            Action action = BadgeDialogManager.getInstance().findAction(getActivity(), "social_share");
            if (action != null) {
                points = action.getPoints();
            } else {
                points = "-1";
            }
            shareHelper = new SocialShareDialog(getActivity(), this, shareText, points, level.getLevelImg(),imagePath, 2);
            shareHelper.setShareActionListener(new SocialShareDialog.ShareActionListener() {
                @Override
                public void onFacebookShare() {
                    try {
                        GtmTracker.pushScreenEvent("level_share_options", "facebook_level_share");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTwitterShare() {
                    try {
                        BadgeDialogManager.getInstance().shareBadge("share", getActivity(),null,null,null,null,null);
                        GtmTracker.pushScreenEvent("level_share_options", "twitter_level_share");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWhatsAppShare() {
                    try {
                        BadgeDialogManager.getInstance().shareBadge("share", getActivity(),null,null,null,null,null);
                        GtmTracker.pushScreenEvent("level_share_options", "whatsapp_level_share");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            shareHelper.show();
        }
    }

    /**
     * Called through the ShareListener registered in onCreateView; it opens the dialog first, then
     * logs the share to GTM under a screen name built from the user's location plus " - levels",
     * and to the analytics handler.
     */
    @Override
    public void onShare(Level level) {
        showShareDialog(level);
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - levels", "level_share");
        AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "Notifications", "click_share_level", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards results once a share dialog has been created, because the dialog handles
        // the results of activities it launched.
        if (shareHelper != null) {
            shareHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Retaining the instance keeps the levels and adapter fields across recreation, which lets
        // setupViews skip reloading.
        setRetainInstance(true);
        System.out.println("onConfigurationChanged FragmentMyLevel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreateView");
        // rootView must be set before setupViews, because every findViewById call there goes
        // through it.
        rootView = inflater.inflate(R.layout.fragment_my_level_view, container, false);
        setupViews();
        // Registers on the BadgeDialogManager singleton after the views exist, so a share from the
        // badge dialog can reach onShare.
        BadgeDialogManager.getInstance().setShareListener(this);
        return rootView;
    }

    /**
     * Rows are built by the overridden getView and counted from the adapter's own levels field, so
     * the list passed to ArrayAdapter's constructor drives neither.
     */
    public class LevelAdapter extends ArrayAdapter {
        private LayoutInflater inflater;

        private List<Level> levels;

        LevelAdapter(Activity context, List<Level> levels) {
            super(context, R.layout.my_level_list_view_holder, R.id.tvBadgeName, levels);
            try {
                this.levels = levels;
                // If this throws, the exception is only logged and inflater stays null, which
                // getView would hit on its first inflate.
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                Logger.debug("Entertainer", "error" + e.getMessage());
            }
        }

        public Level getLevel(int position) {
            return levels.get(position);
        }

        /**
         * Copies into a new list, so later changes to the caller's list do not reach the adapter;
         * a null argument throws at addAll and is caught in showLevels.
         */
        void updateLevels(List<Level> levels) {
            this.levels = new ArrayList<>();
            this.levels.addAll(levels);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of an exception.
            if (levels != null)
                return levels.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return getLevel(i);
        }

        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Level item = levels.get(position);

            ViewHolder holder;
            // A fresh row inflates the layout and caches its subviews in a ViewHolder stored as
            // the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_level_list_view_holder, parent, false);
                holder = new ViewHolder();
                holder.badgeName = convertView.findViewById(R.id.tvBadgeName);
                holder.badgeDescription = convertView.findViewById(R.id.tvBadgeDescription);
                holder.levelProgress = convertView.findViewById(R.id.progressBarLevel);
                holder.badgeImage = convertView.findViewById(R.id.ivBadge);
                holder.mainContainer = convertView.findViewById(R.id.rl_main_container_levels);
                holder.smilesUnearned = convertView.findViewById(R.id.tv_smiles_unearned_level);
                holder.dollarIcon = convertView.findViewById(R.id.iv_doller_icon_level);
                holder.smileContainer = convertView.findViewById(R.id.rl_level_smile);

                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
                // A recycled row is wiped first so text, images, progress and the reward area from
                // the row it last showed cannot leak into this one.
                holder.badgeImage.setImageDrawable(null);
                holder.dollarIcon.setImageDrawable(null);
                holder.levelProgress.setProgress(0);
                holder.smilesUnearned.setText("");
                holder.badgeName.setText("");
                holder.badgeDescription.setText("");
                holder.smileContainer.setVisibility(View.GONE);
                holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            // A positive smile count shows the dollar icon and a signed amount, for example 25
            // becomes "+25"; zero or less clears both.
            if (item.getCurrentSmiles() > 0) {
                holder.dollarIcon.setImageResource(R.drawable.icon_dollar);
                holder.smilesUnearned.setText("+" + item.getCurrentSmiles());
            } else {
                holder.dollarIcon.setImageDrawable(null);
                holder.smilesUnearned.setText("");
            }
            holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.color_bg_grey));
            holder.badgeName.setText(item.getLevelName());
            holder.badgeDescription.setText(item.getLevelDesc());
            // The row's state is picked in order: no earned points, latest earned level,
            // completed, partly earned, or nothing earned yet.
            if (item.getLevelEarnedPoints() != null) {
                // The latest earned level (flag equal to 1) skips the point checks and gets a
                // white background, a full-colour badge and no progress ring.
                if (item.isLatestLevelEarn() != 1) {
                    holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.color_bg_grey));
                    if (Integer.parseInt(item.getLevelEarnedPoints()) > 0) {
                        int difference = Integer.parseInt(item.getLevelEarnedPoints()) - Integer.parseInt(item.getLevelTotalPoints());
                        // Earned equal to total marks a completed level: full-colour image,
                        // progress ring hidden, reward area kept in layout but invisible.
                        if (difference == 0) {
                            holder.levelProgress.setVisibility(View.GONE);
                            holder.badgeImage.setColorFilter(null);
                            holder.smileContainer.setVisibility(View.INVISIBLE);
                        } else {
                            ColorMatrix matrix = new ColorMatrix();
                            // Saturation 0 turns the badge image grayscale, marking a level that
                            // is not complete.
                            matrix.setSaturation(0);
                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            holder.badgeImage.setColorFilter(filter);
                            holder.levelProgress.setVisibility(View.VISIBLE);
                            // Float division avoids integer truncation, so 150 earned of 600 gives
                            // 0.25 and a progress of 25.
                            holder.levelProgress.setProgress((Float.valueOf(item.getLevelEarnedPoints()) / Float.valueOf(item.getLevelTotalPoints())) * 100);
                            // The reward area is visible only for member type "2"; every other
                            // type keeps it invisible, and therefore still taking its space.
                            if (!UserPrefs.getUserMemberType(getActivity()).equalsIgnoreCase("2")) {
                                holder.smileContainer.setVisibility(View.INVISIBLE);
                            } else {
                                holder.smileContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Zero or negative earned points get a grayscale badge with no progress
                        // ring, and the same member-type rule for the reward area.
                        holder.levelProgress.setVisibility(View.GONE);
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        holder.badgeImage.setColorFilter(filter);
                        if (!UserPrefs.getUserMemberType(getActivity()).equalsIgnoreCase("2")) {
                            holder.smileContainer.setVisibility(View.INVISIBLE);
                        } else {
                            holder.smileContainer.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    holder.levelProgress.setVisibility(View.GONE);
                    holder.mainContainer.setBackgroundColor(getResources().getColor(R.color.color_white));
                    holder.badgeImage.setColorFilter(null);
                    holder.smileContainer.setVisibility(View.INVISIBLE);
                }

            } else {
                // Without earned points the badge is grayscale and the reward area keeps whatever
                // visibility it already had.
                holder.levelProgress.setVisibility(View.GONE);
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.badgeImage.setColorFilter(filter);
            }
            // Image loading runs last, so the colour filter chosen above also applies to the
            // downloaded bitmap.
            if (item.getLevelImg() != null)
                loadBadgeImage(holder.badgeImage, item.getLevelImg());
            return convertView;
        }
    }

    /**
     * Caches each row's subviews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        private TextView badgeName;
        private TextView badgeDescription;
        private CircleProgressBar levelProgress;
        private RoundedImageView badgeImage;
        private RelativeLayout mainContainer;
        private TextView smilesUnearned;
        private ImageView dollarIcon;
        private RelativeLayout smileContainer;
    }
}
