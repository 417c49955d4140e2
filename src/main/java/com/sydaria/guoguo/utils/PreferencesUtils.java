package com.sydaria.guoguo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's settings, all in one preferences file. Objects (the signed-in "user", cached lists
 * ...) are stored Java-serialized and Base64-encoded in a string entry.
 */
public class PreferencesUtils {

	private static final String TAG = "PreferencesUtils";

	private static final String PREFERENCE_NAME = "guoguo";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The stored string, or null when key is not set. */
	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return prefs(context).getString(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return prefs(context).getInt(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/** The stored flag, false when key is not set. */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void removeKey(Context context, String key) {
		prefs(context).edit().remove(key).commit();
	}

	/** Removes every setting. */
	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	/**
	 * Stores a Serializable object under key (null removes it). An object that cannot be
	 * serialized is not stored.
	 */
	public static void saveObject(Context context, String key, Object value) {
		if (value == null) {
			removeKey(context, key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			putString(context, key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
		} catch (IOException e) {
			Log.e(TAG, "not stored: " + key, e);
		}
	}

	/** The object stored under key by saveObject, or null when there is none. */
	public static Object getObject(Context context, String key) {
		String text = getString(context, key);
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "not read: " + key, e);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "not read: " + key, e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "not read: " + key, e);
		}
		return null;
	}
}
