/*
 * Checks the rules behind the textbook screens, with the same stub server and Textbooks helpers as
 * the job tests. The rules covered are the lock on an unpaid book and its unlock by a paid
 * notification, the login redirect, the postage threshold for exercise books, cancelling unpaid
 * orders, the case of a lesson with no dictation audio, and courses loaded by a pull. Some tests
 * start the pay screen directly with grade and level extras to create orders. One test edits the
 * store's course table under the server's lock and removes its additions in a finally block, so
 * later tests see the table unchanged.
 */
package com.sydaria.guoguo.textbook;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxz;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.happywrite.ClassicalPoetryWritingActivity;
import com.sydaria.guoguo.ui.happywrite.HappyWriteActivity;
import com.sydaria.guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.ui.happywrite.SynchronizedClassActivity;
import com.sydaria.guoguo.ui.happywrite.XizibenListActivity;
import com.sydaria.guoguo.ui.my.MyOrderActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static com.sydaria.guoguo.textbook.Textbooks.newParent;
import static com.sydaria.guoguo.textbook.Textbooks.open;
import static com.sydaria.guoguo.textbook.Textbooks.openBook;
import static com.sydaria.guoguo.textbook.Textbooks.row;
import static com.sydaria.guoguo.textbook.Textbooks.tapLessonButton;
import static com.sydaria.guoguo.textbook.Textbooks.tapRow;
import static com.sydaria.guoguo.textbook.Textbooks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the textbook jobs: the paid lock and its unlock, login, exercise-book totals, cancelling, missing audio. */
@RunWith(RobolectricTestRunner.class)
public class TextbookRulesTest {

	/**
	 * Waits up to the await limit for a showing dialog that holds 立即购买. It then asserts, so a
	 * timeout fails with a message instead of passing a null dialog on.
	 */
	private static void awaitPrompt() {
		Textbooks.await(new Textbooks.Check() {
			public boolean done() {
				return Textbooks.payPrompt() != null;
			}
		});
		assertNotNull("the pay prompt shows", Textbooks.payPrompt());
	}

