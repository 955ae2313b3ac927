/*
 * Runs the screen a new user sees, with a "buy" option, a "try" option and a VIP key field with a
 * confirm button. Taps route through onClick: "buy" opens home with the product-unlocked extra set
 * to true, "try" asks for confirmation through AskQuestionDialog, and confirm calls submitVipKey.
 * submitVipKey checks the network and the input, then sends the key through ApiRequests. Its
 * callback dismisses the shared loading dialog and either saves the login and opens home, or shows
 * an error and logs failure events. openHome clears the task, so the home screen replaces this
 * one.
 */
package com.zalmefen.connect.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.dialogs.AskQuestionDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelVipKeyApiResult;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewUser extends AppCompatActivity implements View.OnClickListener {

    private EditText vipCodeInput;
    /**
     * Created on the first requestStarted and reused by later submissions, so each callback path
     * checks it for null before dismissing.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set when a key is submitted and read by the callbacks, so the analytics record the key that
     * was sent even if the field is edited while the request runs.
     */
    private String vipKey;

    private void bindViews() {
        findViewById(R.id.rl_container_try_new).setOnClickListener(this);
        findViewById(R.id.rl_container_buy_new).setOnClickListener(this);
        ((Button)findViewById(R.id.btn_confirm)).setOnClickListener(this);
        vipCodeInput = findViewById(R.id.et_vip_code);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ActivityNewUser.class);
        // No-animation flag only; unlike openHome, the task stack is left as it is.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    private void showMessageDialog(String message) {
        // Confirming opens home without the product-unlocked extra. The dialog cannot be cancelled
        // or dismissed by touching outside it, so OK is the only way to close it.
        SuccessDialog successDialog = new SuccessDialog(this, message, new SuccessDialog.OkListener() {
            @Override
            public void onConfirmed() {
                openHome(false);
            }
        });
        successDialog.setCancelable(false);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
    }

    private void submitVipKey(final boolean isProductUnlocked) {
        try {
            // Trimmed, so an input of only spaces counts as empty below.
            vipKey = vipCodeInput.getText().toString().trim();
            // Connectivity is checked first, so with no network and an empty field the user sees
            // the connection error, not the key-required one.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                new ErrorDialog(this, getResources().getString(R.string.connection_down)).show();
                return;
            }
            if (vipKey.equals("")) {
                new ErrorDialog(this, getResources().getString(R.string.vip_key_required)).show();
                return;
            }
            // isProductUnlocked is forwarded unchanged; onClick always passes false.
            ApiRequests.submitVipKey(ActivityNewUser.this, isProductUnlocked, vipKey, new RequestCallback() {
                @Override
                public void requestStarted() {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ActivityNewUser.this);
                    }
                    loadingDialog.show();
                }

                @Override
                public void requestCompleted(Object response) {
                    // Dismissed before parsing, so the spinner closes even if parsing throws.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (response != null) {
                        try {
                            // Any exception here, including a failed cast, is caught below and
                            // only printed, so the user sees no dialog.
                            ModelVipKeyApiResult modelVipKeyApiResult = (ModelVipKeyApiResult) response;
                            // Success needs the success string to equal "true" and a non-null user
                            // id; anything else goes to the failure branch.
                            if (modelVipKeyApiResult.getSuccess().equals("true") && modelVipKeyApiResult.getData().getUser_id() != null) {
                                if (modelVipKeyApiResult.getData().getIs_cheers() == 1) {
                                    modelVipKeyApiResult.getData().getIs_product_unlocked();
                                }
                                // The login info is saved first, then the profile thread starts
                                // and the outlets broadcast is sent.
                                UserPrefs.saveLoginInfo(modelVipKeyApiResult.getData(), ActivityNewUser.this);
                                ProfileThread profileThread=new ProfileThread(AppClass.getAppContext(), null);
                                profileThread.start();

                                Intent intent = new Intent("com.zalmefen.UEX.outlets");
                                sendBroadcast(intent);

                                // The message dialog appears only when the server sends a message;
                                // home is opened right after in either case.
                                if (modelVipKeyApiResult.getData().getMessage() != null) {
                                    showMessageDialog(modelVipKeyApiResult.getData().getMessage());
                                }
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("vip_key", vipKey);
                                // Two success events go to the app's analytics, one with the key
                                // in a JSON payload, and a third goes to AppsFlyer.
                                AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "vip_key_added_card", jsonObject, false);
                                AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "successfully added", false);
                                AppFlyerAnalyticHandler.trackEvent(ActivityNewUser.this, "vipKey_success", new String[]{"vipKey"}, new String[]{vipKey});
                                openHome(false);
                            } else {
                                // On failure the same key payload is logged, and the server
                                // message is shown only if one is present.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("vip_key", vipKey);
                                AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "vip_key_failed", jsonObject, false);
                                AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "pin_failed", false);
                                if (modelVipKeyApiResult.getMessage() != null) {
                                    new ErrorDialog(ActivityNewUser.this, modelVipKeyApiResult.getMessage()).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The base callback is invoked after this handling, even when the response is
                    // null.
                    super.requestCompleted(response);
                }

                @Override
                public void requestEndedWithError(VolleyError error) {
                    // A transport error only closes the spinner; no dialog or analytics event
                    // comes from this method.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                    // A response with success false shows its message, and a null response shows
                    // the connection error. A non-null response with success true shows nothing,
                    // but the failure events below are still logged.
                    if (errorResponce != null && !errorResponce.getSuccess()) {
                        new ErrorDialog(ActivityNewUser.this, errorResponce.getMessage()).show();
                    } else if (errorResponce == null) {
                        new ErrorDialog(ActivityNewUser.this, getString(R.string.connection_down)).show();
                    }
                    // A failed put is only printed, and both failure events are logged anyway.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("vip_key", vipKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "vip_key_failed", jsonObject, false);
                    AnalyticsEventJsonHandler.logEvent(ActivityNewUser.this, "VIPKey", "pin_failed", false);
                }
            });
        }catch (Exception e) {
            // Catches failures in the input checks or while building the request; they are printed
            // and nothing is shown.
            e.printStackTrace();
        }
    }

    private void openHome(boolean isProductUnlocked) {
        Intent intent = new Intent(this, HomeFragmentActivity.class);
        // The extra is keyed by this class's name, so the home screen must read it under the same
        // key.
        intent.putExtra(ActivityNewUser.class.getName(), isProductUnlocked);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The flags add to NO_ANIMATION set above; CLEAR_TASK leaves home as the only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_container_buy_new) {
            openHome(true);
        } else if (v.getId() == R.id.rl_container_try_new) {
            // Home opens only if the user confirms the dialog.
            new AskQuestionDialog(this, new AskQuestionDialog.AskQuestionListener() {
                @Override
                public void onAskQuestion() {
                    openHome(false);
                }
            }).show();
        } else if (v.getId() == R.id.btn_confirm) {
            submitVipKey(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        bindViews();
        // Runs after the views are bound.
        AppClass.updateAnalyticsSession();
    }
}
