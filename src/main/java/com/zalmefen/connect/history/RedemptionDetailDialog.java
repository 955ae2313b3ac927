/*
 * Shows the details of one redemption in a dialog. The constructor inflates the layout, builds the
 * date parser, calendar, month names and two-digit formatter, binds the views and then fills them
 * from the redemption, so every helper is ready before populateViews runs. The date text comes
 * from formatDate, which parses the server timestamp into the shared Calendar and orders the
 * fields by the app language. The merchant logo loads asynchronously through Universal Image
 * Loader, two analytics events are logged, and the close button cancels the dialog.
 */
package com.zalmefen.connect.history;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.uaeexchange.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Displays the selected redemption item detail.
 */
@SuppressLint("SimpleDateFormat")
class RedemptionDetailDialog extends Dialog implements View.OnClickListener {

	// Images, text's views
	private TextView merchantNameView, outletNameView, redeemedDateView, referenceView, savingsView;

	private ImageView logoView;

	private ImageView closeButton;

	// Context object
	private Context context;

	// Calendar used to read the fields of the parsed date
	private Calendar calendar;

	// Pads day, hour and minute to two digits
	private DecimalFormat twoDigitFormat;

	// Holds names of months
	private String[] monthNames;

	// Input date format to parse server time
	private SimpleDateFormat inputDateFormat;

	// Holds redemption history data.
	private RedemptionHistoryModel.Redemption redemption;

	/**
	 * Creates the dialog for a redemption.
	 * 
	 * @param context
	 *            context object.
	 * @param redemption
	 *            represents redemption item.
	 */
	RedemptionDetailDialog(Context context, RedemptionHistoryModel.Redemption redemption) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_dialog_redemption_detail);
		this.context = context;
		this.redemption = redemption;
		// The Z letter parses a numeric zone offset such as +0400; a timestamp in any other shape
		// throws, and formatDate then returns an empty string.
		inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
		// The calendar uses the device's default time zone, so the day, hour and minute shown are
		// local to the device, not to the server.
		calendar = Calendar.getInstance();
		// Indexed by Calendar.MONTH, which runs 0 to 11, so the array needs twelve entries or
		// formatting throws and the date shows as empty.
		monthNames = context.getResources().getStringArray(R.array.months_name_array);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
		// Pads to two digits, so 5 becomes "05"; English symbols keep ASCII digits whatever the
		// device locale is.
		twoDigitFormat = new DecimalFormat("00", symbols);
		// The views must be bound before populateViews, which writes into them.
		bindViews();
		populateViews();
	}

	private void bindViews() {
		merchantNameView = findViewById(R.id.textview_merchnet_name);
		referenceView = findViewById(R.id.textview_referecne_no);
		outletNameView = findViewById(R.id.textview_outlet_name);
		redeemedDateView = findViewById(R.id.textview_redeemed_date);
		savingsView = findViewById(R.id.textview_redeemed_price);
		logoView = findViewById(R.id.imageview_marchent_icon);
		closeButton = findViewById(R.id.closeImageView);
		closeButton.setOnClickListener(this);
	}

	private void loadLogo(String url) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// A placeholder icon is shown while loading and on failure, the view is reset so an
		// earlier image cannot linger, files are cached on disk, no scaling is applied, RGB_565
		// uses two bytes per pixel, and the image fades in over 300 ms.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).resetViewBeforeLoading(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
		imageLoader.displayImage(url, logoView, options);
	}

	// Formats server's time to required format to show UI.
	private String formatDate(String date) {
		try {
			// A timestamp that does not match the pattern throws here and ends at the empty-string
			// return below.
			Date requiredDate = inputDateFormat.parse(date);
			calendar.setTime(requiredDate);

			// The null check comes first because calling equals on a null language would throw.
			if (AppPreferences.getLanguage(context) != null && AppPreferences.getLanguage(context).equals("cn")) {
				// Year first, then the year suffix, month name, unpadded day and day suffix, then
				// the time; for month index 0, day 3 and 9:05 this gives "<year><suffix> <first
				// month> 3<suffix>, 09:05".
				String result = String.format(Locale.getDefault(), "%s%s %s %s%s, %s:%s", calendar.get(Calendar.YEAR),
						context.getResources().getString(R.string.year_cn_title), monthNames[calendar.get(Calendar.MONTH)],
						calendar.get(Calendar.DAY_OF_MONTH),
						context.getResources().getString(R.string.day_cn_title),
						twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)),
						twoDigitFormat.format(calendar.get(Calendar.MINUTE)));
				return result;
			} else {
				// Other languages get a padded day first: day 3 of month index 0 at 9:05 gives "03
				// <first month> <year>, 09:05".
				String result = String.format(Locale.getDefault(), "%s %s %s, %s:%s",
						twoDigitFormat.format(calendar.get(Calendar.DAY_OF_MONTH)),
						monthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR),
						twoDigitFormat.format(calendar.get(Calendar.HOUR_OF_DAY)),
						twoDigitFormat.format(calendar.get(Calendar.MINUTE)));
				return result;
			}
		} catch (Exception e) {

		}
		// Reached when parsing or formatting throws, so a bad date leaves the date view blank
		// instead of failing the dialog.
		return "";
	}

	// Populates views with data.
	private void populateViews() {
		// All steps share one try block, so an exception in any step skips the steps after it, the
		// analytics events included.
		try {
			referenceView.setText(redemption.getCode());
			merchantNameView.setText(redemption.getMerchant());
			outletNameView.setText(redemption.getOutlet());
			redeemedDateView.setText(formatDate(redemption.getDate()));
			// The currency name is followed by a space and the savings in its default string form.
			savingsView.setText(String.format("%s %s", UserPrefs.getUserCurrencyName(context), redemption.getSavings()));
			loadLogo(redemption.getLogoUrl());

			// The event data is a JSON object string with the merchant and outlet ids put between
			// quotes.
			AnalyticsEventJsonHandler
					.logEvent(
							context,
							"RedemptionHistoryItem",
							"redeemption_success",
							"{\"merchant_id\":\"" + redemption.getMerchantId() + "\",\"outlet_id\":\""
									+ redemption.getOutletId() + "\"}", true);
			AnalyticsEventJsonHandler.logEvent(context, "Redemption History", "redempton_card", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			cancel();
		}
	}

}
