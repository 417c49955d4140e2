/*
 * Runs the app's start path under Robolectric against the StubServer that @Before fetches for each
 * test: the splash countdown, Home's city, district and textbook-version pickers, the banner and
 * news pages, paging and pull-to-refresh, back to exit, the boot receiver, a tampered version
 * answer and a login conflict. Activities are built with Robolectric.buildActivity, and follow
 * reaches the next one by taking the Intent the previous activity queued and building the named
 * class from it. Network work is given time with Screen.waitForNetwork, and the splash timer is
 * advanced with the main looper's idleFor. Pages the app loads are fetched again over HTTP to
 * check what they contain.
 */
package com.sydaria.guoguo.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.stx.xhb.xbanner.XBanner;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.receiver.BootReceiver;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.PictureDetailsActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.home.CityListActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.ui.EaseUserErrorActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;
import com.sydaria.guoguo_new.ui.SplashActivity;
import com.sydaria.guoguo_new.ui.TeacherNewsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Scanner;

import stubserver.Reply;
import stubserver.StartApi;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path, from the launcher, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	/**
	 * Kept so tests can read records or replace handlers. A test that replaces a handler puts the
	 * normal handlers back in finally, because the same server answers the later tests.
	 */
	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.startOnce();
	}

	/**
	 * setup runs create, start and resume. The 1500 ms that follow let Home's startup requests
	 * complete, so callers can read the loaded views at once.
	 */
	private static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screen.waitForNetwork(1500);
		return main;
	}

	/** The started activity of the given class, built from the Intent the app sent. */
	private static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the Intent off the queue, so each started activity can be
		// followed only once; null means the screen started nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Building from the app's own Intent keeps its extras, so the new activity gets exactly
		// what the caller sent.
		T activity = Robolectric.buildActivity(type, next).setup().get();
		Screen.waitForNetwork(1000);
		return activity;
	}

	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole body as one
	 * token, read as UTF-8. An empty body makes next() throw NoSuchElementException, unlike the
	 * fetch in ClassNoticeTest.
	 */
	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	@Test
	public void openTheAppAndLandOnHome() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The two idles pin the launch time: after 3 s nothing has started yet, and by 5 s in all
		// Home has been started and the splash is finishing.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull("the countdown has not run out yet", shadowOf(splash).getNextStartedActivity());
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(2));
		MainActivity main = follow(splash, MainActivity.class);
		assertTrue(splash.isFinishing());

		RecyclerView books = (RecyclerView) main.findViewById(R.id.book_list);
		assertEquals(6, books.getAdapter().getItemCount());
		assertTrue(Screen.texts(main).contains("济南市实验小学举办书法节，欢迎阅读。"));
		// The ternary turns a missing pager into -1 so the check fails as an assertion rather than
		// a NullPointerException; the banner should hold two pages.
		assertEquals(2, ((XBanner) main.findViewById(R.id.xbanner)).getChildAt(0) == null ? -1
				: ((android.support.v4.view.ViewPager) ((XBanner) main.findViewById(R.id.xbanner)).getChildAt(0)).getAdapter().getCount());
	}

	@Test
	public void earlyTapOnTheCountdownOpensHomeOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// A tap at 1.5 s starts Home at once. Idling 6 s more, past the full countdown, must not
		// queue a second start.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1500));
		splash.findViewById(R.id.timeview).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull("the timed open must not start Home a second time", shadowOf(splash).getNextStartedActivity());
	}

	/** Back during the countdown leaves the app: the finished start screen opens nothing later. */
	@Test
	public void backDuringTheCountdownOpensNothing() {
		// The controller is kept so that, after back, the splash can be taken through pause, stop
		// and destroy before the looper runs past the countdown.
		org.robolectric.android.controller.ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void chooseMyCityAndRegion() {
		MainActivity main = openMain();
		// the location stand-in reported 济南市, which MainActivity matched in the region data
		assertEquals("370100", PreferencesUtils.getString(main, "regionId"));

		TextView address = (TextView) main.findViewById(R.id.city_address);
		// Tapping the address shows the in-page city view, with a grid of districts for the
		// current city.
		Screen.click(address);
		GridView grid = (GridView) main.findViewById(R.id.city_grid);
		assertEquals(View.VISIBLE, main.findViewById(R.id.city_view).getVisibility());
		int count = grid.getAdapter().getCount();
		boolean hasLixia = false;
		// Grid items may be City objects; any other item falls back to toString for its name. No
		// grouping row may appear, and 历下区 must.
		for (int i = 0; i < count; i++) {
			String name = grid.getAdapter().getItem(i).toString();
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof com.sydaria.guoguo.model.City) {
				name = ((com.sydaria.guoguo.model.City) item).getCityName();
			}
			assertFalse("grouping rows are dropped", "市辖区".equals(name) || "县".equals(name));
			hasLixia |= "历下区".equals(name);
		}
		assertTrue("the 市辖区 row is replaced by its districts", hasLixia);
		int lixia = -1;
		// This second loop casts every item to City, so it throws ClassCastException if any item
		// is not one. It keeps the last match.
		for (int i = 0; i < count; i++) {
			if ("历下区".equals(((com.sydaria.guoguo.model.City) grid.getAdapter().getItem(i)).getCityName())) {
				lixia = i;
			}
		}
		// The click is given a freshly built row view; choosing 历下区 must set the label and store
		// regionId 370102.
		grid.performItemClick(grid.getAdapter().getView(lixia, null, grid), lixia, lixia);
		assertEquals("历下区", address.getText().toString());
		assertEquals("370102", PreferencesUtils.getString(main, "regionId"));

		// the city list: search and pick a city, MainActivity stores it
		Screen.click(main.findViewById(R.id.switch_btn));
		// switch_btn starts CityListActivity for a result. The recorded request supplies the
		// Intent to build the list with and the request to answer afterwards.
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, request.intent).setup().get();
		((EditText) cities.findViewById(R.id.clear_text)).setText("青岛");
		// After 青岛 has been typed into the search box, the loop finds the position of the
		// SortModel named 青岛市, or leaves -1.
		ListView list = (ListView) cities.findViewById(R.id.country_lvcountry);
		int qingdao = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof com.sydaria.guoguo.model.SortModel
					&& "青岛市".equals(((com.sydaria.guoguo.model.SortModel) item).getName())) {
				qingdao = i;
			}
		}
		assertTrue("search finds 青岛市", qingdao >= 0);
		// Picking the city finishes the list with a result. receiveResult hands that result Intent
		// back to Home, which must then store regionId 370200 and show the city name.
		list.performItemClick(list.getAdapter().getView(qingdao, null, list), qingdao, qingdao);
		assertTrue(cities.isFinishing());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("370200", PreferencesUtils.getString(main, "regionId"));
		assertEquals("青岛市", address.getText().toString());
	}

	/** A saved city that the region table lacks opens an empty district picker. */
	@Test
	public void aSavedCityWithoutRegionsShowsNoDistricts() {
		MainActivity main = openMain();
		// A saved city name that has no entry in the region data makes the click show the city
		// view with the grid GONE.
		PreferencesUtils.putString(main, "city_name", "香港");
		Screen.click(main.findViewById(R.id.city_address));
		assertEquals(View.VISIBLE, main.findViewById(R.id.city_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.city_grid).getVisibility());
	}

	@Test
	public void pickATextbookVersion() {
		MainActivity main = openMain();
		// The version button opens a PopupWindow, read through the application shadow. Its list
		// holds three versions; choosing position 1 must set the label to 苏教版 and dismiss the
		// popup.
		Screen.click(main.findViewById(R.id.btn_select_version));
		android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		ListView versions = (ListView) popup.getContentView().findViewById(R.id.lv_version);
		assertEquals(3, versions.getAdapter().getCount());
		versions.performItemClick(versions.getAdapter().getView(1, null, versions), 1, 1);
		assertEquals("苏教版", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void readABannerPage() throws Exception {
		MainActivity main = openMain();
		XBanner banner = (XBanner) main.findViewById(R.id.xbanner);
		// The XBanner's first child is its ViewPager; clicking the pager's first child opens
		// HtmlActivity.
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) banner.getChildAt(0);
		pager.getChildAt(0).performClick();
		HtmlActivity page = follow(main, HtmlActivity.class);
		assertEquals(View.GONE, page.findViewById(R.id.choosebuy).getVisibility()); // not the exercise-book page
		// The WebView's last loaded URL must be the ad page for id 1. Fetching it over HTTP checks
		// the HTML that was served.
		String url = shadowOf((WebView) page.findViewById(R.id.charity_detial)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("rest/mobilecms/adPage?id=1"));
		String html = fetch(url);
		assertTrue(html.contains("快乐写字 同步课堂"));
		// the banner page's picture is served by the image host
		String picture = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"/>"));
		assertTrue(new URL(picture).openConnection().getContentLength() > 0);
		// tapping it opens the gallery (as HtmlActivity does); a long press saves it to the storage
		ArrayList<String> photos = new ArrayList<String>();
		photos.add(picture);
		PictureDetailsActivity gallery = Robolectric.buildActivity(PictureDetailsActivity.class,
				new Intent(page, PictureDetailsActivity.class).putExtra("photoList", photos)).setup().get();
		Screen.waitForNetwork(100);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((android.view.ViewGroup) gallery.findViewById(R.id.picture_viewpager)).getChildAt(0).performLongClick();
		// The long press on the first gallery page shows a dialog, and its save_photo button
		// starts the save.
		ShadowDialog.getLatestDialog().findViewById(R.id.save_photo).performClick();
		// The save reports with a toast at no fixed time, so the test polls for up to 8 s of wall
		// time, letting 40 ms of network work run each round, then checks the saved-to-folder
		// text.
		long end = System.currentTimeMillis() + 8000;
		while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		assertEquals("图片成功保存至/cguoguo/photoDownload/", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browseTheNewsAndReadAnArticle() throws Exception {
		MainActivity main = openMain();
		// The "more" row opens TeacherNewsActivity. Its BaseQuickAdapter's data must hold one
		// first page of 15 items.
		Screen.click(main.findViewById(R.id.home_more_layout));
		TeacherNewsActivity news = follow(main, TeacherNewsActivity.class);
		assertTrue(Screen.texts(news).toString(), Screen.texts(news).contains("名师工作室开放日"));
		// firstRecycler searches the decor view depth-first, so no view id is needed to find the
		// list.
		RecyclerView list = (RecyclerView) firstRecycler(news.getWindow().getDecorView());
		assertEquals("the first page holds 15 items", 15, ((BaseQuickAdapter) list.getAdapter()).getData().size());
		// Position 1 is the second item, whose detail page must load the content URL with cId 102.
		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		CampusListDetailActivity article = follow(news, CampusListDetailActivity.class);
		WebView web = (WebView) firstWebView(article.getWindow().getDecorView());
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("newsContentPTDC?cId=102"));
		assertTrue(fetch(url).contains("名师工作室开放日"));
		// The shadow WebView is made to report an anchor hit. The touch listener must return false
		// on both down and up, leaving the link tap to the WebView.
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			assertFalse("a tap on a link goes on to the page",
					shadowOf(web).getOnTouchListener().onTouch(web, MotionEvent.obtain(0, 0, action, 10, 10, 0)));
		}
	}

	/** On the Home "more" list and on the News tab: paging stops after a short page, and a pull-to-refresh pages again. */
	@Test
	public void pagingStopsAfterAShortPageUntilARefresh() throws Exception {
		// The same paging check runs on the news screen and then on Home's third tab
		// (campus_swipe).
		TeacherNewsActivity news = Robolectric.buildActivity(TeacherNewsActivity.class).setup().get();
		pageToTheEndAndRefresh((SwipeRefreshLayout) news.findViewById(R.id.swipe_refresh));
		MainActivity main = openMain();
		Screen.click(main.findViewById(R.id.tab_three_layout));
		pageToTheEndAndRefresh((SwipeRefreshLayout) main.findViewById(R.id.campus_swipe));
	}

	/**
	 * Expects 18 items, served as a page of 15 and a page of 3. At first the adapter counts 15
	 * data rows plus one load-more footer, 16 in all. Clicking the footer's first child loads page
	 * 2, giving 18 data rows, and because 3 is short of a full page the footer goes, so the item
	 * count is also 18. The first pass ends with a pull that refreshes back to page 1, and the
	 * second pass repeats the check, showing that a refresh turns paging back on.
	 */
	private static void pageToTheEndAndRefresh(SwipeRefreshLayout swipe) throws Exception {
		Screen.waitForNetwork(1000);
		BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) firstRecycler(swipe)).getAdapter();
		for (int pull = 0; pull < 2; pull++) {
			assertEquals("page 1 and the footer that loads more", 16, adapter.getItemCount());
			adapter.getFooterLayout().getChildAt(0).performClick();
			Screen.waitForNetwork(1000);
			assertEquals("page 2 brings the last 3 of 18", 18, adapter.getData().size());
			assertEquals("the footer that loads more is gone", 18, adapter.getItemCount());
			if (pull == 0) { // a finger pulls the list down
				long t = SystemClock.uptimeMillis();
				// A synthetic drag: down at y 10, moves in 100 px steps to y 1010, then up, far
				// past SwipeRefreshLayout's trigger distance, so a refresh starts.
				swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
				for (int y = 110; y <= 1010; y += 100) {
					swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
				}
				swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1010, 0));
				// the spinner's animation ends; the end is reported while drawing, which Robolectric does not do
				java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
				end.setAccessible(true);
				for (int i = 0; i < swipe.getChildCount(); i++) {
					if (swipe.getChildAt(i) instanceof ImageView) { // the spinner
						end.invoke(swipe.getChildAt(i));
					}
				}
				Screen.waitForNetwork(1000);
			}
		}
	}

	/** Back on Home only warns; a second press within two seconds leaves. A cancelled permission request is refused. */
	@Test
	public void backTwiceToLeaveHome() {
		MainActivity main = openMain();
		// One ACTION_DOWN back event is sent twice, at once, well inside the two-second window:
		// the first press only shows backExit, the second finishes Home.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(main.getString(R.string.backExit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
		// Empty permission and result arrays, the form a cancelled request takes, must be answered
		// with the write-permission-refused toast.
		main.onRequestPermissionsResult(100, new String[0], new int[0]);
		assertEquals("写入权限被拒绝", ShadowToast.getTextOfLatestToast());
	}

	/** At boot the located city becomes the home city. */
	@Test
	public void bootStoresTheLocatedCity() {
		Context app = RuntimeEnvironment.getApplication();
		// The receiver is called directly with the boot action; idling the main looper runs
		// anything it posted before the stored regionId and home city are read.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("370100", PreferencesUtils.getString(app, "regionId"));
		assertEquals("济南市", PreferencesUtils.getString(app, "home_city"));
	}

	@Test
	public void aTamperedVersionAnswerIsRefused() {
		// Wraps the normal version handler: its answer is kept, but m5 is replaced with the MD5 of
		// a different string, so Home must show the MD5 failure toast and load no banner pages.
		server.on("url_klxz_Versionggxz", new StubServer.Handler() {
			public Object handle(StubServer.Request request) {
				JsonObject answer = StartApi.version(server, request);
				answer.addProperty("m5", Reply.md5("another rdk"));
				return answer;
			}
		});
		try {
			MainActivity main = openMain();
			assertEquals("MD5验证未通过", ShadowToast.getTextOfLatestToast());
			android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) ((XBanner) main.findViewById(R.id.xbanner)).getChildAt(0);
			assertTrue("no banner is shown", pager.getAdapter() == null || pager.getAdapter().getCount() == 0);
		} finally {
			StartApi.register(server);
		}
	}

	@Test
	public void recoverFromALoginConflict() throws Exception {
		// Logs in through the form as a parent, then waits until a user object is stored in the
		// preferences.
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username_edt)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password_edt)).setText("123456");
		((RadioButton) login.findViewById(R.id.login_parent_rb)).setChecked(true);
		login.findViewById(R.id.login_btn).performClick();
		Screen.waitForNetwork(1500);
		assertNotNull(PreferencesUtils.getObject(login, "user"));
		// the same account logs in on another device
		JsonObject user = server.find("users", "userid", "1");
		user.addProperty("logincode", "another-device");

		// With the server's logincode changed, Home must start EaseUserErrorActivity, which follow
		// builds from the queued Intent.
		MainActivity main = openMain();
		EaseUserErrorActivity conflict = follow(main, EaseUserErrorActivity.class);
		TextView relogin = null;
		// Scans buttonLayout's children for the 重新登录 button. relogin stays null if none matches,
		// and the click then throws.
		for (int i = 0; i < ((android.view.ViewGroup) conflict.findViewById(R.id.buttonLayout)).getChildCount(); i++) {
			TextView button = (TextView) ((android.view.ViewGroup) conflict.findViewById(R.id.buttonLayout)).getChildAt(i);
			if ("重新登录".equals(button.getText().toString())) {
				relogin = button;
			}
		}
		relogin.performClick();
		Screen.waitForNetwork(1500);
		assertTrue(conflict.isFinishing());
		// After logging in again, the stored logincode must equal the server's new value.
		assertEquals(user.get("logincode").getAsString(), PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "logincode"));
	}

	static View firstRecycler(View v) {
		return first(v, RecyclerView.class);
	}

	static View firstWebView(View v) {
		return first(v, WebView.class);
	}

	/**
	 * Depth-first, pre-order search that returns the first view, the root included, that is an
	 * instance of type, or null; children are searched in index order.
	 */
	static View first(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = first(((android.view.ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
