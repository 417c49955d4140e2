/*
 * Drives the grade textbook screens end to end under Robolectric, against the stub server's store,
 * through the Textbooks helpers. Each test makes a new parent with newParent, logs in and opens a
 * book with openBook, then taps views. open takes the Intent the current screen started and builds
 * the target activity from it, so each step is checked through the next screen's extras and views.
 * Server answers arrive asynchronously, so results are read only after Screen.waitForNetwork or
 * Textbooks.await. Media tests install a ShadowMediaPlayer info provider before playback, and
 * order tests check paystate in the store, where "1" is unpaid and "0" is paid.
 */
package com.sydaria.guoguo.textbook;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.CourseAllZi;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxz;
import com.sydaria.guoguo.fragment.my.OrderFragmentForKlxzXiziben;
import com.sydaria.guoguo.model.AliyunParams;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.happywrite.BuyXizibenActivity;
import com.sydaria.guoguo.ui.happywrite.CalligraphyClassActivity;
import com.sydaria.guoguo.ui.happywrite.ClassicalPoetryWritingActivity;
import com.sydaria.guoguo.ui.happywrite.CourseReadActivity;
import com.sydaria.guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.ui.happywrite.WordListActivity;
import com.sydaria.guoguo.ui.happywrite.WritePostureActivity1;
import com.sydaria.guoguo.ui.happywrite.XizibenListActivity;
import com.sydaria.guoguo.ui.happywrite.XizibenOrderActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.ui.my.MyOrderActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.ui.happywrite.HappyWriteActivity;
import com.sydaria.guoguo.ui.happywrite.ListenWriteActivity;
import com.sydaria.guoguo.ui.happywrite.SynchronizedClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;

import static com.sydaria.guoguo.textbook.Textbooks.newParent;
import static com.sydaria.guoguo.textbook.Textbooks.open;
import static com.sydaria.guoguo.textbook.Textbooks.openBook;
import static com.sydaria.guoguo.textbook.Textbooks.row;
import static com.sydaria.guoguo.textbook.Textbooks.tapLessonButton;
import static com.sydaria.guoguo.textbook.Textbooks.tapRow;
import static com.sydaria.guoguo.textbook.Textbooks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The grade textbook's lessons, writing, dictation, reading, characters, videos, paying, exercise books. */
@RunWith(RobolectricTestRunner.class)
public class TextbookJobsTest {

	/** From Home, tap 一年级 top: the book opens with its lessons, and a tapped lesson expands. */
	@Test
	public void openAGradeTextbookAndBrowseItsLessons() {
		// Grade 1, level 1: openBook taps the top (上) volume because the level is 1, and returns
		// once the lesson list holds at least two rows.
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		assertEquals("一年级-(上)", ((RadioButton) book.findViewById(R.id.radioButton1)).getText().toString());
		ListView lessons = Textbooks.lessons(book);
		// The list has one header row plus four lessons, so a lesson's position equals its number:
		// lesson 1 is at position 1 and lesson 4 is at position 4.
		assertEquals(1 + 4, lessons.getAdapter().getCount());
		assertEquals("1.天地人", ((TextView) row(lessons, 1).findViewById(R.id.lessontitle)).getText().toString());
		assertEquals("4.日月水火", ((TextView) row(lessons, 4).findViewById(R.id.lessontitle)).getText().toString());

		// A lesson's character grid starts hidden. row builds a new view from the adapter each
		// time, so reading the row again after the tap shows the expanded state.
		assertEquals(View.GONE, row(lessons, 1).findViewById(R.id.synchronized_gridview).getVisibility());
		tapRow(lessons, 1);
		GridView words = (GridView) row(lessons, 1).findViewById(R.id.synchronized_gridview);
		assertEquals(View.VISIBLE, words.getVisibility());
		assertEquals(3, words.getAdapter().getCount());
	}

	/** Tap a character of lesson 1: the writing screen opens with the lesson's characters and their videos. */
	@Test
	public void practiseWritingALessonsCharacters() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		ListView lessons = Textbooks.lessons(book);
		tapRow(lessons, 1);
		GridView words = (GridView) row(lessons, 1).findViewById(R.id.synchronized_gridview);
		// Position 1 and id 1 pick the grid's second character, 地, which the writing screen gets
		// back as the position extra.
		words.performItemClick(null, 1, 1);

