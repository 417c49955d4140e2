package com.sydaria.guoguo.course;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the course tests: waiting, tapping list rows, the player's host part. */
final class Courses {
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

	/** Waits until the adapter view holds at least the number of rows. */
	static void rows(final AdapterView<?> list, final int count) {
		await(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
	}

	/** Asserts that the adapter view, once laid out, shows every row (none cut off by a scroll view around it). */
	static void allShown(AdapterView<?> list) {
		Screen.waitForNetwork(40);
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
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

	/** Taps the row of an adapter view whose adapter item is at the position (header rows counted). */
	static void tapRow(AdapterView<?> list, int position) {
		ShadowToast.reset();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(null, position, adapter.getItemId(position));
	}

	/** The adapter item of a pull-to-refresh list at the data position (after its header row). */
	static Object item(AdapterView<?> list, int index) {
		return list.getAdapter().getItem(index + headers(list));
	}

	static int headers(AdapterView<?> list) {
		return list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The device's part for the player: the video surface comes up, and the activity's callbacks run. */
	static void surfaceReady(Activity play) {
		SurfaceView surface = (SurfaceView) play.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** The web view's part: fetches the page it was told to load, as a browser would. */
	static String fetch(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String field(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.get(key).getAsString();
		}
	}

	/** The visible view showing the text. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
