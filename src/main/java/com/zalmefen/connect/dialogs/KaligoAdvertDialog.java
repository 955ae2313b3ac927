/*
 * Shows a travel advert dialog whose three views each log or act, then close. The view-offers
 * button logs an analytics event. The start-booking button opens a second dialog with the same
 * bookingSource and logs an event. The close icon only closes. Any other view returns without
 * closing. Touching outside also dismisses it.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

public class KaligoAdvertDialog extends Dialog implements View.OnClickListener {

	private final String bookingSource;

	public KaligoAdvertDialog(Context context, String bookingSource) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.dialog_kaligo_advert);
		this.bookingSource = bookingSource;
		setupDialog();
	}

	private void setupDialog() {
		setCanceledOnTouchOutside(true);
		bindClicks();
	}

	private void bindClicks() {
		findViewById(R.id.iv_close_dialog).setOnClickListener(this);
		findViewById(R.id.btn_view_offers).setOnClickListener(this);
		findViewById(R.id.btn_start_booking).setOnClickListener(this);
		// Member type "2" hides the member message; other values leave it visible.
		if (UserPrefs.getUserMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
			findViewById(R.id.tv_kaligo_member_message).setVisibility(View.GONE);
		}
		// The background image is loaded from the app's assets path.
		CommonUtils.loadImage((ImageView) findViewById(R.id.iv_bg), "assets://backgrounds/travel_getways_bg.png");
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The empty branch lets the close icon fall through to cancel below.
		if (v.getId() == R.id.iv_close_dialog) {
		} else if (v.getId() == R.id.btn_view_offers) {
			AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "getaways", "click_view_offers", true,
					CommonUtils.convertString("Travel"));
		} else if (v.getId() == R.id.btn_start_booking) {
			// The booking dialog is shown before this one cancels.
			new KaligoDialog(getContext(), bookingSource).show();
			AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "getaways", "click_start_booking", true,
					CommonUtils.convertString("Travel"));
		} else
			return;

		cancel();
	}
}
