package com.zalmefen.connect.history;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.zalmefen.connect.adapters.PurchaseAdapter;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.api.ApiRequests;
import com.zalmefen.connect.api.RequestCallback;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.uaeexchange.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays the InApp Purchased History.
 */
public class PurchaseHistoryDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	// Context object.
	private Context context;

	// True while a page request is in progress.
	private boolean loadMore = false;

	// Date format to parse the server time.
	private SimpleDateFormat dateFormat;

	// Stores the user purchases.
	private ArrayList<JSONObject> purchases;

	// Offset of the page to request from the server.
	private int offset = 0;

	// Indicates whether the last page received from server.
	private boolean endReached = false;

	// Shown while a page is loading.
	private ProgressBar progressBar;

	private PurchaseAdapter adapter;

	// Shows when no purchases available.
	private View noPurchaseView;

	private ImageView closeButton;

	/**
	 * Initializes the class parameters and loads the the first page of
	 * purchases history.
	 * 
	 * @param context
	 *            {@link Context} object.
	 */
	@SuppressLint("SimpleDateFormat")
	public PurchaseHistoryDialog(Context context) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_dialog_purchsase_history);
		this.context = context;
		// The 'z' pattern reads a general time zone. Locale.ENGLISH keeps parsing the same
		// whatever the device language is.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
		purchases = new ArrayList<JSONObject>();
		bindViews();
		// The first page is requested at offset 0 while the dialog is built, so rows can arrive
		// before it is shown.
		loadPage();
		AnalyticsEventJsonHandler.logEvent(context, "PurchaseHistory", "Open", true);
	}

	private void loadPage() {
		fetchPurchases();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void fetchPurchases() {
		// Pages of 10 rows; the offset is sent as text. onScroll moves it up by 10 for each
		// further page.
		ApiRequests.fetchUserOffers(String.valueOf(10), String.valueOf(offset), new RequestCallback() {
			@Override
			public void requestStarted() {
				super.requestStarted();
				// While loadMore is true, onScroll ignores the bottom of the list, so only one
				// page request runs at a time.
				loadMore = true;
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void requestCompleted(String response) {
				super.requestCompleted(response);
				loadMore = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				if (response != null) {

					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("data")) {
							JSONArray array = jsonObject.getJSONArray("data");
							if (array != null) {
								// Only an empty page marks the end. A short page that is not empty
								// leaves endReached false, so one more request follows.
								if (array.length() == 0) {
									endReached = true;
								}
								for (int i = 0; i < array.length(); i++) {
									// Pages are appended. This list is never cleared, so every
									// page adds to the rows already shown.
									purchases.add(array.getJSONObject(i));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The whole list is sorted again after each page, so rows from a later page
					// can land among earlier ones.
					sortPurchases();
				} else {
					// A null response undoes the step taken in onScroll, so the same offset is
					// asked for next time. The offset never goes below 0.
					if (offset > 0) {
						offset -= 10;
					}
				}

				// Refresh the UI by updating adapter
				updateEmptyState();
			}

			@Override
			public void requestEndedWithError(VolleyError error) {
				super.requestEndedWithError(error);
				// This clears the flag so scrolling can trigger another request. The step taken in
				// onScroll is undone, so the same offset is asked for next time.
				loadMore = false;
				if (offset > 0) {
					offset -= 10;
				}
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void bindViews() {

		progressBar = findViewById(R.id.progressbar_load_data_more);

		noPurchaseView = findViewById(R.id.includer_no_purchase);

		closeButton = findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);

		ListView listview = findViewById(R.id.lv_purchased_history);

		adapter = new PurchaseAdapter(context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
	}

	private void updateEmptyState() {
		// The adapter gets the same list instance that later pages are appended to.
		noPurchaseView.setVisibility(purchases.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.setPurchases(purchases);
		adapter.notifyDataSetChanged();
	}

	// Sorts the purchases by date, newest first.
	private void sortPurchases() {
		Collections.sort(purchases, new Comparator() {
			@Override
			public int compare(Object obj1, Object obj2) {
				return compareByDate((JSONObject) obj1, (JSONObject) obj2);
			}

			public int compareByDate(JSONObject json1, JSONObject json2) {
				// Rows whose date is missing or cannot be parsed go last.
				Date date1 = parseDate(json2);
				Date date2 = parseDate(json1);
				if (date1 == null || date2 == null) {
					return (date2 == null ? 1 : 0) - (date1 == null ? 1 : 0);
				}
				// json2 is parsed first, so the order is reversed and later dates come first.
				return date1.compareTo(date2);
			}

			private Date parseDate(JSONObject json) {
				try {
					return dateFormat.parse(json.getString("date"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			cancel();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// This fires when the last row is on screen. -1 means nothing is laid out yet, for example
		// an empty list.
		if (view.getLastVisiblePosition() == totalItemCount - 1 && view.getLastVisiblePosition() != -1) {

			if (endReached || loadMore) {
				return;
			}

			if (NetworkUtils.isNetworkAvailable(context)) {
				// Offsets run 0, 10, 20 and so on.
				offset += 10;
				loadPage();
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
