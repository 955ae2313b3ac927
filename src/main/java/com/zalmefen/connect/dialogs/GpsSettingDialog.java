/*
 * Asks the user about location settings with three choices: cancel, open the system location
 * settings, or stop being asked. Every choice closes the dialog. The settings and "not show"
 * choices also act first.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.utils.SettingsPreferences;
import com.zalmefen.uaeexchange.R;

public class GpsSettingDialog extends Dialog implements View.OnClickListener {
	private TextView cancelButton, settingsButton, notShowAgainButton;

	public GpsSettingDialog(Context context) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_gps_setting);
		cancelButton = findViewById(R.id.textview_popup_cancel);
		cancelButton.setOnClickListener(this);
		settingsButton = findViewById(R.id.textview_popup_setting);
		settingsButton.setOnClickListener(this);
		notShowAgainButton = findViewById(R.id.tv_popup_not_show);
		notShowAgainButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == cancelButton) {
			cancel();
		} else if (view == settingsButton) {
			try {
				// The dialog closes before the settings activity starts. If no activity handles
				// the location settings intent, the exception is printed and nothing opens.
				cancel();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e1) {
				e1.printStackTrace();
			}
		} else if (view == notShowAgainButton) {
			// Stores the flag "1" through SettingsPreferences before closing.
			SettingsPreferences.setDontShowGps("1");
			cancel();
		}

	}
}
