/*
 * Robolectric tests of a parent's class flows against the StubServer, driven through the Classes
 * helpers. Each test first sets the store (clearing seed user 1's memberships, adding membership
 * rows or creating a fresh parent), then logs in and walks the pickers in the order region,
 * school, grade, class. choose opens each picker, taps a row and hands the result back. The tests
 * then check the memberships table and the MyClassActivity and MyClassDetail screens. The first
 * two tests share seed parent 13800000001, so each starts with leaveAll("1").
 */
package com.sydaria.guoguo.classes;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.my.ClassAddActivity;
import com.sydaria.guoguo.ui.my.ClassChoiceActivity;
import com.sydaria.guoguo.ui.my.ClassNoneActivity;
import com.sydaria.guoguo.ui.my.GradeChoiceActivity;
import com.sydaria.guoguo.ui.my.MyClassActivity;
import com.sydaria.guoguo.ui.my.MyClassDetail;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Join a class as a parent, view my class membership and leave it, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ParentClassTest {

	/** With no class yet, the seed parent applies for 一年级二班; it is listed as pending. */
	@Test
	public void joinAClassAsAParent() {
		// With no memberships, 我的班级 starts ClassNoneActivity instead of the class list.
		Classes.leaveAll("1");
		MainActivity main = myClass("13800000001");
		ClassNoneActivity none = open(main, ClassNoneActivity.class);
		// Restricting the search to Button avoids matching a TextView that shows the same text.
		Classes.withText(none.findViewById(android.R.id.content), "添加班级", android.widget.Button.class).performClick();
		ClassAddActivity add = open(none, ClassAddActivity.class);
		Classes.region(add, R.id.btn_province_choice);
		choose(add, R.id.btn_school, SchoolChoiceActivity.class, "济南市实验小学");
		choose(add, R.id.btn_grade, GradeChoiceActivity.class, "一年级");
		choose(add, R.id.btn_class, ClassChoiceActivity.class, "二班");
		type(add, R.id.stuname_text, "张小明");
		click(add, R.id.btn_sex);
		// Wheel item 0 gives 男 for sex, and item 1 of the relation wheel gives 妈妈.
		Classes.wheel(0);
		click(add, R.id.relation_btn);
		Classes.wheel(1);
		assertEquals("男", text(add, R.id.btn_sex));
		assertEquals("妈妈", text(add, R.id.relation_btn));
		click(add, R.id.okBtn);

		// Saving runs in the background, so the test waits for the form to finish before reading
		// its result.
		Classes.await(new Classes.Check() {
			public boolean done() {
				return add.isFinishing();
			}
		});
		assertEquals("Add", shadowOf(add).getResultIntent().getStringExtra("RESULT"));
		// Handing back the "Add" result makes ClassNoneActivity finish as well.
		back(none, add);
		assertTrue(none.isFinishing());
		// The application becomes a membership of class 32 with status "2", which member marks as
		// a join request.
		JsonObject m = Classes.membership("1", "32");
		assertEquals("2", get(m, "status"));
		assertEquals("parent", get(m, "role"));
		assertEquals("张小明", get(m, "stuName"));
		assertEquals("m", get(m, "sex"));
		assertEquals("妈妈", get(m, "relation"));

		click(main, R.id.my_class);
		MyClassActivity mine = open(main, MyClassActivity.class);
		tapRow(mine, "一年级二班");
		MyClassDetail detail = open(mine, MyClassDetail.class);
		// The pending status shows as 待审核 in the detail.
		assertEquals("待审核", text(detail, R.id.class_status));
		shows(detail, R.id.stuname_text, "张小明");
	}

	/** The seed parent opens his class, sees the child and relation, and leaves the class. */
	@Test
	public void viewMyClassAndLeaveIt() {
		Classes.leaveAll("1");
		// A joined membership (status "1") is written straight into the store; its fields are set
		// under the server's lock by set.
		JsonObject m = Classes.member(StubServer.startOnce().find("users", "userid", "1"),
				StubServer.startOnce().find("classes", "id", "33"), "parent", "1");
		Classes.set(m, "stuName", "张小红");
		Classes.set(m, "sex", "f");
		Classes.set(m, "relation", "爸爸");
		MainActivity main = myClass("13800000001");
		MyClassActivity mine = open(main, MyClassActivity.class);
		tapRow(mine, "二年级一班");
		MyClassDetail detail = open(mine, MyClassDetail.class);
		shows(detail, R.id.stuname_text, "张小红");
		assertEquals("已加入", text(detail, R.id.class_status));
		assertEquals("济南市实验小学", text(detail, R.id.btn_school));
		assertEquals("二年级", text(detail, R.id.btn_grade));
		assertEquals("一班", text(detail, R.id.btn_class));
		assertEquals("女", text(detail, R.id.btn_sex));
		assertEquals("爸爸", text(detail, R.id.relation_btn));
		click(detail, R.id.btn_exit);
		// Leaving asks for confirmation, and confirm taps 确定 in that dialog.
		Classes.confirm();

		assertEquals("已退出班级", toast());
		back(mine, detail);
		assertNull(Classes.membership("1", "33"));
		Screen.waitForNetwork(500);
		// After the wait, the reloaded list no longer has the class.
		assertEquals(-1, Classes.position((android.widget.ListView) mine.findViewById(R.id.list_view), "二年级一班"));
	}

	@Test
	public void thePickersGoInOrderRegionSchoolGradeClass() {
		ClassAddActivity add = applyForm();
		click(add, R.id.btn_school);
		assertEquals("请先选择区域", toast());
		Classes.region(add, R.id.btn_province_choice);
		click(add, R.id.btn_grade);
		assertEquals("请先选择学校", toast());
		choose(add, R.id.btn_school, SchoolChoiceActivity.class, "济南市实验小学");
		click(add, R.id.btn_class);
		assertEquals("请先选择年级", toast());
		// No picker opens before its earlier choice is made; the last check confirms the class
		// picker never started.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	/** A training institution's class has no grade; the application and its detail go to the tr_ endpoints. */
	@Test
	public void aTrainingInstitutionClassHasNoGrade() {
		// A fresh parent keeps the seed parent's memberships out of this flow.
		JsonObject parent = Classes.newUser("parent", "王家长");
		ClassAddActivity add = applyForm(get(parent, "mobile"));
		Classes.region(add, R.id.btn_province_choice);
		click(add, R.id.btn_school);
		SchoolChoiceActivity school = open(add, SchoolChoiceActivity.class);
		click(school, R.id.rb_rimschool);
		tapRow(school, "墨香书法培训中心");
		back(add, school);
		// A training institution hides the grade row, so the class is chosen right after the
		// school.
		assertEquals(View.GONE, add.findViewById(R.id.layout_grader).getVisibility());
		choose(add, R.id.btn_class, ClassChoiceActivity.class, "硬笔书法一班");
		type(add, R.id.stuname_text, "王小乐");
		click(add, R.id.okBtn);
		Classes.await(new Classes.Check() {
			public boolean done() {
				return add.isFinishing();
			}
		});
		assertEquals("2", get(Classes.membership(get(parent, "userid"), "34"), "status"));

		// The list is started with a plain Intent rather than from the Me tab.
		MyClassActivity mine = Classes.start(add, MyClassActivity.class);
		tapRow(mine, "硬笔书法一班");
		MyClassDetail detail = open(mine, MyClassDetail.class);
		shows(detail, R.id.btn_school, "墨香书法培训中心");
		assertEquals("王小乐", text(detail, R.id.stuname_text));
		// The detail screen hides its grade row too, under a separate id.
		assertEquals(View.GONE, detail.findViewById(R.id.layout_grade).getVisibility());
	}

	@Test
	public void anApplicationNeedsTheChildsName() {
		ClassAddActivity add = applyForm(get(Classes.newUser("parent", "赵家长"), "mobile"));
		Classes.region(add, R.id.btn_province_choice);
		choose(add, R.id.btn_school, SchoolChoiceActivity.class, "济南市实验小学");
		choose(add, R.id.btn_grade, GradeChoiceActivity.class, "一年级");
		choose(add, R.id.btn_class, ClassChoiceActivity.class, "一班");
		Screen.waitForNetwork(200);
		click(add, R.id.okBtn);
		assertEquals("请填写孩子姓名", toast());
		// Without the child's name, the form stays open.
		assertTrue(!add.isFinishing());
	}

	/** Logs in and taps 我的班级 on the Me tab. */
	private static MainActivity myClass(String mobile) {
		MainActivity main = Classes.login(mobile, false);
		click(main, R.id.tab_account_layout);
		Screen.waitForNetwork(100);
		click(main, R.id.my_class);
		return main;
	}

	private static ClassAddActivity applyForm() {
		return applyForm(get(Classes.newUser("parent", "钱家长"), "mobile"));
	}

	/** The application form as 我的班级's add button opens it, for a fresh parent. */
	private static ClassAddActivity applyForm(String mobile) {
		Activity main = Classes.login(mobile, false);
		return Classes.start(main, ClassAddActivity.class);
	}
}
