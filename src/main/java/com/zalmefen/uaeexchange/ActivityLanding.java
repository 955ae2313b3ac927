/*
 * Entry screen that sends the user onward: signed-in users go to the home screen and others to the
 * sign-in screen, carrying along any extras of the launching intent. With Branch enabled, routing
 * waits for the Branch session callback in onStart, which can first store or open a deep link. A
 * delayed call from onCreate routes anyway after six seconds if the activity hasn't finished by
 * then. Every path of navigateOnStart ends in finish(), so the landing screen does not stay behind
 * after routing. onClick handles the intro pager arrows, skip, sign-in and register buttons.
 */
package com.zalmefen.uaeexchange;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.common.AppConfig;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.credentials.CredentialsFragmentActivity;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.wlutils.FeatureFlags;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

public class ActivityLanding extends AppCompatActivity implements View.OnClickListener
{
    private ViewPager pager;

    /**
     * Picks the next screen from two facts: whether this launch brought an existing task to the
     * front, and whether a user id is stored. Example: brought to front with no stored user, it
     * only finishes, uncovering whatever screen is already underneath; launched fresh with no
     * user, it opens the sign-in screen with request code 0.
     */
    private void navigateOnStart()
    {
        /*
         * Navigating to proper screens based on user sign-in or not.
         */
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            if (UserPrefs.getUserId(ActivityLanding.this) != null)
            {
                Intent launchHome = new Intent(ActivityLanding.this, HomeFragmentActivity.class);
                launchHome.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Extras of the launching intent, such as push payload data delivered while the
                // app was not running, are forwarded whole as one Bundle extra for the home screen
                // to read.
                if (getIntent() != null && getIntent().getExtras() != null)
                    launchHome.putExtra("engagement_push_notification_data_payload_in_kill_state", getIntent().getExtras());
                launchHome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(launchHome);
                finish();
            } else
            {
                finish();
            }
        } else
        {
            if (UserPrefs.getUserId(ActivityLanding.this) != null)
            {
                Intent launchHome = new Intent(ActivityLanding.this, HomeFragmentActivity.class);
                launchHome.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (getIntent() != null && getIntent().getExtras() != null)
                    launchHome.putExtra("engagement_push_notification_data_payload_in_kill_state", getIntent().getExtras());
                startActivity(launchHome);
            } else
            {
                // Request code 0 is the sign-in launch that onActivityResult checks for.
                CredentialsFragmentActivity.launch(ActivityLanding.this, 0);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 0 and 1 are the sign-in and register launches made from this screen; a successful
        // result closes this screen too.
        if (resultCode == RESULT_OK && (requestCode == 0 || requestCode == 1))
            finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back_img://ViewPager skip backward
                // The guard keeps the pager from being asked for page -1 while on the first page.
                if (pager.getCurrentItem() > 0)
                    pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.iv_back:
            case R.id.tv_skip://Skip reading intro screen
                finish();
                break;
            case R.id.iv_next_img://ViewPager skip forward

                if (pager.getCurrentItem() < pager.getAdapter().getCount())
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;

            case R.id.tv_register://Sign up
                CredentialsFragmentActivity.launch(ActivityLanding.this, 1);
                break;

            case R.id.tv_sign_in://Sign in
                CredentialsFragmentActivity.launch(ActivityLanding.this, 0);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        AppFlyerAnalyticHandler.initializeAppsFlyerSdk(ActivityLanding.this);

        // Without Branch, routing happens at once. With it, the Branch callback in onStart
        // normally routes, and this 6000 ms delay is the fallback when that callback has not
        // finished the activity, e.g. when a VIP-key link arrives without a key and returns early.
        if (FeatureFlags.branchEnabled)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // isFinishing() is true once navigateOnStart or the deep-link path has already
                    // run, since both end in finish(), so this fallback does not route a second
                    // time.
                    if (!isFinishing())
                        navigateOnStart();
                }
            }, 6000);
        } else
        {
            navigateOnStart();
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Replacing the stored intent lets later getIntent() calls, such as the link data handed
        // to Branch in onStart, see the newest launch instead of the first one.
        setIntent(intent);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GtmTracker.initContainer(ActivityLanding.this);
        if (FeatureFlags.branchEnabled)
            Branch.getInstance().initSession(new Branch.BranchReferralInitListener()
            {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error)
                {
                    try
                    {
                        // A deeplink value has three outcomes: a VIP-key link stores the key, any
                        // other link is opened directly for a signed-in user, and otherwise the
                        // whole Branch payload is saved as JSON under branch_info_json.
                        if (referringParams.has("deeplink") && referringParams.getString("deeplink") != null)
                        {
                            if (referringParams.getString("deeplink").contains(getResources().getString(R.string.ninedigitkey_deeplink)))
                            {
                                // Returning here skips navigateOnStart and leaves routing to the
                                // delayed call in onCreate.
                                if (!referringParams.has("vip_key") || referringParams.getString("vip_key") == null)
                                    return;
                                String vipKey = referringParams.getString("vip_key");
                                Logger.debug("vip saved at preference : " + vipKey);
                                if (AppConfig.debugEnabled)
                                {
                                    Toast.makeText(ActivityLanding.this, "Key:" + vipKey, Toast.LENGTH_SHORT).show();
                                }
                                UserPrefs.putUserPref(AppClass.getAppContext(), "DEEPLINK_VIP_KEY", vipKey);
                            } else if (UserPrefs.getUserId(AppClass.getAppContext()) != null)
                            {
                                // Signed-in users go straight to the link's target; the return
                                // skips normal routing because this screen is already finished.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(referringParams.getString("deeplink"))));
                                startActivity(intent);
                                finish();
                                return;
                            } else
                            {
                                AppPreferences.putString(AppClass.getAppContext(), "branch_info_json", referringParams.toString());
                            }
                        }
                        navigateOnStart();
                    } catch (Exception e)
                    {
                        // Any failure, such as a null payload or a missing JSON value, still
                        // routes the user so the landing screen does not stall.
                        navigateOnStart();
                    }
                }

            }, getIntent().getData(), ActivityLanding.this);
    }
}
