package com.sydaria.guoguo.school;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.Reply;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the school tests: waiting, opening the next screen, logging in a fresh parent. */
final class Schools {
	private static final Random RANDOM = new Random();

	interface Check {
		boolean done();
	}

	/** Idles the main looper until the check holds (at most 8 s). */
	static void await(Check check) {
		long end = System.currentTimeMillis() + 8000;
		while (!check.done() && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
	}

	/** Waits until the screen shows the text, and asserts it. */
	static void shows(final Activity a, final String text) {
		await(new Check() {
			public boolean done() {
				return Screen.texts(a).contains(text);
			}
		});
		assertTrue(text + " not shown in " + Screen.texts(a), Screen.texts(a).contains(text));
	}

	/** Waits for the next toast after the last click, and returns its text. */
	static String toast() {
		await(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity to start the given class, and returns the Intent it sent. */
	static Intent next(final Activity from, Class<? extends Activity> type) {
		await(new Check() {
			public boolean done() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen the activity started, as the system would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		StubServer.startOnce();
		return Robolectric.buildActivity(type, intent.setClassName("com.sydaria.guoguo", type.getName())).setup().get();
	}

	static void click(View v) {
		ShadowToast.reset();
		assertNotNull(v);
		v.performClick();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	/** The visible text view showing the text. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A fresh parent account, logged in on the login screen. */
	static JsonObject loginNewParent() {
		StubServer s = StubServer.startOnce();
		JsonObject user;
		synchronized (s) {
			user = s.find("users", "userid", "1").deepCopy();
			user.addProperty("userid", s.newId());
			String mobile;
			do {
				mobile = "136" + String.format("%08d", RANDOM.nextInt(100000000));
			} while (s.find("users", "mobile", mobile) != null);
			user.addProperty("mobile", mobile);
			user.addProperty("password", Reply.md5("123456"));
			s.table("users").add(user);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(user.get("mobile").getAsString());
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		click(login, R.id.login_parent_rb);
		click(login, R.id.login_btn);
		next(login, MainActivity.class);
		return user;
	}

	/** The rows of a store table whose field equals the value. */
	static int count(String table, String field, String value) {
		int n = 0;
		for (JsonElement e : StubServer.startOnce().table(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value)) {
				n++;
			}
		}
		return n;
	}
}
