/*
 * Lets the user pick one string from a list and returns it, together with an optional anchor view,
 * to a listener on Done. The constructors inflate the layout, build the adapter in setupViews, set
 * the title, then highlight any item equal to the pre-selected value. A row tap stores its index.
 * Done reports items[selectedIndex] only if a row was tapped, then closes.
 */
package com.zalmefen.connect.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.adapters.CountryListAdapter;
import com.zalmefen.uaeexchange.R;

public class ItemSelectionDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button cancelButton;
	private Button doneButton;
	private ListView listView;
	private int selectedIndex = -1;
	private CountryListAdapter itemAdapter;
	private ItemSelectListener listener;
	private Context context;

	private String[] items;

	/**
	 * Passed back unchanged in onItemChosen. It stays null when the four-argument constructor is
	 * used.
	 */
	private View anchorView;

	public ItemSelectionDialog(Context context, String title, String[] items, View anchorView, String preSelectedValue,
			ItemSelectListener listener) {
		this(context, title, items, preSelectedValue, listener);
		// Set after the delegated constructor, which has already built the views.
		this.anchorView = anchorView;
	}

	public ItemSelectionDialog(Context context, String title, String[] items, String preSelectedValue,
			ItemSelectListener listener) {
		super(context, R.style.dialog_style_animation);
		setContentView(R.layout.layout_item_selection_popup);
		this.context = context;
		this.items = items;
		setupViews();
		this.listener = listener;
		// A null title makes replace throw; the exception is swallowed and the title is left as
		// the layout defines it.
		try {
			TextView tv_title = ((TextView) findViewById(R.id.textview_title));
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(title.replace(":", ""));
		} catch (Exception e) {
		}

		preselect(preSelectedValue);
	}

	private void setupViews() {
		cancelButton = findViewById(R.id.btn_cancal);
		cancelButton.setOnClickListener(this);
		doneButton = findViewById(R.id.btn_done);
		doneButton.setOnClickListener(this);
		itemAdapter = new CountryListAdapter(context, items);

		listView = findViewById(R.id.listview_items);
		listView.setAdapter(itemAdapter);
		doneButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Exact, case-sensitive match against the trimmed value, for example " AED " matches "AED". It
	 * only highlights in the adapter and does not scroll or set selectedIndex. A null value or
	 * null item ends the scan silently.
	 */
	private void preselect(String preSelectedValue) {
		try {
			preSelectedValue = preSelectedValue.trim();
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(preSelectedValue)) {
					itemAdapter.setSelectedPosition(i);
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == doneButton) {
			try {
				if (listener != null) {
					if (selectedIndex != -1) {
						listener.onItemChosen(items[selectedIndex], anchorView);
					}
				}
				cancel();
			} catch (Exception e) {
			}
		} else if (v == cancelButton) {
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps from this dialog's own list update the selection.
		if (parent == listView) {
			selectedIndex = position;
			if (itemAdapter != null)
				itemAdapter.setSelectedPosition(position);
		}
	}

	public interface ItemSelectListener {
		public void onItemChosen(String selectedItem, View anchorView);
	}

}
