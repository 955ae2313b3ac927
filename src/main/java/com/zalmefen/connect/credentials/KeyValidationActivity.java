/*
 * Shows a screen where the user types an email and a key split across several boxes, checks both,
 * and sends them to the server for validation. onCreate binds the views, then fetchScreenContent
 * asks the server for texts and a box layout. A returned configuration builds the boxes from its
 * count, pattern and separator; missing data, or an error without a message, falls back to three
 * boxes of three characters. The shared configuration field drives validateBoxes, getEnteredKey
 * and the failure message, each using the same defaults while it is null. On a successful
 * validation the email, key and a result code are stored, and the credentials screen is opened.
 */
package com.zalmefen.connect.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.AppUtils;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.AppConfig;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.PrefixDialog;
import com.zalmefen.connect.models.KeyValidationScreenContentModel;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ValidationModel;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the submit button and the sign-in link, both routed through
 * onClick.
 */
public class KeyValidationActivity extends Activity implements View.OnClickListener{

    /**
     * Starts hidden and is shown only at the end of buildKeyBoxes, so the form stays invisible
     * until the key boxes exist.
     */
    private LinearLayout parentPanel = null;
    private Button submitButton = null;
    private EditText emailInput = null;
    private LinearLayout boxesContainer = null;
    /**
     * Recreated on every buildKeyBoxes call, in the same order as the pattern entries.
     * validateBoxes, getEnteredKey and the text watchers all index into it by position, so it is
     * null until boxes are built.
     */
    private ArrayList<EditText> keyBoxes = null;
    private LoadingDialog loadingDialog = null;
    /**
     * Set only when the content request returns a configuration. While it is null, box count and
     * pattern fall back to 3 and "3,3,3", matching showDefaultContent.
     */
    private KeyValidationScreenContentModel.Configuration configuration = null;

    private TextView welcomeText = null;
    private TextView inputMessageText = null;

    /**
     * Clears the container and adds one box per entry, with the weight sum set to the box count.
     * The i-th comma-separated number in pattern is the maximum length of box i: size 3 with
     * "4,4,2" gives boxes of 4, 4 and 2 characters. A pattern with fewer than size entries or a
     * non-number throws here.
     */
    private void buildKeyBoxes(int size,String pattern,String separator){
        boxesContainer.removeAllViews();
        boxesContainer.setWeightSum(size);
        keyBoxes = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        for(int i = 0;i<size;i++){
            EditText keyBox = (EditText)inflater.inflate(R.layout.edittext_keyvalidation,boxesContainer,false);
            boxesContainer.addView(keyBox);
            keyBoxes.add(keyBox);
            String[] patterns  = pattern.split(",");
            int boxSize = Integer.parseInt(patterns[i]);
            attachBoxWatcher(keyBox,size,boxSize);
            // Separators go only between boxes, so three boxes give box, separator, box,
            // separator, box.
            if(i<(size-1)){
                // A null or empty separator inserts a plain spacer view instead of a text
                // separator.
                if(separator == null || separator.equalsIgnoreCase("")){
                    boxesContainer.addView(inflater.inflate(R.layout.view_space,boxesContainer,false));
                }else{
                    TextView mSeparator = (TextView)inflater.inflate(R.layout.view_key_separator,boxesContainer,false);
                    mSeparator.setText(separator);
                    boxesContainer.addView(mSeparator);
                }

            }

        }
        parentPanel.setVisibility(View.VISIBLE);
    }

