package com.zalmefen.connect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zalmefen.uaeexchange.AppClass;

import java.util.ArrayList;

/**
 * Static helper that fans one connectivity broadcast out to every registered listener through a
 * single shared receiver.
 */
public class ConnectivityNotifier {

	private static BroadcastReceiver connectivityReceiver;
	private static ArrayList<ConnectivityListener> listeners;
	private static boolean receiverRegistered;

	/**
	 * Unregister receiver
     *
     */
	public static void unregisterReceiver() {
		receiverRegistered = false;
		try {
			AppClass.getAppContext().unregisterReceiver(connectivityReceiver);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Add a network connectivity listener
	 */
	public static void addListener(ConnectivityListener listener) {
		if (listeners == null)
			listeners = new ArrayList<ConnectivityListener>();
		listeners.add(listener);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is created once and reused; it is registered only while not already
		// registered, so removal unregisters it once.
		if (connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Listeners run on the main thread in insertion order; a listener added twice
					// is called twice.
					if (listeners != null)
						for (ConnectivityListener l : listeners)
							l.onConnectivityChanged();
				}
			};
		}
		if (!receiverRegistered) {
			AppClass.getAppContext().registerReceiver(connectivityReceiver, filter);
			receiverRegistered = true;
		} else {
			// A registration brings the sticky connectivity broadcast; a listener added later is
			// given the current state itself.
			listener.onConnectivityChanged();
		}
	}

	/**
	 * Remove a network connectivity listener
     */
	public static void removeListener(ConnectivityListener listener) {
		if (listeners != null) {
			// Only the first matching entry is removed, so a listener added twice must be removed
			// twice.
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
		//Unregister the receiver
		if(listeners != null && listeners.size() == 0)
			unregisterReceiver();
	}

	/**
	 * Network connectivity listener
	 */
	public static interface ConnectivityListener {
		public void onConnectivityChanged();
	}
	
}
