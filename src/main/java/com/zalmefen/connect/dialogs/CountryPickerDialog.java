/*
 * Shows a titled list of CountryItemModel entries in a dialog and returns the tapped entry to a
 * listener on Done. The constructor builds the adapter and list in setupList, then highlights the
 * entry whose short name equals the pre-selected value. Row taps record the index and highlight
 * the row. Done calls the listener only when a row was tapped, then closes. Cancel only closes.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.CountryPopupAdapter;
import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

public class CountryPickerDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button cancelButton;
	private Button doneButton;
	private ListView listView;
	/**
	 * Stays -1 until a row is tapped. The preselect highlight does not set it, so Done with no tap
	 * sends no callback.
	 */
	private int selectedIndex = -1;
	private CountryPopupAdapter countryAdapter;
	private CountrySelectListener listener;
	private Context context;

	private ArrayList<CountryItemModel> countries;

	public CountryPickerDialog(Context context, String title, ArrayList<CountryItemModel> countries,
			String preSelectedValue, CountrySelectListener listener) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_countries_popup);
		this.context = context;
		this.countries = countries;
		// Runs before preselect because preselect uses countryAdapter and listView.
		setupList();
		this.listener = listener;
		TextView tv_title = ((TextView) findViewById(R.id.textview_title));
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title.replace(":", ""));

		preselect(preSelectedValue);
	}

	/**
	 * Compares each model's getShortname() with the trimmed value and stops at the first match,
	 * highlighting it and scrolling to it. A null value, a null list or a null short name throws
	 * inside the try, and the exception is swallowed.
	 */
	private void preselect(String preSelectedValue) {
		try {
			preSelectedValue = preSelectedValue.trim();
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getShortname().equals(preSelectedValue)) {
					countryAdapter.setSelectedPosition(i);
					listView.setSelection(i);
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private void setupList() {
		countryAdapter = new CountryPopupAdapter(getContext());
		// With a null list the adapter is attached but never given data.
		if (countries != null) {
			countryAdapter.setCountries(countries);
		}
		listView = findViewById(R.id.listview_countries);
		listView.setAdapter(countryAdapter);
		cancelButton = findViewById(R.id.btn_cancal);
		cancelButton.setOnClickListener(this);
		doneButton = findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	public void display() {
		show();
	}

	@Override
	public void onClick(View v) {
		if (v == doneButton) {
			try {
				if (listener != null) {
					if (selectedIndex != -1) {
						listener.onCountrySelected(countries.get(selectedIndex));
					}
				}
				// Closes after the callback; an exception from the listener skips this cancel.
				cancel();
			} catch (Exception e) {
			}
		} else if (v == cancelButton) {
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		if (countryAdapter != null)
			countryAdapter.setSelectedPosition(position);
	}

	public interface CountrySelectListener {
		public void onCountrySelected(CountryItemModel countryItemModel);
	}
}