		// The writing screen receives the lesson's whole character list, not just the tapped one,
		// with each character's video id.
		SynchronizedClassActivity write = open(book, SynchronizedClassActivity.class);
		CourseAllZi zi = (CourseAllZi) write.getIntent().getSerializableExtra("ziList");
		assertEquals(3, zi.getWord().size());
		assertEquals("地", zi.getWord().get(1).getZi());
		assertEquals("zi_5730", zi.getWord().get(1).getZiinfo().getVid());
		assertEquals(1, write.getIntent().getIntExtra("position", -1));
		assertTrue(Screen.texts(write).contains("1.天地人"));
	}

	/** Tap 听写 on lesson 1: a track ready only after the screen was left stays paused; the player shows 1/3 and steps through the lesson's mp3s. */
	@Test
	public void listenToDictationAudio() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		tapLessonButton(book, 0, R.id.enter_listen);

		// The position label reads "current/total": the first of the lesson's three tracks.
		ListenWriteActivity listen = open(book, ListenWriteActivity.class);
		assertEquals("1/3", text(listen, R.id.songPosition));
		// Gives every data source a duration of 600000 ms and a prepare delay of 0 ms, so the
		// shadow player has media info for whatever URL the screen sets before play is tapped.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(600000, 0);
			}
		});
		listen.findViewById(R.id.playing_play).performClick();
		// The Activity pause step is run through reflection right after play. The wait then lets
		// the preparation finish only after the screen was left, which is the case the next check
		// covers.
		ReflectionHelpers.callInstanceMethod(android.app.Activity.class, listen, "performPause");
		Screen.waitForNetwork(100);
		// The screen's player is read from its private mPlayer field.
		MediaPlayer player = ReflectionHelpers.getField(listen, "mPlayer");
		assertFalse("a track prepared after the screen was left stays paused", player.isPlaying());

		// Next moves from track 1 to track 2 (2/3), and previous moves back to 1/3.
		listen.findViewById(R.id.playing_next).performClick();
		assertEquals("2/3", text(listen, R.id.songPosition));
		listen.findViewById(R.id.playing_pre).performClick();
		assertEquals("1/3", text(listen, R.id.songPosition));
	}

	/** Tap 课文朗读 on lesson 1: the reading screen plays the lesson's 全文朗读, each mode its own source, until it is left. */
	@Test
	public void readTheLessonText() throws Exception {
		// A one-element array lets the anonymous listener hand the shadow out. It is set on each
		// creation, so player[0] always holds the most recently created player, whether the screen
		// reuses or recreates it.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
				player[0] = shadow;
			}
		});
		// Every source gets a duration of 2000 ms and is ready at once, so the started state can
		// be seen after a short wait.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(2000, 0);
			}
		});
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		tapLessonButton(book, 0, R.id.enter_read);

		CourseReadActivity read = open(book, CourseReadActivity.class);
		assertEquals("1.天地人", text(read, R.id.title));
		// 全文朗读 (rb_qwyd) is checked when the screen opens, so its source must already be playing.
		assertTrue(((RadioButton) read.findViewById(R.id.rb_qwyd)).isChecked());
		assertPlaying(player[0], "qwyd");
		// Switching to rb_qwfd must swap the source for that mode's mp3 and start it again.
		read.findViewById(R.id.rb_qwfd).performClick();
		assertTrue(((RadioButton) read.findViewById(R.id.rb_qwfd)).isChecked());
		assertPlaying(player[0], "qwfd");
		// The destroy step runs through reflection. An END state then shows the screen released
		// its player when it was left.
		ReflectionHelpers.callInstanceMethod(android.app.Activity.class, read, "performDestroy");
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}

	/** The player has started the lesson's source of the mode, which the media host serves. */
	private static void assertPlaying(ShadowMediaPlayer player, String mode) throws Exception {
		// Gives the asynchronous set-source and start time to finish before the state is read.
		Screen.waitForNetwork(100);
		// For grade 1, volume 1, the path segment is rj1101, and the mode name becomes the file
		// name, as in .../rj1101/qwyd.mp3.
		String url = Constant.VIDEO_KLXZ_URL + "/attachment/read/rj1101/" + mode + ".mp3";
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// This opens a real connection to the host in Constant.VIDEO_KLXZ_URL, so the check needs
		// network access and fails if the file is empty or missing.
		assertTrue(new URL(url).openConnection().getContentLength() > 0);
	}

	/** With the book paid, the lesson list's header opens the character table; a character opens its writing screen. */
	@Test
	public void browseTheNewCharacterList() {
		JsonObject user = newParent();
		// Paying first is needed here: the header row opens the character table only for a paid
		// book.
		Textbooks.buyBook(user, "1", "1");
		HappyWriteActivity book = openBook(user, 1, 1);
		// Position 0 is the header row, not a lesson.
		tapRow(Textbooks.lessons(book), 0);

		WordListActivity table = open(book, WordListActivity.class);
		ListView groups = (ListView) table.findViewById(R.id.word_list);
		// One group per letter A-Z; waits until all 26 are present.
		Textbooks.rows(groups, 26);
		// 'T' - 'A' is 19, which is T's group row. Likewise, 'E' - 'A' is 4 below.
		View t = row(groups, 'T' - 'A');
		assertEquals("T", ((TextView) t.findViewById(R.id.word_catalog)).getText().toString());
		GridView tWords = (GridView) t.findViewById(R.id.wordlist_gridview_item);
		assertEquals(1, tWords.getAdapter().getCount());
		assertEquals(2, ((GridView) row(groups, 'E' - 'A').findViewById(R.id.wordlist_gridview_item)).getAdapter().getCount());
		// T's only character is 天. The writing screen opened from the table gets that character as
		// its title and the wordList flag set.
		tWords.performItemClick(null, 0, 0);

		SynchronizedClassActivity write = open(table, SynchronizedClassActivity.class);
		assertEquals("天", write.getIntent().getStringExtra("title"));
		assertTrue(write.getIntent().getBooleanExtra("wordList", false));
		assertEquals("zi_5929", ((CourseAllZi) write.getIntent().getSerializableExtra("ziList")).getWord().get(0).getZiinfo().getVid());
	}

	/** The 写字姿势 tab lists the posture lessons; a row opens its player, with the player's credentials kept. */
	@Test
	public void watchTheWritingPostureVideos() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		book.findViewById(R.id.radioButton2).performClick();
		GridView postures = (GridView) book.findViewById(R.id.write_posture_grideview);
		Textbooks.rows(postures, 3);
		// Leaves time for the player-credentials request, whose answer the posture tab stores in
		// preferences under Constant.ALIYUN_PLAYER.
		Screen.waitForNetwork(200);
		AliyunParams params = (AliyunParams) PreferencesUtils.getObject(book, Constant.ALIYUN_PLAYER);
		assertEquals("STS.stub-access-key", params.getAccessKeyId());
		// Row 1 is the second posture lesson, whose title is passed as an extra and shown on the
		// player screen.
		tapRow(postures, 1);

		WritePostureActivity1 video = open(book, WritePostureActivity1.class);
		assertEquals("2.正确的握笔姿势", video.getIntent().getStringExtra("title"));
		assertTrue(Screen.texts(video).contains("2.正确的握笔姿势"));
	}

	/** The 综合练习 tab: hard-pen lessons, a lesson's enter button opens its video sections; 软笔 shows the brush lessons. */
	@Test
	public void watchACalligraphyLesson() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		// The third tab opens on the hard-pen (硬笔) list and waits for its three lessons.
		book.findViewById(R.id.radioButton3).performClick();
		ListView hard = (ListView) book.findViewById(R.id.listView_clligraphyClass_yb);
		Textbooks.rows(hard, 3);
		assertEquals("第1讲: 横的写法", ((TextView) row(hard, 0).findViewById(R.id.lessontitle_calligraphy)).getText().toString());
		row(hard, 0).findViewById(R.id.enter_study_calligraphy).performClick();

		CalligraphyClassActivity video = open(book, CalligraphyClassActivity.class);
		assertTrue(Screen.texts(video).contains("第1讲: 横的写法"));
		ListView sections = (ListView) video.findViewById(R.id.CalligraphyClass_listView);
		assertEquals(3, sections.getAdapter().getCount());
		assertEquals("1.起笔", ((TextView) row(sections, 0).findViewById(R.id.tv_calligraphy_class)).getText().toString());
		// The first section of a lesson is marked as playing as soon as the lesson opens.
		assertEquals("正在播放", ((TextView) row(sections, 0).findViewById(R.id.tv_calligraphy_class_state)).getText().toString());

		// The 软笔 switch shows the brush list and hides the hard-pen list inside the same tab.
		book.findViewById(R.id.soft_pen_class).performClick();
		ListView soft = (ListView) book.findViewById(R.id.listView_clligraphyClass_mb);
		assertEquals(View.VISIBLE, soft.getVisibility());
		assertEquals(View.GONE, hard.getVisibility());
		assertEquals("第2讲: 中锋行笔", ((TextView) row(soft, 1).findViewById(R.id.lessontitle_calligraphy)).getText().toString());
	}

	/** The 写字小能手 tab lists the grade's poems; the first opens its verses and player. */
	@Test
	public void watchClassicalPoetryWriting() {
		HappyWriteActivity book = openBook(newParent(), 1, 1);
		book.findViewById(R.id.radioButton4).performClick();
		GridView poems = (GridView) book.findViewById(R.id.classicalPoetryFragment_gv);
		Textbooks.rows(poems, 3);
		// The poem tab labels the grade of the opened book.
		assertEquals("一年级", text(book, R.id.tv_grade));
		tapRow(poems, 0);

		ClassicalPoetryWritingActivity poem = open(book, ClassicalPoetryWritingActivity.class);
		assertTrue(Screen.texts(poem).contains("咏鹅"));
		assertTrue(Screen.texts(poem).contains("鹅，鹅，鹅，"));
		ListView verses = (ListView) poem.findViewById(R.id.classical_listView);
		// The first verse row is marked as playing when the poem opens.
		assertEquals("正在播放", ((TextView) row(verses, 0).findViewById(R.id.tv_classical_poetry_writing_state)).getText().toString());
	}

	/** A locked lesson's pay prompt makes an unpaid order, listed under 待付款; paying it there marks it paid. */
	@Test
	public void unlockAPaidTextbook() {
		JsonObject user = newParent();
		HappyWriteActivity book = openBook(user, 1, 1);
		// Lesson index 2 is the third lesson, the first one locked on an unpaid book, so it shows
		// the pay prompt instead of opening.
		tapLessonButton(book, 2, R.id.enter_study);
		Textbooks.await(new Textbooks.Check() {
			public boolean done() {
				return Textbooks.payPrompt() != null;
			}
		});
		// Buying from the prompt opens the pay screen. payScreen waits until the order number is
		// filled, so the order already exists in the store, still unpaid ("1").
		Textbooks.tapInDialog(Textbooks.payPrompt(), "立即购买");
		OrderDetialActivityAndWXPayOrZFBPay prompt = Textbooks.payScreen(book);
		String orderid = text(prompt, R.id.order_number);
		assertEquals("1", Textbooks.order(orderid, "paystate"));
		assertEquals("￥19.9", text(prompt, R.id.pTotal_price));

		// Logging the same parent in again gives a new Home screen from which 我的订单 is reached.
		MyOrderActivity orders = Textbooks.myOrders(Textbooks.login(user));
		Screen.waitForNetwork(300);
		// Selects the textbook-order page whose eoStatus is "1" (待付款).
		ListView unpaid = Textbooks.orderList(orders, OrderFragmentForKlxz.class, "1");
		Textbooks.rows(unpaid, 1);
		View row = row(unpaid, 0);
		assertEquals(orderid, ((TextView) row.findViewById(R.id.order_number_klxz)).getText().toString());
		assertEquals("待付款", ((TextView) row.findViewById(R.id.order_status_klxz)).getText().toString());
		// The row's pay button opens the same pay screen for the existing order, rather than
		// creating a new order.
		row.findViewById(R.id.okBtn_klxz).performClick();

		OrderDetialActivityAndWXPayOrZFBPay pay = Textbooks.payScreen(orders);
		assertEquals(orderid, text(pay, R.id.order_number));
		// The provider is set to answer paid, then the pay button is tapped and the toast awaited.
		// After payment the store's paystate turns "0".
		Textbooks.payWithProviderSaying(true, pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已付款", text(pay, R.id.order_status));
		assertEquals("0", Textbooks.order(orderid, "paystate"));
		Screen.waitForNetwork(500);
		// After payment, the 待付款 list reloads without the paid order.
		assertEquals(0, unpaid.getAdapter().getCount());
	}

	/** The 小学语文习字本 page → 购买习字本 → quantities → checkout → the pay screen; the order shows under 我的订单 group 2. */
	@Test
	public void buyExerciseBooksAndPay() {
		JsonObject user = newParent();
		MainActivity main = Textbooks.login(user);
		// The banner page is opened directly with the extras Home would pass: a title, and the ad
		// page under the app's base URL (R.string.Url).
		Intent banner = new Intent(main, HtmlActivity.class);
		banner.putExtra("title", "小学语文习字本");
		banner.putExtra("url", main.getString(R.string.Url) + "rest/mobilecms/adPage?id=5");
		HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, banner).setup().get();
		page.findViewById(R.id.choosebuy).performClick();

		XizibenListActivity list = open(page, XizibenListActivity.class);
		ListView books = (ListView) list.findViewById(R.id.xiZiBenlistView);
		Textbooks.rows(books, 4);
		View first = row(books, 0);
		// Two of the first book and one of the second make 3 books. With 8 of postage the total is
		// 45.5, so the books come to 37.5.
		first.findViewById(R.id.bt_xiziben_add).performClick();
		first.findViewById(R.id.bt_xiziben_add).performClick();
		row(books, 1).findViewById(R.id.bt_xiziben_add).performClick();
		assertEquals("共: 3 本  邮费:8 元 \n合计: ￥ 45.5", text(list, R.id.priceSum));
		list.findViewById(R.id.commit_order).performClick();

		BuyXizibenActivity buy = open(list, BuyXizibenActivity.class);
		// Gives the order form time for its network loads before it is filled in.
		Screen.waitForNetwork(1000);
		((EditText) buy.findViewById(R.id.order_personName)).setText("张家长");
		((EditText) buy.findViewById(R.id.order_phoneNumber)).setText("13800000001");
		((EditText) buy.findViewById(R.id.order_address)).setText("文化东路11号");
		buy.findViewById(R.id.okBtn).performClick(); // no region chosen yet
		// An incomplete form only shows a toast and does not start the next screen.
		assertEquals("填写不全,请完善信息", ShadowToast.getTextOfLatestToast());
		buy.findViewById(R.id.positionChoice).performClick();
		// Confirming the region dialog as it opens picks the first province it offers.
		Textbooks.tapInDialog(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(text(buy, R.id.positionChoice).startsWith("山东省"));
		// With every field filled, submitting opens the pay screen and relabels the submit button.
		buy.findViewById(R.id.okBtn).performClick();

		XizibenOrderActivityAndWXPayOrZFBPay pay = open(buy, XizibenOrderActivityAndWXPayOrZFBPay.class);
		assertEquals("提交成功", text(buy, R.id.okBtn));
		String orderid = text(pay, R.id.order_number);
		// The pay screen shows two decimals for the same 45.5 total as the list.
		assertEquals("￥45.50", text(pay, R.id.pTotal_price));
		// The store records each ordered book with its quantity, in the order the books were
		// added.
		assertEquals("一年级上册习字本×2，一年级下册习字本×1", Textbooks.order(orderid, "content"));
		assertEquals("1", Textbooks.order(orderid, "paystate"));

		MyOrderActivity orders = Textbooks.myOrders(main);
		// Switches 我的订单 to the exercise-book orders, shown by OrderFragmentForKlxzXiziben.
		// eoStatus "0" is its 全部 page.
		orders.findViewById(R.id.order_rb2).performClick();
		Screen.waitForNetwork(800);
		ListView all = Textbooks.orderList(orders, OrderFragmentForKlxzXiziben.class, "0");
		Textbooks.rows(all, 1);
		assertEquals(orderid, ((TextView) row(all, 0).findViewById(R.id.order_number_klxz)).getText().toString());
	}
}
