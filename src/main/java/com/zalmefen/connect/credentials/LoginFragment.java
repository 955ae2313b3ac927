/*
 * Runs a sign-in screen. The user types an email and password and ticks two consent boxes, and a
 * progress bar animates toward full as those four inputs are completed, which also switches the
 * login button between a transparent "loading" look and a solid look. Tapping the button checks
 * the inputs in a fixed order and sends a login request. The reply either hands the email and
 * password to the host activity's InputListener when registration is required, or saves the login
 * data and starts the home activity. A separate dialog sends ApiRequests.resendVerificationEmail
 * for a typed address. The listeners share the emailFilled and passwordFilled flags, the single
 * reused loadingDialog and progressAnimator, and they all rely on initViews having run from
 * onViewCreated first.
 */
package com.zalmefen.connect.credentials;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.dialogs.WebViewDialog;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.interfaces.InputListener;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelLoginInfo;
import com.zalmefen.connect.models.ModelLoginResponse;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The fragment is itself the text watcher, check listener and click listener. One instance serves
 * both text fields, both checkboxes and every clickable view, and each handler tells sources apart
 * by comparing the view or its Editable.
 */
public class LoginFragment extends Fragment implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Receives activity results forwarded from onActivityResult so the Facebook login flow can
     * deliver its outcome.
     */
    private CallbackManager callbackManager;
    /**
     * Set to the host activity in onAttach and cleared in onDetach. It stays null if the host does
     * not implement InputListener, and then the register link and the registration-required
     * hand-off do nothing.
     */
    private InputListener loginListener;
    private TextView forgotPasswordView;
    private TextView dontHaveAccountView;
    /**
     * A new dialog is built each time the forgot-password link is tapped. It is kept in this field
     * so request callbacks and onDestroy can close it.
     */
    private Dialog forgotPasswordDialog;
    private EditText dialogEmailField;
    private EditText emailField;
    private EditText passwordField;
    private AppCompatCheckBox privacyPolicyCheckBox;
    private AppCompatCheckBox newUserCheckBox;
    /**
     * Created lazily on the first request and reused by both the login and the reminder requests.
     * Every callback that hides it checks both null and isShowing.
     */
    private LoadingDialog loadingDialog;
    private Button loginButton;
    private ProgressBar progressBar;
    /**
     * Set in afterTextChanged. The check compares against "" without trimming, so a field holding
     * only spaces counts as filled.
     */
    private boolean emailFilled;
    private boolean passwordFilled;
    /**
     * The latest progress animation. updateLoginProgress checks isRunning on it so a second fill
     * animation does not start on top of one in progress.
     */
    private ObjectAnimator progressAnimator;
    private TextView facebookLoginButton;

    /**
     * The arguments bundle is empty and nothing here reads it.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Animates the bar's "progress" property from its current value to newProgress over 700 ms.
     * The button style changes only in onAnimationEnd, so the look switches when the bar arrives,
     * not when it starts.
     */
    private void animateProgress(final int newProgress) {

        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress",
                progressBar.getProgress(), newProgress);
        progressAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tests the value the bar actually ended on rather than newProgress. A fill to 100
                // hides the bar and applies the solid style. A drain to 0 shows the bar and
                // applies the loading style. Any other end value changes nothing.
                if (progressBar.getProgress() >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                    setNormalStyle();
                } else if (progressBar.getProgress() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                    setLoadingStyle();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        progressAnimator.setDuration(700);
        progressAnimator.start();


    }

    /**
     * Finds and wires every view. It must run before any text, check or click callback, because
     * they all dereference the fields assigned here.
     */
    private void initViews(View v) {

        loginButton = v.findViewById(R.id.btn_login_progress);
        loginButton.setOnClickListener(this);
        // The button starts in the loading look. updateLoginProgress switches it once email,
        // password and both checkboxes are complete.
        setLoadingStyle();

        TextView welcomeText = v.findViewById(R.id.tvWelcomeToApp);
        TextView registerText = v.findViewById(R.id.tvHaveNotRegistered);

        facebookLoginButton = v.findViewById(R.id.btn_facebook_login);
        facebookLoginButton.setOnClickListener(this);
        // The Facebook button is hidden but still wired. Its click branch stays in onClick and is
        // reached only if the button is made visible again.
        facebookLoginButton.setVisibility(View.GONE);
        forgotPasswordView = v.findViewById(R.id.tv_forget_pass);
        forgotPasswordView.setOnClickListener(this);
        privacyPolicyCheckBox = v.findViewById(R.id.checkbox_privacy_policy);
        privacyPolicyCheckBox.setOnCheckedChangeListener(this);
        newUserCheckBox = v.findViewById(R.id.checkbox_new_user);
        newUserCheckBox.setOnCheckedChangeListener(this);
        emailField = v.findViewById(R.id.et_email);
        emailField.addTextChangedListener(this);
        emailField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/MuseoSans_500.otf"));
        passwordField = v.findViewById(R.id.et_password);
        passwordField.addTextChangedListener(this);
        passwordField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/MuseoSans_500.otf"));
        TextView differentAccountButton = v.findViewById(R.id.tv_different_acount);
        differentAccountButton.setOnClickListener(this);
        TextView acceptTerms = v.findViewById(R.id.tv_accept_terms);
        // Html.fromHtml renders the markup held in the string resource. The whole TextView is the
        // click target, and onClick opens the matching web view dialog for it.
        acceptTerms.setText(Html.fromHtml(getString(R.string.i_accept_end_user_license)));
        acceptTerms.setOnClickListener(this);
        TextView primacyPolicy = v.findViewById(R.id.tv_primacy_policy);
        primacyPolicy.setText(Html.fromHtml(getString(R.string.i_accept_privacy_policy)));
        primacyPolicy.setOnClickListener(this);
        dontHaveAccountView = v.findViewById(R.id.tv_dont_have_acount);
        dontHaveAccountView.setOnClickListener(this);
        progressBar = v.findViewById(R.id.pb_fill_info);

        // Logs the screen-open event once per view creation.
        AnalyticsEventJsonHandler.logEvent(getActivity(), "Login",
                "Open", false);


        TextView emailTv = v.findViewById(R.id.emailTv);
        LinearLayout alreadyRegisteredLayout = v.findViewById(R.id.alreadyRegisteredLayout);
        // Hides the already-registered views and the different-account link. Of this group only
        // the "don't have an account" link stays on screen.
        differentAccountButton.setVisibility(View.GONE);
        welcomeText.setVisibility(View.GONE);
        registerText.setVisibility(View.GONE);
        alreadyRegisteredLayout.setVisibility(View.GONE);
        dontHaveAccountView.setVisibility(View.VISIBLE);


    }

    /**
     * The order matters. Login data is saved first, and the profile thread and home activity rely
     * on it. After that the deep-link key is cleared, the sign-in action is sent, and the activity
     * reports RESULT_OK and finishes.
     */
    private void onLoginSuccess(ModelLoginResponse response) {
        UserPrefs.saveLoginInfo(response.getData(), getActivity());
        // Uses the application context because the hosting activity is finished at the end of this
        // method while the thread may still be running.
        new ProfileThread(AppClass.getAppContext(),null).start();
        Intent i = new Intent(getActivity(),
                HomeFragmentActivity.class);
        // NO_ANIMATION, CLEAR_TOP and CLEAR_TASK all reach the intent.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Marks the launch with an extra keyed by this class's name so the home activity can tell
        // it came from sign-in.
        i.putExtra(LoginFragment.class.getName(), true);
        startActivity(i);
        // The stored deep-link key was sent with this login request. Clearing it keeps a later
        // attemptLogin from sending it again.
        UserPrefs.putUserPref(getActivity(), "DEEPLINK_VIP_KEY", null);
        ActionSender.sendAction("SIGNIN",null,null);
        Intent resultIntent = new Intent();
        // The result is set before finish() so the caller of this activity receives RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    /**
     * Locks every input except the Facebook button and requests only the "email" read permission.
     * The outcome comes back through onActivityResult into callbackManager.
     */
    private void startFacebookLogin() {
        setViewsEnabled(facebookLoginButton);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    // Disables the input views and leaves only the given view enabled
    private void setViewsEnabled(View view) {
        emailField.setEnabled(false);
        passwordField.setEnabled(false);
        loginButton.setEnabled(false);
        facebookLoginButton.setEnabled(false);
        forgotPasswordView.setEnabled(false);
        dontHaveAccountView.setEnabled(false);
        view.setEnabled(true);
    }

    private void attemptLogin() {
        try {
            // The email is trimmed here. The password is trimmed separately when the request is
            // built.
            final String em = emailField.getText().toString().trim();
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.internet_connection_issue)).show();
            } else if (em.equals("") && passwordField.getText().toString().trim().equals("") && !privacyPolicyCheckBox.isChecked() && !newUserCheckBox.isChecked()) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_fill_required_fields)).show();
            } else if (em.equals("")) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_enter_email)).show();
            } else if (!privacyPolicyCheckBox.isChecked()) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_review_privacy_policy)).show();
            } else if (!newUserCheckBox.isChecked()) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_review_end_user)).show();
            } else {
                // The stored deep-link key travels with the credentials. onLoginSuccess clears it
                // after a successful sign-in.
                final String deeplinkkey = UserPrefs.getUserPref(getActivity(), "DEEPLINK_VIP_KEY");
                ApiRequests.loginUser(getActivity(), em, passwordField.getText().toString().trim(), deeplinkkey,
                        new RequestCallback() {

                            @Override
                            public void requestStarted() {
                                // The request may start after the user has left the screen, so the
                                // dialog is shown only while the activity is alive.
                                if (getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    CommonUtils.hideKeyboard(getActivity());
                                    if (loadingDialog == null) {

                                        loadingDialog = new LoadingDialog(
                                                getActivity());

                                    }
                                    loadingDialog.show();

                                }
                            }

                            @Override
                            public void requestCompleted(Object responceObject) {
                                // Also requires isAdded() because the reply can arrive after the
                                // fragment is detached, and getResources() would then fail.
                                if (getActivity() != null
                                        && !getActivity().isFinishing()
                                        && isAdded()) {
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.cancel();
                                    }
                                    try {
                                        // A response of another type, or a null field read below,
                                        // throws into the catch. The catch picks the network or
                                        // the generic message.
                                        ModelLoginResponse response = (ModelLoginResponse) responceObject;
                                        // A 200 reply whose data asks for registration hands the
                                        // credentials to the listener. Otherwise the code proceeds
                                        // only when user_id is non-empty. A 200 reply with an
                                        // empty user_id shows no message and only re-enables the
                                        // views.
                                        if (response.getHttp_response() == 200) {
                                            ModelLoginInfo data = response.getData();
                                            if (data != null) {
                                                if (data.getRegistration_required()) {
                                                    if (loginListener != null && emailField.getText().toString() != null && passwordField.getText().toString() != null) {
                                                        // Passes the raw field text, untrimmed, unlike the
                                                        // trimmed values sent in the request.
                                                        loginListener.onPairSubmitted(emailField.getText().toString(), passwordField.getText().toString());
                                                    }
                                                } else {

                                                    if (!TextUtils.isEmpty(data.getUser_id())) {

                                                        onLoginSuccess(response);
                                                        // These analytics calls run after onLoginSuccess has
                                                        // started the home activity and called finish().
                                                        AppFlyerAnalyticHandler.setCustomerId(getActivity());
                                                        AppFlyerAnalyticHandler.setUserEmail(getActivity(), em);
                                                        AppFlyerAnalyticHandler.trackEvent(getActivity(), "login_success");
                                                        AnalyticsEventJsonHandler.logEvent(
                                                                getActivity(), "Login",
                                                                "login_success", false);
                                                    }
                                                }
                                            } else {
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.process_failed))
                                                        .show();
                                                AnalyticsEventJsonHandler.logEvent(
                                                        getActivity(), "Login",
                                                        "login_fail", false);
                                            }
                                        } else {
                                            // Non-200 replies show the server's message when it is
                                            // non-empty, otherwise a generic failure. A null
                                            // message throws into the catch below.
                                            if (!response.getMessage().equals("")) {
                                                new ErrorDialog(getActivity(),
                                                        response.getMessage())
                                                        .show();
                                                AnalyticsEventJsonHandler.logEvent(
                                                        getActivity(), "Login",
                                                        "login_fail", false);
                                            } else {
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.process_failed))
                                                        .show();
                                                AnalyticsEventJsonHandler.logEvent(
                                                        getActivity(), "Login",
                                                        "login_fail", false);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Chooses the message by connectivity at the moment of
                                        // failure, not by the failure itself.
                                        if(getActivity() != null) {
                                            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.internet_connection_issue)).show();
                                            else
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.process_failed)).show();
                                        }
                                        AnalyticsEventJsonHandler.logEvent(
                                                getActivity(), "Login",
                                                "login_fail", false);

                                    }
                                    // Runs on every path inside the alive-and-attached check,
                                    // including success. It undoes the lock that
                                    // startFacebookLogin applies, because attemptLogin itself
                                    // disables nothing.
                                    enableViews();
                                }
                            }

                            @Override
                            public void requestEndedWithErrorResponce(
                                    ModelErrorResponce errResponce) {
                                // Same liveness guard as requestCompleted. The error dialog
                                // appears only when the error's success flag is false, but
                                // login_fail is logged either way.
                                if (getActivity() != null
                                        && !getActivity().isFinishing()
                                        && isAdded()) {
                                    try {
                                        if(!errResponce.getSuccess())
                                        new ErrorDialog(getActivity(), errResponce.getMessage()).display();
                                    } catch (Exception e) {
                                        if(getActivity() != null) {
                                            if (!NetworkUtils.isNetworkAvailable(getActivity()))
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.internet_connection_issue)).show();
                                            else
                                                new ErrorDialog(getActivity(),
                                                        getResources().getString(
                                                                R.string.process_failed)).show();
                                        }
                                    }
                                    AnalyticsEventJsonHandler.logEvent(
                                            getActivity(), "Login",
                                            "login_fail", false);
                                    // The loading dialog is cancelled after the error message is
                                    // shown, so both are briefly on screen together.
                                    if (loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.cancel();
                                    }
                                    enableViews();
                                }
                            }
                        });
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Re-enables the same six views that setViewsEnabled disables.
     */
    private void enableViews() {
        emailField.setEnabled(true);
        passwordField.setEnabled(true);
        loginButton.setEnabled(true);
        facebookLoginButton.setEnabled(true);
        forgotPasswordView.setEnabled(true);
        dontHaveAccountView.setEnabled(true);
    }

    /**
     * Builds a new dialog each time it is opened. The OK button sends a request only for a
     * non-blank address containing "@". A blank address shows an error dialog. An address without
     * "@", such as "user.example", only turns the text red.
     */
    private void showForgotPasswordDialog() {

        forgotPasswordDialog = new Dialog(getActivity(),
                R.style.dialog_style_simple);
        forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        forgotPasswordDialog.setContentView(R.layout.layout_forget_pass_dialog);
        dialogEmailField = (EditText) forgotPasswordDialog
                .findViewById(R.id.edittext_email);
        dialogEmailField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any edit turns the text back to gray, which clears the red mark set when "@" was
                // missing.
                dialogEmailField.setTextColor(Color.GRAY);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        View ok = forgotPasswordDialog
                .findViewById(R.id.textview_popup_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dialogEmailField.getText().toString().trim().equals("")) {
                    new ErrorDialog(getActivity(), getResources().getString(
                            R.string.please_enter_email)).show();

                } else if (!dialogEmailField.getText().toString().trim()
                        .contains("@")) {
                    dialogEmailField.setTextColor(Color.RED);

                } else {
                    ApiRequests.resendVerificationEmail(getActivity(),
                            dialogEmailField.getText().toString().trim(), new RequestCallback() {

                                @Override
                                public void requestStarted() {
                                    // Closes the input dialog before showing the loading dialog,
                                    // so only one dialog is on screen while the request runs.
                                    if (getActivity() != null
                                            && !getActivity().isFinishing()) {
                                        CommonUtils.hideKeyboard(getActivity());
                                        if (forgotPasswordDialog != null
                                                && forgotPasswordDialog
                                                .isShowing()) {
                                            forgotPasswordDialog.cancel();
                                        }
                                        if (loadingDialog == null) {

                                            loadingDialog = new LoadingDialog(
                                                    getActivity());

                                        }
                                        loadingDialog.show();

                                    }
                                }

                                @Override
                                public void requestEndedWithError(VolleyError error) {
                                    // On a transport error only the loading dialog is closed. No
                                    // message is shown, and the input dialog stays closed.
                                    if (getActivity() != null
                                            && !getActivity().isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                                        loadingDialog.cancel();
                                    }
                                }

                                @Override
                                public void requestCompleted(String responceString) {
                                    if (getActivity() != null
                                            && !getActivity().isFinishing()
                                            && isAdded()) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.cancel();
                                        }
                                        try {
                                            // Expects a JSON object with a boolean "success". When
                                            // it is true, the message comes from data.message,
                                            // otherwise from the top-level "message". Any parse
                                            // failure, such as a missing key or a body that is not
                                            // JSON, falls to the catch and shows the
                                            // password-reminder text in a success dialog.
                                            JSONObject jsonObject = new JSONObject(responceString);
                                            boolean isSuccess = jsonObject.getBoolean("success");

                                            if (isSuccess) {
                                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                                String message = dataJsonObject.getString("message");
                                                new SuccessDialog(getActivity(), message).show();
                                            } else
                                                new ErrorDialog(getActivity(), jsonObject.getString("message")).show();


                                        } catch (Exception e) {
                                            new SuccessDialog(
                                                    getActivity(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.password_reminder))
                                                    .show();
                                        }

                                    }
                                    // The base RequestCallback handling runs after the branch
                                    // above, whether or not the fragment was still attached.
                                    super.requestCompleted(responceString);
                                }

                                @Override
                                public void requestEndedWithErrorResponce(
                                        ModelErrorResponce errResponce) {

                                    // Mirrors the login error path: the message is shown only when
                                    // the error's success flag is false, and the catch picks the
                                    // connectivity or generic text.
                                    if (getActivity() != null
                                            && !getActivity().isFinishing()
                                            && isAdded()) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.cancel();
                                        }
                                        try {
                                            if(!errResponce.getSuccess())
                                            new ErrorDialog(getActivity(), errResponce.getMessage()).display();
                                        } catch (Exception e) {

                                            if(getActivity() != null) {
                                                if (!NetworkUtils.isNetworkAvailable(getActivity()))
                                                    new ErrorDialog(getActivity(),
                                                            getResources().getString(
                                                                    R.string.internet_connection_issue)).show();
                                                else
                                                    new ErrorDialog(getActivity(),
                                                            getResources().getString(
                                                                    R.string.process_failed)).show();
                                            }
                                        }
                                    }

                                }
                            });
                }

            }
        });

        View cancel = forgotPasswordDialog
                .findViewById(R.id.imageview_close);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks let the close icon run safely even after a request callback has
                // already cancelled the dialog.
                if (forgotPasswordDialog != null
                        && forgotPasswordDialog.isShowing()) {
                    forgotPasswordDialog.cancel();
                }

            }
        });

        forgotPasswordDialog.show();

    }

    /**
     * Inputs count as complete when both flags are set and both boxes are ticked. When complete,
     * the bar fills to 100 unless it is already full or an animation is still running. When
     * incomplete, the bar drains to 0 unless it is already at 0. Before Honeycomb the value is set
     * directly, with no animation.
     */
    private void updateLoginProgress() {
        if (emailFilled && passwordFilled && newUserCheckBox.isChecked()
                && privacyPolicyCheckBox.isChecked()) {
            if (progressBar.getProgress() >= 100) {
                return;
            }


            if (Build.VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
                progressBar.setProgress(100);
                progressBar.setVisibility(View.INVISIBLE);
                setNormalStyle();
            } else {
                // Any running animation, fill or drain, blocks starting a fill here. The next
                // input event calls this method again.
                if (progressAnimator != null && progressAnimator.isRunning()) {
                    return;
                }
                animateProgress(100);
            }

        } else {
            if (progressBar.getProgress() == 0) {
                return;
            }
            if (Build.VERSION.SDK_INT < VERSION_CODES.HONEYCOMB) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                setLoadingStyle();
            } else {

                // On drain the bar and loading style are applied at once, before the animation
                // starts, so the button stops looking ready as soon as an input is cleared. The
                // drain starts from whatever value the bar currently shows.
                progressBar.setVisibility(View.VISIBLE);
                setLoadingStyle();
                animateProgress(0);
            }

        }
    }

    /**
     * The button gets a transparent background with blue text. It is applied while the inputs are
     * incomplete.
     */
    private void setLoadingStyle() {
        loginButton.setBackgroundColor(getResources().getColor(
                R.color.transparent));
        loginButton.setTextColor(getResources().getColor(R.color.color_blue));
    }

    /**
     * The button gets a solid blue background with white text. It is applied once the bar has
     * filled.
     */
    private void setNormalStyle() {
        loginButton.setBackgroundColor(getResources()
                .getColor(R.color.color_blue));
        loginButton.setTextColor(getResources()
                .getColor(R.color.color_white));
    }

    /**
     * setText fires afterTextChanged, so the email flag and progress update as if the user had
     * typed. initViews must already have run.
     */
    public void setEmail(String email) {
        emailField.setText(email);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each field is identified by comparing the Editable's identity with the field's own,
        // because one watcher serves both fields.
        if (s == emailField.getEditableText()) {
            if (s != null && s.toString().equals("")) {
                emailFilled = false;
            } else {
                emailFilled = true;
            }
        } else if (s == passwordField.getEditableText()) {
            if (s != null && s.toString().equals("")) {
                passwordFilled = false;
            } else {
                passwordFilled = true;
            }
        }
        // Runs after every edit of either field, so the bar follows each keystroke.
        updateLoginProgress();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for the Facebook login result to reach its SDK callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cast needs the host to implement InputListener. If it does not, the ClassCastException
     * is caught and loginListener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            loginListener = (InputListener) getActivity();
        } catch (ClassCastException e) {
            e.getStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two consent boxes affect progress. Any other compound button is ignored.
        if (buttonView == newUserCheckBox || buttonView == privacyPolicyCheckBox) {
            updateLoginProgress();
        }
    }

    @Override
    public void onClick(View v) {
        // The click_login event is logged after attemptLogin whatever the validation outcome, so
        // it counts taps, not requests.
        if (v.getId() == R.id.btn_login_progress) {
            CommonUtils.hideKeyboard(getActivity());
            attemptLogin();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Login",
                    "click_login", false);
        } else if (v.getId() == R.id.tv_forget_pass) {
            CommonUtils.hideKeyboard(getActivity());
            showForgotPasswordDialog();
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Login",
                    "click_forgot", true);
        } else if (v.getId() == R.id.btn_facebook_login) {
            CommonUtils.hideKeyboard(getActivity());
            // The consent checks run in the same order as attemptLogin, privacy box first and
            // licence box second. The email and password fields are not required for this route.
            if (!privacyPolicyCheckBox.isChecked()) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_review_privacy_policy)).show();
            } else if (!newUserCheckBox.isChecked()) {
                new ErrorDialog(getActivity(), getResources().getString(
                        R.string.please_review_end_user)).show();
            } else {
                AnalyticsEventJsonHandler.logEvent(getActivity(), "Login",
                        "click_facebook", true);
                startFacebookLogin();
            }
        } else if (v.getId() == R.id.tv_accept_terms) {

            // The licence dialog is wrapped so a failure to build or load it does not reach the
            // click handler. The two analytics events below still run.
            try {
                WebViewDialog webViewDialog = new WebViewDialog(getActivity());
                webViewDialog.setCanceledOnTouchOutside(true);
                webViewDialog.setTitle(getResources().getString(R.string.end_user_licence));
                webViewDialog.loadPage(ApiUrls.eulaUrl());
                webViewDialog.show();

            } catch (Exception e) {
                e.getStackTrace();
            }

            AnalyticsEventJsonHandler.logEvent(getActivity(), "EndUserLicenseAgreement",
                    "Open", true);
            AnalyticsEventJsonHandler.logEvent(getActivity(), "Login",
                    "click_accept_terms", true);
        } else if (v.getId() == R.id.tv_primacy_policy) {
            // Same as the licence branch, but no analytics event is logged for the privacy policy.
            try {

                WebViewDialog webViewDialog = new WebViewDialog(getActivity());
                webViewDialog.setCanceledOnTouchOutside(true);
                webViewDialog.setTitle(getResources().getString(R.string.privacy_policy));
                webViewDialog.loadPage(ApiUrls.privacyPolicyUrl());
                webViewDialog.show();

            } catch (Exception e) {
                e.getStackTrace();

            }

        } else if (v.getId() == R.id.tv_dont_have_acount) {
            // Asks the host to switch to index 1. Nothing happens if no listener is attached.
            if (loginListener != null) {
                loginListener.onIndexSelected(1);
            }
        } else if (v.getId() == R.id.tv_different_acount) {
            CommonUtils.hideKeyboard(getActivity());
            // Clears the stored validation result and email before opening KeyValidationActivity,
            // so that screen starts fresh. This activity then finishes.
            UserPrefs.setUserValidationResult(getActivity(), "");
            UserPrefs.setUserValidationEmail(getActivity(), "");
            startActivity(new Intent(getActivity(), KeyValidationActivity.class));
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container. Views are wired later in onViewCreated.
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroy() {
        // Closes both dialogs when the fragment is destroyed so neither stays open once it is
        // gone.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (forgotPasswordDialog != null && forgotPasswordDialog.isShowing()) {
            forgotPasswordDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared so a request callback arriving later does not call into a detached host.
        loginListener = null;
        super.onDetach();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here because it needs the inflated view tree.
        initViews(view);
        GtmTracker.pushScreenEvent("sign in","sign in");
    }

}