    /**
     * The loading dialog and the welcome and input-message views are bound before
     * fetchScreenContent runs, because its callbacks write into them. The panel is hidden first so
     * nothing shows until the boxes are built.
     */
    private void initViews() {

        loadingDialog = new LoadingDialog(KeyValidationActivity.this);
        loadingDialog.setCanceledOnTouchOutside(false);

        parentPanel = findViewById(R.id.parent_panel_validation_screen);
        parentPanel.setVisibility(View.GONE);

        submitButton = findViewById(R.id.btn_submit_key);
        submitButton.setOnClickListener(this);

        emailInput = findViewById(R.id.edtxt_useremail);
        boxesContainer = findViewById(R.id.ll_boxes_container);

        TextView termsAndConditions = findViewById(R.id.tv_ibq_key_title);

        welcomeText = findViewById(R.id.tv_welcome_message);
        inputMessageText = findViewById(R.id.tv_key_input_message);

        // LinkMovementMethod makes the links inside this text respond to taps.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());

        fetchScreenContent();

        findViewById(R.id.tv_signin_existing_user).setOnClickListener(this);

        //PrefixDialog
        setupLogoLongClick();

    }

    /**
     * setLongClickListner for changing prefix
     */
    private void setupLogoLongClick() {

        // The long-press handler is registered only when AppConfig.debugEnabled is set.
        if(AppConfig.debugEnabled ){
            findViewById(R.id.iv_logo_wl).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    new PrefixDialog(KeyValidationActivity.this).show();

                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

    }

    /**
     * Without a network only an error dialog appears, and no boxes are built, so the panel stays
     * hidden. Otherwise requestStarted shows the loading dialog, and the completion and
     * error-response callbacks dismiss it.
     */
    private void fetchScreenContent() {

        if (!NetworkUtils.isNetworkAvailable(this)) {

            ErrorDialog errorDialog = new ErrorDialog(this,
                    getResources().getString(R.string.connection_down));
            errorDialog.show();

        } else {

            ApiRequests.fetchKeyValidationContent(new RequestCallback() {
                @Override
                public void requestCompleted(Object response) {
                    super.requestCompleted(response);

                    // A finishing activity is left untouched, so no views or dialogs are used
                    // after it closes.
                    if (isFinishing() || KeyValidationActivity.this == null) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    if (response != null && !response.equals("")) {

                        KeyValidationScreenContentModel keyValidationScreenContentModel = (KeyValidationScreenContentModel) response;

                        if (keyValidationScreenContentModel != null) {

                            Logger.info("API_RESPONSE", "API_RESPONSE : "
                                    + keyValidationScreenContentModel.toString());

                            try {
                                // A response with no data or no configurations falls back to the
                                // built-in texts and the default three-by-three boxes.
                                if (keyValidationScreenContentModel.getData() == null ||
                                        keyValidationScreenContentModel.getData().getConfigurations() == null) {

                                    showDefaultContent();

                                    return;
                                }

                                configuration = keyValidationScreenContentModel.getData().getConfigurations();

                                // Literal backslash-n sequences in the server text become real
                                // line breaks. The input message goes through Html.fromHtml, so
                                // there they become br tags instead.
                                welcomeText.setText(configuration.getWelcomeMessage().replace("\\n", "\n"));
                                inputMessageText.setText(
                                        Html.fromHtml(configuration.getKeyInputMessage().replace("\\n", "<br>")));

                                buildKeyBoxes(configuration.getNumberOfBoxes(), configuration.getKeyInputPattern(),
                                        configuration.getKeySeparator());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void requestEndedWithError(VolleyError error) {
                    super.requestEndedWithError(error);

                }

                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                    if (isFinishing() || KeyValidationActivity.this == null) {
                        return;
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // A server error with a message shows that message and builds no boxes. An
                    // error without one shows the default content instead.
                    if (errorResponce != null && errorResponce.getMessage() != null &&
                            !errorResponce.getMessage().equals("")) {

                        ErrorDialog errorDialog = new ErrorDialog(KeyValidationActivity.this, errorResponce.getMessage());
                        errorDialog.show();
                    } else {

                        showDefaultContent();
                    }
                }

                @Override
                public void requestStarted() {

                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
            });

        }
    }

    /**
     * Uses three boxes of three characters separated by "-", the same defaults validateBoxes and
     * getEnteredKey use while configuration is null.
     */
    private void showDefaultContent() {

        welcomeText.setText(getString(R.string.key_validation_welcome));
        inputMessageText.setText(getString(R.string.enter_wl_key));

        buildKeyBoxes(3, String.valueOf("3,3,3"),
                "-");
    }

    /**
     * Checks run in order: network, empty email, email format, box lengths, and only the first
     * failure is reported. A length failure shows no dialog, because validateBoxes marks the wrong
     * boxes itself.
     */
    private void submitKey() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ErrorDialog errorDialog = new ErrorDialog(this, getResources().getString(R.string.connection_down));
            errorDialog.show();
        } else {
            if (emailInput.getText().toString().trim().equals("")) {

                ErrorDialog emlErrorDialog = new ErrorDialog(this, getResources().getString(R.string.please_enter_email));
                emlErrorDialog.show();

            } else if (!AppUtils.isValidEmail(emailInput.getText())) {

                ErrorDialog errorDialog = new ErrorDialog(this, getResources().getString(R.string.enter_valid_email));
                errorDialog.show();

            } else if (!validateBoxes()) {
                return;
            } else {
                //call the api here
                String email = emailInput.getText().toString().trim();
                // The key is the box texts joined without separators, e.g. "ABC", "DEF", "GHI"
                // gives "ABCDEFGHI". It is final so the callback can store it.
                final String key = getEnteredKey();

                ApiRequests.validateEmailKey(KeyValidationActivity.this, email, key, new RequestCallback() {
                    @Override
                    public void requestCompleted(Object response) {
                        super.requestCompleted(response);

                        if (isFinishing() || KeyValidationActivity.this == null) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (response != null && !response.equals("")) {

                            ValidationModel validationModel = (ValidationModel) response;

                            if (validationModel != null) {

                                Logger.info("API_RESPONSE", "API_RESPONSE : " + validationModel.toString());

                                try {
                                    // Both alternatives need a false validation status, so any
                                    // false status lands here whatever the customer flag says. The
                                    // message comes from the configuration when it was loaded,
                                    // else from the string resource.
                                    if (!validationModel.getData().getValidationStatus()
                                            && !validationModel.getData().getIsCustomerExists() ||
                                            !validationModel.getData().getValidationStatus()
                                                    && validationModel.getData().getIsCustomerExists()) {

                                        ErrorDialog errorDialog = configuration != null ?
                                                new ErrorDialog(KeyValidationActivity.this,
                                                        configuration.getKeyFailureMessage(),
                                                        getResources().getString(R.string.try_again), true) :
                                                new ErrorDialog(KeyValidationActivity.this,
                                                        getResources().getString(R.string.key_failure_msg),
                                                        getResources().getString(R.string.try_again), true);

                                        errorDialog.show();
                                    } else if (validationModel.getData().getValidationStatus()
                                            && !validationModel.getData().getIsCustomerExists()) {

                                        UserPrefs.setUserValidationEmail(KeyValidationActivity.this, emailInput.getText().toString().trim());
                                        UserPrefs.putUserPref(KeyValidationActivity.this, "login_user_key", key);
                                        UserPrefs.setUserValidationResult(KeyValidationActivity.this, "10");

                                        CredentialsFragmentActivity.launch(KeyValidationActivity.this, 1);

                                        KeyValidationActivity.this.finish();

                                    } else if (validationModel.getData().getValidationStatus()
                                            && validationModel.getData().getIsCustomerExists()) {

                                        UserPrefs.setUserValidationEmail(KeyValidationActivity.this, emailInput.getText().toString().trim());
                                        UserPrefs.putUserPref(KeyValidationActivity.this, "login_user_key", key);
                                        UserPrefs.setUserValidationResult(KeyValidationActivity.this, "11");


                                        CredentialsFragmentActivity.launch(KeyValidationActivity.this, 0);

                                        KeyValidationActivity.this.finish();

                                    } else {
                                        return;
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        super.requestEndedWithError(error);
                    }


                    @Override
                    public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                        if (isFinishing() || KeyValidationActivity.this == null) {
                            return;
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Unlike the content request, an error without a message here shows the
                        // connection-down dialog rather than default content.
                        if (errorResponce != null && errorResponce.getMessage() != null &&
                                !errorResponce.getMessage().equals("")) {

                            ErrorDialog errorDialog = new ErrorDialog(KeyValidationActivity.this, errorResponce.getMessage());
                            errorDialog.show();
                        } else {
                            new ErrorDialog(KeyValidationActivity.this,
                                    getResources().getString(R.string.connection_down)).show();
                        }
                    }

                    @Override
                    public void requestStarted() {

                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * The LengthFilter caps the box at checkLength characters. Once the text reaches that length,
     * focus moves to the next box, or after the last box focus is cleared and the keyboard hidden.
     * With "3,3,3", typing the third character in box 0 moves focus to box 1.
     */
    public void attachBoxWatcher(EditText editText, final int size,final int checkLength) {
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(checkLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("beforeTextChanged","Start:"+start+",count:"+count+",after:"+after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged","Start:"+start+",before:"+before+",count:"+count);

                // Text shorter than the limit returns early, so deleting characters never moves
                // focus.
                if(s == null || s.length()<checkLength){
                    return;
                }
                // The box that changed is found by which one has focus, not by the editText
                // parameter. Its selected flag, set by validateBoxes, is cleared once it is full.
                for(int i = 0;i<size;i++){
                    if(keyBoxes.get(i).hasFocus()){
                        if(keyBoxes.get(i).isSelected()){
                            keyBoxes.get(i).setSelected(false);
                        }
                        int newIndex = i+1;
                        if(newIndex<size){
                            keyBoxes.get(newIndex).requestFocus();
                        }else{
                            keyBoxes.get(newIndex-1).clearFocus();
                            CommonUtils.hideKeyboard(KeyValidationActivity.this);
                        }
                        return;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("afterTextChanged","afterTextChanged");

            }
        });

    }
    /**
     * Each box must hold exactly its pattern length. Every mismatching box is marked selected, not
     * just the first: with "3,3,3" and lengths 3, 2, 3, only box 1 is marked and false is
     * returned.
     */
    public boolean validateBoxes(){
        boolean isValid = true;
        int size = 3;
        String pattern = "3,3,3";
        if(configuration != null){
            size = configuration.getNumberOfBoxes();
            pattern = configuration.getKeyInputPattern();
        }

        for(int i = 0;i<size;i++){
            if(keyBoxes.get(i).getText().length() != Integer.parseInt(pattern.split(",")[i])){
                isValid = false;
                keyBoxes.get(i).setSelected(true);
            }
        }
        return isValid;
    }
    /**
     * Joins the texts of the first size boxes in order, with size taken from the configuration or
     * defaulting to 3.
     */
    public String getEnteredKey(){
        String key = "";
        int size = 3;
        if(configuration != null){
            size = configuration.getNumberOfBoxes();
        }

        for(int i = 0;i<size;i++){
            key+=keyBoxes.get(i).getText();
        }
        return key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.activity_compnay_validation);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * This check runs on every resume, not only the first. A stored "DEEPLINK_VIP_KEY" skips this
     * screen, opening the credentials screen with 0 and finishing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Open Login page if a Vip Key Deeplink exists
        if (UserPrefs.getUserPref(this, "DEEPLINK_VIP_KEY") != null
                 ) {
            CredentialsFragmentActivity.launch(this, 0);
            finish();
        }

    }

    /**
     * The submit button is matched by reference and the sign-in link by id. The sign-in path
     * leaves this activity open, unlike a successful validation, which finishes it.
     */
    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            submitKey();

        } else if (view.getId() == R.id.tv_signin_existing_user) {
            CredentialsFragmentActivity.launch(this, 0);
        }

    }
}
