/*
 * Robolectric tests that drive the teacher screens against the in-process stub server and then
 * check the stub store's rows for what the app sent. Each test makes its own users, classes and
 * requests through the Classes helpers, logs in, starts a screen and taps its views. It then reads
 * the JsonObject rows it holds back out under the server's lock. Polling waits go through
 * Classes.await, and the assertion after each wait repeats its condition, so a wait that ends
 * without the condition holding fails right there. The private helpers at the end wait for a
 * screen to finish, read the home fragment's private badge views by reflection, copy a seeded help
 * row and look up a store row.
 */
package com.sydaria.guoguo.classes;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.fragment.teachermy.TeacherInfoFragment;
import com.sydaria.guoguo.ui.my.ClassChoiceActivity;
import com.sydaria.guoguo.ui.my.GradeChoiceActivity;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;
import com.sydaria.guoguo.ui.teachermy.HelpCheckActivity;
import com.sydaria.guoguo.ui.teachermy.HelpCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.ParentCheckActivity;
import com.sydaria.guoguo.ui.teachermy.ParentCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.ScoreListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherAddClassActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherCheckActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherCheckListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import stubserver.StubServer;

import static com.sydaria.guoguo.classes.Classes.back;
import static com.sydaria.guoguo.classes.Classes.choose;
import static com.sydaria.guoguo.classes.Classes.click;
import static com.sydaria.guoguo.classes.Classes.get;
import static com.sydaria.guoguo.classes.Classes.open;
import static com.sydaria.guoguo.classes.Classes.shows;
import static com.sydaria.guoguo.classes.Classes.tapRow;
import static com.sydaria.guoguo.classes.Classes.text;
import static com.sydaria.guoguo.classes.Classes.toast;
import static com.sydaria.guoguo.classes.Classes.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher creates a class or applies to join one; approvals and the points history. */
@RunWith(RobolectricTestRunner.class)
public class TeacherClassTest {

	/** A teacher of 济南市实验小学 creates 三年级 with its school prefilled, and heads it. */
	@Test
	public void createAClass() {
		// A fresh teacher per test keeps this test's classes and memberships apart from rows other
		// tests make in the same store.
		JsonObject teacher = Classes.newUser("teacher", "孙老师");
		final TeacherClassCreateActivity create = Classes.start(Classes.login(get(teacher, "mobile"), true),
				TeacherClassCreateActivity.class);
		// Nothing has been chosen yet, so the school text can only come from the logged-in
		// teacher's own school.
		assertEquals("济南市实验小学", text(create, R.id.btn_school));
		choose(create, R.id.btn_grade, GradeChoiceActivity.class, "三年级");
		// The userid in the name makes it unique, so the lookup by name further down can only
		// match the class made here.
		String name = "书法" + get(teacher, "userid") + "班";
		type(create, R.id.class_text, name);
		click(create, R.id.btn_year);
		// The test expects the year button to show 2025 after this wheel turn.
		Classes.wheel(26);
		assertEquals("2025", text(create, R.id.btn_year));
		click(create, R.id.okBtn);
		// Submitting finishes the screen only after the create request completes, so waiting on
		// isFinishing also waits for the server.
		Classes.await(new Classes.Check() {
			public boolean done() {
				return create.isFinishing();
			}
		});
		assertTrue(create.isFinishing());
		JsonObject c = row("classes", "name", name);
		assertNotNull(c);
		// The grade chosen on the form reaches the stored class as its grade id, with class type 0
		// and the creator as headteacher.
		assertEquals("23", get(c, "gradeId"));
		assertEquals("0", get(c, "classType"));
		assertEquals(get(teacher, "userid"), get(c, "headteacher"));
		// The creator also gets a headteacher membership that is already at status 1, with no
		// approval step.
		JsonObject head = Classes.membership(get(teacher, "userid"), get(c, "id"));
		assertEquals("headteacher", get(head, "role"));
		assertEquals("1", get(head, "status"));
	}

	/**
	 * The create form: the year wheel opens on this year, another school drops the grade, and a
	 * district of a second city whose city level is also named 市辖区 is found under its own city.
	 */
	@Test
	public void theCreateFormKeepsItsChoicesTogether() {
		GGApplication.getDbUtils(); // fills the region table
		// The app's database and region table must exist before these raw inserts, which is why
		// getDbUtils runs first.
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("guoguo.db", 0, null);
		// Each row's third value is the id of the row above it, so the district 和平区 hangs under a
		// 市辖区 that belongs to 天津市 and not to any other city's 市辖区.
		db.execSQL("INSERT INTO com_sydaria_guoguo_model_City VALUES ('120000', '天津市', '100000', '2'),"
				+ " ('120100', '市辖区', '120000', '3'), ('120101', '和平区', '120100', '4')");
		db.close();
		JsonObject teacher = Classes.newUser("teacher", "冯老师");
		TeacherClassCreateActivity create = Classes.start(Classes.login(get(teacher, "mobile"), true),
				TeacherClassCreateActivity.class);
		// Pressing OK without turning the wheel keeps its starting value, which must be the
		// current calendar year.
		click(create, R.id.btn_year);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(create, R.id.btn_year));

