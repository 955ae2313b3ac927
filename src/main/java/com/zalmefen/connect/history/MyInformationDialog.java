/*
 * Shows the signed-in user's profile in a dialog and lets them change mobile number, residence,
 * currency, nationality, birth date and notification choices. Fields are first filled from stored
 * preferences, then refreshed when a background profile load finishes, while countries arrive
 * through a loader callback and currencies are parsed from a bundled JSON resource. Any real
 * change enables the update button, which stays disabled otherwise. Submitting sends everything
 * through one profile-update request, then stores the chosen currency, broadcasts a local update
 * intent, restarts the profile load and closes the dialog.
 */
package com.zalmefen.connect.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.dialogs.CountryJsonPickerDialog;
import com.zalmefen.connect.dialogs.CountryPickerDialog;
import com.zalmefen.connect.dialogs.YesNoDatePickerDialog;
import com.zalmefen.connect.dialogs.ErrorDialog;
import com.zalmefen.connect.dialogs.LoadingDialog;
import com.zalmefen.connect.dialogs.SuccessDialog;
import com.zalmefen.connect.engagement.ActionSender;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.utils.AppPreferences;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.LifecycleThread;
import com.zalmefen.connect.utils.ProfileThread;
import com.zalmefen.connect.utils.ThreadCallbacks;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformationDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Used for resources, the language setting, the picker dialogs and the local broadcast
	 * manager.
	 */
	private Activity activity;
	private TextView myPlaceCountryDialogTitle;
	private Button updateButton;
	/**
	 * Filled once by the country loader callback and shared by the residence and nationality
	 * pickers; an empty list means countries are still loading.
	 */
	private ArrayList<CountryItemModel> countries;
	/**
	 * Each entry is read for its "id" and "translated_currency" keys; an empty list makes the
	 * currency row start a reload instead of opening the picker.
	 */
	private ArrayList<JSONObject> currencies;
	/**
	 * Stays null until a stored residence code matches a loaded country or the user picks one;
	 * submitUpdate then sends a null residence code.
	 */
	private CountryItemModel selectedCountry;
	/**
	 * When null, getSelectedCurrencyId and getSelectedCurrencyCode fall back to the stored
	 * preference values.
	 */
	private JSONObject selectedCurrency;
	private TextView countryView, currencyView;
	private RelativeLayout countryRow, currencyRow;
	private CheckBox sendEmailCheckBox, pushNotificationCheckBox;
	private CheckBox sendEmailThirdPartyCheckBox;
	private EditText mobileInput;
	private TextView firstNameView, lastNameView, emailView, expiryValidToView;
	private RelativeLayout validityContainer;
	private TextView dobView, nationalityView;
	private CountryItemModel selectedNationality;
	private ProgressBar progressBar;
	private LoadingDialog loadingDialog;
	/**
	 * Parses the stored member expiry string; that string must match this pattern or parse throws
	 * and the rest of populateFields is skipped.
	 */
	private SimpleDateFormat dateFormat;
	private TextView shukranCodeHint;
	private EditText shukranCodeInput;
	private ScrollView scrollContainer;
	/**
	 * Indexed by Calendar.MONTH, which runs from 0, so the array needs at least twelve entries.
	 */
	private String[] monthNames;

	public MyInformationDialog(Activity activity) {
		super(activity, R.style.dialog_style_animation);
		setContentView(R.layout.layout_my_info_dialog);
		this.countries = new ArrayList<CountryItemModel>();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);
		this.monthNames = activity.getResources().getStringArray(R.array.months_name_array);
		setCanceledOnTouchOutside(true);
		this.activity = activity;

		currencies = new ArrayList<>();

		// Views must be bound before any later step touches them, and populateFields fills the
		// form from stored values at once, before the background loads report back.
		bindViews();
		configureWindow();
		loadProfile();
		loadCountries();
		loadCurrencyData();
		populateFields();
		AnalyticsEventJsonHandler.logEvent(activity, "AccountInformation", "Open", true);

		ActionSender.sendAction("CUSTOMER_PROFILE", null, null);
	}

	/**
	 * The "cn" language puts the year first with its suffix, then the month name and the day with
	 * its suffix; any other language gives day, month name and year, so day 7 with month index 2
	 * becomes "7 " + monthNames[2] + " " + year.
	 */
	private String formatDate(Calendar calendar) {
		if (AppPreferences.getLanguage(activity) != null && AppPreferences.getLanguage(activity).equals("cn")) {
			return String.format(Locale.getDefault(), "%s%s %s %s%s", calendar.get(Calendar.YEAR), activity.getResources().getString(R.string.year_cn_title), monthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.DAY_OF_MONTH), activity.getResources().getString(R.string.day_cn_title));
		}
		return String.format(Locale.ENGLISH, "%d %s %d", calendar.get(Calendar.DAY_OF_MONTH), monthNames[calendar.get(Calendar.MONTH)], calendar.get(Calendar.YEAR));
	}

	/**
	 * A null list keeps the current contents but still reruns the match. The first entry whose
	 * "id" equals the stored currency becomes the selection; entries without an "id" throw, are
	 * logged and skipped. The selection is not reset first, so an earlier choice survives when
	 * nothing matches.
	 */
	private void applyCurrencyList(ArrayList<JSONObject> data) {
		if (data != null) {
			this.currencies.clear();
			this.currencies.addAll(data);
		}

		String userPrefCurrencyId = UserPrefs.getUserCurrency(getContext());
		for (int i = 0; i < currencies.size(); i++) {
			try {
				if (currencies.get(i).getString("id").equals(userPrefCurrencyId)) {
					selectedCurrency = currencies.get(i);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (selectedCurrency != null) {
			try {
				// Keeps the stored display name in step with the matched currency.
				UserPrefs.setUserCurrencyName(selectedCurrency.getString("translated_currency"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resizing lets the keyboard shrink the dialog so the scroll view can reach the focused input;
	 * any failure is only logged.
	 */
	private void configureWindow() {
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindViews() {
		myPlaceCountryDialogTitle = findViewById(R.id.tv_popup_ok);
		myPlaceCountryDialogTitle.setOnClickListener(this);

		updateButton = findViewById(R.id.btn_update_my_info);
		updateButton.setOnClickListener(this);

		countryView = findViewById(R.id.btn_country);
		currencyView = findViewById(R.id.btn_curecny);

		countryRow = findViewById(R.id.rlCountry);
		countryRow.setOnClickListener(this);
		currencyRow = findViewById(R.id.rlCurrency);
		currencyRow.setOnClickListener(this);

		sendEmailCheckBox = findViewById(R.id.checkbox_send_email);
		pushNotificationCheckBox = findViewById(R.id.checkbox_send_push_notifications);

		sendEmailThirdPartyCheckBox = findViewById(R.id.checkbox_send_email_for_3rd_parties);
		// Because these listeners are attached before populateFields runs, setChecked there fires
		// them when a stored "1" turns a box on, which enables the update button.
		sendEmailCheckBox.setOnCheckedChangeListener(checkedChangeListener);
		sendEmailThirdPartyCheckBox.setOnCheckedChangeListener(checkedChangeListener);

		mobileInput = findViewById(R.id.edittexxt_mobile_no);

		firstNameView = findViewById(R.id.tv_first_name);
		lastNameView = findViewById(R.id.tv_last_name);
		emailView = findViewById(R.id.tv_email);
		expiryValidToView = findViewById(R.id.tv_exipiry_valid_to_value);
		validityContainer = findViewById(R.id.rl_container_validity);

		progressBar = findViewById(R.id.progressBar_lading_profile);
		progressBar.setVisibility(View.GONE);

		dobView = findViewById(R.id.tv_dob);
		dobView.setOnClickListener(this);
		nationalityView = findViewById(R.id.tv_nationality);
		nationalityView.setOnClickListener(this);

		// The button stays disabled until one of the change listeners or pickers enables it;
		// nothing in this class disables it again.
		updateButton.setEnabled(false);

		shukranCodeHint = findViewById(R.id.tv_has_shukran_code);
		// submitUpdate reads this code only while the input is visible, and choosing a residence
		// country hides both views again.
		shukranCodeHint.setVisibility(View.GONE);
		shukranCodeInput = findViewById(R.id.et_shukran_code);
		shukranCodeInput.setVisibility(View.GONE);

		scrollContainer = findViewById(R.id.scrollView_container);
	}

	/**
	 * Shared by all three checkboxes; it only ever enables the button, so toggling a box back to
	 * its old state still leaves the update available.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			updateButton.setEnabled(true);
		}
	};

	/**
	 * Runs once from the constructor and again when the profile thread finishes. All field setting
	 * sits in one try block, so a failure such as an unparsable expiry date leaves the remaining
	 * fields as they were.
	 */
	private void populateFields() {
		try {
			currencyView.setHint("");
			currencyView.setText(UserPrefs.getUserCurrency(getContext()));
			firstNameView.setText(UserPrefs.getUserFirstName(getContext()));
			lastNameView.setText(UserPrefs.getUserLastName(getContext()));
			mobileInput.setText(UserPrefs.getUserMobileNo(getContext()));
			emailView.setText(UserPrefs.getUserEmail(getContext()));
			// Flags are stored as strings; only "1" counts as on, and null or any other value
			// unchecks the box.
			if (UserPrefs.getThirdPartiesEmail(getContext()) != null && UserPrefs.getThirdPartiesEmail(getContext()).equals("1")) {
				sendEmailThirdPartyCheckBox.setChecked(true);
			} else {
				sendEmailThirdPartyCheckBox.setChecked(false);
			}
			if (UserPrefs.getUserDontEmail(getContext()) != null && UserPrefs.getUserDontEmail(getContext()).equals("1")) {
				sendEmailCheckBox.setChecked(true);
			} else {
				sendEmailCheckBox.setChecked(false);
			}

			if (UserPrefs.getPushNotifications(getContext()) != null && UserPrefs.getPushNotifications(getContext()).equals("1")) {
				pushNotificationCheckBox.setChecked(true);
			} else {
				pushNotificationCheckBox.setChecked(false);
			}
			// Attached only after the push box has its stored state, so the first fill does not
			// fire it; on the second run it is already attached.
			pushNotificationCheckBox.setOnCheckedChangeListener(checkedChangeListener);

			// Nationality and birth date can be edited only while empty; once stored, the views
			// are made unclickable, and the empty case drops their compound drawables.
			if (UserPrefs.getNationality(getContext()) == null || UserPrefs.getNationality(getContext()).equals("")) {
				nationalityView.setClickable(true);
				nationalityView.setCompoundDrawables(null, null, null, null);
			} else {
				nationalityView.setClickable(false);
			}

			if (UserPrefs.getDob(getContext()) == null || UserPrefs.getDob(getContext()).equals("")) {
				dobView.setClickable(true);
				dobView.setCompoundDrawables(null, null, null, null);
			} else {
				dobView.setClickable(false);
				dobView.setText(UserPrefs.getDob(activity));
				if (UserPrefs.getDob(activity) != null && UserPrefs.getDob(activity).length() > 0) {
					dobView.setHint("");
				}
			}
			// Member types "1" and "3", or a missing expiry, hide the validity row; otherwise the
			// stored timestamp is parsed and shown through formatDate.
			if (!UserPrefs.getUserMemberType(activity).equals("3") && !UserPrefs.getUserMemberType(activity).equals("1") && UserPrefs.getMemberExpiryDate(getContext()) != null && !UserPrefs.getMemberExpiryDate(getContext()).equals("")) {
				Date d = dateFormat.parse(UserPrefs.getMemberExpiryDate(getContext()));
				Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				cal.setTime(d);
				expiryValidToView.setText(formatDate(cal));
			} else {
				validityContainer.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Checks only while the button is still disabled. The stored number is read lazily at the
		// first edit and compared with the whole text, so any edit that differs from it, even
		// temporarily, enables the update button for good.
		mobileInput.addTextChangedListener(new TextWatcher() {
			String oldText = null;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!updateButton.isEnabled()) {
					if (oldText == null) {
						oldText = UserPrefs.getUserMobileNo(getContext());
					}
					if (!s.toString().equals(oldText)) {
						updateButton.setEnabled(true);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Same rule as the mobile watcher, compared against the stored affiliated code.
		shukranCodeInput.addTextChangedListener(new TextWatcher() {
			String oldText = null;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!updateButton.isEnabled()) {
					if (oldText == null) {
						oldText = UserPrefs.getUserAffiliatedCode(getContext());
					}
					if (!s.toString().equals(oldText)) {
						updateButton.setEnabled(true);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Needs a non-empty currency list; otherwise only an error dialog appears. The current id is
	 * passed so the picker can mark it.
	 */
	private void showCurrencyPicker() {
		try {
			if (currencies != null && currencies.size() != 0) {
				final String selectedId = (selectedCurrency != null) ? selectedCurrency.getString("id") : null;
				CountryJsonPickerDialog dialog = new CountryJsonPickerDialog(activity, activity.getResources().getString(R.string.currency_preference), currencies, selectedId, new CountryJsonPickerDialog.CountrySelectListener() {
					@Override
					public void onCountrySelected(JSONObject item) {
						try {
							// The update becomes available when there was no earlier currency or
							// the chosen id differs; re-picking the same currency leaves the
							// button as it was.
							if (selectedId == null) {
								updateButton.setEnabled(true);
							} else {
								if (!selectedId.equals(item.getString("id"))) {
									updateButton.setEnabled(true);
								}
							}
							selectedCurrency = item;
							if (selectedCurrency != null) {
								currencyView.setHint("");
								// The row shows the currency id, the same value populateFields
								// shows from preferences.
								currencyView.setText(selectedCurrency.getString("id"));
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("currency_id", selectedCurrency.getString("id"));
								AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "select_currency", jsonObject, true);
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}
				});
				dialog.display();
			} else {
				new ErrorDialog(getContext(), getContext().getResources().getString(R.string.please_wait_currencies)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the currency picker but compares countries by short name, and closes the keyboard
	 * first so it does not cover the list.
	 */
	private void showCountryPicker() {
		CommonUtils.hideKeyboard(getContext());
		try {
			if (countries != null && countries.size() != 0) {
				final String selectedShortname = (selectedCountry != null) ? selectedCountry.getShortname() : null;
				CountryPickerDialog dialog = new CountryPickerDialog(activity, activity.getResources().getString(R.string.country_of_residence), countries, selectedShortname, new CountryPickerDialog.CountrySelectListener() {
					@Override
					public void onCountrySelected(CountryItemModel country) {
						if (selectedShortname == null || !selectedShortname.equals(country.getShortname())) {
							updateButton.setEnabled(true);
						}
						selectedCountry = country;
						if (selectedCountry != null) {
							countryView.setText(selectedCountry.getName());
							// A new residence hides the affiliated code input, so submitUpdate
							// sends no code for it.
							shukranCodeHint.setVisibility(View.GONE);
							shukranCodeInput.setVisibility(View.GONE);
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("country_id", selectedCountry.getId() + "");
								AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "select_country", jsonObject, true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				dialog.display();
			} else {
				new ErrorDialog(getContext(), getContext().getResources().getString(R.string.please_wait_countries)).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no stored birth date the picker opens on today's date; otherwise it opens on year 1990,
	 * month 0, day 1.
	 */
	private void showBirthDatePicker() {
		int yr, month, day;
		if (UserPrefs.getDob(activity) == null || UserPrefs.getDob(activity).equals("")) {
			Calendar calendar = Calendar.getInstance();
			yr = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			yr = 1990;
			month = 0;
			day = 1;
		}
		YesNoDatePickerDialog dialog = new YesNoDatePickerDialog(activity, day, month, yr, new YesNoDatePickerDialog.DateSelectListener() {
			@Override
			public void onDateSet(int day, int month, int year) {
				// The picker's month starts at 0, hence the +1; day 3 and month 0 give "03/01/"
				// followed by the four-digit year, the text submitUpdate later sends.
				dobView.setText(String.format(Locale.ENGLISH, "%02d/%02d/%04d", day, month + 1, year));
				updateButton.setEnabled(true);
				if (dobView.getText().toString().trim().length() > 0) {
					dobView.setHint("");
				}

			}
		});
		dialog.show();
	}

	/**
	 * Unlike the residence picker, any pick enables the update button, even a re-pick of the same
	 * country.
	 */
	private void showNationalityPicker() {
		CommonUtils.hideKeyboard(getContext());
		if (countries == null || countries.size() == 0) {
			new ErrorDialog(getContext(), getContext().getResources().getString(R.string.please_wait_countries)).show();
			return;
		}
		String selected = (selectedNationality != null) ? selectedNationality.getShortname() : null;
		CountryPickerDialog dialog = new CountryPickerDialog(activity, activity.getResources().getString(R.string.natinality_non_colon), countries, selected, new CountryPickerDialog.CountrySelectListener() {
			@Override
			public void onCountrySelected(CountryItemModel country) {
				updateButton.setEnabled(true);
				selectedNationality = country;
				nationalityView.setHint("");
				nationalityView.setText(country.getName());
			}
		});
		dialog.display();
	}

	/**
	 * Unset residence and nationality go as null, while birth date and mobile go as the shown
	 * text, either the stored value or what the pickers and input produced.
	 */
	private void submitUpdate() {
		String residingCountryCode = null;
		if (selectedCountry != null) {
			residingCountryCode = selectedCountry.getShortname();
		}
		String nationalityCode = null;
		if (selectedNationality != null) {
			nationalityCode = selectedNationality.getShortname();
		}
		String shukranCode = null;
		if (shukranCodeInput.getVisibility() == View.VISIBLE) {
			shukranCode = shukranCodeInput.getText().toString();
		}
		ApiRequests.updateProfile(activity, getSelectedCurrencyId(), mobileInput.getText().toString().trim(), residingCountryCode, dobView.getText().toString().trim(), nationalityCode, null, null, pushNotificationCheckBox.isChecked(), sendEmailCheckBox.isChecked(), shukranCode, new RequestCallback() {
			@Override
			public void requestCompleted(String data) {
				if (loadingDialog != null)
					loadingDialog.cancel();

				if (data != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						if (jsonObject.getString("success").equals("false")) {
							new ErrorDialog(activity, jsonObject.getString("message")).show();
							AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "account_update_failed_card", false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					notifyProfileUpdated();
				}

				CommonUtils.sendSmilesUpdate(activity);
				// Uses the application context because this dialog is cancelled on the next line.
				new ProfileThread(AppClass.getAppContext(), null).start();
				MyInformationDialog.this.cancel();
				AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "account_update_card", true);
				AnalyticsEventJsonHandler.logEvent(getContext(), "AccountInformation", "account_updated", false);
				super.requestCompleted(data);
			}

			@Override
			public void requestEndedWithErrorResponce(ModelErrorResponce error) {
				try {
					if (loadingDialog != null)
						loadingDialog.cancel();

					if (activity != null) {
						if (error != null && error.getMessage() != null && !error.getMessage().equals(""))
							new ErrorDialog(activity, error.getMessage()).show();
						else
							new ErrorDialog(getContext(), activity.getResources().getString(R.string.opps_wrong)).show();
						AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "account_update_failed_card", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.requestEndedWithErrorResponce(error);
			}

			@Override
			public void requestStarted() {
				if (loadingDialog == null)
					loadingDialog = new LoadingDialog(getContext());
				loadingDialog.show();
				super.requestStarted();
			}
		});
	}

	/**
	 * Returns the picked currency id, or the stored one when nothing is picked; a missing "id" key
	 * yields an empty string.
	 */
	private String getSelectedCurrencyId() {
		try {
			if (selectedCurrency != null) {
				return selectedCurrency.getString("id");
			} else {
				return UserPrefs.getUserCurrency(getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Same fallback rule as getSelectedCurrencyId, for the translated currency name.
	 */
	private String getSelectedCurrencyCode() {
		try {
			if (selectedCurrency != null) {
				return selectedCurrency.getString("translated_currency");
			} else {
				return UserPrefs.getUserCurrencyName(getContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Stores the currency before clearing local data and before the broadcast, so receivers see
	 * the new value; a failure anywhere skips the remaining steps.
	 */
	private void notifyProfileUpdated() {
		try {
			UserPrefs.setUserCurrency(getSelectedCurrencyId());
			UserPrefs.setUserCurrencyName(getSelectedCurrencyCode());
			CommonUtils.clearLocalData();

			Intent localIntent = new Intent("com.zalmefen.UEX.merchent.update");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onStart shows the progress bar; onFinish refills the form from the refreshed preferences and
	 * reruns country matching, so values shown at open can change once it ends.
	 */
	private void loadProfile() {
		ProfileThread thread = new ProfileThread(getContext(), new ThreadCallbacks() {
			@Override
			public void onStart(Context context) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onStart(context);
			}

			@Override
			public void onFinish(Context context) {
				populateFields();
				preselectCountries();
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				super.onFinish(context);
			}
		});
		thread.start();
	}

	/**
	 * onPrepare reads the raw resource into one string and expects an object "data" holding an
	 * array "currencies". If reading or parsing fails, the exception is logged and onStartWithData
	 * passes the unset or partly filled list, which applyCurrencyList ignores when null.
	 */
	private void loadCurrencyData() {
		LifecycleThread thread = new LifecycleThread(activity, null, new ThreadCallbacks() {
			ArrayList<JSONObject> currencyList;

			@Override
			public void onPrepare(Context context) {
				try {
					InputStream in_s = context.getResources().openRawResource(R.raw.currencies);
					BufferedReader reader = new BufferedReader(new InputStreamReader(in_s));
					StringBuilder sb = new StringBuilder();
					String str;
					// Lines are joined without separators, which is enough for JSON since line
					// breaks carry no meaning there.
					while ((str = reader.readLine()) != null) {
						sb.append(str);
					}
					JSONObject rootObject = new JSONObject(sb.toString());
					JSONArray currenciesArray = rootObject.getJSONObject("data").getJSONArray("currencies");
					currencyList = new ArrayList<>();
					for (int i = 0; i < currenciesArray.length(); i++) {
						currencyList.add(currenciesArray.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPrepare(context);
			}

			@Override
			public void onStartWithData(Context context, Object data) {
				applyCurrencyList(currencyList);
				super.onStartWithData(context, data);
			}
		});
		thread.start();
	}

	/**
	 * Matches the stored residence and nationality codes against loaded countries by short name,
	 * first match winning. Earlier selections are not cleared, and the residence text changes only
	 * on a match.
	 */
	private void preselectCountries() {
		try {
			String residingCountryCode = UserPrefs.getCountryOfResident(getContext());
			String nationalityCode = UserPrefs.getNationality(getContext());
			if (countries != null) {
				for (int i = 0; i < countries.size(); i++) {
					if (countries.get(i).getShortname().equals(residingCountryCode)) {
						selectedCountry = countries.get(i);
						break;
					}
				}
				if (selectedCountry != null) {
					countryView.setText(selectedCountry.getName());
				}

				for (int i = 0; i < countries.size(); i++) {
					if (countries.get(i).getShortname().equals(nationalityCode)) {
						selectedNationality = countries.get(i);
						break;
					}
				}
				// If no nationality was ever matched this call throws, and the catch ends the
				// method with the residence already set.
				nationalityView.setText(selectedNationality.getName());
				if (selectedNationality.getName() != null && selectedNationality.getName().length() > 0) {
					nationalityView.setHint("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a load only while the list is empty. The callback adds countries only if the list is
	 * still empty, so two overlapping loads cannot fill it twice, and matching reruns only when a
	 * selection is still missing.
	 */
	protected void loadCountries() {
		if (countries == null || countries.size() == 0) {
			new CountryLoader(activity, new CountryLoader.CountriesCallback() {
				@Override
				public void onCountriesLoaded(List<CountryItemModel> country) {
					if ((countries == null || countries.size() == 0) && country != null) {
						countries.addAll(country);
					}
					if (selectedNationality == null || selectedCountry == null) {
						preselectCountries();
					}
				}
			});
		}
	}

	/**
	 * Views are compared by identity against the bound fields, so each branch handles exactly one
	 * view.
	 */
	@Override
	public void onClick(View v) {
		if (v == myPlaceCountryDialogTitle) {
			cancel();
			CommonUtils.hideKeyboard(getContext());
			AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "click_cancel", true);
		} else if (v == updateButton) {
			submitUpdate();
			CommonUtils.hideKeyboard(getContext());
			AnalyticsEventJsonHandler.logEvent(getContext(), "My Information", "click_update", true);
			AnalyticsEventJsonHandler.logEvent(getContext(), "AccountInformation", "update_information_tap", false);
		} else if (v == countryRow) {
			showCountryPicker();
		} else if (v == currencyRow) {
			// With no currencies yet, tapping shows a loading message and restarts the load
			// instead of opening the picker; the user must tap again once the list has been
			// applied.
			if (currencies == null || currencies.size() == 0) {
				new SuccessDialog(getContext(), getContext().getResources().getString(R.string.loading)).show();
				loadCurrencyData();
				return;
			}
			showCurrencyPicker();
		} else if (v == dobView) {
			showBirthDatePicker();
		} else if (v == nationalityView) {
			showNationalityPicker();
		}
	}
}
