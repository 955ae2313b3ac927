/*
 * Shows a dialog where the user enters a VIP key and sends it to the server through
 * ApiRequests.submitVipKey. A key given to the constructor is filled in and submitted on its own
 * after a delay; otherwise the OK button submits after checking the network and that the input is
 * not blank. If the server accepts the key but reports a locked product, a CheersAcceptDialog asks
 * about the location, and accepting it resubmits the same key with the location flag set. Any
 * other accepted key saves the login data, starts a profile refresh, broadcasts an outlets intent
 * and may show a success dialog before this one closes.
 */
package com.zalmefen.connect.history;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ImageHelper;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.CheersAcceptDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelVipKeyApiResult;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VipKeyDialog extends Dialog implements View.OnClickListener{
    private TextView cancelButton;
    private TextView okButton;
    private TextView errorText;
    private EditText vipKeyInput;
    /**
     * Set from the trimmed input on each submit so the callbacks and the analytics event use the
     * exact key that was sent.
     */
    private String vipKey;
    private Context context;
    /**
     * Created once, on the first request start, and then reused: shown when each request starts
     * and dismissed when it completes or fails.
     */
    private LoadingDialog progressDialog;
    
    public VipKeyDialog(Context context, String vipKeyParam) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_vip_key);
        this.context = context;
        this.cancelButton = this.findViewById(R.id.tv_header_cancel);
        this.cancelButton.setOnClickListener(this);
        this.okButton = this.findViewById(R.id.textview_popup_ok);
        this.okButton.setOnClickListener(this);
        this.errorText = this.findViewById(R.id.textview_message_error);
        this.vipKeyInput = this.findViewById(R.id.edittext_vip_key);
        if(vipKeyParam != null && !vipKeyParam.trim().equals("")){
            this.vipKeyInput.setText(vipKeyParam);
          //Redeeming the pre-filled key automatically after a short delay
            Handler vipKeyHandler = new Handler();
            // The handler is bound to the looper of the thread running the constructor, so the
            // delayed submit runs there 1500 ms later with updateLocation false.
            vipKeyHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    redeemVipKey(false);
                }
            }, 1500);
        }
     }
    private void showError(String errormsg){
        this.errorText.setText(errormsg);
    }
    /**
     * updateLocation is false for a first submit and true only when the location popup was
     * accepted. Exceptions thrown while starting the request are caught here.
     */
    private void redeemVipKey(boolean updateLocation){
        try{
            this.vipKey = this.vipKeyInput.getText().toString().trim();
            ApiRequests.submitVipKey(context, updateLocation, vipKey, new RequestCallback(){
                
                @Override
                public void requestCompleted(Object response) {
                    if(progressDialog != null)
                        progressDialog.dismiss();
                    if(null != response){
                        
                        try {
                            final ModelVipKeyApiResult apiResult=(ModelVipKeyApiResult) response;
                            // A key counts as redeemed only when success is the string "true" and
                            // a user id is present; anything else, including a null user id, goes
                            // to the error branch.
                            if(apiResult.getSuccess().equals("true") && apiResult.getData().getUser_id() != null){
                                // Product still locked: ask for the location first
                                if(apiResult.getData().getIs_cheers() == 1
                                        && apiResult.getData().getIs_product_unlocked() == 0){
                                        // The location id from the response is passed to the
                                        // popup, whose accept handler resubmits the key.
                                        showLocationPopup(apiResult.getData().getLocation_id());
                                }
                                else{
                                    // The login info is saved before the profile thread starts and
                                    // the broadcast is sent.
                                    UserPrefs.saveLoginInfo(apiResult.getData(),context);
                                    Thread profileThread = new ProfileThread( AppClass.getAppContext(),null );
                                    profileThread.start();
                                    Intent intent = new Intent("com.zalmefen.UEX.outlets");
                                        context.sendBroadcast(intent);
                                    if(apiResult.getData().getMessage() != null){
                                        new SuccessDialog( context, apiResult.getData().getMessage(), context.getResources().getString(R.string.congratulation), new SuccessDialog.OkListener() {
                                            @Override
                                            public void onConfirmed() {
                                                Thread profileThread = new ProfileThread( AppClass.getAppContext(),null );
                                                profileThread.start();
                                                try {
                                                    context.startActivity(
                                                            new Intent(Intent.ACTION_VIEW, Uri.parse(String.format( Locale.ENGLISH, "%s://%s", context.getResources().getString(R.string.app_scheme), context.getResources().getString(R.string.alloffers_deeplink)))));
                                                    ImageHelper.refreshHome(AppClass.getAppContext());
                                                } catch (ActivityNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } ).show();
                                    }
                                    // This dialog closes even while the success dialog is still
                                    // shown, since that dialog is a separate window; the analytics
                                    // event records the key that was used.
                                    dismiss();
                                    AppFlyerAnalyticHandler.trackEvent(context, "vipKey_success",
                                            new String[] { "vipKey" }, new String[] {vipKey });
                                }
                                
                            }else{
                                // The error dialog appears only when success is exactly "false"; a
                                // non-null message is also written into the inline error text, so
                                // both can show.
                                if( apiResult.getSuccess().equals( "false" ) ) new ErrorDialog( context, apiResult.getMessage() ).show();
                                JSONObject vipKeyObj = new JSONObject();
                                vipKeyObj.put("vip_key", vipKey);
                                if(apiResult.getMessage() != null)
                                    showError(apiResult.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The parent callback's completion handling runs for every response, null or
                    // not, after the handling above.
                    super.requestCompleted(response);
                }
                
                @Override
                public void requestStarted() {
                     // Lazily creates the loading dialog on the first request so later submits,
                     // including the resubmit after the location popup, reuse it.
                     if(progressDialog == null)
                         progressDialog = new LoadingDialog(context);
                     progressDialog.show();
                }
                
                @Override
                public void requestEndedWithError(VolleyError volleyError) {
                        if(progressDialog != null)
                            progressDialog.dismiss();
                }
                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                    // When the error response says success is false, its message is shown inline;
                    // a null response or any other case shows the generic "oops" string.
                    if (context != null){
                        if(responce != null 
                                && !responce.getSuccess())
                            showError(responce.getMessage());
                        else
                            showError(context.getResources().getString(R.string.opps_wrong));
                        JSONObject vipKeyObj = new JSONObject();
                        try {
                            vipKeyObj.put("vip_key", vipKey);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        catch(Exception e){
            e.getStackTrace();
        }
    }
    private void showLocationPopup(String location) {
        // A popup that is still showing is dismissed before it is replaced, so only the newest
        // location popup is visible.
        if ((messageDialog != null) && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = new CheersAcceptDialog(context, location, popupListener);
        }
        else
            messageDialog = new CheersAcceptDialog(context, location, popupListener);
        messageDialog.show();
    }
    /**
     * This field initializer runs before the constructor body, so the listener is set before the
     * delayed auto-submit can reach showLocationPopup.
     */
    private CheersAcceptDialog.CheersAcceptListener popupListener = new CheersAcceptDialog.CheersAcceptListener() {
        @Override
        public void onAccepted() {
            redeemVipKey(true);
        }
    };
    private CheersAcceptDialog messageDialog;

    @Override
    public void onClick(View v) {
        if(v == this.okButton){
            // Clears any earlier inline error before this new attempt.
            this.errorText.setText("");
            // With no network, the connection error dialog is shown and nothing is sent; with a
            // network, a blank or whitespace-only key shows the required-key error instead of a
            // request.
            if(NetworkUtils.isNetworkAvailable(getContext())){
            if(!this.vipKeyInput.getText().toString().trim().equals("")){
                redeemVipKey(false);
            }
            else
                new ErrorDialog(getContext(), getContext().getResources().getString(R.string.vip_key_required)).show();
            }
            else{
                new ErrorDialog(getContext(), getContext().getResources().getString(R.string.connection_down)).show();
            }
                
        }
        else if(v == this.cancelButton){
            // Cancel closes the dialog without any request.
            cancel();
        }
    }
    

}
