/*
 * Exercises the teacher's class-notice screens under Robolectric, with Manage creating teachers,
 * classes, members and notices and driving the views. Each test reaches the notice list through
 * the class management screen's menu. It then checks what the list shows, through listed and
 * Manage.rows, and what the server's news table holds, through Manage.where. Swipe actions pin and
 * delete notices, and the add form needs a title, content and a target class. Two tests make the
 * notice-list handler throw with failNoticeList to check refresh and paging after a failed load,
 * then put the handler back with TeacherClassApi.register in finally.
 */
package com.sydaria.guoguo.teacherclass;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.teachermy.ClassNoticeDetailActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassManageActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassNoticeListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherHelpList;
import com.sydaria.guoguo.ui.teachermy.TeacherNoticAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;
import stubserver.TeacherClassApi;

import static com.sydaria.guoguo.teacherclass.Manage.back;
import static com.sydaria.guoguo.teacherclass.Manage.click;
import static com.sydaria.guoguo.teacherclass.Manage.get;
import static com.sydaria.guoguo.teacherclass.Manage.listed;
import static com.sydaria.guoguo.teacherclass.Manage.open;
import static com.sydaria.guoguo.teacherclass.Manage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher publishes, pins, deletes and reads the class notices, from the class's management screen. */
@RunWith(RobolectricTestRunner.class)
public class ClassNoticeTest {

	/** Opens 我的公告 of the class from the management screen's menu. */
	private static TeacherClassNoticeListActivity notices(JsonObject teacher, JsonObject c) {
		// Each call builds a fresh management screen for the given teacher and class, so calling
		// it again with a second class shows that class's own list.
		TeacherClassManageActivity manage = Manage.manage(teacher, c);
		Manage.menu(manage, R.id.class_notice);
		return open(manage, TeacherClassNoticeListActivity.class);
	}

