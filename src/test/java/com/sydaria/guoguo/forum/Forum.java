/*
 * Test helpers for the forum tests: they log in through the real login screen against the stub
 * server, follow the activities that screens start, search list rows and view trees for exact
 * texts, and read rows from the stub server's tables. Waiting is done by polling: await re-runs a
 * condition, calling Screen.waitForNetwork(40) between tries, for about 8 seconds. Helpers that
 * need a result assert after it, so a timeout shows up as an assertion failure.
 */
package com.sydaria.guoguo.forum;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the forum and charity tests: logging in, waiting, opening, finding rows and store rows. */
final class Forum {
	interface Check {
		boolean done();
	}

	/**
	 * Returns quietly when the time runs out; a condition still false after about 8000 ms is left
	 * for the caller to assert.
	 */
	static void await(Check check) {
		long end = System.currentTimeMillis() + 8000;
		while (!check.done() && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
	}

	/**
	 * The tests reset ShadowToast before acting, so a count above zero means a toast caused by the
	 * action under test.
	 */
	static String toast() {
		await(new Check() {
			public boolean done() {
				return ShadowToast.shownToastCount() > 0;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	static MainActivity login(String mobile, boolean teacher) {
		StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		// The role radio button must be set before the login button is clicked; true picks the
		// teacher button.
		login.findViewById(teacher ? R.id.login_tearche_rb : R.id.login_parent_rb).performClick();
		login.findViewById(R.id.login_btn).performClick();
		return open(login, MainActivity.class);
	}

	static <T extends Activity> T open(final Activity from, Class<T> type) {
		await(new Check() {
			public boolean done() {
				// Only peeks, so the intent stays queued for getNextStartedActivity below, which
				// consumes it and lets a later open see the next one.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Waits until a row of the list shows the text, and returns that row's view. */
	static View row(final ListView list, final String text) {
		final View[] found = new View[1];
		await(new Check() {
			public boolean done() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					// A null convertView makes the adapter build a fresh row on each poll, so the
					// row reflects the adapter's current data.
					View v = list.getAdapter().getView(i, null, list);
					if (withText(v, text) != null) {
						found[0] = v;
						return true;
					}
				}
				return false;
			}
		});
		assertNotNull(text + " not listed", found[0]);
		return found[0];
	}

	static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), out);
		}
		return out;
	}

	/**
	 * Depth-first, so TextView texts are added in layout order; other leaf views add nothing.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Matches the whole text exactly and returns the first match in depth-first order, or null if
	 * there is none.
	 */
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

	/** The rows of a store table whose field holds the value. */
	static List<JsonObject> rows(String table, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		StubServer server = StubServer.startOnce();
		// Reads under the server's monitor, the same lock the tests take when they change tables,
		// so a table is not read while they change it.
		synchronized (server) {
			for (JsonElement e : server.table(table)) {
				JsonElement v = e.getAsJsonObject().get(field);
				// Compares the field's string form, so a numeric 602 matches "602"; objects
				// without the field are skipped.
				if (v != null && value.equals(v.getAsString())) {
					out.add(e.getAsJsonObject());
				}
			}
		}
		return out;
	}
}
