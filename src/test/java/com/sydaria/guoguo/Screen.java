package com.sydaria.guoguo;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: let the HTTP callbacks land on the main looper, pull lists, and read what a screen shows. */
public class Screen {
	/** Idles the main looper while background requests finish, for the given time. */
	public static void waitForNetwork(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a view and runs what the click posted; ButterKnife's click listeners ignore every click
	 * until the main looper has run the runnable the previous click posted.
	 */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Makes the payment stand-in answer paid, or unpaid again: the tests alone do this, through its
	 * private field, since nothing in the app may.
	 */
	public static void answerPaid(boolean paid) {
		try {
			java.lang.reflect.Field field = com.sydaria.paystub.Billing.class.getDeclaredField("answerPaid");
			field.setAccessible(true);
			field.setBoolean(null, paid);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Pulls a pull-to-refresh view up (loads the next page) as a user's drag ends. */
	public static void pullUp(PullToRefreshBase<?> view) {
		assertTrue("the view offers no pull-up", view.getMode().showFooterLoadingLayout());
		ShadowToast.reset();
		pull(view, PullToRefreshBase.Mode.PULL_FROM_END);
	}

	/** Pulls a pull-to-refresh view down (reloads from the first page) as a user's drag ends. */
	public static void pullDown(PullToRefreshBase<?> view) {
		pull(view, PullToRefreshBase.Mode.PULL_FROM_START);
	}

	/** The pull-to-refresh view's refresh listener called as at the end of a drag in that direction. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private static void pull(PullToRefreshBase<?> view, PullToRefreshBase.Mode mode) {
		try {
			Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			two.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) two.get(view);
			if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
				listener.onPullUpToRefresh(view);
			} else {
				listener.onPullDownToRefresh(view);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Waits until the image view shows the image host's picture, 16 pixels wide or scaled by the app
	 * to the laid-out view, not a placeholder.
	 */
	public static void awaitHostPicture(ImageView view) {
		long end = System.currentTimeMillis() + 8000;
		while (!hostPicture(view) && System.currentTimeMillis() < end) {
			waitForNetwork(40);
		}
		assertTrue("the image host's picture", hostPicture(view));
	}

	private static boolean hostPicture(ImageView view) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		int width = ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
		return width == 16 || width > 0 && width == view.getWidth();
	}

	/** The texts of the visible text views, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
