/*
 * Builds the account screen from its layout, fills the header title and the stored email, and
 * sends every row's tap through the one onClick. Signing out runs in three steps: confirmSignOut
 * asks first, signOut issues the request, and both outcomes of that request lead to finishSignOut.
 * loadingDialog and signingOut are the state these steps share, and onDestroy closes the dialog if
 * it is still up.
 */
package com.zalmefen.connect.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.WalletDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.dialogs.YesNoDialog;
import com.zalmefen.connect.history.MyInformationDialog;
import com.zalmefen.connect.history.PurchaseHistoryDialog;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.userprofile.ActivityMyProducts;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

/**
 * The account screen that the profile opens: the user's information, purchase history, products,
 * wallet and help, and signing out. Signing out posts to the logout endpoint, then clears the
 * session through CommonUtils.logout, which returns RESULT_OK so that the home screen closes too.
 */
public class FragmentActivityAccounts extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept as a field because onClick matches the back button by reference; it is found inside the
     * header view rather than by a screen-level id.
     */
    private View backButton;
    /**
     * Created on the first requestStarted and reused by later sign-out attempts.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set once finishSignOut has run and never cleared, so the logout step runs at most once per
     * activity instance.
     */
    private boolean signingOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screens_accounts);

        // The back button and title are looked up inside the header layout, not across the whole
        // screen.
        View header = findViewById(R.id.headerLayout);
        backButton = header.findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        ((TextView) header.findViewById(R.id.tv_header_title)).setText(R.string.screens_account);
        ((TextView) findViewById(R.id.tv_screens_account_email)).setText(UserPrefs.getUserEmail(this));

        // All six rows share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.tv_screens_account_my_info).setOnClickListener(this);
        findViewById(R.id.tv_screens_account_purchases).setOnClickListener(this);
        findViewById(R.id.tv_screens_account_products).setOnClickListener(this);
        findViewById(R.id.tv_screens_account_wallet).setOnClickListener(this);
        findViewById(R.id.tv_screens_account_help).setOnClickListener(this);
        findViewById(R.id.tv_screens_account_sign_out).setOnClickListener(this);
    }

    /**
     * Only onYes is implemented, so any other answer leaves the session as it was.
     */
    private void confirmSignOut() {
        new YesNoDialog(this, getResources().getString(R.string.screens_sign_out_confirm), new YesNoDialog.YesNoListener() {
            @Override
            public void onYes() {
                signOut();
            }
        }).show();
    }

    /**
     * The session ends on this device whatever the logout call answers.
     */
    private void signOut() {
        ApiRequests.fetchDataWithLanguage(this, new RequestCallback() {
            @Override
            public void requestStarted() {
                // No dialog is shown once the activity is finishing, because a dialog shown for a
                // closing activity could outlive its window.
                if (!isFinishing()) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(FragmentActivityAccounts.this);
                    }
                    loadingDialog.show();
                }
            }

            @Override
            public void requestCompleted(String response) {
                finishSignOut();
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) {
                finishSignOut();
            }
        });
    }

    private void finishSignOut() {
        // The flag turns a second completion callback into a no-op. isFinishing skips the work
        // when the activity is already closing, for example after the user pressed back while the
        // request was running.
        if (signingOut || isFinishing()) {
            return;
        }
        signingOut = true;
        // The dialog is closed here, while the activity is still alive, instead of being left for
        // onDestroy.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        CommonUtils.logout(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is compared by reference. The other rows are compared by id.
        if (v == backButton) {
            finish();
        } else if (v.getId() == R.id.tv_screens_account_my_info) {
            new MyInformationDialog(this).show();
        } else if (v.getId() == R.id.tv_screens_account_purchases) {
            new PurchaseHistoryDialog(this).show();
        } else if (v.getId() == R.id.tv_screens_account_products) {
            startActivity(new Intent(this, ActivityMyProducts.class));
        } else if (v.getId() == R.id.tv_screens_account_wallet) {
            // The wallet URL is rebuilt on each tap from the stored user id and the current app
            // language, so a language change takes effect the next time the wallet opens.
            WalletDialog dialog = new WalletDialog(this);
            dialog.setTitle(getResources().getString(R.string.wallet));
            dialog.loadUrl(ApiUrls.userWalletUrl(UserPrefs.getUserId(this), AppPreferences.getLanguage(this)));
            dialog.show();
        } else if (v.getId() == R.id.tv_screens_account_help) {
            // Each tap creates a new dialog that loads the FAQ page.
            WebViewDialog dialog = new WebViewDialog(this);
            dialog.setTitle(getResources().getString(R.string.help));
            dialog.loadPage(ApiUrls.faqUrl());
            dialog.show();
        } else if (v.getId() == R.id.tv_screens_account_sign_out) {
            confirmSignOut();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed before the activity goes away, so its window
        // is not leaked.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
