/*
 * Sends analytics through Google Analytics and Google Tag Manager, and does nothing unless
 * FeatureFlags.analyticsEnabled is set. initContainer loads the Tag Manager container, keeps its
 * holder in TagManagerHolder and registers the custom macro and tag callbacks on it, again
 * whenever a newer container becomes available. trackCampaign reports campaign data from the
 * launching activity's URI, and the two push methods add events to the shared data layer. Each
 * public method catches and prints any exception, so an analytics failure does not reach the
 * caller.
 */
package com.zalmefen.connect.gamification.controller.gtm;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.Container.FunctionCallMacroCallback;
import com.google.android.gms.tagmanager.Container.FunctionCallTagCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.ContainerHolder.ContainerAvailableListener;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.zalmefen.connect.utils.TagManagerHolder;
import com.zalmefen.connect.wlutils.FeatureFlags;
import com.zalmefen.uaeexchange.AppClass;
import com.zalmefen.uaeexchange.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GtmTracker {
	/**
	 * Sends a hit only when the activity's launch intent carries a data URI; otherwise nothing is
	 * sent.
	 */
	public static void trackCampaign(Activity activity){
		if(FeatureFlags.analyticsEnabled) {
			try {
				if (activity != null && activity.getIntent() != null && activity.getIntent().getData() != null) {
					// Request a tracker reference.
					Tracker mTracker = GoogleAnalytics.getInstance(AppClass.getAppContext()).newTracker("");
					// Assign a screen label.
					mTracker.setScreenName("homescreen");
					Uri sourceURI = activity.getIntent().getData();
					// Send a screen view.
					mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(sourceURI.toString()).build());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers two macros by name. Each instance keeps its own counter, and registerCallbacks
	 * creates new instances, so the increment count restarts at 1 for each container the callbacks
	 * are registered on.
	 */
	private static class IncrementMacroCallback implements FunctionCallMacroCallback {
		private int numCalls;

		@Override
		public Object getValue(String macroName, Map<String, Object> parameters) {
			if ("increment".equals(macroName)) {
				return ++numCalls;
			}
			if ("mod".equals(macroName)) {
				// key1 must arrive as a Long and key2 as a numeric String, or a cast or
				// number-format exception is thrown. For key1 17 and key2 "5", the value is 17 % 5
				// = 2, returned as a Long.
				return (Long)parameters.get("key1") % Integer.valueOf((String)parameters.get("key2"));
			}
			throw new IllegalArgumentException("Custom macro name: " + macroName + " is not supported.");
		}
	}

	private static class CustomTagCallback implements FunctionCallTagCallback {
		@Override
		public void execute(String tagName, Map<String, Object> parameters) {
		}
	}

	private static class ContainerListener implements ContainerAvailableListener {
		/**
		 * Registers each callback under a name it checks for, so each registered macro callback
		 * only sees the name it was registered with.
		 */
		static void registerCallbacks(Container container) {
			container.registerFunctionCallMacroCallback("increment", new IncrementMacroCallback());
			container.registerFunctionCallMacroCallback("mod", new IncrementMacroCallback());
			container.registerFunctionCallTagCallback("custom_tag", new CustomTagCallback());
		}

		@Override
		public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
			// Runs when a newer container is loaded, and registers the callbacks on that new
			// container so its macros and tags resolve as well.
			if (containerHolder != null) {
				Container container = containerHolder.getContainer();
				if (container != null) {
					registerCallbacks(container);
				}
			}
		}
	}

	public static void initContainer(Context context){
		if(FeatureFlags.analyticsEnabled) {
			try {
				// The caller's context is used here, while the push methods use the application
				// context.
				TagManager tagManager = TagManager.getInstance(context);
		/*
		 * Sets the log level to verbose.
		 */
				tagManager.setVerboseLoggingEnabled(true);

		/*
		 * Load a container by its ID, with the bundled binary as the default container resource.
		 * This call returns a pending result, which will be resolved when a container is available.
		 */
				PendingResult<ContainerHolder> pending =
						tagManager.loadContainerPreferNonDefault(context.getResources().getString(R.string.google_gtm_container_id), R.raw.gtm_container_binary);

		/*
		 * Define a callback to be called when the container is available.
		 */
				pending.setResultCallback(new ResultCallback<ContainerHolder>() {
					@Override
					public void onResult(ContainerHolder containerHolder) {
						handleContainerHolder(containerHolder);
					}

					private void handleContainerHolder(ContainerHolder containerHolder) {
						if (containerHolder != null) {
							// The holder is stored before the status check, so TagManagerHolder
							// receives it even when loading failed or the 3000 ms wait ran out.
							TagManagerHolder.setContainerHolder(containerHolder);
							Container container = containerHolder.getContainer();
							// On a failed or timed-out load, neither the callbacks nor the
							// availability listener are registered.
							if (!containerHolder.getStatus().isSuccess()) {
								return;
							}
							if (container != null) {
								ContainerListener.registerCallbacks(container);
							}

							// Keeps the callbacks registered on any later container the holder
							// switches to.
							containerHolder.setContainerAvailableListener(new ContainerListener());
						}
					}
				}, 3000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Pushes eventName with a map that holds only screenName.
	 */
	public static void pushScreenEvent(String screenName,String eventName){
		if(FeatureFlags.analyticsEnabled) {
			try {
				TagManager.getInstance(AppClass.getAppContext()).getDataLayer().pushEvent(eventName, DataLayer.mapOf("screenName", screenName));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does the same push as pushScreenEvent, but id is sent as the screenName and eventAction as
	 * the event, so the arguments come in the reverse order.
	 */
	public static void pushEventWithScreen(String id,String eventAction) {
		if(FeatureFlags.analyticsEnabled) {
			try {
				TagManager.getInstance(AppClass.getAppContext()).getDataLayer().pushEvent(eventAction
						, DataLayer.mapOf("screenName"
								, id));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
