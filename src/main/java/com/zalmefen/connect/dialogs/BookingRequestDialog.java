/*
 * Shows a hotel booking request form as a dialog, prefilled from stored user details and the given
 * outlet, and posts it to the hotel enquiry endpoint. The constructor binds the views and fills
 * the fields, then starts an asynchronous country load whose results reach the views through a
 * Handler message. Taps on the form go through one onClick that opens pickers for dates, counts,
 * salutation and country, or a call prompt; choosing a children count adds or removes per-child
 * age rows. Submitting checks the network, the required fields, the child ages and the date order,
 * then builds a parameter map and sends it, with loading, success and error dialogs driven by the
 * request callback.
 */
package com.zalmefen.connect.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmefen.connect.adapters.CountryPopupAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.api.ApiClient;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.common.ApiUrls;
import com.zalmefen.connect.common.CommonUtils;
import com.zalmefen.connect.common.UserPrefs;
import com.zalmefen.connect.gamification.controller.gtm.GtmTracker;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.connect.models.HotelBookingRequestResponse;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.utils.CountryLoader;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BookingRequestDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Kept for resources, stored preferences and starting activities; some methods use the
	 * dialog's own getContext() instead.
	 */
	private Context context;
	/**
	 * May be null; when present it supplies the hotel name, location, area and billing country,
	 * and outlet_id at submit.
	 */
	private ModelOutletItem outlet;

	/**
	 * Holds one inflated row per child. Each row's tag stores the id of its age TextView, which
	 * collectChildrenAges reads back to find the value.
	 */
	private LinearLayout childAgesContainer;
	private TextView childSpecifyText;
	/**
	 * Indexed by Calendar.MONTH, which is zero-based, to build the display text of the picked
	 * dates.
	 */
	private String[] monthNames;

	private ImageView closeButton;
	private EditText cityEdit;
	private TextView countryText;
	private EditText emailEdit;
	private EditText firstNameEdit;
	private EditText lastNameEdit;
	private EditText mobileEdit, hotelAreaEdit;
	private TextView callText;
	private EditText hotelNameEdit;
	private EditText hotelLocationEdit;
	private EditText hotelCountryEdit;
	private EditText hotelCityEdit;
	private EditText requestDetailEdit;
	private TextView roomsText;
	private TextView adultsText;
	private TextView childrenText;
	private TextView guestRoomsText;
	private TextView salutationText;
	private TextView checkInText;
	private TextView checkOutText;
	private Button submitButton;
	private LayoutInflater inflater;
	private Dialog callDialog;
	private Dialog countriesDialog;
	private CountryPopupAdapter countryAdapter;
	private ListView countriesList;
	private Button cancelCountriesButton;
	private Button doneCountriesButton;

	/**
	 * Created in the constructor with no Looper argument, so it uses the constructing thread's
	 * Looper; the country loader thread posts to it so view updates run on that thread.
	 */
	private Handler countryHandler;
	/**
	 * -1 means no country is matched or chosen; getSelectedCountryName then returns an empty
	 * string.
	 */
	private int selectedCountryIndex = -1;
	private ArrayList<CountryItemModel> countries;
	/**
	 * Country short name from the outlet; loadCountries matches it against each country's short
	 * name to fill hotelCountryName.
	 */
	private String billingCountry;
	/**
	 * Null until the user picks a date; the check-in and check-out texts are only ever set
	 * together with these fields.
	 */
	private Calendar checkInDate = null;
	private Calendar checkOutDate = null;
	private String hotelCountryName = null;
	private LoadingDialog loadingDialog;
	/**
	 * Sent with every analytics event; stays empty unless a merchant category is found in the
	 * constructor.
	 */
	private String analyticsCategory = "";
	private String merchantCategory;

	private ModelMerchant merchant;

	/**
	 * Order matters: the layout is set before initViews looks views up, the countries list exists
	 * before loadCountries appends to it, and the views are bound before the load callback writes
	 * to them.
	 */
	public BookingRequestDialog(Context context, ModelOutletItem mItem, ModelMerchant merchant) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.booking_request_form);
		setCanceledOnTouchOutside(true);
		// Month names come from resources so the date text follows the app language, while the
		// numbers are formatted in English.
		monthNames = context.getResources().getStringArray(R.array.months_name_array);
		countryHandler = new Handler(new CountriesLoadedCallback());
		countries = new ArrayList<CountryItemModel>();
		outlet = mItem;
		this.context = context;
		this.merchant = merchant;
		initViews();
		prefillFields();
		setOnKeyListener(this);
		loadCountries();

		// The Open event is logged only when a merchant was passed in; the outlet's merchant is
		// used just to set the analytics category.
		if (merchant != null) {
			merchantCategory = merchant.getCategory();
			if (merchantCategory != null) {
				analyticsCategory = merchantCategory;
			}
			AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "Open",
					"{\"merchant_id\":\"" + merchant.getId() + "\"}", true, analyticsCategory,
					merchant.getCategoriesAnalytics());
		} else if (outlet != null && outlet.getMerchant() != null) {
			merchantCategory = outlet.getMerchant().getCategory();
			if (merchantCategory != null) {
				analyticsCategory = merchantCategory;
			}
		}
	}

	/**
	 * Every view given this as its click listener is matched by identity in onClick, so a view
	 * wired here must also get a branch there.
	 */
	private void initViews() {
		closeButton = findViewById(R.id.tv_header_cancel);
		closeButton.setOnClickListener(this);
		cityEdit = findViewById(R.id.etcity_text);
		countryText = findViewById(R.id.tvcountry_text);
		countryText.setOnClickListener(this);
		emailEdit = findViewById(R.id.etemail_text);
		firstNameEdit = findViewById(R.id.etfname_text);
		lastNameEdit = findViewById(R.id.etlast_name_text);
		mobileEdit = findViewById(R.id.etmobile_text);
		callText = findViewById(R.id.tv_booking_call);
		callText.setOnClickListener(this);

		// Hotel details
		hotelNameEdit = findViewById(R.id.ethotal_name_text);
		hotelLocationEdit = findViewById(R.id.ethotal_location_text);
		hotelAreaEdit = findViewById(R.id.ethotal_area_text);
		@SuppressWarnings("unused")
		EditText hotelTypeEdit = findViewById(R.id.etroom_type);

		hotelCountryEdit = findViewById(R.id.ethotal_country_text);
		hotelCityEdit = findViewById(R.id.ethotal_city_text);
		checkInText = findViewById(R.id.tvhotal_check_in_text);
		checkInText.setOnClickListener(this);
		checkOutText = findViewById(R.id.tvhotal_check_out_text);
		checkOutText.setOnClickListener(this);
		roomsText = findViewById(R.id.tvno_of_room_text);
		roomsText.setOnClickListener(this);
		adultsText = findViewById(R.id.tvno_of_guest_adults_text);
		adultsText.setOnClickListener(this);
		childrenText = findViewById(R.id.tvno_of_guest_children_text);
		childrenText.setOnClickListener(this);
		guestRoomsText = findViewById(R.id.tvguest_rooms_text);
		guestRoomsText.setOnClickListener(this);
		requestDetailEdit = findViewById(R.id.etrequest_detail_text);
		salutationText = findViewById(R.id.tv_salutions);
		salutationText.setOnClickListener(this);
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		childAgesContainer = findViewById(R.id.ll_ages_container);
		childSpecifyText = findViewById(R.id.tv_specify_child_text);
	}

	/**
	 * Copies the stored contact details and the outlet's hotel details into the form. Each block
	 * swallows its own exceptions, so a failure leaves the remaining fields of that block blank.
	 */
	private void prefillFields() {
		try {
			// Holds the stored country value until the country load replaces it with the matching
			// full name.
			countryText.setText(UserPrefs.getCountryOfResident(context));
			emailEdit.setText(UserPrefs.getUserEmail(context));
			firstNameEdit.setText(UserPrefs.getUserFirstName(context));
			lastNameEdit.setText(UserPrefs.getUserLastName(context));
			mobileEdit.setText(UserPrefs.getUserMobileNo(context));
		} catch (Exception e1) {
		}
		// A separate try, so a failure reading the outlet does not undo the user fields already
		// set.
		try {
			if (outlet != null) {
				if (outlet.getHotel() != null) {
					hotelNameEdit.setText(outlet.getHotel());
				}
				if (outlet.getHuman_location() != null) {
					hotelLocationEdit.setText(outlet.getHuman_location());
				}
				if (outlet.getNeighborhood() != null) {
					hotelAreaEdit.setText(outlet.getNeighborhood());
				}

				if (outlet.getBillingcountry() != null) {
					billingCountry = outlet.getBillingcountry();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the whole submit path: network check, required fields, child ages, then date order, and
	 * only then the request. Each failed step shows its own dialog and stops.
	 */
	private void validateAndSubmit() {
		try {
			Boolean isValid = true;
			// The selected state marks a field as failing; clearing it first means only the fields
			// that fail this pass stay marked.
			firstNameEdit.setSelected(false);
			lastNameEdit.setSelected(false);
			mobileEdit.setSelected(false);
			emailEdit.setSelected(false);
			checkInText.setSelected(false);
			checkOutText.setSelected(false);
			roomsText.setSelected(false);
			// When offline, no field is checked and only the connection message is shown.
			if (NetworkUtils.isNetworkAvailable(context)) {
				if (firstNameEdit.getText().toString().trim().equals("")) {
					isValid = false;
					firstNameEdit.setSelected(true);
				}

				if (lastNameEdit.getText().toString().trim().equals("")) {
					isValid = false;
					lastNameEdit.setSelected(true);
				}

				if (mobileEdit.getText().toString().trim().equals("")) {
					isValid = false;
					mobileEdit.setSelected(true);
				}
				if (emailEdit.getText().toString().trim().equals("")) {
					isValid = false;
					emailEdit.setSelected(true);
				}
				if (checkInText.getText().toString().trim().equals("")) {
					isValid = false;
					checkInText.setSelected(true);
				}
				if (checkOutText.getText().toString().trim().equals("")) {
					isValid = false;
					checkOutText.setSelected(true);
				}
				if (roomsText.getText().toString().trim().equals("")) {
					isValid = false;
					roomsText.setSelected(true);
				}
				if (adultsText.getText().toString().trim().equals("")) {
					isValid = false;
					adultsText.setSelected(true);
				}
				if (childrenText.getText().toString().trim().equals("")) {
					isValid = false;
					childrenText.setSelected(true);
				}
				// Stays null when the children count is "0", so no children_ages keys are sent.
				List<String> agesList = null;
				// For example, a count of "2" with two age rows, one of them empty, gives a list
				// of size 1, which is less than 2, so the form is invalid.
				if (!childrenText.getText().toString().trim().equals("0")) {
					agesList = collectChildrenAges();
					// collectChildrenAges skips empty fields, so a list shorter than the age rows
					// means one of them is empty.
					if (agesList == null || agesList.size() < childAgesContainer.getChildCount()) {
						isValid = false;

					}
				}

				if (isValid) {

					// Runs only once every required field is filled; the date texts are set only
					// together with checkInDate and checkOutDate, so both are present here.
					if (!isDateRangeValid()) {
						ErrorDialog dialog = new ErrorDialog(context,
								context.getResources().getString(R.string.check_out_date_greater));
						dialog.show();
						checkOutText.setSelected(true);
						return;
					}

					// Changes the submit button's colour as soon as the form passes validation,
					// before the request is sent.
					submitButton.setBackgroundColor(context.getResources().getColor(R.color.color_blue_dark));

					AppFlyerAnalyticHandler.trackEvent(context, "booking_form_submit");

					try {
						// Keys are the parameter names of the enquiry request; all values are
						// trimmed text.
						Map<String, String> submitMap = new HashMap<String, String>();
						// Dots are stripped from the salutation, so "Mr." is sent as "Mr".
						submitMap.put("salutation", salutationText.getText().toString().trim().replace(".", ""));
						submitMap.put("first_name", firstNameEdit.getText().toString().trim());
						submitMap.put("family_name", lastNameEdit.getText().toString().trim());
						submitMap.put("email", emailEdit.getText().toString().trim());
						submitMap.put("mobile", mobileEdit.getText().toString().trim());
						submitMap.put("city", cityEdit.getText().toString().trim());
						submitMap.put("country", getSelectedCountryName());
						submitMap.put("merchant_id", "" + merchant.getId());
						submitMap.put("outlet_id", "" + outlet.getId());
						submitMap.put("check_in_date", getCheckInDate());
						submitMap.put("check_out_date", getCheckOutDate());
						submitMap.put("number_of_rooms", roomsText.getText().toString().trim());
						// The adults count is sent under number_of_guests.
						submitMap.put("number_of_guests", adultsText.getText().toString().trim());
						submitMap.put("number_of_children", childrenText.getText().toString().trim());
						submitMap.put("additional_details", requestDetailEdit.getText().toString().trim());

						// Ages go out as indexed keys, so two children give children_ages[0] and
						// children_ages[1] in row order.
						if (agesList != null) {
							for (int i = 0; i < agesList.size(); i++) {
								submitMap.put("children_ages[" + i + "]", agesList.get(i));
							}
						}

						// Adds the language and shared parameters to the same map before it is
						// sent.
						ApiRequests.putLanguageAndCommonParams(context, submitMap);
						ApiClient.executeTagged(context, 11, 1,
								ApiUrls.hotelEnquiryUrl(), submitMap,
								new RequestCallback() {

									// On completion the loading dialog and this form are both
									// dismissed before the result dialog opens. Success needs both
									// the success flag and a message equal to "success", ignoring
									// case; the data's saved flag then picks a success or error
									// dialog, each showing the data message.
									@Override
									public void requestCompleted(String responce, Object response) {
										super.requestCompleted(responce, response);
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										if (merchant != null) {
											AnalyticsEventJsonHandler.logEvent(context, "BookingForm",
													"Successfully Sent",
													"{\"merchant_id\":\"" + merchant.getId() + "\"}", false,
													analyticsCategory, merchant.getCategoriesAnalytics());
										}
										dismiss();
										if (responce != null) {
											if (responce != null) {
												// The raw response string is parsed into
												// HotelBookingRequestResponse; a null body skips all
												// result dialogs.
												Gson GSON = new GsonBuilder().create();
												HotelBookingRequestResponse bookingResponse = GSON.fromJson(responce,
														HotelBookingRequestResponse.class);
												if (bookingResponse != null) {
													ErrorDialog dialog = null;
													if (bookingResponse.isSuccess()
															&& bookingResponse.getMessage()
																	.equalsIgnoreCase("success")) {
														boolean isEnquirySaved = bookingResponse.getData()
																.isIsEnquirySaved();
														if (isEnquirySaved) {
															new SuccessDialog(context,
																	bookingResponse.getData().getMessage(), "").show();
														} else {
															dialog = new ErrorDialog(context,
																	bookingResponse.getData().getMessage()
																			.toString());
															dialog.show();
														}

													} else {
														dialog = new ErrorDialog(context,
																bookingResponse.getMessage().toString());
														dialog.show();
													}
												}
											}

										}
									}

									@Override
									public void requestEndedWithErrorResponce(ModelErrorResponce error) {
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										try {
											if (error != null) {
												if (!error.getSuccess()) {
													ErrorDialog dialog = new ErrorDialog(getContext(),
															error.getMessage());
													dialog.display();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void requestStarted() {
										super.requestStarted();
										if (loadingDialog == null) {
											loadingDialog = new LoadingDialog(context);
										}
										loadingDialog.show();
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					ErrorDialog dialog = new ErrorDialog(context,
							context.getResources().getString(R.string.please_fill_required_fields));
					dialog.show();
				}

			} else {
				ErrorDialog dialog = new ErrorDialog(context,
						context.getResources().getString(R.string.connection_down));
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads each age row by the id stored in its tag. An empty row is marked selected and left
	 * out, and a row that throws is logged and also left out. The result is never null and may be
	 * shorter than the row count.
	 */
	private List<String> collectChildrenAges() {
		List<String> agesList = new ArrayList<String>();
		int viewsCount = childAgesContainer.getChildCount();
		for (int i = 0; i < viewsCount; i++) {
			try {
				View view = childAgesContainer.getChildAt(i);
				TextView textview = ((TextView) view.findViewById(Integer.valueOf(view.getTag().toString())));

				if (textview.getText().toString().trim().equals("")) {
					textview.setSelected(true);
				} else {
					agesList.add(textview.getText().toString().trim());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return agesList;
	}

	/**
	 * Returns the name at selectedCountryIndex, or an empty string when the index is -1 or the
	 * lookup throws.
	 */
	private String getSelectedCountryName() {
		String name = "";
		try {
			if (selectedCountryIndex != -1) {
				name = countries.get(selectedCountryIndex).getName();
			}
		} catch (Exception e) {

		}
		return name;
	}

	/**
	 * Formats the date as day/month/year with zero padding and English digits. The month is
	 * incremented because Calendar months start at 0, so day 5 of month index 2 becomes "05/03/"
	 * followed by the four-digit year. Returns an empty string if no date was picked.
	 */
	private String getCheckInDate() {
		String date = "";
		try {
			if (checkInDate != null) {
				date = String.format(Locale.ENGLISH, "%02d/%02d/%04d", checkInDate.get(Calendar.DAY_OF_MONTH),
						(checkInDate.get(Calendar.MONTH) + 1), checkInDate.get(Calendar.YEAR));

			}
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Same day/month/year format as getCheckInDate, applied to the check-out date.
	 */
	private String getCheckOutDate() {
		String date = "";
		try {
			if (checkOutDate != null) {
				date = String.format(Locale.ENGLISH, "%02d/%02d/%04d", checkOutDate.get(Calendar.DAY_OF_MONTH),
						(checkOutDate.get(Calendar.MONTH) + 1), checkOutDate.get(Calendar.YEAR));

			}
		} catch (Exception e) {

		}
		return date;
	}

	/**
	 * Builds a new call dialog on each tap and replaces the field. Whether or not an outlet is
	 * set, the support number from CommonUtils is shown and dialled.
	 */
	private void showCallDialog() {
		callDialog = new Dialog(context, R.style.dialog_style_simple);
		callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		callDialog.setContentView(R.layout.layout_call_dialog);

		final String phoneNo = outlet != null ? CommonUtils.supportPhoneNumber : CommonUtils.supportPhoneNumber;

		TextView numberText = callDialog.findViewById(R.id.textview_call_no);
		numberText.setText(phoneNo);

		callDialog.findViewById(R.id.textview_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callDialog != null && callDialog.isShowing())
					callDialog.dismiss();
			}
		});
		callDialog.findViewById(R.id.textview_call).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callDialog != null && callDialog.isShowing())
					callDialog.dismiss();
				try {
					if (outlet != null) {
						// ACTION_VIEW with a tel: URI opens the dialer with the number filled in.
						// With no app to handle it, a toast is shown instead.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("tel:" + CommonUtils.supportPhoneNumber));
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("tel:" + CommonUtils.supportPhoneNumber));
						context.startActivity(intent);
					}
				} catch (ActivityNotFoundException ac) {
					Toast.makeText(context, "Call not supported", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		callDialog.show();

	}

	/**
	 * Each picker passes the current text to ItemSelectionDialog as the preselected item and
	 * writes the chosen item back to the field.
	 */
	private void showSalutationPicker() {
		final ItemSelectionDialog selectionDialog = new ItemSelectionDialog(context,
				context.getResources().getString(R.string.salutions_text_title),
				context.getResources().getStringArray(R.array.salutation_array), salutationText.getText().toString(),
				new ItemSelectionDialog.ItemSelectListener() {

					@Override
					public void onItemChosen(String item, View view) {
						try {
							salutationText.setText(item);
						} catch (Exception e) {
						}
					}
				});

		selectionDialog.show();
	}

	private void showGuestRoomsPicker() {
		final ItemSelectionDialog selectionDialog = new ItemSelectionDialog(context,
				context.getResources().getString(R.string.guest_rooms),
				context.getResources().getStringArray(R.array.no_guests_rooms_array),
				guestRoomsText.getText().toString(), new ItemSelectionDialog.ItemSelectListener() {

					@Override
					public void onItemChosen(String item, View view) {
						try {
							guestRoomsText.setText(item);
						} catch (Exception e) {
						}
					}
				});

		selectionDialog.show();
	}

	/**
	 * Besides setting the count and clearing its failure mark, choosing a count rebuilds the age
	 * rows to match it.
	 */
	private void showChildrenPicker() {
		final ItemSelectionDialog selectionDialog = new ItemSelectionDialog(context,
				context.getResources().getString(R.string.no_of_guest_children_text_title),
				context.getResources().getStringArray(R.array.no_guests_childerns_array),
				childrenText.getText().toString(), new ItemSelectionDialog.ItemSelectListener() {

					@Override
					public void onItemChosen(String item, View view) {
						try {
							childrenText.setText(item);
							childrenText.setSelected(false);
							updateChildAgeFields(item);
						} catch (Exception e) {
						}
					}
				});

		selectionDialog.show();
	}

	/**
	 * Choosing a value clears the adults field's failure mark left by a failed submit.
	 */
	private void showAdultsPicker() {
		final ItemSelectionDialog selectionDialog = new ItemSelectionDialog(context,
				context.getResources().getString(R.string.no_of_guest_adults_text_title),
				context.getResources().getStringArray(R.array.no_guests_audits_array), adultsText.getText().toString(),
				new ItemSelectionDialog.ItemSelectListener() {

					@Override
					public void onItemChosen(String item, View view) {
						try {
							adultsText.setText(item);
							adultsText.setSelected(false);
						} catch (Exception e) {
						}
					}
				});

		selectionDialog.show();
	}

	/**
	 * Only the text is set here; the rooms field's failure mark is cleared at the next submit.
	 */
	private void showRoomsPicker() {
		final ItemSelectionDialog selectionDialog = new ItemSelectionDialog(context,
				context.getResources().getString(R.string.no_of_room_text_title),
				context.getResources().getStringArray(R.array.no_of_rooms_array), roomsText.getText().toString(),
				new ItemSelectionDialog.ItemSelectListener() {

					@Override
					public void onItemChosen(String item, View view) {
						try {
							roomsText.setText(item);

						} catch (Exception e) {
						}
					}
				});

		selectionDialog.show();
	}

	/**
	 * The earliest selectable date is today, so past days cannot be picked; the chosen date is
	 * stored at midnight.
	 */
	private void showCheckInPicker() {

		// The picker opens on today, and that day's start is also used as the minimum date.
		Calendar calendar = Calendar.getInstance();

		DatePickerDialog checkInDialog = new DatePickerDialog(context,
				android.R.style.Theme_Holo_Light_Dialog,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						try {
							Calendar cal = Calendar.getInstance();
							cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							// "%2d" pads the day with a space, so day 5 shows as " 5" before the
							// month name and the year.
							checkInText.setText(String.format(Locale.ENGLISH, "%2d %s %4d",
									cal.get(Calendar.DAY_OF_MONTH), monthNames[cal.get(Calendar.MONTH)],
									cal.get(Calendar.YEAR)));
							checkInDate = cal;
							view.setSelected(false);
						} catch (Exception e) {
						}
					}
				},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)
		);

		// getDatePicker and setMinDate exist only from API level 11, so older devices get no
		// minimum date.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The picker holds its day at midnight; a minimum later in that day throws.
			checkInDialog.getDatePicker()
					.setMinDate(startOfDay(calendar));
		}

		checkInDialog.show();
	}

	/**
	 * Check-out also opens on today with today as its minimum, so a day before check-in can still
	 * be picked; isDateRangeValid rejects that at submit.
	 */
	private void showCheckOutPicker() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));

		DatePickerDialog checkInDialog = new DatePickerDialog(
				context,
				android.R.style.Theme_Holo_Light_Dialog,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						try {
							Calendar cal = Calendar.getInstance();
							cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
							checkOutText.setText(String.format(Locale.ENGLISH, "%2d %s %4d",
									cal.get(Calendar.DAY_OF_MONTH), monthNames[cal.get(Calendar.MONTH)],
									cal.get(Calendar.YEAR)));
							// The check-out field's failure mark is not cleared here; the next
							// submit clears it first.
							checkOutDate = cal;

						} catch (Exception e) {

						}

					}
				},
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)
		);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			checkInDialog.getDatePicker()

					.setMinDate(startOfDay(calendar));
		}
		checkInDialog
				.show();
	}

	/**
	 * A GregorianCalendar built from year, month and day alone has its time at 00:00:00.000 in the
	 * default time zone. For example, a calendar at 14:30 gives the millis for midnight of that
	 * same day.
	 */
	private static long startOfDay(Calendar calendar) {
		return new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
	}

	/**
	 * Formats each date as year/month/day and parses it back, which drops the time of day, then
	 * compares the millis. Same-day stays give a difference of 0 and pass. A null date or a parse
	 * failure throws into the catch and returns false.
	 */
	private boolean isDateRangeValid() {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
			Date checkInDateFormatted = sdf.parse(checkInDate.get(Calendar.YEAR) + "/" + (checkInDate.get(Calendar.MONTH) + 1) + "/" + checkInDate.get(Calendar.DAY_OF_MONTH));
			Date checkOutDateFormatted = sdf.parse(checkOutDate.get(Calendar.YEAR) + "/" + (checkOutDate.get(Calendar.MONTH) + 1) + "/" + checkOutDate.get(Calendar.DAY_OF_MONTH));
			long differentialTime = checkOutDateFormatted.getTime() - checkInDateFormatted.getTime();
			if (differentialTime >= 0) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Loads only when the list is empty. The loader callback appends the results, then a worker
	 * thread finds the resident country index and the hotel country name and signals the handler,
	 * which applies them to the views.
	 */
	private void loadCountries() {
		if (countries == null || countries.size() == 0) {
			new CountryLoader(context, new CountryLoader.CountriesCallback() {

				@Override
				public void onCountriesLoaded(List<CountryItemModel> countriesList) {
					if (countriesList != null) {
						countries.addAll(countriesList);
					}
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								String shortName = UserPrefs.getCountryOfResident(getContext());
								if (countries != null) {
									for (int i = 0; i < countries.size(); i++) {
										// Matches the stored resident value against each country's
										// short name; the first match wins.
										if (countries.get(i).getShortname().equals(shortName)) {
											selectedCountryIndex = i;
											break;
										}
									}

									if (billingCountry != null) {
										for (int i = 0; i < countries.size(); i++) {
											if (countries.get(i).getShortname().equals(billingCountry)) {
												hotelCountryName = countries.get(i).getName();
												break;
											}
										}
									}

								}
								// Sent even when nothing matched. The index then stays -1, the
								// lookup in handleMessage throws, and its catch leaves all those
								// fields unchanged.
								countryHandler.sendEmptyMessage(0);
							} catch (Exception e) {
							}
						}
					}).start();

				}
			});
		}
	}

	/**
	 * Shows a wait message while the country list is still empty. The popup and its adapter are
	 * built on the first call and reused after that; each call refreshes the adapter and
	 * highlights the country shown in the form.
	 */
	private void showCountriesPopup() {
		try {
			if (countries == null || countries.size() == 0) {
				ErrorDialog dialog = new ErrorDialog(getContext(),
						getContext().getResources().getString(R.string.please_wait_countries));
				dialog.show();
				return;
			}

			if (countriesDialog == null) {
				countriesDialog = new Dialog(getContext(), R.style.dialog_style_animation);
				countriesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				countriesDialog.setContentView(R.layout.layout_countries_popup);

				countryAdapter = new CountryPopupAdapter(getContext());
				countriesList = countriesDialog.findViewById(R.id.listview_countries);
				countriesList.setAdapter(countryAdapter);
				cancelCountriesButton = countriesDialog.findViewById(R.id.btn_cancal);
				cancelCountriesButton.setOnClickListener(this);
				doneCountriesButton = countriesDialog.findViewById(R.id.btn_done);
				doneCountriesButton.setOnClickListener(this);
				countriesList.setOnItemClickListener(this);
			}
			countryAdapter.setCountries(countries);
			highlightSelectedCountry();
			countriesDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Stores and returns the index of the country whose short name equals the stored resident
	 * value; with no match it returns the index already held.
	 */
	private int findSelectedCountryIndex() {
		try {
			String shortName = UserPrefs.getCountryOfResident(getContext());
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getShortname().equals(shortName)) {
					selectedCountryIndex = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		return selectedCountryIndex;
	}

	/**
	 * Matches the form's country text against full names, then highlights that row in the adapter
	 * and scrolls the list to it. Before the popup is first built countriesList is null, so a call
	 * from the load handler ends in the catch.
	 */
	private void highlightSelectedCountry() {

		try {
			CharSequence currentlySelectedCountry = countryText.getText();
			for (int i = 0; i < countries.size(); i++) {
				if (currentlySelectedCountry.toString().equals(countries.get(i).getName())) {
					if (countryAdapter != null) {
						countryAdapter.setSelectedPosition(i);
					}
					countriesList.setSelection(i);
					break;
				}
			}
		} catch (Exception e) {
			return;
		}

	}

	/**
	 * Keeps one age row per child. For example, going from 1 to 3 adds rows numbered 2 and 3, and
	 * going from 3 to 1 removes the last two. A non-numeric count throws into the catch and
	 * nothing changes.
	 */
	protected void updateChildAgeFields(String countString) {
		try {
			Integer childrenCount = Integer.valueOf(countString);

			// For a count of 0 all rows are removed here first, so the difference below is 0 and
			// the else loop runs no times.
			if (childrenCount == 0) {
				childAgesContainer.removeAllViews();
				childSpecifyText.setVisibility(View.GONE);
			} else {
				childSpecifyText.setVisibility(View.VISIBLE);
			}
			if (inflater == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			// The age options are "<1" followed by "1" to "17", 18 entries in all; they are
			// rebuilt on each call and shared by every row's picker.
			childAgeOptions = new String[18];
			childAgeOptions[0] = "<1";
			for (int i = 1; i < 18; i++) {
				childAgeOptions[i] = i + "";
			}

			String namePrefix = context.getResources().getString(R.string.child_no);

			int old = childAgesContainer.getChildCount();
			int diff = childrenCount - old;
			if (diff > 0) {
				for (int i = 0; i < diff; i++) {
					View addView = inflater.inflate(R.layout.layout_item_child_age,
							childAgesContainer, false);
					((TextView) addView.findViewById(R.id.tv_age_child_title)).setText(String.format(namePrefix,
							(old + i + 1)));

					TextView childAgeView = ((TextView) addView.findViewById(R.id.tv_child));
					// Every row's age view has the same layout id, but collectChildrenAges looks
					// it up inside its own row, so each lookup finds that row's view.
					addView.setTag(childAgeView.getId());
					childAgeView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View view) {
							// The tapped view is passed to the dialog and handed back to the
							// callback, so the chosen age is written to that row only.
							ItemSelectionDialog dialog = new ItemSelectionDialog(context,
									context.getResources().getString(R.string.select_child_again),
									childAgeOptions, view, ((TextView) view).getText().toString(),
									new ItemSelectionDialog.ItemSelectListener() {

										@Override
										public void onItemChosen(String item, View view) {
											try {
												((TextView) view).setText(item);
												view.setSelected(false);
											} catch (Exception e) {
											}
										}
									});
							dialog.show();
						}
					});

					childAgesContainer.addView(addView);

				}
			} else {
				diff = -1 * diff;
				for (int i = 0; i < diff; i++) {
					childAgesContainer.removeViewAt(childAgesContainer.getChildCount() - 1);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returning false leaves every key unhandled here, so keys such as back keep their default
	 * dialog behaviour.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Dispatches by view identity. The country popup buttons are only compared against once the
	 * popup has been built, since those fields are null until then.
	 */
	@Override
	public void onClick(View v) {

		if (v == closeButton) {
			try {
				InputMethodManager iManager = (InputMethodManager) getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard using the first name field's window token, which belongs to
				// this dialog's window.
				iManager.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
			} catch (Exception e) {
				e.getStackTrace();
			}
			if (this.merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "Close",
						"{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsCategory,
						merchant.getCategoriesAnalytics());
			}
			cancel();
		} else if (v == countryText) {
			showCountriesPopup();
		} else if (v == cancelCountriesButton) {
			// Cancelling drops any row tapped in the popup and goes back to the country shown.
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getName().contentEquals(countryText.getText())) {
					selectedCountryIndex = i;
				}
			}
			countriesDialog.dismiss();
		} else if (v == doneCountriesButton) {
			// Applies the row chosen in the popup to the form. With no choice the index is -1, the
			// lookup throws, and the text stays as it was.
			countriesDialog.dismiss();
			try {
				countryText.setText(countries.get(selectedCountryIndex).getName());
			} catch (Exception e) {
			}
		} else if (v == checkInText) {
			showCheckInPicker();
		} else if (v == checkOutText) {
			showCheckOutPicker();
		} else if (v == roomsText) {
			showRoomsPicker();
		} else if (v == adultsText) {
			showAdultsPicker();
		} else if (v == guestRoomsText) {
			showGuestRoomsPicker();
		} else if (v == childrenText) {
			showChildrenPicker();
		} else if (v == salutationText) {
			showSalutationPicker();
		} else if (v == callText) {
			showCallDialog();
		} else if (v == submitButton) {
			// The submit analytics event and the tracker push fire on each tap, before validation,
			// whatever the outcome.
			if (this.merchant != null) {
				AnalyticsEventJsonHandler.logEvent(context, "BookingForm", "submit",
						"{\"merchant_id\":\"" + merchant.getId() + "\"}", false, analyticsCategory,
						merchant.getCategoriesAnalytics());
			}
			if (merchant != null) {
				if (merchant.getCategory() != null && merchant.getName() != null) {
					// The label joins location, category and merchant name with " - " and ends
					// with "travel_booking_form".
					String detailLabel = UserPrefs.getLocationName(context)
							+ " - " + merchant.getCategory() + " - " + merchant.getName() + " - travel_booking_form";
					GtmTracker.pushScreenEvent(detailLabel, "booking_form_submit");
				}
			}
			validateAndSubmit();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap only records the position and highlights it; the form's country text changes only
		// when Done is pressed.
		if (parent == countriesList) {
			selectedCountryIndex = position;
			if (countryAdapter != null) {
				countryAdapter.setSelectedPosition(position);
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Runs on the handler's thread after the country load. It writes the resident country name,
	 * the hotel country and the hotel city, then refreshes the popup adapter if the popup exists.
	 * Returning true marks the message as handled.
	 */
	class CountriesLoadedCallback implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				countryText.setText(countries.get(selectedCountryIndex).getName());
				if (hotelCountryName != null) {
					hotelCountryEdit.setText(hotelCountryName);
				}
				if (outlet != null) {
					// The hotel city field gets the outlet's neighborhood, the same value
					// prefilled into the area field.
					hotelCityEdit.setText(outlet.getNeighborhood());
				}
				if (countryAdapter != null) {
					countryAdapter.setCountries(countries);
				}
				highlightSelectedCountry();
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Reassigned on every children count change; the age row listeners read the field when tapped,
	 * so they always get the latest array.
	 */
	private String[] childAgeOptions;

}
