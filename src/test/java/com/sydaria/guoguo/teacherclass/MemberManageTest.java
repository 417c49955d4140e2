/*
 * Exercises the teacher's class-management screens under Robolectric against the stub server's
 * tables. Each test seeds accounts, a class and memberships through Manage, opens
 * TeacherClassManageActivity logged in as one teacher, taps through the screens, and checks both
 * the toast and the store rows. Screens started from one another are opened by hand with
 * Manage.open, and results go back with Manage.back, which first waits for the child to finish.
 * Lists load asynchronously, so every check of their contents goes through Manage.await, which
 * polls for up to 8 s before the assertion runs. Each test makes its own class through newClass,
 * whose id comes from the server's newId.
 */
package com.sydaria.guoguo.teacherclass;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.ui.teachermy.ChoiceTeacherActivity;
import com.sydaria.guoguo.ui.teachermy.ContactActivity;
import com.sydaria.guoguo.ui.teachermy.MemberAddActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherAddActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassInfoActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassInfoDetailActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherMemberListActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherClassManageActivity;
import com.sydaria.guoguo.ui.teachermy.TeacherParentAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.sydaria.guoguo.teacherclass.Manage.back;
import static com.sydaria.guoguo.teacherclass.Manage.click;
import static com.sydaria.guoguo.teacherclass.Manage.get;
import static com.sydaria.guoguo.teacherclass.Manage.listed;
import static com.sydaria.guoguo.teacherclass.Manage.open;
import static com.sydaria.guoguo.teacherclass.Manage.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A teacher manages the members of a class, from the class's management screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberManageTest {

	/** The head teacher invites a parent picked from the phone book; after a refresh the parent is listed. */
	@Test
	public void addAParentFromThePhoneBook() {
		JsonObject head = Manage.newUser("teacher", "钱老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "孔家长");
		String mobile = get(parent, "mobile");
		// The phone book stores the number in spaced form: an 11-digit mobile such as 13500001111
		// becomes "135 0000 1111". The assertion on the phone field below expects the bare digits,
		// so picking the contact has to drop the spaces.
		Manage.phoneBook("孔家长", mobile.substring(0, 3) + " " + mobile.substring(3, 7) + " " + mobile.substring(7));
		TeacherClassManageActivity manage = Manage.manage(head, c);
		// The head teacher's own row appearing shows that the first load has finished before
		// anything is tapped.
		listed(manage, "钱老师", true);

		click(manage, R.id.btn_add_member);
		// The add flow goes three screens deep: management, then the add-member choice, then the
		// parent invitation form.
		MemberAddActivity add = open(manage, MemberAddActivity.class);
		Manage.clickText(add, "邀请家长");
		TeacherParentAddActivity invite = open(add, TeacherParentAddActivity.class);
		Manage.type(invite, R.id.name, "孔家长");
		click(invite, R.id.btn_contact);
		// The contact picker queries the PhoneBook provider registered under the contacts
		// authority, which returns one row for each name and number pair.
		ContactActivity contacts = open(invite, ContactActivity.class);
		final ListView book = (ListView) contacts.findViewById(R.id.city_list);
		// The list fills asynchronously, and the phone book holds exactly one pair, so a count of
		// 1 means it is ready.
		Manage.await(new Manage.Check() {
			public boolean done() {
				return book.getCount() == 1;
			}
		});
		book.performItemClick(null, 0, 0);
		// back waits for the picker to finish and delivers its result intent to the invitation
		// form, which is how the number reaches the phone field.
		back(invite, contacts);
		assertEquals(mobile, ((EditText) invite.findViewById(R.id.phone)).getText().toString());
		click(invite, R.id.okBtn);
		// click reset the toast shadow just before, so this is the reply to the OK tap and not an
		// earlier toast.
		assertEquals("已将孔家长加入班级", toast());

		// The parent already has an account, so the store holds a joined membership (status "1")
		// rather than an invitation.
		JsonObject m = Manage.membership(get(parent, "userid"), get(c, "id"));
		assertEquals("parent", get(m, "role"));
		assertEquals("1", get(m, "status"));
		// The reload is triggered through the pull-down handler; the test only expects the new
		// parent after it.
		manage.onHeaderRefresh(null);
		listed(manage, "孔家长", true);
	}

	/** The head teacher adds a teacher of the school chosen by name, for 数学; the list reloads with him. */
	@Test
	public void addATeacher() {
		JsonObject head = Manage.newUser("teacher", "杨老师");
		JsonObject c = Manage.newClass(head);
		// Appending the head's userid makes the name unique among the school's teachers, so the
		// name search below narrows to this one teacher.
		JsonObject teacher = Manage.newUser("teacher", "朱老师" + get(head, "userid"));
		TeacherClassManageActivity manage = Manage.manage(head, c);

		click(manage, R.id.btn_add_member);
		MemberAddActivity add = open(manage, MemberAddActivity.class);
		Manage.clickText(add, "添加教师");
		TeacherAddActivity form = open(add, TeacherAddActivity.class);
		click(form, R.id.btn_choice_teacher);
		ChoiceTeacherActivity choice = open(form, ChoiceTeacherActivity.class);
		final ListView list = (ListView) choice.findViewById(R.id.list_view);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return list.getCount() > 2; // the whole list first, so it cannot land after the search
			}
		});
		// The search is typed only after the whole list has arrived, as the comment above
		// explains.
		Manage.type(choice, R.id.seacher_edit, get(teacher, "realname"));
		click(choice, R.id.seacher_btn);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return list.getCount() == 2; // the search box and one teacher
			}
		});
		assertEquals(2, list.getCount());
		// Position 1 is the only teacher, because position 0 is the search box.
		list.performItemClick(null, 1, 0);
		// Each back waits for the child to finish, so results unwind innermost first: picker to
		// form, form to add screen, add screen to management.
		back(form, choice);
		assertEquals(get(teacher, "realname"), ((TextView) form.findViewById(R.id.btn_choice_teacher)).getText().toString());
		Manage.type(form, R.id.subject_text, "数学");
		click(form, R.id.okBtn);
		back(add, form);
		back(manage, add);

		// The management list reloads on its own after the returned result; no refresh call is
		// made here.
		listed(manage, get(teacher, "realname"), true);
		JsonObject m = Manage.membership(get(teacher, "userid"), get(c, "id"));
		assertEquals("teacher", get(m, "role"));
		assertEquals("数学", get(m, "subject"));
	}

	/** A class of 17 members lists 15; pulling up adds the other 2 below them. */
	@Test
	public void pullingUpAddsTheNextPageOfMembers() {
		JsonObject head = Manage.newUser("teacher", "许老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "何家长");
		// Sixteen memberships for the same parent plus the head's make 17 rows: 15 on the first
		// page, and 2 after the next page loads.
		for (int i = 0; i < 16; i++) {
			Manage.member(parent, c, "parent");
		}
		TeacherClassManageActivity manage = Manage.manage(head, c);
		final ListView list = (ListView) manage.findViewById(R.id.list_view);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 15;
			}
		});
		// The pull-up handler is called directly with no view.
		manage.onFooterLoad(null);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return list.getAdapter().getCount() == 17;
			}
		});
		assertEquals(17, list.getAdapter().getCount());
	}

	/** A member is deleted by swiping the row; the list no longer shows him. */
	@Test
	public void deleteAMember() {
		JsonObject head = Manage.newUser("teacher", "秦老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "尤家长");
		Manage.member(parent, c, "parent");
		TeacherClassManageActivity manage = Manage.manage(head, c);
		// swipe renders the row through the adapter, taps 删除, then idles 300 ms because the screen
		// acts 250 ms after the tap.
		Manage.swipe(manage, "尤家长", "删除");
		assertEquals("删除成功", toast());
		listed(manage, "尤家长", false);
		assertNull(Manage.membership(get(parent, "userid"), get(c, "id")));
	}

	/** The head teacher entrusts a parent with the class garden; the row then shows 委托家长. */
	@Test
	public void entrustAParentWithTheClassGarden() {
		JsonObject head = Manage.newUser("teacher", "许老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "何家长");
		JsonObject m = Manage.member(parent, c, "parent");
		TeacherClassManageActivity manage = Manage.manage(head, c);
		listed(manage, "何家长", true);
		click(manage, R.id.btn_entrust_parents);
		Dialog dialog = Manage.dialog();
		// The entrust dialog reuses the lv_teachers list id for its parents.
		final ListView parents = (ListView) dialog.findViewById(R.id.lv_teachers);
		Manage.await(new Manage.Check() {
			public boolean done() {
				return parents.getCount() == 1;
			}
		});
		parents.performItemClick(parents.getAdapter().getView(0, null, parents), 0, 0);
		assertEquals("1/3", ((TextView) dialog.findViewById(R.id.tv_choice_parents)).getText().toString());
		click(dialog.findViewById(R.id.btn_ok));
		assertEquals("委托成功", toast());
		// m is the same JsonObject that member added to the store table, so the server's in-place
		// change to its role is visible without a new lookup.
		assertEquals("headparent", get(m, "role"));
		// This gives the screen time to redraw the row before its texts are read.
		Screen.waitForNetwork(300);
		assertTrue(Screen.texts(manage).contains("委托家长"));
		// After entrusting, the row's first swipe button changes from 委托家长 to 取消委托.
		assertEquals(Arrays.asList("取消委托", "删除"), Manage.swipeMenu(manage, "何家长"));
	}

	/** The head teacher hands the class over to a teacher of it and stays as its 数学 teacher. */
	@Test
	public void handTheClassOver() {
		JsonObject head = Manage.newUser("teacher", "吕老师");
		JsonObject c = Manage.newClass(head);
		// The userid suffix keeps the new head's name unique, so its index in the dialog list is
		// unambiguous.
		JsonObject next = Manage.newUser("teacher", "施老师" + get(head, "userid"));
		Manage.member(next, c, "teacher");
		final TeacherClassManageActivity manage = Manage.manage(head, c);
		click(manage, R.id.btn_assign_class);
		Dialog dialog = Manage.dialog();
		final ListView teachers = (ListView) dialog.findViewById(R.id.lv_teachers);
		final String name = get(next, "realname");
		Manage.await(new Manage.Check() {
			public boolean done() {
				return Manage.rows(teachers).contains(name);
			}
		});
		// The position comes from the name, because the dialog list may show teachers other than
		// this one.
		teachers.performItemClick(null, Manage.rows(teachers).indexOf(name), 0);
		assertEquals("已选择：" + name, ((TextView) dialog.findViewById(R.id.tv_choice_teacher)).getText().toString());
		// With rb_turn chosen and a subject typed, the old head is expected to stay in the class
		// as that subject's teacher.
		click(dialog.findViewById(R.id.rb_turn));
		((EditText) dialog.findViewById(R.id.et_subject)).setText("数学");
		click(dialog.findViewById(R.id.btn_ok));
		assertEquals("转让成功", toast());

		// c is the store's own class row, so the new head shows there directly.
		assertEquals(get(next, "userid"), get(c, "headteacher"));
		assertEquals("headteacher", get(Manage.membership(get(next, "userid"), get(c, "id")), "role"));
		JsonObject old = Manage.membership(get(head, "userid"), get(c, "id"));
		assertEquals("teacher", get(old, "role"));
		assertEquals("数学", get(old, "subject"));
		// The management bar hides once the viewer is no longer the head teacher.
		assertEquals(View.GONE, manage.findViewById(R.id.layout_class_mng).getVisibility());
	}

	/** A teacher who is not the head teacher quits the class from the menu. */
	@Test
	public void quitTheClass() {
		JsonObject head = Manage.newUser("teacher", "张老师");
		JsonObject c = Manage.newClass(head);
		JsonObject teacher = Manage.newUser("teacher", "孟老师");
		Manage.member(teacher, c, "teacher");
		// Logged in as the ordinary teacher, whose menu offers 退出班级 instead of 解散班级.
		TeacherClassManageActivity manage = Manage.manage(teacher, c);
		Manage.menu(manage, R.id.class_exit);
		Manage.confirm();
		assertEquals("已退出班级", toast());
		// finished waits for the screen to close itself after quitting.
		Manage.finished(manage);
		assertNull(Manage.membership(get(teacher, "userid"), get(c, "id")));
	}

	/** The head teacher disbands the class from the menu; the class and its members are gone. */
	@Test
	public void disbandTheClass() {
		JsonObject head = Manage.newUser("teacher", "曹老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "严家长");
		Manage.member(parent, c, "parent");
		TeacherClassManageActivity manage = Manage.manage(head, c);
		Manage.menu(manage, R.id.Class_remove);
		Manage.confirm();
		assertEquals("班级已解散", toast());
		Manage.finished(manage);
		// Disbanding must remove both the class row and every membership of the class, the
		// parent's included.
		assertTrue(Manage.where("classes", "id", get(c, "id")).isEmpty());
		assertTrue(Manage.where("memberships", "classId", get(c, "id")).isEmpty());
	}

	/** The class's details, from the menu. */
	@Test
	public void seeTheClassDetails() {
		JsonObject head = Manage.newUser("teacher", "华老师");
		JsonObject c = Manage.newClass(head);
		TeacherClassManageActivity manage = Manage.manage(head, c);
		Manage.menu(manage, R.id.class_info);
		final TeacherClassInfoDetailActivity info = open(manage, TeacherClassInfoDetailActivity.class);
		// The details arrive asynchronously, so the school name showing up marks the screen as
		// loaded.
		Manage.await(new Manage.Check() {
			public boolean done() {
				return Screen.texts(info).contains("济南市实验小学");
			}
		});
		assertEquals("济南市实验小学", text(info, R.id.class_school));
		assertEquals("三年级", text(info, R.id.class_grade));
		// The class cell holds the bare name, without the 三年级 prefix that classRow adds.
		assertEquals(get(c, "name"), text(info, R.id.class_class));
		assertEquals("山东省济南市历下区", text(info, R.id.class_region));
	}

	/**
	 * Reads the text of a TextView on the activity by id.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The class-information screen (which nothing opens yet) lists the members; a swipe deletes one. */
	@Test
	public void theClassInformationScreenListsAndDeletesMembers() {
		JsonObject head = Manage.newUser("teacher", "苏老师");
		JsonObject c = Manage.newClass(head);
		JsonObject parent = Manage.newUser("parent", "潘家长");
		Manage.member(parent, c, "parent");
		Manage.login(head);
		// The intent carries the same class row the management screen gets, built by hand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherClassInfoActivity.class);
		intent.putExtra("class", Manage.classRow(head, c));
		TeacherClassInfoActivity info = Robolectric.buildActivity(TeacherClassInfoActivity.class, intent).setup().get();
		// clickText searches only visible views, so the 班级成员 entry must be on screen.
		Manage.clickText(info, "班级成员");
		TeacherMemberListActivity members = open(info, TeacherMemberListActivity.class);
		listed(members, "苏老师", true);
		Manage.swipe(members, "潘家长", "删除");
		assertEquals("删除成功", toast());
		listed(members, "潘家长", false);
		assertNull(Manage.membership(get(parent, "userid"), get(c, "id")));
	}

	// rules

	@Test
	public void onlyTheHeadTeacherManagesTheClass() {
		JsonObject head = Manage.newUser("teacher", "金老师");
		JsonObject c = Manage.newClass(head);
		JsonObject teacher = Manage.newUser("teacher", "魏老师");
		Manage.member(teacher, c, "teacher");
		TeacherClassManageActivity asHead = Manage.manage(head, c);
		assertEquals(View.VISIBLE, asHead.findViewById(R.id.layout_class_mng).getVisibility());
		// Only the head teacher gets 添加成员 and 解散班级; an ordinary teacher gets 退出班级 instead.
		assertEquals(Arrays.asList("班级详情", "班级圈", "帮助咨询", "添加成员", "解散班级"), Manage.menuTitles(asHead));
		listed(asHead, "魏老师", true);
		assertEquals(Arrays.asList("转让班级", "删除"), Manage.swipeMenu(asHead, "魏老师"));

		// manage logs in again on a new login screen, so this instance sees the class as the
		// ordinary teacher.
		TeacherClassManageActivity asTeacher = Manage.manage(teacher, c);
		assertEquals(View.GONE, asTeacher.findViewById(R.id.layout_class_mng).getVisibility());
		assertEquals(Arrays.asList("班级详情", "班级圈", "退出班级"), Manage.menuTitles(asTeacher));
		listed(asTeacher, "金老师", true);
		// Viewed by an ordinary teacher, a row has no swipe buttons, so swipeMenu returns an empty
		// list.
		assertTrue(Manage.swipeMenu(asTeacher, "金老师").isEmpty());
	}

	/**
	 * The first swipe button depends on the row's role: a parent row offers 委托家长 and a teacher row
	 * offers 转让班级; the role labels 家长 and 老师 also show in the list.
	 */
	@Test
	public void aParentMemberIsEntrustedATeacherMemberIsHandedTheClass() {
		JsonObject head = Manage.newUser("teacher", "陶老师");
		JsonObject c = Manage.newClass(head);
		Manage.member(Manage.newUser("parent", "姜家长"), c, "parent");
		Manage.member(Manage.newUser("teacher", "戚老师"), c, "teacher");
		TeacherClassManageActivity manage = Manage.manage(head, c);
		listed(manage, "戚老师", true);
		assertEquals(Arrays.asList("委托家长", "删除"), Manage.swipeMenu(manage, "姜家长"));
		assertEquals(Arrays.asList("转让班级", "删除"), Manage.swipeMenu(manage, "戚老师"));
		assertTrue(Screen.texts(manage).containsAll(Arrays.asList("家长", "老师")));
	}

	/** A number with no account gets an invitation instead of a membership. */
	@Test
	public void aParentWithoutAnAccountIsInvitedBySms() {
		JsonObject head = Manage.newUser("teacher", "卜老师");
		JsonObject c = Manage.newClass(head);
		TeacherClassManageActivity manage = Manage.manage(head, c);
		click(manage, R.id.btn_add_member);
		MemberAddActivity add = open(manage, MemberAddActivity.class);
		Manage.clickText(add, "邀请家长");
		TeacherParentAddActivity invite = open(add, TeacherParentAddActivity.class);
		// With the name empty, OK only shows the validation toast.
		click(invite, R.id.okBtn);
		assertEquals("姓名不能为空", toast());
		Manage.type(invite, R.id.name, "毕家长");
		Manage.type(invite, R.id.phone, "13599990000");
		click(invite, R.id.okBtn);
		assertEquals("已向13599990000发送邀请短信", toast());
		// The number belongs to no account, so an invitation row records the class id instead.
		assertEquals(get(c, "id"), get(Manage.where("invitations", "phone", "13599990000").get(0), "classId"));
		// The count of 1 is the head teacher's own membership; no membership was made for the
		// invited number.
		assertEquals(1, Manage.where("memberships", "classId", get(c, "id")).size());
	}
}
