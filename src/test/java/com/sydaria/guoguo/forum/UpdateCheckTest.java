package com.sydaria.guoguo.forum;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.sydaria.guoguo.forum.Forum.await;
import static com.sydaria.guoguo.forum.Forum.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check MainActivity runs once a launch, asking for storage writing first when it is not granted. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/** The other tests start with the seed's version, the installed one. */
	@After
	public void installedVersion() {
		setVersion("1");
	}

	/** Without storage writing the start asks for it; once granted, a newer version on the server is offered; accepting downloads it and hands it to the installer. */
	@Test
	public void aNewerVersionIsOfferedAndInstalled() throws Exception {
		setVersion("2");
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
		shadowOf(main).getNextStartedActivity(); // the system's permission screen
		grant(main);
		final Dialog prompt = prompt();
		assertNotNull(withText(prompt.getWindow().getDecorView(), "1. 新增名师论坛\n2. 修复已知问题"));
		withText(prompt.getWindow().getDecorView(), "立即更新").performClick();
		await(new Forum.Check() {
			public boolean done() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("guoguo apk 2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	/** With writing granted (as installed) the check runs at start; the seed's version is the installed one, so nothing is offered. */
	@Test
	public void theCurrentVersionIsNotOffered() {
		Robolectric.buildActivity(MainActivity.class).setup();
		await(new Forum.Check() {
			public boolean done() {
				return !GGApplication.update; // the answer reached UpdateManager
			}
		});
		assertFalse(GGApplication.update);
		assertNull(prompt());
	}

	private static void grant(MainActivity main) {
		main.onRequestPermissionsResult(100, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
	}

	/** Waits up to 3 s for the update prompt, or null. */
	private static Dialog prompt() {
		final Dialog[] found = new Dialog[1];
		long end = System.currentTimeMillis() + 3000;
		while (found[0] == null && System.currentTimeMillis() < end) {
			com.sydaria.guoguo.Screen.waitForNetwork(40);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && withText(d.getWindow().getDecorView(), "发现新版本") != null) {
					found[0] = d;
				}
			}
		}
		return found[0];
	}

	/** The server's newest version and its APK on the media host. */
	private static void setVersion(String vercode) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject v = s.find("appVersions", "mobiletype", "A");
			v.addProperty("vercode", vercode);
			v.addProperty("url", "http://download.edu-platform.example/apk/guoguo_" + vercode + ".apk");
			s.files.put("/apk/guoguo_" + vercode + ".apk", ("guoguo apk " + vercode).getBytes());
		}
	}
}
