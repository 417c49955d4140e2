package com.sydaria.guoguo.utils;

import android.content.Context;

import com.sydaria.guoguo.GGApplication;

/**
 * Keeps the chosen region over a wipe of the settings: getRegion() copies it out of the settings,
 * saveRegion() writes it back.
 */
public class SaveRegionUtil {

	private static final String[] KEYS = { "regionId", "city_name", "home_city" };

	private static SaveRegionUtil instance;

	private final String[] values = new String[KEYS.length];

	private SaveRegionUtil() {
	}

	public static synchronized SaveRegionUtil getInstance() {
		if (instance == null) {
			instance = new SaveRegionUtil();
		}
		return instance;
	}

	public void getRegion() {
		Context context = GGApplication.applicationContext;
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = PreferencesUtils.getString(context, KEYS[i]);
		}
	}

	/** Writes back what getRegion() read; keys that were not set stay unset. */
	public void saveRegion() {
		Context context = GGApplication.applicationContext;
		for (int i = 0; i < KEYS.length; i++) {
			if (values[i] != null) {
				PreferencesUtils.putString(context, KEYS[i], values[i]);
			}
		}
	}
}
