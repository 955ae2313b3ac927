/*
 * Shows received and sent offer history as two pages of a ViewPager in a dialog. The radio group
 * and the pager stay in step both ways: checking a button moves the pager, and selecting a page
 * checks the matching button and logs analytics for it. SharingPagerAdapter builds the pages on
 * the child fragment manager, and the close button dismisses the dialog.
 */
package com.zalmefen.connect.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.uaeexchange.R;

/**
 * Shows Received and Shared offers history in two different pages.
 * 
 */
public class SharingHistoryDialogFragment extends DialogFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	// Radio buttons indicate shared offers screen.
	private RadioButton receivedButton, sentButton;

	// Pager holding the received and sent pages.
	private ViewPager viewPager;

	// Number of Pages offers page and shared page (two).
	private int pageCount;

	private ImageView closeButton;

	/**
	 * Creates Dialog fragment's object and returns to caller.
	 * 
	 * @return {@link DialogFragment} object.
	 */
	public static SharingHistoryDialogFragment newInstance() {
		// No arguments are set; the fragment needs no input.
		SharingHistoryDialogFragment fragment = new SharingHistoryDialogFragment();
		return fragment;
	}

	private void bindViews(View view) {
		// The child fragment manager ties the page fragments to this dialog's lifecycle, not the
		// activity's.
		SharingPagerAdapter pagerAdapter = new SharingPagerAdapter(getChildFragmentManager());
		viewPager = view.findViewById(R.id.view_pager_general);

		// Set before setAdapter because getCount returns this field.
		pageCount = 2;
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(this);

		RadioGroup radioGroup = view.findViewById(R.id.radiogroup_selection_shared);
		radioGroup.setOnCheckedChangeListener(this);

		receivedButton = view.findViewById(R.id.radiobtn_received);
		sentButton = view.findViewById(R.id.radiobtn_sent);

		closeButton = view.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// setCurrentItem fires onPageSelected, which checks the same button again; checking a
		// button that is already checked raises no change, so the round trip stops there.
		switch (checkedId) {
		case R.id.radiobtn_received:
			viewPager.setCurrentItem(0);
			break;
		case R.id.radiobtn_sent:
			viewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			// Dismisses the whole dialog along with both pages.
			dismiss();
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the title bar and applies the animated dialog style before the dialog is
		// created.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_animation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_sharing_history, container, false);
		bindViews(view);
		// Logged every time the view is created, so recreating the view counts as another open.
		AnalyticsEventJsonHandler.logEvent(getActivity(), "Offer Ping History", "open", true);
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 is received offers and page 1 is sent offers, matching the radio mapping in
		// onCheckedChanged.
		if (position == 0) {
			receivedButton.setChecked(true);
			AnalyticsEventJsonHandler.logEvent(getActivity(), "PingReceived", "Open", true);
			AnalyticsEventJsonHandler.logEvent(getActivity(), "Offer Ping History", "click_received", true);
		} else if (position == 1) {
			sentButton.setChecked(true);
			AnalyticsEventJsonHandler.logEvent(getActivity(), "SentHistory", "Open", true);
			AnalyticsEventJsonHandler.logEvent(getActivity(), "Offer Ping History", "click_sent", true);
		}
	}

	/**
	 * Loads fragment pages according to viewpager's state.
	 * <p>
	 * Two pages exists on this Dialog, first for showing received offers and
	 * other for shared offers.
	 */
	public class SharingPagerAdapter extends FragmentPagerAdapter {
		SharingPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Fragment getItem(int page) {
			// With pageCount at 2 only positions 0 and 1 are requested, so the null return is not
			// reached.
			if (page == 0) {
				return ReceivedOffersFragment.newInstance();
			} else if (page == 1) {
				return SentOffersFragment.newInstance();
			}
			return null;
		}

		@Override
		public float getPageWidth(int position) {
			// Each page fills the full width of the pager.
			return (1f);
		}
	}
}
