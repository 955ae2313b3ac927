/*
 * Tab fragment that inflates fragment_notifications_tab and hosts a NotificationWebViewFragment
 * inside it as a child. newInstance stores the given position in the arguments under "position".
 * The lifecycle overrides only call through to the superclass.
 */
package com.zalmefen.connect.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmefen.uaeexchange.R;

public class NotificationsFragment extends Fragment implements View.OnClickListener {

	public static NotificationsFragment newInstance(int position) {
		NotificationsFragment f = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_notifications_tab, container, false);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Adds the child fragment when none is held yet, tagged with the class name;
		// R.id.frameLayout must exist in fragment_notifications_tab.
		if (getChildFragmentManager().findFragmentByTag(NotificationWebViewFragment.class.getName()) == null) {
			// After recreation the child manager brings back the earlier child under this tag, so
			// the tag check keeps a second copy from being stacked in the same container.
			getChildFragmentManager().beginTransaction().add(R.id.frameLayout, NotificationWebViewFragment.newInstance(),
					NotificationWebViewFragment.class.getName()).commit();
		}
	}
}
