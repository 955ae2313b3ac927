/*
 * Handles each broadcast it receives by first passing it unchanged to Google Analytics' own
 * campaign receiver. When the intent also carries a data URI, it then sends an extra screen view
 * labelled homescreen, with campaign parameters read from that URI.
 */
package com.zalmefen.connect.gamification.controller.gtm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalmefen.uaeexchange.AppClass;

public class CustomGoogleCampaignReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new CampaignTrackingReceiver().onReceive(context, intent);
		if(intent != null && intent.getData() != null) {
			// Request a tracker reference.
			Tracker mTracker = GoogleAnalytics.getInstance(AppClass.getAppContext()).newTracker("");
			// Assign a screen label.
			mTracker.setScreenName("homescreen");
			Uri sourceURI = intent.getData();
			// Send a screen view.
			mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(sourceURI.toString()).build());
		}
	}
}
