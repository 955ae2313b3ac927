/*
 * Lets the user edit four base URLs and save them as preferences. The fields are filled from the
 * current ApiUrls values when the dialog is built. On submit, each text is stored as typed under
 * the keys "prefix", "prefix_analytics", "prefix_redemption" and "prefix_messaging", then the
 * dialog closes. Closing without submit saves nothing.
 */
package com.zalmefen.connect.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

public class PrefixDialog extends Dialog implements View.OnClickListener {
	private final Activity activity;
	private EditText prefixField;
	private EditText analyticsPrefixField;
	private EditText redemptionPrefixField;
	private EditText messagingPrefixField;
	private TextView submitButton;

	public PrefixDialog(Activity context) {
		super(context, R.style.dialog_style_simple);
		// Resize mode makes the window shrink to fit above the keyboard, so the lower fields stay
		// visible while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.dialog_change_prefix);
		this.activity = context;
		bindViews();
	}

	private void bindViews() {
		submitButton = findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		prefixField = findViewById(R.id.et_prefix);
		analyticsPrefixField = findViewById(R.id.et_prefix_analytics);
		redemptionPrefixField = findViewById(R.id.et_prefix_redemption);
		messagingPrefixField = findViewById(R.id.et_prefix_messaging);
		prefixField.setText(ApiUrls.baseUrl());
		analyticsPrefixField.setText(ApiUrls.analyticsUrl());
		redemptionPrefixField.setText(ApiUrls.redemptionHistoryBaseUrl());
		messagingPrefixField.setText(ApiUrls.messagingUrl());
	}

	@Override
	public void onClick(View view) {
		// Values are stored without checks; an empty field is saved as an empty string.
		if (view == submitButton) {
			AppPreferences.putString(AppClass.getAppContext(), "prefix",
					prefixField.getText().toString());
			AppPreferences.putString(AppClass.getAppContext(), "prefix_analytics",
					analyticsPrefixField.getText().toString());
			AppPreferences.putString(AppClass.getAppContext(), "prefix_redemption",
					redemptionPrefixField.getText().toString());
			AppPreferences.putString(AppClass.getAppContext(), "prefix_messaging",
					messagingPrefixField.getText().toString());
			cancel();
		}
	}
}
