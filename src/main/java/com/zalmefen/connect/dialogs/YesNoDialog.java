/*
 * Asks a yes/no question. Yes calls onYes and closes, No closes without a callback, and any other
 * view is ignored.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

public class YesNoDialog extends Dialog implements View.OnClickListener {
	private TextView yesButton, noButton;
	private YesNoListener listener;

	public YesNoDialog(Context context, String message, YesNoListener listener) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.layout_popup_yes_no);
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		yesButton = findViewById(R.id.textview_popup_yes);
		yesButton.setOnClickListener(this);
		noButton = findViewById(R.id.textview_popup_no);
		noButton.setOnClickListener(this);
		this.listener = listener;
	}

	public void display() {
		show();
	}

	@Override
	public void onClick(View view) {
		if (view == yesButton) {
			if (listener != null) {
				listener.onYes();
			}
		} else if (view != noButton) {
			return;
		}
		cancel();
	}

	public interface YesNoListener {
		public void onYes();
	}
}
