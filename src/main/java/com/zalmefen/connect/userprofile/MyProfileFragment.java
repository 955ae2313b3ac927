/*
 * Shows the signed-in user's profile, with name, email and photo at the top and a tabbed pager of
 * savings, smiles and friends pages below. refreshProfile fetches the player data when the view is
 * created, when the refresh icon is tapped, on pull to refresh and on each
 * "UEX_update_saving_intent" local broadcast. A result goes to showProfile, which fills the
 * header, stores the image URL in UserPrefs and rebuilds the tabs and pager; a failure falls back
 * to the stored name. Tabs and pager follow each other through two listeners. Photo editing runs
 * through ProfileImagePicker: its cropped bytes are kept in imageBytes and uploaded, and the URL
 * that comes back is stored where loadProfileImage reads it.
 */
package com.zalmefen.connect.userprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmefen.connect.adapters.ProfilePagerAdapter;
import com.zalmefen.connect.account.FragmentActivityAccounts;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.ImageUploadTask;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.api.ValueCallback;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.common.ProfileImagePicker;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.gamification.controller.dialog.BadgeDialogManager;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.connect.models.UrlConnectionFromField;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private ImageView profileImage;
    private ImageView placeholderImage;
    private TextView nameText;
    private TextView emailText;
    private ViewPager pager;
    private ProfilePagerAdapter pagerAdapter;
    private ProfileImagePicker imagePicker;
    /**
     * Cropped image bytes from the picker, set just before uploadProfileImage reads them; the
     * field stays null until a crop arrives that comes with a bitmap.
     */
    private byte[] imageBytes;
    /**
     * Created on the first upload and reused by later ones.
     */
    private LoadingDialog uploadDialog;
    /**
     * Created lazily by getUpdateReceiver, so registering and unregistering use the same instance,
     * which LocalBroadcastManager needs in order to remove it.
     */
    private BroadcastReceiver updateReceiver;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar profileProgress;
    private ProgressBar imageProgress;
    private CoordinatorLayout profileContainer;
    private AppBarLayout appBar;
    private TabLayout tabLayout;


    /**
     * A position of -1 stores no "position" key, so no page is selected later; any other value is
     * applied by selectPageDelayed, so 2 opens the friends tab.
     */
    public static MyProfileFragment newInstance(int position) {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        if (position != -1) {
            args.putInt("position", position);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myprofile_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // This only starts the fetch; the pager has no adapter until showProfile runs.
        refreshProfile();
        if (getArguments()!=null && getArguments().containsKey("position")) {
            // This first delayed selection may run before the profile arrives, while pagerAdapter
            // is still null, and then does nothing; showProfile schedules it again once the
            // adapter is set.
            selectPageDelayed(getArguments().getInt("position"));
        }
        registerUpdateReceiver();
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext()) + " - my profile", "My Profile");
    }

    private void bindViews(View view){
        profileContainer=view.findViewById(R.id.container_profile);
        appBar = view.findViewById(R.id.appbar__profile);
        profileProgress=view.findViewById(R.id.progressbarProfileLoading);
        imageProgress=view.findViewById(R.id.progressBar_loading_profile_img);
        placeholderImage=view.findViewById(R.id.iv_profile_place_holder);
        profileImage=view.findViewById(R.id.iv_profile);
        nameText=view.findViewById(R.id.tv_name_profile);
        emailText=view.findViewById(R.id.tv_email_profile);
        view.findViewById(R.id.iv_edit_profile).setOnClickListener(this);
        view.findViewById(R.id.accountIv).setOnClickListener(this);
        view.findViewById(R.id.iv_refresh_profile).setOnClickListener(this);
        profileImage.setOnClickListener(this);

        pager=view.findViewById(R.id.pager_profile);
        tabLayout=view.findViewById(R.id.tablayout_profile);
        // Tapping a tab moves the pager, and swiping the pager selects the matching tab below, so
        // both stay on the same index.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for positions beyond the tabs added, which leaves the tab
                // selection unchanged.
                if(tabLayout!=null && tabLayout.getTabAt(position)!=null)
                    tabLayout.getTabAt(position).select();
                // Every page change is logged, whether it comes from a swipe, a tab tap or a
                // setCurrentItem call.
                logTabEvent(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        swipeRefresh = view.findViewById(R.id.swipe_container_outlets);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setSoundEffectsEnabled(true);
        swipeRefresh.setNestedScrollingEnabled(true);
        swipeRefresh.setColorSchemeResources(R.color.color_orange, R.color.color_red, R.color.color_green, R.color.color_blue);

    }

    private void showProfile(final ModelPlayerResponce responce){
        if(responce!=null) {
            // The name is updated only when both parts are present; otherwise the previous text
            // stays.
            if(responce.getData().getFirstName()!=null && responce.getData().getLastName()!=null)
                nameText.setText(String.format("%s %s",responce.getData().getFirstName(),responce.getData().getLastName()));
            if(responce.getData().getEmail()!=null)
                emailText.setText(responce.getData().getEmail());
            if(responce.getData().getProfileImage()!=null) {
                // The URL is saved first because loadProfileImage reads it back from UserPrefs
                // rather than from the response.
                UserPrefs.setProfileImage(getActivity(), responce.getData().getProfileImage());
                loadProfileImage();
            }
            //setup pager
            pager.setOffscreenPageLimit(3);
            // Read before the adapter is replaced, so a refresh leaves the user on the same page,
            // for example still on friends at index 2.
            int initPage = pager.getCurrentItem();
            // One page and one tab each for savings, smiles and friends, in the order of the
            // deep links and logTabEvent. A refresh replaces the tabs rather than adding more.
            List<Class> pagerDataProvider=new ArrayList<>();
            pagerDataProvider.add(SavingsProfileFragment.class);
            pagerDataProvider.add(ProfileSmilesFragment.class);
            pagerDataProvider.add(FriendsListFragment.class);

            tabLayout.removeAllTabs();
            addTab(R.layout.tab_layout_savings_profile);
            addTab(R.layout.tab_layout_smiles_profile);
            addTab(R.layout.tab_layout_friends_profile);
            // With three page classes the size is 3, so the tabs are shown.
            tabLayout.setVisibility((pagerDataProvider.size()>1)?View.VISIBLE:View.GONE);

            // Each refresh builds a new adapter that carries the new response.
            pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), pagerDataProvider, responce);
            pager.setAdapter(pagerAdapter);
            //set current page
            if (tabLayout.getTabAt(initPage) != null) {
                tabLayout.getTabAt(initPage).select();
            }
            // The pager moves back to initPage only when it already has more child views than that
            // index.
            if(pager.getChildCount()>initPage)
                pager.setCurrentItem(initPage);

            // A deep-linked position is applied again after every refresh, so 1.5 seconds later it
            // overrides initPage.
            if(getArguments()!=null && getArguments().containsKey("position")){
                selectPageDelayed(getArguments().getInt("position"));
            }
        }
    }

    private void onEditPhotoClick() {
        startImagePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker exists only after the edit icon has been tapped; until then, results are only
        // passed to super.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void startImagePicker() {

        AnalyticsEventJsonHandler.logEvent(getActivity(), "My Profile", "click_pic_edit", true);

        // Each tap makes a new picker and listener, so onActivityResult forwards to the latest
        // one.
        imagePicker = new ProfileImagePicker(this);
        imagePicker.setListener(new ProfileImagePicker.ImageReadyListener() {
            @Override
            public void onImageReady(byte[] mCropImagedData, Bitmap mBtmpCropImage) {
                // A crop without a bitmap is ignored and nothing is uploaded.
                if (mBtmpCropImage != null) {
                    imageBytes = mCropImagedData;
                    uploadProfileImage();
                }
            }
        });
        imagePicker.show();
    }
    private void addTab(int res){
        // Each tab gets a custom layout, and the order of the addTab calls sets the tab indexes.
        tabLayout.addTab(tabLayout.newTab().setCustomView(res));
    }
    private void uploadProfileImage() {
        if (imageBytes == null) {
            return;
        }
        // The bytes are sent under the field name "profile_image", together with the common
        // parameters that addCommonParams puts into fields.
        String profile_url = ApiUrls.profileUrl();
        ArrayList<UrlConnectionFromField> fields = new ArrayList<UrlConnectionFromField>();
        ApiRequests.addCommonParams(getActivity(), fields);
        ImageUploadTask imagUpload = new ImageUploadTask(new ValueCallback() {
            @Override
            public void onResult(String result, int statusCode) {
                if (!isAdded()) {
                    return;
                }
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        // If the "message", "success" or "data" key is missing, org.json throws
                        // JSONException. That skips the rest of this block, including storing the
                        // new URL, but the dialog is still dismissed and the image reloaded below.
                        if (object.getString("message") != null && object.getString("success").equals("true")) {
                            Toast.makeText(getActivity(), object.getString("message"), Toast.LENGTH_LONG).show();
                        } else if (object.getString("message") != null && object.getString("success").equals("false")) {
                            ErrorDialog errorDialog = new ErrorDialog(getActivity(), object.getString("message"));
                            errorDialog.show();
                        }
                        // The returned URL replaces the stored one, so the loadProfileImage call
                        // below shows the uploaded photo.
                        UserPrefs.setProfileImage(getActivity(), object.getJSONObject("data").getString("profile_image"));

                        //comparing profile image already has a profile image or not.
                        if (UserPrefs.getProfileImage(getActivity()) != null && !UserPrefs.getProfileImage(getActivity()).equalsIgnoreCase("")) {
                            // The "profile_completed" badge is offered whenever the stored image
                            // URL is non-empty after the reply has been read.
                            BadgeDialogManager.getInstance().shareBadge("profile_completed", getActivity(), "", "", "", "", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed on every reply, including a null result, so the non-cancelable dialog
                // cannot stay on screen.
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                loadProfileImage();


            }
        }, profile_url, imageBytes, "profile_image", fields);
        if (uploadDialog == null)
            uploadDialog = new LoadingDialog(getActivity());
        // Not cancelable, so the user waits until the upload callback dismisses it.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        imagUpload.execute();
        GtmTracker.pushScreenEvent(UserPrefs.getLocationName(AppClass.getAppContext())+" - edit profile picture", "Settings - Edit Profile - Upload Primary Photo");
    }


    private void logTabEvent(int position){
        String action;
        // Only positions 0 to 2 are logged; any other position logs nothing.
        if(position==0){
            action="click_savings";
            AnalyticsEventJsonHandler.logEvent(getActivity(),"My Profile",action,true);
        }else if(position==1){
            action="click_smiles";
            AnalyticsEventJsonHandler.logEvent(getActivity(),"My Profile",action,true);
        }else if(position==2){
            action="click_friends";
            AnalyticsEventJsonHandler.logEvent(getActivity(),"My Profile",action,true);
        }
    }

    private void refreshProfile() {
        ApiRequests.fetchPlayerInfo(new RequestCallback() {
            @Override
            public void requestCompleted(Object result) {
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                // A null result is handled like an error: the content is shown with the name
                // stored in UserPrefs.
                if (result != null) {
                    profileContainer.setVisibility(View.VISIBLE);
                    profileProgress.setVisibility(View.GONE);
                    if(getActivity()==null || getActivity().isFinishing() ||
                            !isAdded())
                        return;
                    ModelPlayerResponce responce = (ModelPlayerResponce) result;
                    showProfile(responce);
                } else {
                    profileContainer.setVisibility(View.VISIBLE);
                    profileProgress.setVisibility(View.GONE);
                    showStoredName();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                if(getActivity()==null || getActivity().isFinishing()){
                    return;
                }
                profileContainer.setVisibility(View.VISIBLE);
                profileProgress.setVisibility(View.GONE);
                showStoredName();
            }

            @Override
            public void requestStarted() {
                super.requestStarted();
                // Each fetch hides the content and shows the spinner, and both result paths
                // reverse this.
                profileContainer.setVisibility(View.GONE);
                profileProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showStoredName() {
        // Uses the locally stored first and last name, joined by a space.
        nameText.setText(String.format("%s %s", UserPrefs.getUserFirstName(getActivity()), UserPrefs.getUserLastName(getActivity())));
    }

    private void loadProfileImage() {

         // A null or empty stored URL goes to the placeholder branch.
         if (UserPrefs.getProfileImage(getActivity()) != null && !UserPrefs.getProfileImage(getActivity()).equalsIgnoreCase("")) {

                imageProgress.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);

                // RGB_565 uses two bytes per pixel instead of four and drops transparency, and the
                // EXIF orientation is applied. The image is cached in memory and on disk, so later
                // loads of the same URL can skip the network.
                DisplayImageOptions options = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
                ImageLoader.getInstance().displayImage(UserPrefs.getProfileImage(getActivity()), profileImage, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        placeholderImage.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        // Load callbacks can arrive after the fragment is detached, so views and
                        // getActivity are only touched while it is added.
                        if (isAdded()) {
                            imageProgress.setVisibility(View.GONE);
                            // On failure, the animated placeholder replaces the photo, cropped to
                            // a circle as in the empty-URL case.
                            placeholderImage.setVisibility(View.VISIBLE);
                            profileImage.setVisibility(View.GONE);
                            Glide.with(getActivity())
                                    .asGif()
                                    .load(R.raw.profilepic_placeholder)
                                    .apply(RequestOptions.circleCropTransform())
                                    .into(placeholderImage);
                        }

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {

                        if (isAdded()) {

                            imageProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (isAdded()) {
                            imageProgress.setVisibility(View.GONE);
                        }
                    }
                });
        } else {

            placeholderImage.setVisibility(View.VISIBLE);
            profileImage.setVisibility(View.GONE);
             Glide.with(getActivity())
                    .asGif()
                    .load(R.raw.profilepic_placeholder)
                    .apply(RequestOptions.circleCropTransform())
                    .into(placeholderImage);

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_edit_profile) {
            onEditPhotoClick();
        }else if(v.getId()== R.id.accountIv){
            Intent intent=new Intent(getActivity(), FragmentActivityAccounts.class);
            // The accounts screen is started through the activity with request code 7, so its
            // result is delivered to the host activity.
            getActivity().startActivityForResult(intent,7);
        }else if(v.getId()==R.id.iv_refresh_profile){
            refreshProfile();
            AnalyticsEventJsonHandler.logEvent(getActivity(),"My Profile", "click_refresh", false);
        }
    }

    private void registerUpdateReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getUpdateReceiver(), new IntentFilter("UEX_update_saving_intent"));
    }

    private void unregisterUpdateReceiver() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getUpdateReceiver());
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onViewCreated.
        unregisterUpdateReceiver();
        super.onDestroy();
    }

    private void stopRefreshing(){
        swipeRefresh.setRefreshing(false);
    }
    @Override
    public void onRefresh() {
        // The swipe spinner stops at once, and profileProgress shows the loading state instead.
        stopRefreshing();
        refreshProfile();
        AnalyticsEventJsonHandler.logEvent(getActivity(),"My Profile", "click_refresh", false);
    }

    public BroadcastReceiver getUpdateReceiver() {
        if (updateReceiver == null) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    refreshProfile();
                }
            };
        }
        return updateReceiver;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        // Pull to refresh is enabled only at offset 0, when the app bar is fully expanded, so a
        // pull while the bar is collapsed does not start a refresh.
        swipeRefresh.setEnabled(i==0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The offset listener is attached only while the fragment is resumed and is removed again
        // in onPause.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }
    public void selectPageDelayed(final int position){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 1500 ms the position is applied only if the adapter exists and has that
                // many pages: with three pages, 2 selects friends while 5 is ignored.
                if(pager!=null && pagerAdapter!=null && pagerAdapter.getCount()>position)
                    pager.setCurrentItem(position);
            }
        },1500);
    }
}
