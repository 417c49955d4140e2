package com.sydaria.guoguo;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Before each test: ButterKnife's click listeners turn clicks off until the main looper runs what
 * the last click posted; a test that ends right after such a click would leave them off for the
 * tests after it, so they are turned on again here.
 */
public class ClickReset implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener", true,
					Thread.currentThread().getContextClassLoader()).getDeclaredField("enabled");
			enabled.setAccessible(true);
			enabled.setBoolean(null, true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
