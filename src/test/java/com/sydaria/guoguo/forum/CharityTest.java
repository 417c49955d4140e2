/*
 * Checks the charity screens under Robolectric: filing and deleting a help request, a lost child's
 * detail page dialing the family, and the charity tabs with their mutual-aid list. Screens are
 * opened through Forum.open, and picker, photo and crop results are fed back with receiveResult
 * instead of running those screens. Server state is seeded and inspected in the stub server's
 * tables while holding its monitor; the server's HTML pages are fetched over HTTP with get to
 * check what was stored and linked. The paging test removes its added rows in finally so other
 * tests see only the seeded news.
 */
package com.sydaria.guoguo.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.fragment.lovecharity.LoveCharityFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.lovecharity.LostChildDetailActivity;
import com.sydaria.guoguo.ui.mycharity.CharityAddActivity;
import com.sydaria.guoguo.ui.mycharity.CharityDetailAcitivity;
import com.sydaria.guoguo.ui.mycharity.MyCharityActivity;
import com.sydaria.guoguo.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static com.sydaria.guoguo.forum.Forum.await;
import static com.sydaria.guoguo.forum.Forum.login;
import static com.sydaria.guoguo.forum.Forum.open;
import static com.sydaria.guoguo.forum.Forum.row;
import static com.sydaria.guoguo.forum.Forum.rows;
import static com.sydaria.guoguo.forum.Forum.texts;
import static com.sydaria.guoguo.forum.Forum.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charity lists, lost children and my help requests. */
@RunWith(RobolectricTestRunner.class)
public class CharityTest {

	/** The parent files a help request with photo, region and text; it is listed, opens, and is deleted. */
	@Test
	public void publishAndDeleteMyHelpRequest() throws Exception {
		// Logs in with a seeded parent's mobile; the second argument is passed as false.
		login("13800000001", false);
		MyCharityActivity mine = Robolectric.buildActivity(MyCharityActivity.class).setup().get();
		mine.findViewById(R.id.btn_add).performClick();
		// The Intent started for a result is peeked, not taken, so open can still take it, and it
		// is kept to deliver RESULT_OK to the list screen later.
		Intent started = shadowOf(mine).peekNextStartedActivityForResult().intent;
		CharityAddActivity add = open(mine, CharityAddActivity.class);
		((EditText) add.findViewById(R.id.charity_name)).setText("陈小乐");
		((Button) add.findViewById(R.id.charity_sex)).setText("男");
		((EditText) add.findViewById(R.id.charity_address)).setText("千佛山公园南门");
		((EditText) add.findViewById(R.id.charity_phone)).setText("13800000001");
		((EditText) add.findViewById(R.id.charity_description)).setText("穿黄色羽绒服");
		add.findViewById(R.id.charity_city).performClick();
		// The region picker is not run; its result is delivered directly with the four extras the
		// form reads.
		Intent city = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("province", "山东省")
				.putExtra("city", "济南市").putExtra("district", "历下区").putExtra("regionId", "370102"));
		add.findViewById(R.id.charity_photo).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// Choosing a photo must lead on to a crop request; the crop reply carries a 60×60 bitmap
		// under "data".
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
		// The city button shows province, city and district joined with no separator.
		assertEquals("山东省济南市历下区", ((Button) add.findViewById(R.id.charity_city)).getText().toString());

		add.findViewById(R.id.btn_save).performClick();
		Forum.await(new Forum.Check() {
			public boolean done() {
				// Saving goes through the network, so the test waits until the stub server holds a
				// row with that name.
				return !rows("helps", "name", "陈小乐").isEmpty();
			}
		});
		JsonObject help = rows("helps", "name", "陈小乐").get(0);
		assertEquals("2", help.get("status").getAsString());
		// The form's "男" is stored as "m", with status "2" and classId "0".
		assertEquals("m", help.get("sex").getAsString());
		assertEquals("0", help.get("classId").getAsString());
		assertEquals("山东省济南市历下区", help.get("lostRegionName").getAsString());
		final CharityAddActivity filed = add;
		await(new Forum.Check() {
			public boolean done() {
				return filed.isFinishing();
			}
		});
		// A null result Intent is enough: the list screen only needs RESULT_OK to reload.
		shadowOf(mine).receiveResult(started, Activity.RESULT_OK, null);
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		row(list, "陈小乐");
		// Position 0 is the only row, the one just filed; row has already waited for it to appear.
		list.performItemClick(null, 0, 0);
		CharityDetailAcitivity detail = open(mine, CharityDetailAcitivity.class);
		String id = help.get("id").getAsString();
		String page = shadowOf((WebView) detail.findViewById(R.id.charity_detial)).getLastLoadedUrl();
		assertTrue(page.endsWith("?id=" + id));
		// get reads the detail page the WebView points at, so its content comes from what the
		// server stored.
		assertTrue(get(page).contains("穿黄色羽绒服")); // no unpicked birthday or lost time was sent