	/**
	 * Unpaid: lessons 1-2 and the first poem open, the third lesson and the second poem prompt to pay; a payment the
	 * provider refuses changes nothing; after the provider's paid notification they open.
	 */
	@Test
	public void lockedFromTheThirdLessonAndSecondPoemUntilAPaidNotification() {
		JsonObject user = newParent();
		HappyWriteActivity book = openBook(user, 1, 1);
		// Lesson index 1, the second lesson, is free and opens the writing screen.
		tapLessonButton(book, 1, R.id.enter_study);
		assertNotNull(open(book, SynchronizedClassActivity.class));
		tapLessonButton(book, 2, R.id.enter_study);
		awaitPrompt();
		// The locked third lesson starts no activity; it only shows the prompt.
		assertNull(shadowOf(book).getNextStartedActivity());
		// Dismissing the prompt matters because payPrompt accepts only a showing dialog. The later
		// wait then cannot be satisfied by this old prompt.
		Textbooks.tapInDialog(Textbooks.payPrompt(), "取消");

		book.findViewById(R.id.radioButton4).performClick();
		GridView poems = (GridView) book.findViewById(R.id.classicalPoetryFragment_gv);
		Textbooks.rows(poems, 3);
		// Row 1 is the second poem, the first one locked.
		tapRow(poems, 1);
		awaitPrompt();
		Textbooks.tapInDialog(Textbooks.payPrompt(), "立即购买");
		OrderDetialActivityAndWXPayOrZFBPay pay = Textbooks.payScreen(book);
		String orderid = text(pay, R.id.order_number);

		// A refusal only shows the failure toast, and the order stays unpaid ("1"). Paying again
		// on the same screen with a paid answer flips it to "0".
		Textbooks.payWithProviderSaying(false, pay);
		assertEquals("支付失败或已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Textbooks.order(orderid, "paystate"));
		Textbooks.payWithProviderSaying(true, pay);
		assertEquals("0", Textbooks.order(orderid, "paystate"));

		// A newly opened book reloads its paid state. The fourth lesson (index 3) and the third
		// poem (row 2) then open without a prompt.
		HappyWriteActivity paid = openBook(user, 1, 1);
		tapLessonButton(paid, 3, R.id.enter_study);
		assertNotNull(open(paid, SynchronizedClassActivity.class));
		paid.findViewById(R.id.radioButton4).performClick();
		GridView paidPoems = (GridView) paid.findViewById(R.id.classicalPoetryFragment_gv);
		Textbooks.rows(paidPoems, 3);
		Screen.waitForNetwork(200);
		tapRow(paidPoems, 2);
		assertEquals("春晓", ((com.sydaria.guoguo.model.Poems.PoemBean) open(paid, ClassicalPoetryWritingActivity.class)
				.getIntent().getSerializableExtra("poemBean")).getTitle());
	}

	/** Logged out, a grade book opens the login screen. */
	@Test
	public void loggedOutABookOpensLogin() {
		StubServer.startOnce();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Grade 2, lower volume: tapBook taps row 1 of the book list while no one is logged in.
		Textbooks.tapBook(main, 2, false);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The exercise-book total adds the postage up to the free-postage threshold (5 books) and waives it above. */
	@Test
	public void exerciseBookTotalWaivesPostageAboveTheThreshold() {
		// Logs a parent in first, then builds the list screen directly.
		Textbooks.login(newParent());
		XizibenListActivity list = Robolectric.buildActivity(XizibenListActivity.class).setup().get();
		ListView books = (ListView) list.findViewById(R.id.xiZiBenlistView);
		Textbooks.rows(books, 4);
		View add = row(books, 2).findViewById(R.id.bt_xiziben_add);
		// Five copies of the third book come to 62.5, plus 8 of postage, giving 70.5. At 5 books
		// the postage still applies.
		for (int i = 0; i < 5; i++) {
			add.performClick();
		}
		assertEquals("共: 5 本  邮费:8 元 \n合计: ￥ 70.5", text(list, R.id.priceSum));
		// The sixth copy makes 6 × 12.5 = 75.0, and the postage drops to 0.
		add.performClick();
		assertEquals("共: 6 本  邮费: 0 元  \n合计: ￥ 75.0", text(list, R.id.priceSum));
		list.findViewById(R.id.commit_order).performClick();
		// The postage extra passed to the order form is the int 0.
		assertEquals(0, shadowOf(list).getNextStartedActivity().getExtras().get("postage"));
	}

	/** Cancelling an unpaid textbook order under 待付款 removes it, and the list reloads without it. */
	@Test
	public void cancellingAnUnpaidTextbookOrder() {
		JsonObject user = newParent();
		MainActivity main = Textbooks.login(user);
		// Starts the pay screen as the prompt would for grade 2, level 2. Opening it creates one
		// unpaid klxz order for this parent.
		Intent prompt = new Intent(main, OrderDetialActivityAndWXPayOrZFBPay.class);
		prompt.putExtra("grade", "2");
		prompt.putExtra("level", "2");
		main.startActivity(prompt);
		String orderid = text(Textbooks.payScreen(main), R.id.order_number);
		assertEquals(1, Textbooks.orders(user, "klxz"));

		MyOrderActivity orders = Textbooks.myOrders(main);
		ListView unpaid = Textbooks.orderList(orders, OrderFragmentForKlxz.class, "1");
		Textbooks.rows(unpaid, 1);
		cancelFirst(unpaid);
		// After cancelling, the order is gone from the store, not just marked, so its lookup gives
		// null.
		assertNull(Textbooks.order(orderid, "paystate"));
		assertEquals(0, Textbooks.orders(user, "klxz"));
		Screen.waitForNetwork(500);
		assertEquals(0, unpaid.getAdapter().getCount());
	}

	/** Back from the exercise-book orders, the rebuilt 待付款 page reloads once after a cancel, so each order shows once. */
	@Test
	public void aRebuiltOrderPageShowsEachOrderOnce() {
		JsonObject user = newParent();
		MainActivity main = Textbooks.login(user);
		// Creates two unpaid orders, one for grade 1 and one for grade 2, both level 2.
		for (String grade : new String[] {"1", "2"}) {
			Intent prompt = new Intent(main, OrderDetialActivityAndWXPayOrZFBPay.class);
			prompt.putExtra("grade", grade);
			prompt.putExtra("level", "2");
			main.startActivity(prompt);
			Textbooks.payScreen(main);
		}
		MyOrderActivity orders = Textbooks.myOrders(main);
		// swiped over to the exercise-book orders and back, the textbook pages are rebuilt
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager)
				((android.view.ViewGroup) orders.findViewById(R.id.mAbSlidingTabView)).getChildAt(1);
		pager.setCurrentItem(3, false);
		Screen.waitForNetwork(500);
		pager.setCurrentItem(0, false);
		Screen.waitForNetwork(500);
		ListView unpaid = Textbooks.orderList(orders, OrderFragmentForKlxz.class, "1");
		// Both orders must show before the cancel.
		Textbooks.rows(unpaid, 2);
		cancelFirst(unpaid);
		Screen.waitForNetwork(500);
		// Exactly one row remains. A page that reloaded twice would list the remaining order
		// twice.
		assertEquals(1, unpaid.getAdapter().getCount());
	}

	/** A lesson without dictation audio says so instead of opening the player. */
	@Test
	public void noDictationAudioShowsItsToast() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		// Lesson index 3, the fourth lesson, has no dictation audio.
		tapLessonButton(book, 3, R.id.enter_listen);
		assertEquals("本课暂无听写音频", Textbooks.toast());
		assertNull(shadowOf(book).getNextStartedActivity());
		// The lesson list still shows the same lessons after the toast.
		assertEquals("4.日月水火", ((TextView) row(Textbooks.lessons(book), 4).findViewById(R.id.lessontitle)).getText().toString());
	}

