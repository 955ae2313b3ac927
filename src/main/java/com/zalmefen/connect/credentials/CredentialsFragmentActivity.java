/*
 * Hosts the sign-in and registration tabs, sign-in at index 0 and register at index 1, in a
 * ViewPager. onCreate builds the tabs and selects register when launched with request code 1 or
 * through a deep link whose host matches register_deeplink. If a user id is already saved, it goes
 * straight to HomeFragmentActivity. As the InputListener, it takes values from one fragment and
 * gives them to the other: onTextEntered fills the sign-in email and onPairSubmitted prefills
 * sign-up, each switching to the matching tab. Debug builds also get a long-press that opens
 * PrefixDialog.
 */
package com.zalmefen.connect.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.zalmefen.connect.adapters.TabPagerAdapter;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.common.AppConfig;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.PrefixDialog;
import com.zalmefen.connect.interfaces.InputListener;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

public class CredentialsFragmentActivity extends AppCompatActivity implements View.OnClickListener, InputListener {

    private ViewPager pager;
    private TabPagerAdapter adapter;
    private ImageView backButton;

    /**
     * Attached only when debugging is on. Returning false leaves the long click unconsumed.
     */
    private void enableDebugLongClick() {
        if (AppConfig.debugEnabled) {
            findViewById(R.id.imageView).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PrefixDialog prefixDialog = new PrefixDialog(CredentialsFragmentActivity.this);

                    prefixDialog.show();
                    return false;
                }
            });
        }
    }

    /**
     * The request code is also put in the intent, because the started activity cannot otherwise
     * read it; onCreate checks it for the value 1.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CredentialsFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("REQUEST_CODE", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onIndexSelected(int index) {
        // The index is not used; the pager always moves to the register tab.
        if (pager != null) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void onTextEntered(String text) {
        try {
            // peekFragment may return null if the sign-in page has not been created yet; then
            // nothing happens. A failed cast is caught and printed.
            LoginFragment loginFragment = (LoginFragment)adapter.peekFragment(0);
            if (null != loginFragment) {
                loginFragment.setEmail(text);
                pager.setCurrentItem(0);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPairSubmitted(String text, String repeat) {
        try {
            // Same as onTextEntered, for the register page at index 1.
            SignUpFragment signUpFragment = (SignUpFragment)adapter.peekFragment(1);
            if (null != signUpFragment) {
                signUpFragment.prefill(text, repeat);
                pager.setCurrentItem(1);
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            try {
                // If the transition finish throws, a plain finish() is used instead.
                supportFinishAfterTransition();
            }catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credentials);
        AppFlyerAnalyticHandler.initializeAppsFlyerSdk(this);
        backButton = findViewById(R.id.backImageView);
        backButton.setOnClickListener(this);
        AppClass.applyLocale();

        String[] tabs = new String[]{getResources().getString(R.string.sign_in), getResources().getString(R.string.register)};
        // The page count comes from the titles array, which has 2 entries.
        adapter = new TabPagerAdapter(getSupportFragmentManager(), tabs, tabs.length);

        pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Request code 1, as passed through launch(), opens on the register tab.
                if (getIntent().getExtras().containsKey("REQUEST_CODE") && getIntent().getExtras().getInt("REQUEST_CODE") == 1) {
                    pager.setCurrentItem(1);
                }
            }
            // A deep link whose host equals the register_deeplink string also opens on the
            // register tab.
            if (getIntent().getData() != null && getIntent().getData().getHost() != null) {
                if (getIntent().getData().getHost().equals(getResources().getString(R.string.register_deeplink))) {
                    pager.setCurrentItem(1);
                }
            }
        }
        // Checked after the tabs are set up. A saved user id sends the user home and closes this
        // screen, without clearing the task.
        if (UserPrefs.getUserId(CredentialsFragmentActivity.this) != null) {
            Intent intent = new Intent(CredentialsFragmentActivity.this, HomeFragmentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
        }
        // Runs even when the screen is about to finish because the user is already logged in.
        enableDebugLongClick();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
