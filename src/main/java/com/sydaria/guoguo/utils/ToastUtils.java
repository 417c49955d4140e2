package com.sydaria.guoguo.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sydaria.guoguo.GGApplication;

/**
 * Toasts shown with the application context, on the main looper: at once when called there,
 * posted to it from any other thread.
 */
public class ToastUtils {

	public static void showMessage(String msg) {
		showMessage(msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(int resId) {
		showMessage(GGApplication.applicationContext.getString(resId));
	}

	/** duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
	public static void showMessage(final String msg, final int duration) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showMessage(msg, duration);
				}
			});
			return;
		}
		Toast.makeText(GGApplication.applicationContext, msg, duration).show();
	}
}