	/** Courses published after an empty first load come in with a pull: their rows open, and the 软笔 tab shows. */
	@Test
	public void calligraphyCoursesPublishedAfterAnEmptyLoadComeInWithAPull() throws Exception {
		// Level 2 opens the lower volume of grade 1.
		HappyWriteActivity book = openBook(newParent(), 1, 2);
		book.findViewById(R.id.radioButton3).performClick();
		final View tabs = book.findViewById(R.id.radioGroup_calligraphy_class);
		Textbooks.await(new Textbooks.Check() {
			public boolean done() {
				return tabs.getVisibility() == View.GONE; // 一年级下册 has no courses yet
			}
		});
		StubServer s = StubServer.startOnce();
		JsonArray courses = s.table("calligraphy");
		List<JsonObject> added = new ArrayList<JsonObject>();
		// The course table is shared with the running server, so it is read and changed only while
		// holding the server's lock.
		synchronized (s) {
			for (JsonElement e : courses) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				// Every level-1, number-1 course is deep-copied and relabelled as level 2, so the
				// originals keep their level.
				if ("1".equals(c.get("level").getAsString()) && "1".equals(c.get("number").getAsString())) {
					c.addProperty("level", "2");
					added.add(c);
				}
			}
			// The copies are added after the loop, because adding to the array while iterating it
			// would break the iteration.
			for (JsonObject c : added) {
				courses.add(c);
			}
		}
		try {
			PullToRefreshBase<?> pull = (PullToRefreshBase<?>) book.findViewById(R.id.klxz_calligraphy_refreshScrollview);
			// The pull is simulated by reading PullToRefreshBase's private refresh listener and
			// calling onRefresh on it directly.
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) listener.get(pull)).onRefresh(pull);
			ListView hard = (ListView) book.findViewById(R.id.listView_clligraphyClass_yb);
			Textbooks.rows(hard, 1);
			tapRow(hard, 0);
			// Once courses exist, the tabs hidden by the empty first load become visible again.
			assertEquals(View.VISIBLE, tabs.getVisibility());
		} finally {
			// Removes the added copies even when a check fails, so the table is back as it was for
			// other tests.
			synchronized (s) {
				for (JsonObject c : added) {
					courses.remove(c);
				}
			}
		}
	}

	/** Cancels the first unpaid order through its confirm dialog. */
	private static void cancelFirst(ListView unpaid) {
		// The cancel button asks for confirmation in a dialog.
		row(unpaid, 0).findViewById(R.id.cancelBtn_klxz).performClick();
		// Clearing earlier toasts makes toast() wait for the one that follows the confirm.
		ShadowToast.reset();
		Textbooks.tapInDialog(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "确定");
		assertEquals("订单已取消", Textbooks.toast());
	}
}
