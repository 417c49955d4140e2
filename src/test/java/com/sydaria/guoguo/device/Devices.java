package com.sydaria.guoguo.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.DeviceModel;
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

/** Helpers of the device tests: a signed-in parent, watches in the store, waiting, lists. */
final class Devices {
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

	/** A fresh parent account (a copy of seed user 1), signed in on the login screen. */
	static JsonObject signIn() {
		StubServer s = StubServer.startOnce();
		JsonObject user;
		synchronized (s) {
			user = s.find("users", "userid", "1").deepCopy();
			user.addProperty("userid", s.newId());
			String mobile;
			do {
				mobile = "137" + String.format("%08d", RANDOM.nextInt(100000000));
			} while (s.find("users", "mobile", mobile) != null);
			user.addProperty("mobile", mobile);
			user.addProperty("password", Reply.md5("123456"));
			s.table("users").add(user);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edt, field(user, "mobile"));
		type(login, R.id.login_password_edt, "123456");
		login.findViewById(R.id.login_parent_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
		return user;
	}

	/** A watch bound to the user, worn by a child of that nickname; returns the device row. */
	static JsonObject giveWatch(JsonObject user, String nickname) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			String id = s.newId();
			JsonObject wearer = s.find("wearers", "useId", "W1").deepCopy();
			wearer.addProperty("useId", "W" + id);
			wearer.addProperty("nickname", nickname);
			s.table("wearers").add(wearer);
			JsonObject device = new JsonObject();
			device.addProperty("eqId", "D" + id);
			device.addProperty("serialNum", "8699" + id);
			device.addProperty("userId", field(user, "userid"));
			device.addProperty("useId", "W" + id);
			s.table("devices").add(device);
			return device;
		}
	}

	/** The DeviceModel the device list hands on for a device row. */
	static DeviceModel model(JsonObject device, String nickname) {
		DeviceModel m = new DeviceModel();
		m.setName(nickname);
		m.setEqId(field(device, "serialNum"));
		m.setId(field(device, "eqId"));
		m.setUseId(field(device, "useId"));
		m.setCoverImg("");
		return m;
	}

	static Intent withDevice(Class<?> type, DeviceModel m) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type);
		intent.putExtra("deviceModel", m);
		return intent;
	}

	static String field(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.has(key) ? row.get(key).getAsString() : null;
		}
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Taps the view (toasts shown before are forgotten) and runs what it posted. */
	static void click(View view) {
		ShadowToast.reset();
		Screen.click(view);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the next toast and returns its text. */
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

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Waits until the list shows a row with the text (or, when shown is false, no such row). */
	static void awaitRow(final ListView list, final String text, final boolean shown) {
		await(new Check() {
			public boolean done() {
				return (row(list, text) != null) == shown;
			}
		});
		assertEquals("row " + text, shown, row(list, text) != null);
	}

	/** The laid-out row of the list that shows the text, or null. */
	static View row(ListView list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row showing the text. */
	static void tapRow(ListView list, String text) {
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Swipes the row showing the text open and taps its menu item. */
	static void swipeMenu(ListView list, String text, String item) {
		View menu = withText(row(list, text), item);
		assertNotNull("menu " + item, menu);
		click(menu);
	}

	/** The view showing the text under root, or null. */
	static View withText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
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
