package com.sydaria.guoguo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network state checks.
 */
public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	/** True when there is an active network that is available. */
	public static boolean isAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	/** True when the active network is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Logs the state of every network and returns true when none of them is connected (callers
	 * then tell the user the network is unavailable).
	 */
	public static boolean printNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		boolean connected = false;
		NetworkInfo[] infos = manager.getAllNetworkInfo();
		if (infos != null) {
			for (NetworkInfo info : infos) {
				Log.d(TAG, info.getTypeName() + ": " + info.getState());
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				}
			}
		}
		return !connected;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
