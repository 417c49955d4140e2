package com.sydaria.guoguo.textbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.happywrite.HappyWriteActivity;
import com.sydaria.guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.ui.my.MyOrderActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import stubserver.Reply;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the textbook tests: a fresh parent, logging in, opening a grade book, waiting, tapping, paying. */
final class Textbooks {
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

	/** Waits for a toast after the action just done, and returns its text. */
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
		T activity = Robolectric.buildActivity(type, next).setup().get();
		Screen.waitForNetwork(200);
		return activity;
	}

	/** A fresh parent account (password 123456) with no orders. */
	static JsonObject newParent() {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject user = s.find("users", "userid", "1").deepCopy();
			user.addProperty("userid", s.newId());
			String mobile;
			do {
				mobile = "137" + String.format("%08d", RANDOM.nextInt(100000000));
			} while (s.find("users", "mobile", mobile) != null);
			user.addProperty("mobile", mobile);
			user.addProperty("password", Reply.md5("123456"));
			user.addProperty("logincode", "");
			s.table("users").add(user);
			return user;
		}
	}

	static String field(JsonObject row, String key) {
		synchronized (StubServer.startOnce()) {
			return row.get(key).getAsString();
		}
	}

	/** Logs the parent in on the login screen and returns the Home screen it opens. */
	static MainActivity login(JsonObject user) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText(field(user, "mobile"));
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		((RadioButton) login.findViewById(R.id.login_parent_rb)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		return open(login, MainActivity.class);
	}

	/** Taps a grade book on the Home tab (grade 1-6, top = 上 volume); returns the started Intent's target as built. */
	static void tapBook(final MainActivity main, int grade, boolean top) {
		final RecyclerView books = (RecyclerView) main.findViewById(R.id.book_list);
		final int row = grade - 1;
		await(new Check() {
			public boolean done() {
				return books.getAdapter() != null && books.getAdapter().getItemCount() > row
						&& books.findViewHolderForAdapterPosition(row) != null;
			}
		});
		books.findViewHolderForAdapterPosition(row).itemView.findViewById(top ? R.id.hw_book1 : R.id.hw_book2).performClick();
	}

	/** Logs a fresh parent in and opens the textbook of the grade and level from the Home tab, with its lessons loaded. */
	static HappyWriteActivity openBook(JsonObject user, int grade, int level) {
		MainActivity main = login(user);
		Screen.waitForNetwork(300);
		tapBook(main, grade, level == 1);
		HappyWriteActivity book = open(main, HappyWriteActivity.class);
		rows(lessons(book), 2);
		return book;
	}

	static ListView lessons(Activity book) {
		return (ListView) book.findViewById(R.id.synchronizedclass_listView);
	}

	/** Waits until the adapter view holds at least the number of rows. */
	static void rows(final AdapterView<?> list, final int count) {
		await(new Check() {
			public boolean done() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
	}

	/** Taps a row of an adapter view (its position counts header rows). */
	static void tapRow(AdapterView<?> list, int position) {
		ShadowToast.reset();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		list.performItemClick(null, position, adapter.getItemId(position));
	}

	/** The view of a list row at the adapter position, laid out as the list would. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a button of the lesson row at the lesson index (0-based, after the header row). */
	static void tapLessonButton(Activity book, int lesson, int buttonId) {
		ShadowToast.reset();
		ListView list = lessons(book);
		row(list, lesson + 1).findViewById(buttonId).performClick();
	}

	/** The visible view showing exactly the text, or null. */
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

	/** The pay prompt now shown, or null. */
	static Dialog payPrompt() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && withText(dialog.getWindow().getDecorView(), "立即购买") != null ? dialog : null;
	}

	/** Taps the button of the dialog showing the text. */
	static void tapInDialog(Dialog dialog, String text) {
		withText(dialog.getWindow().getDecorView(), text).performClick();
	}

	/** The order's field in the store. */
	static String order(String orderid, String key) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject o = s.find("orders", "orderid", orderid);
			return o == null ? null : o.get(key).getAsString();
		}
	}

	/** The user's orders of the type in the store. */
	static int orders(JsonObject user, String type) {
		StubServer s = StubServer.startOnce();
		String userId = field(user, "userid");
		int n = 0;
		synchronized (s) {
			for (JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				n += type.equals(o.get("type").getAsString()) && userId.equals(o.get("userId").getAsString()) ? 1 : 0;
			}
		}
		return n;
	}

	/** Pays on a pay screen with the payment provider set to succeed, and waits for the answer. */
	static void payWithProviderSaying(boolean paid, final Activity payScreen) {
		Screen.answerPaid(paid);
		try {
			ShadowToast.reset();
			payScreen.findViewById(R.id.okBtn).performClick();
			toast();
		} finally {
			Screen.answerPaid(false);
		}
	}

	/** Opens the pay screen as the pay prompt does for the book, and waits for its order. */
	static OrderDetialActivityAndWXPayOrZFBPay payScreen(Activity from) {
		final OrderDetialActivityAndWXPayOrZFBPay pay = open(from, OrderDetialActivityAndWXPayOrZFBPay.class);
		await(new Check() {
			public boolean done() {
				return ((TextView) pay.findViewById(R.id.order_number)).getText().length() > 0;
			}
		});
		return pay;
	}

	/** Logs the parent in, opens the pay screen as the pay prompt does for the book, and pays with the provider saying paid. */
	static String buyBook(JsonObject user, String grade, String level) {
		MainActivity main = login(user);
		Intent intent = new Intent(main, OrderDetialActivityAndWXPayOrZFBPay.class);
		intent.putExtra("grade", grade);
		intent.putExtra("level", level);
		OrderDetialActivityAndWXPayOrZFBPay pay = Robolectric.buildActivity(OrderDetialActivityAndWXPayOrZFBPay.class, intent).setup().get();
		final TextView number = (TextView) pay.findViewById(R.id.order_number);
		await(new Check() {
			public boolean done() {
				return number.getText().length() > 0;
			}
		});
		payWithProviderSaying(true, pay);
		assertEquals("0", order(number.getText().toString(), "paystate"));
		return number.getText().toString();
	}

	/** From Home, Me → 我的订单. */
	static MyOrderActivity myOrders(MainActivity main) {
		main.findViewById(R.id.tab_account_layout).performClick();
		Screen.waitForNetwork(300);
		main.findViewById(R.id.my_order).performClick();
		MyOrderActivity orders = open(main, MyOrderActivity.class);
		Screen.waitForNetwork(500);
		return orders;
	}

	/** The order list of the order page of the class whose eoStatus (全部 "0", 待付款 "1", 已完成 "2") is given. */
	static ListView orderList(MyOrderActivity orders, Class<?> type, String eoStatus) {
		for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
			if (f.getClass() == type && eoStatus.equals(eoStatusOf(f)) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.list_view);
			}
		}
		throw new AssertionError("no shown " + type.getSimpleName() + " page " + eoStatus);
	}

	private static String eoStatusOf(Fragment f) {
		try {
			java.lang.reflect.Field field = f.getClass().getDeclaredField("eoStatus");
			field.setAccessible(true);
			return (String) field.get(f);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