		choose(create, R.id.btn_grade, GradeChoiceActivity.class, "三年级");
		// The grade belonged to the old school, so picking a new school must blank it.
		choose(create, R.id.btn_school, SchoolChoiceActivity.class, "历下区明湖小学");
		assertEquals("", text(create, R.id.btn_grade));

		Classes.region(create, R.id.btn_province_choice, 2, "天津市和平区");
		// Tapping the school button starts the school list with the chosen district as regionId.
		// 120101 is the district inserted above, which shows the picker resolved it under its own
		// city.
		click(create, R.id.btn_school);
		assertEquals("120101", shadowOf(create).getNextStartedActivity().getStringExtra("regionId"));
	}

	/** A teacher applies to teach 数学 in 一年级一班; the request waits for the headteacher. */
	@Test
	public void applyToJoinAClass() {
		JsonObject teacher = Classes.newUser("teacher", "周老师");
		final TeacherAddClassActivity add = Classes.start(Classes.login(get(teacher, "mobile"), true),
				TeacherAddClassActivity.class);
		choose(add, R.id.btn_grade, GradeChoiceActivity.class, "一年级");
		choose(add, R.id.btn_class, ClassChoiceActivity.class, "一班");
		type(add, R.id.subject, "数学");
		click(add, R.id.okBtn);
		Classes.await(new Classes.Check() {
			public boolean done() {
				return add.isFinishing();
			}
		});
		assertTrue(add.isFinishing());
		// The membership is read from the store under the class id the test expects the chosen
		// grade and class to carry.
		JsonObject m = Classes.membership(get(teacher, "userid"), "31");
		assertEquals("teacher", get(m, "role"));
		// Status 2 is the pending state that the headteacher's approval later turns into 1.
		assertEquals("2", get(m, "status"));
		assertEquals("数学", get(m, "subject"));
	}

	/** Choosing another school drops the grade and class chosen under the old one. */
	@Test
	public void anotherSchoolNeedsItsOwnClass() {
		JsonObject teacher = Classes.newUser("teacher", "吴老师");
		TeacherAddClassActivity add = Classes.start(Classes.login(get(teacher, "mobile"), true),
				TeacherAddClassActivity.class);
		choose(add, R.id.btn_grade, GradeChoiceActivity.class, "一年级");
		choose(add, R.id.btn_class, ClassChoiceActivity.class, "一班");
		// Changing the school clears the grade and class chosen under the old one, so the submit
		// below has no class.
		choose(add, R.id.btn_school, SchoolChoiceActivity.class, "历下区明湖小学");
		type(add, R.id.subject, "数学");
		click(add, R.id.okBtn);
		// The form stops at its own check and shows a toast instead of sending the request.
		assertEquals("班级不能为空", toast());
		// The wait gives any stray request time to reach the store, so the null check below means
		// no membership was made.
		Screen.waitForNetwork(300);
		assertNull(Classes.membership(get(teacher, "userid"), "31"));
	}

	/** The headteacher approves a parent's request; it leaves the list and the parent has joined. */
	@Test
	public void approveAParent() {
		JsonObject head = Classes.newUser("teacher", "吴老师");
		JsonObject c = Classes.newClass(head);
		JsonObject parent = Classes.newUser("parent", "郑家长");
		// A membership at status 2 is a pending request that the headteacher's check list shows.
		JsonObject request = Classes.member(parent, c, "parent", "2");
		Classes.set(request, "stuName", "郑小雨");
		Classes.set(request, "sex", "f");
		Classes.set(request, "relation", "妈妈");
		// The fields set above are what the review screen displays.
		ParentCheckListActivity list = Classes.start(Classes.login(get(head, "mobile"), true), ParentCheckListActivity.class);
		// A list row reads as the applicant's name, the join phrase, the grade and the class name.
		tapRow(list, "郑家长 申请加入三年级" + get(c, "name"));
		ParentCheckActivity check = open(list, ParentCheckActivity.class);
		shows(check, R.id.check_stuname, "郑小雨");
		// The stored sex f is shown as 女.
		assertEquals("女", text(check, R.id.check_sex));
		assertEquals("妈妈", text(check, R.id.check_relation));
		assertEquals("济南市实验小学", text(check, R.id.check_school));
		assertEquals("三年级", text(check, R.id.check_grade));
		click(check, R.id.okBtn);
		// Approval takes effect only after the confirm dialog is accepted.
		Classes.confirm();
		finished(check);

		assertEquals("1", get(request, "status"));
		// Approving updates both the request's status and the parent's hasclass flag.
		assertEquals("1", get(parent, "hasclass"));
		// Going back must refresh the list. Its only pending request was the one just approved, so
		// the list ends empty.
		back(list, check);
		Screen.waitForNetwork(500);
		assertEquals(0, ((android.widget.ListView) list.findViewById(R.id.list_view)).getCount());
	}

	/** The headteacher approves a teacher who asked to teach 英语 in his class. */
	@Test
	public void approveATeacher() {
		JsonObject head = Classes.newUser("teacher", "冯老师");
		JsonObject c = Classes.newClass(head);
		JsonObject applicant = Classes.newUser("teacher", "陈老师");
		JsonObject request = Classes.member(applicant, c, "teacher", "2");
		Classes.set(request, "subject", "英语");
		TeacherCheckListActivity list = Classes.start(Classes.login(get(head, "mobile"), true), TeacherCheckListActivity.class);
		tapRow(list, "陈老师 申请加入三年级" + get(c, "name"));
		// The teacher review screen shows the subject the applicant asked to teach.
		TeacherCheckActivity check = open(list, TeacherCheckActivity.class);
		shows(check, R.id.check_subject, "英语");
		assertEquals("陈老师", text(check, R.id.check_name));
		click(check, R.id.okBtn);
		Classes.confirm();
		finished(check);
		assertEquals("1", get(request, "status"));
	}

	/** A help request of the class is reviewed and approved. */
	@Test
	public void approveAHelpRequest() {
		JsonObject head = Classes.newUser("teacher", "褚老师");
		JsonObject c = Classes.newClass(head);
		// The request is a copy of the seeded help row moved into the new class, so its other
		// fields keep the seeded values shown below.
		JsonObject help = help(c, "卫小东");
		HelpCheckListActivity list = Classes.start(Classes.login(get(head, "mobile"), true), HelpCheckListActivity.class);
		tapRow(list, "卫小东");
		HelpCheckActivity check = open(list, HelpCheckActivity.class);
		shows(check, R.id.help_name, "卫小东");
		assertEquals("男", text(check, R.id.help_sex));
		assertEquals("2019年05月06日", text(check, R.id.help_birth));
		assertEquals("16:30:00", text(check, R.id.help_time));
		click(check, R.id.okBtn);
		Classes.confirm();
		// Help approval shows a toast before the screen finishes.
		assertEquals("审核通过", toast());
		finished(check);
		assertEquals("1", get(help, "status"));
	}

	/** The seed teacher's points history, newest first. */
	@Test
	public void seeThePointsHistory() {
		// The seeded teacher already has three points rows in the store, so no setup is needed
		// here.
		ScoreListActivity scores = Classes.start(Classes.login("13800000002", true), ScoreListActivity.class);
		final android.widget.ListView list = (android.widget.ListView) scores.findViewById(R.id.list_view);
		Classes.await(new Classes.Check() {
			public boolean done() {
				return list.getCount() == 3;
			}
		});
		assertEquals(3, list.getCount());
		assertTrue(Screen.texts(scores).contains("发布班级通知"));
		// Item 0 must be the notice row, which checks the order as well as the count.
		assertEquals("发布班级通知", ((com.sydaria.guoguo.model.ScoreModel) list.getItemAtPosition(0)).getScoreFrom());
	}

	/**
	 * Rejecting through the cancel button and the confirm dialog sets the request's status to 3.
	 */
	@Test
	public void rejectingARequestMarksItRejected() {
		JsonObject head = Classes.newUser("teacher", "蒋老师");
		JsonObject c = Classes.newClass(head);
		JsonObject request = Classes.member(Classes.newUser("parent", "沈家长"), c, "parent", "2");
		ParentCheckListActivity list = Classes.start(Classes.login(get(head, "mobile"), true), ParentCheckListActivity.class);
		tapRow(list, "沈家长 申请加入三年级" + get(c, "name"));
		ParentCheckActivity check = open(list, ParentCheckActivity.class);
		click(check, R.id.cancelBtn);
		Classes.confirm();
		finished(check);
		assertEquals("3", get(request, "status"));
	}

	/** The teacher home shows the teacher's photo; its badges count the pending requests, and follow an approval. */
	@Test
	public void theBadgesCountThePendingRequests() throws Exception {
		JsonObject head = Classes.newUser("teacher", "韩老师");
		JsonObject c = Classes.newClass(head);
		// Two parent requests and one teacher request are pending, which are the counts the first
		// two badges must show.
		JsonObject first = Classes.member(Classes.newUser("parent", "杨家长"), c, "parent", "2");
		Classes.member(Classes.newUser("parent", "朱家长"), c, "parent", "2");
		Classes.member(Classes.newUser("teacher", "秦老师"), c, "teacher", "2");
		Classes.login(get(head, "mobile"), true);
		// A plain FragmentActivity is enough to host the home fragment. commitNow attaches it at
		// once, so getView is not null on the next line.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TeacherInfoFragment home = new TeacherInfoFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
		// Waiting for the photo first makes sure the fragment's loading has run before its badges
		// are read.
		Screen.awaitHostPicture((ImageView) home.getView().findViewById(R.id.user_photo));
		badge(home, "badgeView1", "2");
		badge(home, "badgeView2", "1");
		badge(home, "badgeView3", "0");
		final String shown = "三年级" + get(c, "name");
		final FragmentActivity screen = host;
		Classes.await(new Classes.Check() {
			public boolean done() {
				return Screen.texts(screen).contains(shown);
			}
		});
		assertTrue(Screen.texts(host).contains(shown));

		// The check screen is opened straight from an Intent whose parent extra holds only the
		// request's id.
		ParentCheckActivity check = Robolectric.buildActivity(ParentCheckActivity.class,
				new android.content.Intent(host, ParentCheckActivity.class).putExtra("parent", map(first))).setup().get();
		click(check, R.id.okBtn);
		Classes.confirm();
		finished(check);
		// The first badge drops from 2 to 1 on the same fragment instance, without rebuilding it.
		badge(home, "badgeView1", "1");
	}

	/**
	 * A request already at status 3 cannot be approved: the screen shows a toast, stays open and
	 * leaves the status at 3.
	 */
	@Test
	public void onlyAPendingRequestCanBeReviewed() {
		JsonObject head = Classes.newUser("teacher", "许老师");
		JsonObject request = Classes.member(Classes.newUser("parent", "何家长"), Classes.newClass(head), "parent", "3");
		Classes.login(get(head, "mobile"), true);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ParentCheckActivity check = Robolectric.buildActivity(ParentCheckActivity.class,
				new android.content.Intent(host, ParentCheckActivity.class).putExtra("parent", map(request))).setup().get();
		click(check, R.id.okBtn);
		Classes.confirm();
		assertEquals("该申请已处理或已取消", toast());
		assertFalse(check.isFinishing());
		assertEquals("3", get(request, "status"));
	}

	/**
	 * Builds the parent extra the check screen reads. The map carries only the request id.
	 */
	private static java.util.HashMap<String, Object> map(JsonObject request) {
		java.util.HashMap<String, Object> row = new java.util.HashMap<String, Object>();
		row.put("id", get(request, "id"));
		return row;
	}

	private static void finished(final Activity a) {
		Classes.await(new Classes.Check() {
			public boolean done() {
				return a.isFinishing();
			}
		});
		assertTrue(a.isFinishing());
	}

	/** Waits until the badge of the fragment shows the count. */
	private static void badge(TeacherInfoFragment home, String field, final String count) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the fragment's field is renamed, which
		// fails the test at this line.
		Field f = TeacherInfoFragment.class.getDeclaredField(field);
		f.setAccessible(true);
		final TextView badge = (TextView) f.get(home);
		Classes.await(new Classes.Check() {
			public boolean done() {
				return count.equals(badge.getText().toString());
			}
		});
		// The field name is the failure message, so a failure names which badge was wrong.
		assertEquals(field, count, badge.getText().toString());
	}

	/** A pending help request of the class in the store. */
	private static JsonObject help(JsonObject c, String name) {
		StubServer s = StubServer.startOnce();
		// The server's threads also touch the store, so reading and adding rows holds the server's
		// lock.
		synchronized (s) {
			// deepCopy leaves the seeded row 51 unchanged for other tests. The new id and classId
			// make the copy a separate request of this class.
			JsonObject h = s.find("helps", "id", "51").deepCopy();
			h.addProperty("id", s.newId());
			h.addProperty("classId", get(c, "id"));
			h.addProperty("name", name);
			// Status 2 puts the copy in the headteacher's pending help list.
			h.addProperty("status", "2");
			s.table("helps").add(h);
			return h;
		}
	}

	private static JsonObject row(String table, String field, String value) {
		StubServer s = StubServer.startOnce();
		synchronized (s) {
			// The find runs under the server's lock, like every other store access in this file.
			return s.find(table, field, value);
		}
	}
}
