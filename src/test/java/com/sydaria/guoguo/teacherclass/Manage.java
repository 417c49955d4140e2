package com.sydaria.guoguo.teacherclass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.classes.Classes;
import com.sydaria.guoguo.model.MemberModel;
import com.sydaria.guoguo.model.NoticeModel;
import com.sydaria.guoguo.model.TeacherModel;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassManageActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the class-management tests: store rows, logging in, the manage screen, lists, menus, dialogs. */
final class Manage {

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

	static String toast() {
		await(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs the user in as a teacher on the login screen. */
	static void login(JsonObject user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(get(user, "mobile"));
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		login.findViewById(R.id.login_tearche_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		open(login, MainActivity.class);
	}

	/** Opens the class's management screen as the teacher's class list does, the teacher logged in. */
	static TeacherClassManageActivity manage(JsonObject teacher, JsonObject c) {
		login(teacher);
		HashMap<String, Object> row = classRow(teacher, c);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassManageActivity.class);
		intent.putExtra("isHeadTeacher", "1".equals(row.get("type")));
		intent.putExtra("class", row);
		return Robolectric.buildActivity(TeacherClassManageActivity.class, intent).setup().get();
	}

	/** The class as the teacher's class list holds it (url_teachermode_myclass). */
	static HashMap<String, Object> classRow(JsonObject teacher, JsonObject c) {
		JsonObject m = membership(get(teacher, "userid"), get(c, "id"));
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("id", get(c, "id"));
		row.put("name", "三年级" + get(c, "name"));
		row.put("type", "headteacher".equals(get(m, "role")) ? "1" : "0");
		row.put("status", get(m, "status"));
		row.put("classType", get(c, "classType"));
		return row;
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

	/** Hands the finished child's result back to the activity that started it. */
	static void back(Activity parent, Activity child) {
		finished(child);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void finished(final Activity a) {
		await(new Check() {
			public boolean done() {
				return a.isFinishing();
			}
		});
		assertTrue(a.getClass().getSimpleName() + " still open", a.isFinishing());
	}

	static void click(View view) {
		ShadowToast.reset();
		view.performClick();
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The visible view showing the text. */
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

	static void clickText(Activity a, String text) {
		View view = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not shown", view);
		click(view);
	}

	/** Taps the item of the popup menu the activity shows from its add button. */
	static void menu(Activity a, int item) {
		click(a, R.id.btn_add);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		assertNotNull(popup.getMenu().findItem(item));
		ShadowToast.reset();
		popup.getMenu().performIdentifierAction(item, 0);
	}

	/** The titles of the popup menu's items. */
	static List<String> menuTitles(Activity a) {
		click(a, R.id.btn_add);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			titles.add(popup.getMenu().getItem(i).getTitle().toString());
		}
		return titles;
	}

	/** Taps 确定 in the confirmation dialog now showing. */
	static void confirm() {
		ShadowToast.reset();
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The names (members) or titles (notices) the list shows, in order. */
	static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			out.add(row instanceof MemberModel ? ((MemberModel) row).getName()
					: row instanceof NoticeModel ? ((NoticeModel) row).getTitle()
					: row instanceof TeacherModel ? ((TeacherModel) row).getName() : String.valueOf(row));
		}
		return out;
	}

	/** Waits until the activity's list shows (or no longer shows) the row. */
	static List<String> listed(Activity a, final String name, final boolean shown) {
		final ListView list = (ListView) a.findViewById(R.id.list_view);
		await(new Check() {
			public boolean done() {
				return rows(list).contains(name) == shown;
			}
		});
		assertEquals(rows(list).toString(), shown, rows(list).contains(name));
		return rows(list);
	}

	/** The swipe-menu buttons of the row, as the list shows them when the row is swiped open. */
	static List<String> swipeMenu(Activity a, String name) {
		View row = swipeRow(a, name);
		List<String> out = new ArrayList<String>();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			out.add(((TextView) buttons.getChildAt(i)).getText().toString());
		}
		return out;
	}

	/** Swipes the row open and taps the menu button. */
	static void swipe(Activity a, String name, String button) {
		View view = withText(swipeRow(a, name), button);
		assertNotNull(button + " not in the menu of " + name, view);
		click(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the screens act 250 ms after the tap
	}

	private static View swipeRow(Activity a, String name) {
		ListView list = (ListView) a.findViewById(R.id.list_view);
		int position = listed(a, name, true).indexOf(name);
		return list.getAdapter().getView(position, null, list);
	}

	/** The device's phone book: the contacts provider answers phone rows of these names and numbers. */
	static void phoneBook(String... nameAndNumber) {
		PhoneBook.rows = nameAndNumber;
		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
	}

	public static class PhoneBook extends ContentProvider {
		static String[] rows = new String[0];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i + 1 < rows.length; i += 2) {
				cursor.addRow(new Object[]{rows[i], rows[i + 1]});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// store rows

	/** A fresh account copied from the seed account of the role (teachers of 济南市实验小学), password 123456. */
	static JsonObject newUser(String role, String realname) {
		return Classes.newUser(role, realname);
	}

	/** A fresh class of 济南市实验小学 三年级 headed by the teacher. */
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
			c.addProperty("inYear", "2026");
			c.addProperty("inTime", "08:00");
			c.addProperty("classGroupId", "group" + c.get("id").getAsString());
			s.table("classes").add(c);
			member(headteacher, c, "headteacher");
			return c;
		}
	}

	/** A joined member of the class. */
	static JsonObject member(JsonObject user, JsonObject c, String role) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject m = new JsonObject();
			m.addProperty("id", s.newId());
			m.addProperty("userId", get(user, "userid"));
			m.addProperty("classId", get(c, "id"));
			m.addProperty("role", role);
			m.addProperty("status", "1");
			m.addProperty("stuName", "");
			m.addProperty("sex", "");
			m.addProperty("relation", "");
			m.addProperty("subject", role.endsWith("teacher") ? "语文" : "");
			s.table("memberships").add(m);
			return m;
		}
	}

	/** A class notice the teacher published at the time, as a row of the news table. */
	static JsonObject notice(JsonObject teacher, JsonObject c, String title, String deployTime) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject n = new JsonObject();
			n.addProperty("id", s.newId());
			n.addProperty("title", title);
			n.addProperty("summary", title);
			n.addProperty("deployTime", deployTime);
			n.addProperty("coverImg", "");
			n.addProperty("reqCode", "ClassNotice");
			n.addProperty("siteId", "1");
			n.addProperty("content", "<p>" + title + "</p>");
			n.addProperty("classId", get(c, "id"));
			n.addProperty("imgType", 0);
			n.addProperty("deployId", get(teacher, "userid"));
			n.addProperty("type", "1");
			n.addProperty("top", "0");
			s.table("news").add(n);
			return n;
		}
	}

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

	/** The rows of the table whose field has the value. */
	static List<JsonObject> where(String table, String field, String value) {
		StubServer s = StubServer.startOnce();
		List<JsonObject> out = new ArrayList<JsonObject>();
		synchronized (s) {
			for (JsonElement e : s.table(table)) {
				JsonObject o = e.getAsJsonObject();
				if (o.has(field) && value.equals(o.get(field).getAsString())) {
					out.add(o);
				}
			}
		}
		return out;
	}

	static String get(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row != null && row.has(key) ? row.get(key).getAsString() : null;
		}
	}
}