	/** Writes a notice of the type in the form, ticking the named classes. */
	private static void compose(final TeacherNoticAddActivity add, String title, String content, String type,
			String... classes) {
		// Types the title and content, then picks the type by its visible text. The class list
		// fills only after the form opens, hence the wait.
		Manage.type(add, R.id.notice_title, title);
		Manage.type(add, R.id.notice_content, content);
		Manage.clickText(add, type);
		final ListView list = (ListView) add.findViewById(R.id.class_list);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return list.getAdapter().getCount() > 0;
			}
		});
		// Every row whose view contains a given name has its checkbox clicked, so a name that
		// matches several rows ticks them all. A repeated name, or a later compose naming the same
		// class, clicks the box again.
		for (String name : classes) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows are built with getView rather than read from the screen, so rows that are
				// off screen are reached too.
				View row = list.getAdapter().getView(i, null, list);
				if (Manage.withText(row, name) != null) {
					((CheckBox) row.findViewById(R.id.item_cb)).performClick();
				}
			}
		}
	}

	/** A notice written once and sent to two classes is listed first in this class and held for both. */
	@Test
	public void publishANoticeToTwoClasses() {
		JsonObject head = Manage.newUser("teacher", "鲁老师");
		JsonObject c = Manage.newClass(head);
		JsonObject other = Manage.newClass(head);
		Manage.notice(head, c, "旧的公告", "2026-12-01 08:00:00");
		TeacherClassNoticeListActivity list = notices(head, c);
		listed(list, "旧的公告", true);
		click(list, R.id.btn_add);
		TeacherNoticAddActivity add = open(list, TeacherNoticAddActivity.class);
		// Classes are matched by the 三年级 prefix joined to each class's name; the one send targets
		// both classes.
		compose(add, "家长会通知", "周六上午九点在本班教室开家长会。", "通知", "三年级" + get(c, "name"), "三年级" + get(other, "name"));
		click(add, R.id.okBtn);
		// After going back from the form, the new notice must be listed before the older one.
		back(list, add);

		assertEquals(Arrays.asList("家长会通知", "旧的公告"), listed(list, "家长会通知", true));
		// The one send must leave, in each target class, a news record with the title, reqCode
		// ClassNotice, the teacher's userid as deployId, and type 1.
		for (JsonObject target : new JsonObject[]{c, other}) {
			boolean held = false;
			for (JsonObject n : Manage.where("news", "classId", get(target, "id"))) {
				held |= "家长会通知".equals(get(n, "title")) && "ClassNotice".equals(get(n, "reqCode"))
						&& get(head, "userid").equals(get(n, "deployId")) && "1".equals(get(n, "type"));
			}
			assertTrue(held);
		}
		// The other class's list shows the notice, and only that notice.
		assertEquals(Arrays.asList("家长会通知"), listed(notices(head, other), "家长会通知", true));
	}

	/** Pinning an older notice by swiping puts it first. */
	@Test
	public void pinANotice() {
		JsonObject head = Manage.newUser("teacher", "韦老师");
		JsonObject c = Manage.newClass(head);
		Manage.notice(head, c, "放假安排", "2026-12-01 08:00:00");
		Manage.notice(head, c, "作业提醒", "2026-12-05 08:00:00");
		TeacherClassNoticeListActivity list = notices(head, c);
		assertEquals(Arrays.asList("作业提醒", "放假安排"), listed(list, "放假安排", true));
		// swipe opens the row's actions and taps 置顶. The new order is awaited because the list
		// need not change before the tap returns.
		Manage.swipe(list, "放假安排", "置顶");
		final ListView rows = (ListView) list.findViewById(R.id.list_view);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return Manage.rows(rows).equals(Arrays.asList("放假安排", "作业提醒"));
			}
		});
		assertEquals(Arrays.asList("放假安排", "作业提醒"), Manage.rows(rows));
	}

	/** Deleting a notice by swiping removes it from the list and the store. */
	@Test
	public void deleteANotice() {
		JsonObject head = Manage.newUser("teacher", "马老师");
		JsonObject c = Manage.newClass(head);
		JsonObject n = Manage.notice(head, c, "春游通知", "2026-12-01 08:00:00");
		TeacherClassNoticeListActivity list = notices(head, c);
		Manage.swipe(list, "春游通知", "删除");
		listed(list, "春游通知", false);
		// The row must vanish, and no news record with the notice's id may remain.
		assertTrue(Manage.where("news", "id", get(n, "id")).isEmpty());
	}

	/** Tapping a notice opens its page, which shows the title and the text. */
	@Test
	public void readANotice() throws Exception {
		JsonObject head = Manage.newUser("teacher", "苗老师");
		JsonObject c = Manage.newClass(head);
		JsonObject n = Manage.notice(head, c, "体检通知", "2026-12-01 08:00:00");
		TeacherClassNoticeListActivity list = notices(head, c);
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		// listed returns the titles in list order, so indexOf gives the position to click.
		rows.performItemClick(null, listed(list, "体检通知", true).indexOf("体检通知"), 0);
		ClassNoticeDetailActivity detail = open(list, ClassNoticeDetailActivity.class);
		// The detail WebView must load a URL ending in the notice's id and reqCode ClassNotice.
		// Fetching that URL checks that the page names both the title and the teacher.
		String url = shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("?cId=" + get(n, "id") + "&reqCode=ClassNotice"));
		String page = fetch(url);
		assertTrue(page, page.contains("体检通知") && page.contains("苗老师"));
	}

	/** The class's help requests, from the management screen's menu. */
	@Test
	public void seeTheHelpRequestsOfTheClass() {
		JsonObject head = Manage.newUser("teacher", "凤老师");
		JsonObject c = Manage.newClass(head);
		StubServer s = StubServer.startOnce();
		// The help record is added while holding the server's monitor, so the new id and the
		// insert happen as one step against other code synchronized on the server.
		synchronized (s) {
			JsonObject h = new JsonObject();
			h.addProperty("id", s.newId());
			h.addProperty("classId", get(c, "id"));
			h.addProperty("name", "花小朵");
			h.addProperty("photo", "upload/help/1.jpg");
			h.addProperty("status", "2");
			s.table("helps").add(h);
		}
		TeacherClassManageActivity manage = Manage.manage(head, c);
		Manage.menu(manage, R.id.help_information);
		final TeacherHelpList helps = open(manage, TeacherHelpList.class);
		// The help list fills after it opens, so the test waits for the child's name to show.
		Manage.await(new Manage.Check() {
			public boolean done() {
				return com.sydaria.guoguo.Screen.texts(helps).contains("花小朵");
			}
		});
		assertTrue(com.sydaria.guoguo.Screen.texts(helps).contains("花小朵"));
	}

	// rules

	@Test
	public void anEmptyNoticeIsNotSent() {
		JsonObject head = Manage.newUser("teacher", "葛老师");
		JsonObject c = Manage.newClass(head);
		TeacherClassNoticeListActivity list = notices(head, c);
		click(list, R.id.btn_add);
		TeacherNoticAddActivity add = open(list, TeacherNoticAddActivity.class);
		compose(add, "", "明天带彩笔。", "作业", "三年级" + get(c, "name"));
		click(add, R.id.okBtn);
		assertEquals("请输入标题", toast());
		// This compose names no classes, so the class ticked by the first compose stays ticked and
		// only the content is at fault. The form must stay open with nothing stored.
		compose(add, "美术课", "   ", "作业");
		click(add, R.id.okBtn);
		assertEquals("请输入内容", toast()); // blank text passes the form, the server refuses it
		assertFalse(add.isFinishing());
		assertTrue(Manage.where("news", "classId", get(c, "id")).isEmpty());
	}

	@Test
	public void aNoticeNeedsATargetClass() {
		JsonObject head = Manage.newUser("teacher", "奚老师");
		JsonObject c = Manage.newClass(head);
		TeacherClassNoticeListActivity list = notices(head, c);
		click(list, R.id.btn_add);
		TeacherNoticAddActivity add = open(list, TeacherNoticAddActivity.class);
		// No class is ticked, so the form must refuse the notice before anything is stored.
		compose(add, "美术课", "明天带彩笔。", "作业");
		click(add, R.id.okBtn);
		assertEquals("请选择目标班级", toast());
		assertTrue(Manage.where("news", "classId", get(c, "id")).isEmpty());
	}

	/** A teacher lists only the notices he published himself. */
	@Test
	public void aTeacherListsHisOwnNotices() {
		JsonObject head = Manage.newUser("teacher", "范老师");
		JsonObject c = Manage.newClass(head);
		JsonObject teacher = Manage.newUser("teacher", "彭老师");
		// The second teacher joins the class as a teacher. His list must hold his own notice only,
		// not the head teacher's.
		Manage.member(teacher, c, "teacher");
		Manage.notice(head, c, "班主任的公告", "2026-12-01 08:00:00");
		Manage.notice(teacher, c, "数学老师的公告", "2026-12-02 08:00:00");
		List<String> shown = listed(notices(teacher, c), "数学老师的公告", true);
		assertEquals(Arrays.asList("数学老师的公告"), shown);
	}

	/** A pull-down whose reload fails leaves no dead rows: the list lays out and a tap on a row does not throw. */
	@Test
	public void aFailedRefreshLeavesNoDeadRows() {
		JsonObject head = Manage.newUser("teacher", "岑老师");
		JsonObject c = Manage.newClass(head);
		Manage.notice(head, c, "运动会通知", "2026-12-01 08:00:00");
		TeacherClassNoticeListActivity list = notices(head, c);
		listed(list, "运动会通知", true);
		StubServer server = failNoticeList();
		try {
			// ShadowToast.reset clears earlier toasts, so toast() reads the one raised by this
			// failed reload.
			ShadowToast.reset();
			list.onHeaderRefresh((AbPullToRefreshView) list.findViewById(R.id.mPullRefreshView));
			toast();
		} finally {
			TeacherClassApi.register(server);
		}
		ListView rows = (ListView) list.findViewById(R.id.list_view);
		shadowOf(Looper.getMainLooper()).idle(); // lays the list out
		// A row is clicked only if any remain; the test passes as long as the layout and the click
		// throw nothing.
		if (rows.getChildCount() > 0) {
			rows.performItemClick(rows.getChildAt(0), rows.getFirstVisiblePosition(), 0);
		}
	}

	/** A next page whose load failed is asked for again by the next pull-up. */
	@Test
	public void aFailedNextPageIsAskedForAgain() {
		JsonObject head = Manage.newUser("teacher", "聂老师");
		JsonObject c = Manage.newClass(head);
		for (int day = 1; day <= 16; day++) { // one page is 15 notices; the oldest is on page 2
			// %02d pads the day, so the timestamps of 公告1 to 公告16 sort as text in day order and
			// 公告16 is newest.
			Manage.notice(head, c, "公告" + day, String.format("2026-12-%02d 08:00:00", day));
		}
		TeacherClassNoticeListActivity list = notices(head, c);
		// Waiting for the newest title confirms that page 1 has loaded.
		listed(list, "公告16", true);
		AbPullToRefreshView pull = (AbPullToRefreshView) list.findViewById(R.id.mPullRefreshView);
		StubServer server = failNoticeList();
		try {
			ShadowToast.reset();
			list.onFooterLoad(pull);
			toast();
		} finally {
			TeacherClassApi.register(server);
		}
		// With the handler restored, this second pull-up must load page 2, so all 16 titles are
		// listed.
		list.onFooterLoad(pull);
		assertEquals(16, listed(list, "公告1", true).size());
	}

	/** Makes the server answer the notice list with an error (500) until TeacherClassApi is registered again. */
	private static StubServer failNoticeList() {
		// The handler replaces the one for url_teacher_notice_list on the shared server and stays
		// until TeacherClassApi.register runs, which each caller does in finally.
		StubServer server = StubServer.startOnce();
		server.on("url_teacher_notice_list", new StubServer.Handler() {
			public Object handle(StubServer.Request request) {
				throw new IllegalStateException("the notice list is down");
			}
		});
		return server;
	}

	/**
	 * Unlike a bare next(), this version returns an empty string for an empty body instead of
	 * throwing; the page is read as UTF-8.
	 */
	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}
}