		// The delete control is found by the app's own delete string within the row.
		withText(row(list, "陈小乐"), mine.getString(R.string.delete)).performClick();
		await(new Forum.Check() {
			public boolean done() {
				return rows("helps", "id", id).isEmpty();
			}
		});
		final ListView shown = list;
		// Removal from the server and from the list are awaited separately, since the list
		// refreshes after the server call returns.
		await(new Forum.Check() {
			public boolean done() {
				return !texts(shown).contains("陈小乐");
			}
		});
		assertFalse(texts(list).contains("陈小乐"));
	}

	/** An approved request is in the lost-children page; its detail page dials the family's phone. */
	@Test
	public void aLostChildsDetailDialsThePhone() throws Exception {
		login("13800000001", false);
		StubServer s = StubServer.startOnce();
		String id;
		// The seeded row has status "1", unlike a freshly filed one with "2", so it counts as
		// approved and shows in the lost-children page.
		synchronized (s) {
			id = s.newId();
			JsonObject h = new JsonObject();
			h.addProperty("id", id);
			h.addProperty("userId", "1");
			h.addProperty("classId", "0");
			h.addProperty("name", "孙小宇");
			h.addProperty("sex", "m");
			h.addProperty("birthday", "2018-03-01");
			h.addProperty("lostTime", "2026-12-10");
			h.addProperty("lostPosition", "大明湖南门");
			h.addProperty("regionId", "370102");
			h.addProperty("concact", "13900000009");
			h.addProperty("photo", "upload/help/x.jpg");
			h.addProperty("description", "戴红帽子");
			h.addProperty("status", "1");
			s.table("helps").add(h);
		}
		// Captures the URL inside the page's js2java.back('…') call that ends with this row's id;
		// group 1 is what the list would hand the detail screen.
		Matcher link = Pattern.compile("js2java.back\\('([^']*id=" + id + ")'\\)")
				.matcher(get(Constant.API_URL + "/guoguo/rest/mobilecms/listChild"));
		assertTrue(link.find());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LostChildDetailActivity.class);
		intent.putExtra("title", "走失儿童");
		intent.putExtra("url", link.group(1));
		LostChildDetailActivity detail = Robolectric.buildActivity(LostChildDetailActivity.class, intent).setup().get();
		assertEquals("走失儿童", ((TextView) detail.findViewById(R.id.include_common_title_tv)).getText().toString());
		WebView web = (WebView) detail.findViewById(R.id.lost_child_detail_webview);
		String page = get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page.contains("大明湖南门") && page.contains("href=\"tel:13900000009\""));
		// Calls the screen's WebViewClient as a tap on the tel: link would, which must start
		// ACTION_DIAL with the same URI.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:13900000009");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000009", dial.getData().toString());

		// The list is queried with regionId 370000 while the row carries 370102, so the request
		// must still come back for it.
		String help = get(Constant.API_URL + "/guoguo/rest/mobilecms/helplist?regionId=370000&pageNum=1&pageSize=15");
		assertTrue(help.contains("孙小宇"));
		assertTrue(get(Constant.API_URL + "/guoguo/rest/mobilecms/newsContentPTDC?cId=" + id + "&reqCode=").contains("大明湖南门"));
	}

	/** The charity tabs switch pages; a mutual-aid row opens its article on the shared detail page. */
	@Test
	public void switchTheTabsAndOpenAnAid() {
		login("13800000001", false);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoveCharityFragment()).commitNow();
		ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
		// radioButton4 moves the pager to page 3 and radioButton3 to page 2.
		host.findViewById(R.id.radioButton4).performClick();
		assertEquals(3, pager.getCurrentItem());
		host.findViewById(R.id.radioButton3).performClick();
		assertEquals(2, pager.getCurrentItem());
		ListView aid = aidList(host).getRefreshableView();
		row(aid, "刘晨");
		// Position 1 because the pull-to-refresh list puts a header at position 0; the newest aid
		// carries cId 952.
		aid.performItemClick(null, 1, 0); // the newest, below the list's header
		CampusListDetailActivity article = open(host, CampusListDetailActivity.class);
		assertEquals("952", article.getIntent().getStringExtra("cId"));
	}

	/** With a full first page of mutual aid, pulling up past the last one keeps the rows shown. */
	@Test
	public void pullingUpPastTheLastAidKeepsTheRowsShown() {
		login("13800000001", false);
		StubServer s = StubServer.startOnce();
		List<JsonObject> added = new ArrayList<JsonObject>();
		synchronized (s) {
			// Thirteen copies of news 951 with the two seeded rows make exactly 15, a full first
			// page, so pulling up asks for a page that returns nothing.
			for (int i = 0; i < 13; i++) { // with the two seeded ones, exactly one page of 15
				JsonObject aid = s.find("news", "id", "951").deepCopy();
				aid.addProperty("id", s.newId());
				s.table("news").add(aid);
				added.add(aid);
			}
		}
		try {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoveCharityFragment()).commitNow();
			host.findViewById(R.id.radioButton3).performClick();
			PullToRefreshListView pull = aidList(host);
			ListView aid = pull.getRefreshableView();
			row(aid, "刘晨");
			Screen.waitForNetwork(200);
			Screen.pullUp(pull);
			// Forum.toast waits for the toast shown after the empty load; the rows already shown
			// must remain.
			Forum.toast();
			assertTrue(texts(aid).contains("刘晨"));
		} finally {
			// The added rows are removed even when an assertion fails, so later tests see only the
			// seeded news.
			synchronized (s) {
				for (JsonObject aid : added) {
					s.table("news").remove(aid);
				}
			}
		}
	}

	/** The charity page's mutual-aid list, once the host has laid it out. */
	private static PullToRefreshListView aidList(final FragmentActivity host) {
		await(new Forum.Check() {
			public boolean done() {
				// Each check lays the window out again, since the pager adds the aid page's views
				// only during measure and layout.
				host.getWindow().getDecorView().measure(1080, 1920);
				host.getWindow().getDecorView().layout(0, 0, 1080, 1920);
				return host.findViewById(R.id.love_help_list_pull_refresh_list) != null;
			}
		});
		return (PullToRefreshListView) host.findViewById(R.id.love_help_list_pull_refresh_list);
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes the whole body one token; an empty body makes next throw
			// NoSuchElementException, and the stream is still closed.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
