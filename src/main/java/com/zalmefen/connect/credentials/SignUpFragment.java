/*
 * Validates the register form and sends it through ApiRequests.registerUser, along with a key from
 * a deep link or from earlier key validation. A loading dialog shows and the button is disabled
 * while the request runs. The response is sorted into a failure, an existing account or a new user
 * id. Only a new user id saves the login, starts a profile fetch, opens ActivityNewUser and
 * finishes the host with RESULT_OK. Addresses are handed to the sign-in tab through the host
 * activity's InputListener, which is set in onAttach and cleared in onDetach. prefill may run
 * before or after the views exist, so its values wait in the pending fields until initViews.
 */
package com.zalmefen.connect.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.AppUtils;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.interfaces.InputListener;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelLoginInfo;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

/**
 * Register tab beside LoginFragment: checks the form, posts it to the users endpoint through
 * ApiRequests.registerUser and, once the account exists, stores the user as a sign-in does and
 * opens ActivityNewUser. An address that already has an account is handed to the sign-in tab.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener {
    /**
     * Null when the host does not implement InputListener; the sign-in hand-offs then do nothing.
     */
    private InputListener inputListener;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;
    private AppCompatCheckBox licenceCheckBox;
    private AppCompatCheckBox privacyPolicyCheckBox;
    private Button registerButton;
    /**
     * Created on the first request and reused for later attempts.
     */
    private LoadingDialog loadingDialog;
    /**
     * Values handed over by prefill before the views exist; they are put in the fields when the
     * views are bound.
     */
    private String pendingEmail;
    private String pendingPassword;

    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle();
        // The arguments bundle is empty, and nothing here reads from it.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills in the address and password that a sign-in found to need registering.
     */
    public void prefill(String email, String password) {
        // The fields are non-null only between onViewCreated and onDestroyView, so a call outside
        // that window is deferred.
        if (emailField != null && passwordField != null) {
            emailField.setText(email);
            passwordField.setText(password);
        } else {
            pendingEmail = email;
            pendingPassword = password;
        }
    }

    private void initViews(View v) {
        firstNameField = v.findViewById(R.id.et_signup_first_name);
        lastNameField = v.findViewById(R.id.et_signup_last_name);
        emailField = v.findViewById(R.id.et_signup_email);
        passwordField = v.findViewById(R.id.et_signup_password);
        licenceCheckBox = v.findViewById(R.id.checkbox_signup_licence);
        privacyPolicyCheckBox = v.findViewById(R.id.checkbox_signup_privacy_policy);
        registerButton = v.findViewById(R.id.btn_signup_register);
        registerButton.setOnClickListener(this);

        TextView acceptTerms = v.findViewById(R.id.tv_signup_accept_terms);
        acceptTerms.setText(Html.fromHtml(getString(R.string.i_accept_end_user_license)));
        acceptTerms.setOnClickListener(this);
        TextView privacyPolicy = v.findViewById(R.id.tv_signup_privacy_policy);
        privacyPolicy.setText(Html.fromHtml(getString(R.string.i_accept_privacy_policy)));
        privacyPolicy.setOnClickListener(this);
        v.findViewById(R.id.tv_signup_have_account).setOnClickListener(this);

        // Pending prefill values take priority over the stored validation email. They are cleared
        // once used, so a later view falls back to the stored address.
        if (pendingEmail != null || pendingPassword != null) {
            emailField.setText(pendingEmail);
            passwordField.setText(pendingPassword);
            pendingEmail = null;
            pendingPassword = null;
        } else {
            // The address that passed key validation for a new customer is the one to register.
            String validatedEmail = UserPrefs.getUserPref(getActivity(), "user_validation_email");
            if (!TextUtils.isEmpty(validatedEmail)) {
                emailField.setText(validatedEmail);
            }
        }
    }

    /**
     * Checks are made in a fixed order and each shows a single error dialog: network, everything
     * empty, email, email format, password, privacy box, licence box.
     */
    private void attemptRegister() {
        // Final so that the registration callback can pass it on as the address to sign in with.
        final String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.internet_connection_issue)).show();
        } else if (email.equals("") && password.equals("") && !privacyPolicyCheckBox.isChecked() && !licenceCheckBox.isChecked()) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.please_fill_required_fields)).show();
        } else if (email.equals("")) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.please_enter_email)).show();
        } else if (!AppUtils.isValidEmail(email)) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.enter_valid_email)).show();
        } else if (password.equals("")) {
            // A valid email with an empty password gets the general required-fields message.
            new ErrorDialog(getActivity(), getResources().getString(R.string.please_fill_required_fields)).show();
        } else if (!privacyPolicyCheckBox.isChecked()) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.please_review_privacy_policy)).show();
        } else if (!licenceCheckBox.isChecked()) {
            new ErrorDialog(getActivity(), getResources().getString(R.string.please_review_end_user)).show();
        } else {
            // A key from a deep link, or else the key that was validated for this new customer,
            // goes with the registration.
            String vipKey = UserPrefs.getUserPref(getActivity(), "DEEPLINK_VIP_KEY");
            if (TextUtils.isEmpty(vipKey)) {
                vipKey = UserPrefs.getUserPref(getActivity(), "login_user_key");
            }
            // The callback drives the loading state: requestStarted shows the dialog and disables
            // the button, and every ending goes through hideLoading to close the dialog and enable
            // the button again.
            ApiRequests.registerUser(getActivity(), email, password, "", "",
                    firstNameField.getText().toString().trim(), lastNameField.getText().toString().trim(),
                    null, vipKey, null, null, new RequestCallback() {

                        @Override
                        public void requestStarted() {
                            // Skipped once the host is gone, since the dialog needs a live
                            // activity.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                CommonUtils.hideKeyboard(getActivity());
                                if (loadingDialog == null) {
                                    loadingDialog = new LoadingDialog(getActivity());
                                }
                                loadingDialog.show();
                                registerButton.setEnabled(false);
                            }
                        }

                        @Override
                        public void requestCompleted(Object responseObject) {
                            // The fragment may have been detached while the request ran, so
                            // isAdded guards the getResources calls and the dialogs.
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }
                            hideLoading();
                            try {
                                // A response of another type throws ClassCastException here and
                                // ends in the generic failure dialog, as does any other error
                                // while handling it.
                                onRegisterResponse((ModelLoginResponse) responseObject, email);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ErrorDialog(getActivity(), getResources().getString(R.string.process_failed)).show();
                            }
                        }

                        @Override
                        public void requestEndedWithError(VolleyError error) {
                            // Only the loading state is undone here; this fragment shows no dialog
                            // on this path.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                hideLoading();
                            }
                        }

                        @Override
                        public void requestEndedWithErrorResponce(ModelErrorResponce errorResponse) {
                            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                                return;
                            }
                            hideLoading();
                            // The message is chosen in order: the server's message, then a
                            // connection notice when offline, then the generic failure.
                            if (errorResponse != null && errorResponse.getMessage() != null
                                    && !errorResponse.getMessage().equals("")) {
                                new ErrorDialog(getActivity(), errorResponse.getMessage()).show();
                            } else if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                                new ErrorDialog(getActivity(), getResources().getString(R.string.internet_connection_issue)).show();
                            } else {
                                new ErrorDialog(getActivity(), getResources().getString(R.string.process_failed)).show();
                            }
                        }
                    });
        }
    }

    private void onRegisterResponse(ModelLoginResponse response, final String email) {
        ModelLoginInfo data = response.getData();
        // Checked in order: a status other than 200 or no data, then an existing account, then a
        // new user id, with anything else treated as a generic failure.
        if (response.getHttp_response() != 200 || data == null) {
            String message = response.getMessage();
            new ErrorDialog(getActivity(), message != null && !message.equals("") ? message
                    : getResources().getString(R.string.process_failed)).show();
        } else if (data.isUser_already_exist()) {
            // The address has an account already: the sign-in tab takes over with it filled in.
            String message = data.getUser_already_exist_message();
            // The response's own message stands in when the data carries none.
            if (message == null || message.equals("")) {
                message = response.getMessage();
            }
            new ErrorDialog(getActivity(), message, new ErrorDialog.OkListener() {
                @Override
                public void onConfirmed() {
                    if (inputListener != null) {
                        inputListener.onTextEntered(email);
                    }
                }
            }).show();
        } else if (!TextUtils.isEmpty(data.getUser_id())) {
            onRegisterSuccess(response);
        } else {
            new ErrorDialog(getActivity(), getResources().getString(R.string.process_failed)).show();
        }
    }

    /**
     * Stores the new user as a sign-in does, then opens the new-user screen (a key, or home to try
     * or buy) and closes the host.
     */
    private void onRegisterSuccess(ModelLoginResponse response) {
        // The login is stored before the next screen opens and the host finishes.
        UserPrefs.saveLoginInfo(response.getData(), getActivity());
        new ProfileThread(AppClass.getAppContext(), null).start();
        ActivityNewUser.launch(getActivity());
        // The deep-link key is cleared once a registration has used it, so a later registration
        // falls back to the validated key.
        UserPrefs.putUserPref(getActivity(), "DEEPLINK_VIP_KEY", null);
        // RESULT_OK tells the activity that started the host that registration succeeded.
        getActivity().setResult(Activity.RESULT_OK, new Intent());
        getActivity().finish();
    }

    private void hideLoading() {
        // Leaves the dialog alone when none was created or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (registerButton != null) {
            registerButton.setEnabled(true);
        }
    }

    private void showWebPage(int titleRes, String url) {
        // A failure to build or show the page is only logged, and no page appears.
        try {
            WebViewDialog webViewDialog = new WebViewDialog(getActivity());
            webViewDialog.setCanceledOnTouchOutside(true);
            webViewDialog.setTitle(getResources().getString(titleRes));
            webViewDialog.loadPage(url);
            webViewDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_signup_register) {
            CommonUtils.hideKeyboard(getActivity());
            attemptRegister();
        } else if (v.getId() == R.id.tv_signup_accept_terms) {
            showWebPage(R.string.end_user_licence, ApiUrls.eulaUrl());
        } else if (v.getId() == R.id.tv_signup_privacy_policy) {
            showWebPage(R.string.privacy_policy, ApiUrls.privacyPolicyUrl());
        } else if (v.getId() == R.id.tv_signup_have_account) {
            if (inputListener != null) {
                // The sign-in tab receives the address typed so far, which may be empty.
                inputListener.onTextEntered(emailField.getText().toString().trim());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof InputListener) {
            inputListener = (InputListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks arriving after detach do not reach the old activity.
        inputListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_screens_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        // Only the four text fields are cleared; prefill checks two of them to decide whether to
        // defer.
        firstNameField = null;
        lastNameField = null;
        emailField = null;
        passwordField = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the fragment is destroyed is closed with it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        super.onDestroy();
    }
}
