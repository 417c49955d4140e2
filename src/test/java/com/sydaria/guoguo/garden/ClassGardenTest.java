package com.sydaria.guoguo.garden;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.fragment.classgarden.ClassFragment;
import com.sydaria.guoguo.fragment.classgarden.ClassGardenFragment;
import com.sydaria.guoguo.fragment.classgarden.ClassNewGardenFragment;
import com.sydaria.guoguo.fragment.classgarden.StudentHonorListFragment;
import com.sydaria.guoguo.fragment.classgarden.StudentStyleFragment;
import com.sydaria.guoguo.fragment.classgarden.TearcherStyleFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassHonorActivity;
import com.sydaria.guoguo.ui.classgarden.ClassListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNoticeListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleActivity;
import com.sydaria.guoguo.ui.classgarden.ExtraActivitiesActivity;
import com.sydaria.guoguo.ui.classgarden.ProjectGardenActivity;
import com.sydaria.guoguo.ui.classgarden.StudentHonorActivity;
import com.sydaria.guoguo.ui.classgarden.StudentStyleActivity;
import com.sydaria.guoguo.ui.classgarden.TeacherStyleActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.Random;

import stubserver.Reply;
import stubserver.StubServer;

import static com.sydaria.guoguo.garden.GardenTest.login;
import static com.sydaria.guoguo.garden.GardenTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class home (notices, sections, timetable) and the older parent view (switch class, open sections). */
@RunWith(RobolectricTestRunner.class)
public class ClassGardenTest {

