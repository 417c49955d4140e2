package com.sydaria.guoguo;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the app targets SDK 22, so a device grants its manifest's permissions at install;
 * Robolectric grants none, so storage writing, which the start checks before the update check, is
 * granted here (robolectric.properties names this class).
 */
public class InstalledApplication extends GGApplication {
	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		super.onCreate();
	}
}
