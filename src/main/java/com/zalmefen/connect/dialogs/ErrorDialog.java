/*
 * Shows a message with an OK button in a simple dialog, with constructors for styled text, plain
 * text, plain text with a callback, and HTML text with a title. Every constructor inflates the
 * same layout and binds the OK view. OK calls the listener if one was given, then cancels. Only
 * the three-argument constructor sets a listener.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.uaeexchange.R;

public class ErrorDialog extends Dialog implements View.OnClickListener {
	private TextView okButton;
	private OkListener listener;

	/**
	 * Link movement is set so that links inside the Spanned message respond to taps.
	 */
	public ErrorDialog(Context context, Spanned message) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_common_error);
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		((TextView) findViewById(R.id.textview_error_message)).setMovementMethod(LinkMovementMethod.getInstance());
		okButton = findViewById(R.id.textview_popup_ok);
		okButton.setOnClickListener(this);
	}

	public ErrorDialog(Context context, String message) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_common_error);
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		okButton = findViewById(R.id.textview_popup_ok);
		okButton.setOnClickListener(this);
	}

	public ErrorDialog(Context context, String message, OkListener listener) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_common_error);
		((TextView) findViewById(R.id.textview_error_message)).setText(message);
		okButton = findViewById(R.id.textview_popup_ok);
		okButton.setOnClickListener(this);
		this.listener = listener;
	}

	public ErrorDialog(Context context, String message, String title, boolean isMessageEncoded) {
		super(context, R.style.dialog_style_simple);
		setContentView(R.layout.dialog_common_error);

		TextView tv_error_message_spanned = ((TextView) findViewById(R.id.textview_error_message_spanned));
		TextView tv_error_message = findViewById(R.id.textview_error_message);

		// This constructor swaps to the spanned message view and hides the plain one.
		tv_error_message.setVisibility(View.GONE);
		tv_error_message_spanned.setVisibility(View.VISIBLE);

		tv_error_message_spanned.setMovementMethod(LinkMovementMethod.getInstance());
		tv_error_message_spanned.setLinkTextColor(context.getResources().getColor(android.R.color.holo_blue_dark));

		// Html.fromHtml treats line breaks as spaces, so both the two-character sequence
		// backslash-n and real newlines become <br>. For example, "Line1\\nLine2" becomes
		// "Line1<br>Line2" and renders on two lines.
		if (isMessageEncoded) {
			message = message.replace("\\n", "<br>");
			message = message.replace("\n", "<br>");
		}

		tv_error_message_spanned.setText(Html.fromHtml(message));

		okButton = findViewById(R.id.textview_popup_ok);
		okButton.setOnClickListener(this);

		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
	}

	public void display() {
		show();
	}

	@Override
	public void onClick(View view) {
		if (view == okButton) {
			if (listener != null) {
				// Runs before cancel, so the callback sees the dialog still open.
				listener.onConfirmed();
			}
			cancel();
		}
	}

	public interface OkListener {
		public void onConfirmed();
	}
}
