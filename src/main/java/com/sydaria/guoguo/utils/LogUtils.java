package com.sydaria.guoguo.utils;

import android.util.Log;

/**
 * One-argument log shortcuts under the app's tag.
 */
public class LogUtils {

	private static final String TAG = "guoguo";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
