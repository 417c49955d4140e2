/*
 * Robolectric tests that drive the profile screens against the StubServer. Each test creates an
 * account, opens its profile from the Me row, types and taps through dialogs and pickers, then
 * checks the toast, the stored user row and a freshly built screen. The helpers wait for
 * background loads (loaded, chooseSchool, chosen), feed gallery and crop results into the activity
 * (avatar), and find a school row by name (position). chooseSchool must run before chosen, because
 * chosen waits for later results to replace the region's first list of schools. Store rows are
 * shared with the server, so the last test edits one while holding the server's lock.
 */
package com.sydaria.guoguo.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ab.view.wheel.AbWheelView;
import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.Screen;
import com.sydaria.guoguo.model.ClassModel2;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.TeacherMyInfoActivity;
import com.sydaria.guoguo.ui.my.ModifyMobileActivity;
import com.sydaria.guoguo.ui.my.MyInfoActivity;
import com.sydaria.guoguo.ui.my.SchoolChoiceActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

import static com.sydaria.guoguo.account.Accounts.click;
import static com.sydaria.guoguo.account.Accounts.field;
import static com.sydaria.guoguo.account.Accounts.open;
import static com.sydaria.guoguo.account.Accounts.text;
import static com.sydaria.guoguo.account.Accounts.toast;
import static com.sydaria.guoguo.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my profile, change the bound mobile, and the school rules. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** A parent changes nickname and sex, picks and crops an avatar, and saves. */
	@Test
	public void editMyProfileAsAParent() {
		// The server is kept so the uploaded avatar can be looked up among the files it received.
		StubServer s = StubServer.startOnce();
		JsonObject user = Accounts.newUser("parent");
		MyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), MyInfoActivity.class);
		// Waits for the stored nickname to appear, so the edit below starts from a loaded form.
		loaded(info, R.id.nick_name, field(user, "nickname"));
		type(info, R.id.nick_name, "豆豆妈妈");
		click(info, R.id.btn_sex);
		// The sex picker is the latest dialog shown; item 1 of its wheel is later read back as "f"
		// in the row and shown as 女.
		Dialog sex = ShadowDialog.getLatestDialog();
		((AbWheelView) sex.findViewById(R.id.sex_view)).setCurrentItem(1);
		sex.findViewById(R.id.okBtn).performClick();
		avatar(info, R.id.parent_myinfo);
		click(info, R.id.btn_save);

		assertEquals("修改成功", toast());
		assertTrue(info.isFinishing());
		assertEquals("豆豆妈妈", field(user, "nickname"));
		assertEquals("f", field(user, "sex"));
		// The saved photo field names a file the stub server received, keyed by that path with a
		// leading slash.
		assertTrue(s.files.containsKey("/" + field(user, "photo")));
		// A new screen built without an Intent must reload the saved values, which shows they were
		// stored and not just left on the first screen.
		MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
		loaded(again, R.id.nick_name, "豆豆妈妈");
		assertEquals("女", text(again, R.id.btn_sex));
	}

	/** A teacher picks a region, searches and chooses a school, and saves. */
	@Test
	public void editMyProfileAsATeacherWithTheSchool() {
		JsonObject user = Accounts.newUser("teacher");
		TeacherMyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), TeacherMyInfoActivity.class);
		// The seed teacher starts at 济南市实验小学, which chooseSchool also uses to tell when the
		// region's schools have loaded.
		loaded(info, R.id.btn_school, "济南市实验小学");
		type(info, R.id.nick_name, "王老师");
		type(info, R.id.username, "王芳");
		Screen.waitForNetwork(300); // the region lists are read from the database in the background
		click(info, R.id.btn_region);
		// Index 1 on the province wheel and 0 on the city and district wheels give 山东省济南市历下区.
		RegisterTest.pick(ShadowDialog.getLatestDialog(), 1, 0, 0);
		assertEquals("山东省济南市历下区", text(info, R.id.btn_region));
		SchoolChoiceActivity choice = chooseSchool(info);
		type(choice, R.id.clear_text, "明湖");
		// The search replaces the region's list; chosen waits until 济南市实验小学 is gone and the match
		// is shown.
		click(choice, R.id.school_seach);
		chosen(info, choice, "历下区明湖小学");
		click(info, R.id.btn_save);

		assertEquals("修改成功", toast());
		assertTrue(info.isFinishing());
		// The row now points at the searched school and keeps the teacher role, unlike the
		// training-institution case below, which changes it.
		assertEquals("12", field(user, "teacherschid"));
		assertEquals("teacher", field(user, "rolecode"));
		assertEquals("王老师", field(user, "nickname"));
		// The real name is checked on the User cached in preferences under "user", not on the
		// server row.
		assertEquals("王芳", ((User) PreferencesUtils.getObject(info, "user")).getRealName());
		TeacherMyInfoActivity again = Robolectric.buildActivity(TeacherMyInfoActivity.class).setup().get();
		loaded(again, R.id.btn_school, "历下区明湖小学");
		assertEquals("山东省济南市历下区", text(again, R.id.btn_region));
	}

	/** A new mobile bound with its SMS code; login is asked again, with the new number. */
	@Test
	public void changeTheBoundMobile() {
		JsonObject user = Accounts.newUser("parent");
		MyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), MyInfoActivity.class);
		click(info, R.id.btn_modify_mobile);
		ModifyMobileActivity modify = open(info, ModifyMobileActivity.class);
		String mobile = Accounts.freeMobile();
		type(modify, R.id.mobile_text, mobile);
		click(modify, R.id.get_password_code_btn);
		// The code is typed only after get_password_code_btn has asked for one for this number.
		type(modify, R.id.sms_text, Accounts.smsCode(mobile));
		click(modify, R.id.okBtn);

		assertEquals("修改成功,请使用新手机号登陆", toast());
		open(modify, LoginActivity.class);
		// After the change, the cached user is dropped and the app returns to login.
		assertNull(PreferencesUtils.getObject(modify, "user"));
		assertEquals(mobile, field(user, "mobile"));
		// Logging in with the new number and the old password shows that the account itself moved
		// to that number.
		Accounts.login(mobile, "123456", false);
	}

	/**
	 * Choosing a training institution through rb_rimschool changes the role to trteacher, both in
	 * the server row and in the cached User.
	 */
	@Test
	public void aTeacherSavingATrainingInstitutionBecomesTrteacher() {
		JsonObject user = Accounts.newUser("teacher");
		TeacherMyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), TeacherMyInfoActivity.class);
		loaded(info, R.id.btn_school, "济南市实验小学");
		SchoolChoiceActivity choice = chooseSchool(info);
		click(choice, R.id.rb_rimschool);
		chosen(info, choice, "墨香书法培训中心");
		click(info, R.id.btn_save);

		assertEquals("修改成功", toast());
		assertEquals("trteacher", field(user, "rolecode"));
		assertEquals("14", field(user, "teacherschid"));
		assertEquals("trteacher", ((User) PreferencesUtils.getObject(info, "user")).getRoleCode());
	}

	@Test
	public void aSchoolNeedsARegionFirst() {
		JsonObject user = Accounts.newUser("teacher");
		// The row is shared with the server, so it is blanked while holding the server object's
		// lock.
		synchronized (StubServer.startOnce()) {
			user.addProperty("teacherschregid", "");
		}
		TeacherMyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), TeacherMyInfoActivity.class);
		loaded(info, R.id.btn_school, "济南市实验小学");
		click(info, R.id.btn_school);
		assertEquals("请先选择区域", toast());
		// The toast comes with no picker started, so the school button refuses to work until a
		// region is set.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	/** Waits until the profile has loaded into the view. */
	private static void loaded(final Activity a, final int id, final String expected) {
		// Polls until the view shows the expected text; the assert after it reports the mismatch
		// if the wait gives up first.
		Accounts.await(new Accounts.Check() {
			public boolean done() {
				return expected.equals(text(a, id));
			}
		});
		assertEquals(expected, text(a, id));
	}

	/** Picks a picture from the gallery and hands back the system crop's bitmap. */
	private static void avatar(Activity info, int photoRow) {
		new File("/data/data/com.sydaria.guoguo").mkdirs(); // the app's data directory on a device
		click(info, photoRow);
		// The photo row opens a popup sheet, found through the application's shadow.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.btn_pick_file).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Returning a picked image URI makes the activity start the system crop next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		// The crop result carries a 300x300 solid bitmap in the "data" extra, the key this test
		// hands the activity.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/**
	 * Taps the school button and opens the picker it starts, returning only once the region's
	 * default list has loaded, which chosen needs in order to tell the first list from later
	 * results.
	 */
	private static SchoolChoiceActivity chooseSchool(Activity info) {
		click(info, R.id.btn_school);
		SchoolChoiceActivity choice = open(info, SchoolChoiceActivity.class);
		final ListView list = (ListView) choice.findViewById(R.id.list_view);
		Accounts.await(new Accounts.Check() {
			public boolean done() {
				return position(list, "济南市实验小学") >= 0; // the region's schools have loaded
			}
		});
		return choice;
	}

	/** Waits for the list to show the school (and no more the first list), taps it, and hands the choice back. */
	private static void chosen(Activity info, final SchoolChoiceActivity choice, final String name) {
		final ListView list = (ListView) choice.findViewById(R.id.list_view);
		Accounts.await(new Accounts.Check() {
			public boolean done() {
				return position(list, name) >= 0 && position(list, "济南市实验小学") < 0;
			}
		});
		// Taps the row with no view and id 0; the picker should then finish with its result.
		list.performItemClick(null, position(list, name), 0);
		assertTrue(choice.isFinishing());
		// Separately built activities are not linked, so the picker's result code and Intent are
		// passed back to the profile by hand.
		shadowOf(info).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
		assertEquals(name, text(info, R.id.btn_school));
	}

	/**
	 * Linear scan that returns the first matching index, or -1. Every item is cast to ClassModel2.
	 * Example: for [济南市实验小学, 历下区明湖小学], the name 历下区明湖小学 gives 1.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((ClassModel2) list.getItemAtPosition(i)).getName())) {
				return i;
			}
		}
		return -1;
	}
}