	/** The head teacher's class home shows 一年级一班's notices, honours and timetable; "more" opens the notice list. */
	@Test
	public void browseTheClassHome() {
		login("13800000002", true);
		FragmentActivity host = host(new ClassNewGardenFragment());
		shows(host, "期末考试安排");
		shows(host, "三好学生表彰");
		assertEquals(View.VISIBLE, host.findViewById(R.id.course_table_image).getVisibility());
		assertEquals(View.VISIBLE, host.findViewById(R.id.class_course_more_layout).getVisibility());

		host.findViewById(R.id.class_garden_class_notice_more).performClick();
		ClassNoticeListActivity notices = open(host, ClassNoticeListActivity.class);
		shows(notices, "期末考试安排");
		Screen.waitForNetwork(300); // the bar starts hidden until the publish check answers
		assertEquals(View.VISIBLE, notices.findViewById(R.id.radioGroup).getVisibility()); // a teacher may publish
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) notices
				.findViewById(R.id.class_garden_class_notice_pull_refresh_list)).getRefreshableView();
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(notices).getNextStartedActivity();
		assertEquals(CampusListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("901", detail.getStringExtra("cId"));
		assertEquals("ClassNotice", detail.getStringExtra("reqCode"));
	}

	/** A parent of two classes sees the first and its notices (without the publish bar), opens its class style and section lists, then switches to the other class. */
	@Test
	public void parentViewSwitchesClassAndOpensSections() {
		JsonObject parent = parentOf("31", "32");
		GardenTest.seedSet("ClassNotice", "周五下午家长会").addProperty("classId", "32");
		login(parent.get("mobile").getAsString(), false);
		FragmentActivity host = host(new ClassGardenFragment());
		shows(host, "一年级一班");
		shows(host, "期末考试安排");
		host.findViewById(R.id.class_garden_class_notice_more).performClick();
		ClassNoticeListActivity notices = open(host, ClassNoticeListActivity.class);
		shows(notices, "期末考试安排");
		assertEquals(View.GONE, notices.findViewById(R.id.radioGroup).getVisibility()); // a parent may not publish

		host.findViewById(R.id.item_class_garden_classstyle_layout).performClick();
		ClassStyleActivity style = open(host, ClassStyleActivity.class);
		shows(style, "团结 勤奋 求实 创新");
		shows(style, "人人写一手好字");
		lastRowOpensItsItem(host, R.id.item_class_garden_projectgarden_layout, ProjectGardenActivity.class,
				R.id.class_garden_project_garden_pull_refresh_list, "读后感：小王子");
		lastRowOpensItsItem(host, R.id.item_class_garden_extraactivities_layout, ExtraActivitiesActivity.class,
				R.id.class_garden_extra_activities_pull_refresh_list, "寒假推荐阅读");

		host.findViewById(R.id.item_class_garden_studentstyle_layout).performClick();
		StudentStyleActivity students = open(host, StudentStyleActivity.class);
		final android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) students
				.findViewById(R.id.class_garden_student_style_grid_pull_refresh_list)).getRefreshableView();
		long end = System.currentTimeMillis() + 8000;
		while (grid.getCount() == 0 && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		assertEquals("张小明的书法作品", ((Map<?, ?>) grid.getItemAtPosition(0)).get("title"));

		host.findViewById(R.id.include_common_title_right_layout).performClick();
		ClassListActivity classes = open(host, ClassListActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.class_list_listview);
		assertEquals(2, list.getCount());
		assertEquals("一年级二班", ((Map<?, ?>) list.getItemAtPosition(1)).get("name"));
		list.performItemClick(null, 1, 0);
		assertTrue(classes.isFinishing());
		shows(host, "一年级二班");
		shows(host, "周五下午家长会");
		assertEquals("32", PreferencesUtils.getString(host, "classId"));
	}

	/** The head teacher picks a timetable picture on the class home; it is uploaded and becomes the class's timetable. */
	@Test
	public void headTeacherUploadsTheTimetable() throws Exception {
		login("13800000002", true);
		FragmentActivity host = host(new ClassNewGardenFragment());
		shows(host, "期末考试安排");
		host.findViewById(R.id.class_course_more_layout).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_file).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivity().getAction());
		// the host hands the gallery's answer on as an event, as the old main screen did
		com.sydaria.guoguo.model.Result picked = new com.sydaria.guoguo.model.Result();
		picked.setCode(111);
		picked.setObject(new Intent().setData(android.net.Uri.fromFile(new java.io.File(GardenTest.paths(1).get(0)))));
		de.greenrobot.event.EventBus.getDefault().post(picked);
		StubServer s = StubServer.startOnce();
		long end = System.currentTimeMillis() + 8000;
		String schedule = "upload/class/31_schedule.jpg";
		while (schedule.equals("upload/class/31_schedule.jpg") && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
			synchronized (s) {
				schedule = s.find("classProfiles", "classId", "31").get("schedule").getAsString();
			}
		}
		assertTrue(schedule, schedule.startsWith("upload/"));
		assertTrue(s.files.containsKey("/" + schedule));
	}

	/** Switching to a class that has no notices shows none, not the previous class's. */
	@Test
	public void aClassWithoutNoticesShowsNone() {
		login(parentOf("31", "33").get("mobile").getAsString(), false);
		FragmentActivity host = host(new ClassGardenFragment());
		shows(host, "期末考试安排");
		host.findViewById(R.id.include_common_title_right_layout).performClick();
		ClassListActivity classes = open(host, ClassListActivity.class);
		((ListView) classes.findViewById(R.id.class_list_listview)).performItemClick(null, 1, 0);
		shows(host, "暂无公告");
		assertFalse(Screen.texts(host).contains("期末考试安排"));
	}

	/** A pull-up past a full last page keeps the rows shown (student honours, student style, teacher style). */
	@Test
	public void pullingUpPastTheLastPageKeepsTheRows() {
		String classId = StubServer.startOnce().newId();
		PreferencesUtils.putString(org.robolectric.RuntimeEnvironment.getApplication(), "classId", classId);
		pullUpPastOnePage(classId, "ClassStudentHonorRoll", new StudentHonorListFragment(), R.id.class_garden_student_honor_list_pull_refresh_list);
		pullUpPastOnePage(classId, "ClassStudentStyle", new StudentStyleFragment(), R.id.class_garden_student_style_grid_pull_refresh_list);
		pullUpPastOnePage(classId, "ClassTeacherStyle", new TearcherStyleFragment(), R.id.class_garden_class_tearcher_style_grid_pull_refresh_list);
	}

	/** With no network the older class view says so, and a tap on a section tab does not crash it. */
	@Test
	public void theClassViewWithNoNetwork() {
		shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FragmentActivity host = host(new ClassFragment());
		host.findViewById(R.id.class_garden_class_tearchstyle_layout).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	/** Opened with no one signed in, the class home is not left behind its loading dialog. */
	@Test
	public void theClassHomeWithNoOneSignedIn() {
		host(new ClassNewGardenFragment());
		Screen.waitForNetwork(300);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Seeds one full page (15) of the section in the class, shows the list, pulls up and checks the 15 rows stay. */
	static void pullUpPastOnePage(String classId, String reqCode, Fragment list, int pullId) {
		for (int i = 0; i < 15; i++) {
			GardenTest.seedSet(reqCode, reqCode + i).addProperty("classId", classId);
		}
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) host(list).findViewById(pullId);
		AdapterView<?> rows = (AdapterView<?>) pull.getRefreshableView();
		rows(rows, 15);
		Screen.pullUp(pull);
		long end = System.currentTimeMillis() + 8000;
		while (pull.getMode().showFooterLoadingLayout() && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		rows(rows, 15);
	}

	/** A pull-up adds the next page under the rows shown (a first page of 15 offers it), and an empty last page keeps them. */
	@Test
	public void pullUpAddsTheNextPage() {
		Object[][] screens = {
				{ClassStyleActivity.class, "ClassStyle", R.id.class_garden_class_style_pull_scrollview, R.id.class_garden_class_style_class_image_grid},
				{TeacherStyleActivity.class, "ClassTeacherStyle", R.id.class_garden_teacher_style_grid_pull_refresh_list, 0},
				{ClassHonorActivity.class, "ClassHonors", R.id.class_garden_class_honor_pull_refresh_list, 0},
				{StudentHonorActivity.class, "ClassStudentHonorRoll", R.id.class_garden_student_honor_list_pull_refresh_list, 0}};
		for (Object[] screen : screens) {
			String classId = StubServer.startOnce().newId();
			for (int i = 0; i < 30; i++) {
				GardenTest.seedSet((String) screen[1], "第" + i + "项").addProperty("classId", classId);
			}
			Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), (Class<?>) screen[0]).putExtra("classId", classId);
			Activity a = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class), intent).setup().get();
			PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById((Integer) screen[2]);
			AdapterView<?> list = (AdapterView<?>) ((Integer) screen[3] == 0 ? pull.getRefreshableView() : a.findViewById((Integer) screen[3]));
			rows(list, 15);
			Screen.pullUp(pull);
			rows(list, 30);
			Screen.pullUp(pull); // the third page is empty
			long end = System.currentTimeMillis() + 8000;
			while (pull.getMode() != PullToRefreshBase.Mode.PULL_FROM_START && System.currentTimeMillis() < end) {
				Screen.waitForNetwork(40);
			}
			rows(list, 30);
		}
	}

	/** Waits until the list holds the rows (headers left out). */
	static void rows(AdapterView<?> list, int count) {
		long end = System.currentTimeMillis() + 8000;
		while (rows(list) != count && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
		}
		assertEquals(list.getContext().getClass().getSimpleName(), count, rows(list));
	}

	static int rows(AdapterView<?> list) {
		android.widget.Adapter rows = list.getAdapter();
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter().getCount() : rows.getCount();
	}

	/** Opens a section list of the class home and taps its last row (the list's header is row 0): it opens that row's item. */
	static void lastRowOpensItsItem(Activity host, int section, Class<? extends Activity> type, int listId, String title) {
		host.findViewById(section).performClick();
		Activity screen = open(host, type);
		shows(screen, title);
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		list.performItemClick(null, list.getCount() - list.getFooterViewsCount() - 1, 0);
		assertEquals(title, shadowOf(screen).getNextStartedActivity().getStringExtra("title"));
	}

	static FragmentActivity host(Fragment fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return host;
	}

	/** Waits until the screen shows the text. */
	static void shows(Activity a, String text) {
		long end = System.currentTimeMillis() + 8000;
		while (!Screen.texts(a).contains(text) && System.currentTimeMillis() < end) {
			Screen.waitForNetwork(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the home's delayed first show
		}
		assertTrue(text + " not shown in " + Screen.texts(a), Screen.texts(a).contains(text));
	}

	/** A fresh parent account (password 123456) joined to the classes. */
	static JsonObject parentOf(String... classIds) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			JsonObject user = s.find("users", "userid", "1").deepCopy();
			user.addProperty("userid", s.newId());
			user.addProperty("mobile", "136" + String.format("%08d", new Random().nextInt(100000000)));
			user.addProperty("password", Reply.md5("123456"));
			s.table("users").add(user);
			for (String classId : classIds) {
				JsonObject m = new JsonObject();
				m.addProperty("id", s.newId());
				m.addProperty("userId", user.get("userid").getAsString());
				m.addProperty("classId", classId);
				m.addProperty("role", "parent");
				m.addProperty("status", "1");
				s.table("memberships").add(m);
			}
			return user;
		}
	}
}
