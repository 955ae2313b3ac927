/*
 * Shows a titled list of country JSON objects and hands the tapped one to a listener when Done is
 * pressed. The constructor inflates the layout, wires the adapter, list and buttons in setupList,
 * then highlights the entry whose "id" matches the pre-selected value. A row tap stores its index
 * and highlights it. Done reports countries.get(selectedIndex) only if a row was tapped, then
 * closes. Cancel closes without a callback.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.CurrencyPopupAdapter;
import com.zalmefen.uaeexchange.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CountryJsonPickerDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button cancelButton, doneButton;
	private ListView listView;
	/**
	 * -1 means no row tapped yet; only onItemClick changes it, so a highlight made by preselect
	 * alone does not count as a selection.
	 */
	private int selectedIndex = -1;
	private CurrencyPopupAdapter countryAdapter;
	private CountrySelectListener listener;
	private Context context;

	private ArrayList<JSONObject> countries;

	public CountryJsonPickerDialog(Context context, String title, ArrayList<JSONObject> countries, String preSelectedValue,
			CountrySelectListener listener) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_countries_popup);
		this.context = context;
		this.countries = countries;
		// Must run before preselect, which needs countryAdapter and listView to exist.
		setupList();
		this.listener = listener;
		TextView tv_title = ((TextView) findViewById(R.id.textview_title));
		tv_title.setVisibility(View.VISIBLE);
		// Colons are stripped from the title, so "Country:" is shown as "Country".
		tv_title.setText(title.replace(":", ""));

		preselect(preSelectedValue);
	}

	/**
	 * Scans in order and compares each object's "id" with the trimmed value. The first match is
	 * highlighted and scrolled to. A null value or an object without "id" throws, and the catch
	 * ends the scan. No match leaves nothing highlighted.
	 */
	private void preselect(String preSelectedValue) {
		try {
			preSelectedValue = preSelectedValue.trim();
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getString("id").equals(preSelectedValue)) {
					countryAdapter.setSelectedPosition(i);
					listView.setSelection(i);
					return;
				}
			}
		} catch (Exception e1) {
			e1.getStackTrace();
		}
	}

	private void setupList() {
		countryAdapter = new CurrencyPopupAdapter(getContext(), countries);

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
				// The dialog closes after Done whether or not a row was chosen.
				cancel();
			} catch (Exception e1) {
				e1.getStackTrace();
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
		public void onCountrySelected(JSONObject countryItemModel);
	}
}
