package com.sydaria.guoguo.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.model.ClassModel2;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.Reply;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the class tests: accounts, classes and requests in the store, logging in, typing, pickers. */
public final class Classes {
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

	/** Waits for the next toast after the last click, and returns its text. */
	static String toast() {
		await(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the activity to start the given class, and opens it as the system would. */
	static <T extends Activity> T open(final Activity from, Class<T> type) {
		await(new Check() {
			public boolean done() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Starts the activity as TeacherInfoFragment does: a plain Intent from the logged-in app. */
	static <T extends Activity> T start(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(from, type)).setup().get();
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void back(Activity parent, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text. */
	static void shows(final Activity a, final int id, final String expected) {
		await(new Check() {
			public boolean done() {
				return expected.equals(text(a, id));
			}
		});
		assertEquals(expected, text(a, id));
	}

	/** The visible view showing the text. */
	static View withText(View root, String text) {
		return withText(root, text, TextView.class);
	}

	/** The visible view of the kind showing the text. */
	static View withText(View root, String text, Class<? extends TextView> kind) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (kind.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text, kind);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps 确定 in the confirmation dialog now showing. */
	static void confirm() {
		ShadowToast.reset();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	/** Turns the wheel of the bottom dialog now showing to the item and taps its OK button. */
	static void wheel(int item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((com.ab.view.wheel.AbWheelView) dialog.findViewById(R.id.sex_view)).setCurrentItem(item);
		dialog.findViewById(R.id.okBtn).performClick();
	}

	/** Picks the region 山东省济南市历下区 in the region picker opened by the view. */
	static void region(Activity a, int id) {
		region(a, id, 1, "山东省济南市历下区");
	}

	/** Picks the first district of the first city of the province at that place in the region picker. */
	static void region(Activity a, int id, int province, String shown) {
		Screen.waitForNetwork(300); // the region lists are read from the database in the background
		click(a, id);
		Dialog picker = ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		wheels(picker.getWindow().getDecorView(), wheels);
		wheels.get(0).setValue(province);
		wheels.get(1).setValue(0);
		wheels.get(2).setValue(0);
		withText(picker.getWindow().getDecorView(), "确定").performClick();
		assertEquals(shown, text(a, id));
	}

	private static void wheels(View view, List<NumberPicker> out) {
		if (view instanceof NumberPicker) {
			out.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The name a list row shows: picker rows, my-class rows and the review lists' maps. */
	static String rowName(Object row) {
		if (row instanceof ClassModel2) {
			return ((ClassModel2) row).getName();
		}
		if (row instanceof ClassModel) {
			return ((ClassModel) row).getName();
		}
		return String.valueOf(((Map<?, ?>) row).get("name"));
	}

	static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(rowName(list.getItemAtPosition(i)))) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the activity's list to show the row, and taps it. */
	static void tapRow(Activity a, final String name) {
		final ListView list = (ListView) a.findViewById(R.id.list_view);
		await(new Check() {
			public boolean done() {
				return position(list, name) >= 0;
			}
		});
		assertTrue(name + " not listed", position(list, name) >= 0);
		list.performItemClick(null, position(list, name), 0);
	}

	/** Opens a picker from the form's button, taps the row and hands the choice back. */
	static void choose(Activity form, int button, Class<? extends Activity> picker, String name) {
		click(form, button);
		Activity choice = open(form, picker);
		tapRow(choice, name);
		back(form, choice);
	}

	/** Logs in on the login screen and returns the MainActivity it opens. */
	static MainActivity login(String mobile, boolean teacher) {
		StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edt, mobile);
		type(login, R.id.login_password_edt, "123456");
		click(login, teacher ? R.id.login_tearche_rb : R.id.login_parent_rb);
		click(login, R.id.login_btn);
		return open(login, MainActivity.class);
	}

	/** A fresh account in the store, copied from the seed account of the role, password 123456. */
	public static JsonObject newUser(String role, String realname) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject user = s.find("users", "userid", "parent".equals(role) ? "1" : "2").deepCopy();
			user.addProperty("userid", s.newId());
			String mobile;
			do {
				mobile = "137" + String.format("%08d", RANDOM.nextInt(100000000));
			} while (s.find("users", "mobile", mobile) != null);
			user.addProperty("mobile", mobile);
			user.addProperty("password", Reply.md5("123456"));
			user.addProperty("realname", realname);
			user.addProperty("hasclass", "0");
			s.table("users").add(user);
			return user;
		}
	}

	/** A fresh class of 济南市实验小学 三年级 headed by the teacher (in the store). */
	static JsonObject newClass(JsonObject headteacher) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject c = new JsonObject();
			c.addProperty("id", s.newId());
			c.addProperty("name", c.get("id").getAsString() + "班");
			c.addProperty("schoolId", "11");
			c.addProperty("gradeId", "23");
			c.addProperty("classType", "0");
			c.addProperty("headteacher", get(headteacher, "userid"));
			c.addProperty("classGroupId", "group" + c.get("id").getAsString());
			s.table("classes").add(c);
			JsonObject head = member(headteacher, c, "headteacher", "1");
			head.addProperty("subject", "语文");
			return c;
		}
	}

	/** A membership row (a join request when status is "2") in the store. */
	static JsonObject member(JsonObject user, JsonObject c, String role, String status) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject m = new JsonObject();
			m.addProperty("id", s.newId());
			m.addProperty("userId", get(user, "userid"));
			m.addProperty("classId", get(c, "id"));
			m.addProperty("role", role);
			m.addProperty("status", status);
			m.addProperty("stuName", "");
			m.addProperty("sex", "");
			m.addProperty("relation", "");
			m.addProperty("subject", "");
			s.table("memberships").add(m);
			return m;
		}
	}

	/** The user's membership of the class in the store, or null. */
	static JsonObject membership(String userId, String classId) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			for (JsonElement e : s.table("memberships")) {
				JsonObject m = e.getAsJsonObject();
				if (userId.equals(m.get("userId").getAsString()) && classId.equals(m.get("classId").getAsString())) {
					return m;
				}
			}
			return null;
		}
	}

	/** Removes the user's memberships from the store. */
	static void leaveAll(String userId) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject m;
			while ((m = firstOf(s, userId)) != null) {
				s.table("memberships").remove(m);
			}
		}
	}

	private static JsonObject firstOf(StubServer s, String userId) {
		for (JsonElement e : s.table("memberships")) {
			if (userId.equals(e.getAsJsonObject().get("userId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String get(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.has(key) ? row.get(key).getAsString() : null;
		}
	}

	static void set(JsonObject row, String key, String value) {
		synchronized (StubServer.startOnce()) {
			row.addProperty(key, value);
		}
	}
}
