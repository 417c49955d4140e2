package com.sydaria.guoguo;

import android.app.Activity;
import android.content.Intent;

import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo_new.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part of the start: the backend replacement runs, SplashActivity is launched, its
 * countdown runs out and opens MainActivity, and the texts the screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() {
		StubServer.startOnce();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Screen.waitForNetwork(3000);
		System.out.println("== " + main.getClass().getSimpleName());
		for (String text : Screen.texts(main)) {
			System.out.println(text);
		}
	}
}
