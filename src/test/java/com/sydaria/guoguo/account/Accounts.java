package com.sydaria.guoguo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests: fresh accounts in the store, logging in, typing, waiting. */
final class Accounts {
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

	/** Waits for the next toast after the action just done, and returns its text. */
	static String toast() {
		await(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity to start another and returns that Intent. */
	static Intent started(final Activity from) {
		await(new Check() {
			public boolean done() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		return next;
	}

	/** Waits for the activity to start the given class, and opens it as the system would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = started(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/**
	 * Waits until the SMS gateway has sent a code to the mobile and the screen has toasted the answer
	 * (so that toast cannot land after the next tap), and returns the code.
	 */
	static String smsCode(final String mobile) {
		final StubServer s = StubServer.startOnce();
		await(new Check() {
			public boolean done() {
				synchronized (s) {
					return s.smsCodes.containsKey(mobile) && ShadowToast.shownToastCount() > 0;
				}
			}
		});
		synchronized (s) {
			assertNotNull("no SMS code sent to " + mobile, s.smsCodes.get(mobile));
			return s.smsCodes.get(mobile);
		}
	}

	/** A mobile number no account has. */
	static String freeMobile() {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			while (true) {
				String mobile = "139" + String.format("%08d", RANDOM.nextInt(100000000));
				if (s.find("users", "mobile", mobile) == null) {
					return mobile;
				}
			}
		}
	}

	/** A fresh account in the store, copied from the seed account of the role, password 123456. */
	static JsonObject newUser(String role) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject user = s.find("users", "userid", "parent".equals(role) ? "1" : "2").deepCopy();
			user.addProperty("userid", s.newId());
			user.addProperty("mobile", freeMobile());
			user.addProperty("password", Reply.md5("123456"));
			user.addProperty("rolecode", role);
			if ("teacher".equals(role)) {
				user.addProperty("teacherschid", "11");
				user.addProperty("teacherschname", "济南市实验小学");
				user.addProperty("teacherschregid", "370102");
				user.addProperty("teacherschreg", "历下区");
			}
			s.table("users").add(user);
			return user;
		}
	}

	static String field(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.get(key).getAsString();
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Taps the view (toasts shown before are forgotten), and lets the main looper run what the tap
	 * posted (ButterKnife re-enables clicks app-wide in a posted task).
	 */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the account into the login screen, picks the role and taps login. */
	static void typeLogin(LoginActivity login, String mobile, String password, boolean teacher) {
		type(login, R.id.login_username_edt, mobile);
		type(login, R.id.login_password_edt, password);
		click(login, teacher ? R.id.login_tearche_rb : R.id.login_parent_rb);
		click(login, R.id.login_btn);
	}

	/** Logs in on the login screen and returns the MainActivity it opens. */
	static MainActivity login(String mobile, String password, boolean teacher) {
		StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		typeLogin(login, mobile, password, teacher);
		return open(login, MainActivity.class);
	}

	/** Taps the Me tab and lets its fragment show. */
	static void openMe(MainActivity main) {
		click(main, R.id.tab_account_layout);
		Screen.waitForNetwork(100);
	}

	/** Logs in, opens the Me tab and taps a row of it. */
	static MainActivity meRow(JsonObject user, int row) {
		MainActivity main = login(field(user, "mobile"), "123456", !"parent".equals(field(user, "rolecode")));
		openMe(main);
		click(main, row);
		return main;
	}

	/** The visible view showing the text (for views the code binds through android:onClick). */
	static View withText(View root, String text) {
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
}
