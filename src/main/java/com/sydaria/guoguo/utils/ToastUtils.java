package com.sydaria.guoguo.utils;

import android.widget.Toast;

import com.sydaria.guoguo.GGApplication;

/**
 * Toasts shown with the application context.
 */
public class ToastUtils {

	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int resId) {
		Toast.makeText(GGApplication.applicationContext, resId, Toast.LENGTH_SHORT).show();
	}

	/** duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
	public static void showMessage(String msg, int duration) {
		Toast.makeText(GGApplication.applicationContext, msg, duration).show();
	}
}
