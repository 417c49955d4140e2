/*
 * Runs LoginActivity against the stub server: a logged-out Me tab sending the user to login, a
 * parent login and what it saves in preferences, logging out, and the toast for each refused
 * input. The "user" object kept by PreferencesUtils is the login state these tests read; it is
 * null while logged out. Seed account 13800000001 with password 123456 is a parent, so asking for
 * the teacher role with it is refused.
 */
package com.sydaria.guoguo.account;

import android.app.Dialog;
import android.content.Context;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.my.MyInfoActivity;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static com.sydaria.guoguo.account.Accounts.click;
import static com.sydaria.guoguo.account.Accounts.field;
import static com.sydaria.guoguo.account.Accounts.open;
import static com.sydaria.guoguo.account.Accounts.toast;
import static com.sydaria.guoguo.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, log out, and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Preferences are read through the application context, the same store the app writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** A logged-out user taps a Me row, logs in as parent, and the Me tab shows the nickname. */
	@Test
	public void logInFromTheMeTab() {
		StubServer s = StubServer.startOnce();
		// Built directly with no prior login, so the Me rows ask for a login first.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Accounts.openMe(main);
		click(main, R.id.my_order);
		assertEquals("请先登录！", toast());
		LoginActivity login = open(main, LoginActivity.class);

		// false picks the parent radio button.
		Accounts.typeLogin(login, "13800000001", "123456", false);
		MainActivity home = open(login, MainActivity.class);
		// The login screen finishes itself once it has opened MainActivity.
		assertTrue(login.isFinishing());
		Accounts.openMe(home);
		JsonObject user = s.find("users", "mobile", "13800000001");
		assertEquals(field(user, "nickname"), Accounts.text(home, R.id.tv_name));
		assertEquals(field(user, "logincode"), PreferencesUtils.getString(app, "logincode"));
		// The saved user is read straight from its password field; it must equal the MD5 of the
		// typed password.
		assertEquals("the saved user keeps no plain password", MD5Util.getMD5("123456"),
				ReflectionHelpers.getField(PreferencesUtils.getObject(app, "user"), "password"));
	}

	/** A user that the server sends without a nickname or photo is kept without the text "null". */
	@Test
	public void missingProfileFieldsStayEmpty() {
		JsonObject user = Accounts.newUser("parent");
		// newUser returns the row object it added to the store, so removing keys under the server
		// lock changes what the server sends at login.
		synchronized (StubServer.startOnce()) {
			user.remove("nickname");
			user.remove("photo");
		}
		MainActivity main = Accounts.login(field(user, "mobile"), "123456", false);
		Accounts.openMe(main);
		// An empty name, not the text "null".
		assertEquals("", Accounts.text(main, R.id.tv_name));
		assertNull(((User) PreferencesUtils.getObject(app, "user")).getPhoto());
	}

	/** Logging out from the profile reopens MainActivity logged out, keeping the chosen region. */
	@Test
	public void logOut() {
		MainActivity before = Accounts.meRow(Accounts.newUser("parent"), R.id.ll_name);
		MyInfoActivity info = open(before, MyInfoActivity.class);
		// Set after login, so the check below shows logout keeps it while it drops the saved user.
		PreferencesUtils.putString(app, "regionId", "370102");
		click(info, R.id.btn_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog's confirm button is found by its text and tapped directly.
		Accounts.withText(confirm.getWindow().getDecorView(), "确定").performClick();
		assertNull(PreferencesUtils.getObject(app, "user"));
		assertEquals("370102", PreferencesUtils.getString(app, "regionId"));

		MainActivity main = open(info, MainActivity.class);
		Accounts.openMe(main);
		click(main, R.id.ll_name);
		assertEquals("请先登录！", toast());
		// The refused tap also starts LoginActivity, right after the toast.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The checks come in order: user name, then password, then role; the forgot-password link also
	 * asks for a role first.
	 */
	@Test
	public void emptyFieldsAndNoRoleAreRefused() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_btn);
		assertEquals("用户名为空!", toast());
		type(login, R.id.login_username_edt, "13800000001");
		click(login, R.id.login_btn);
		assertEquals("密码为空!", toast());
		type(login, R.id.login_password_edt, "123456");
		click(login, R.id.login_btn);
		assertEquals("请选择用户类型!", toast());
		click(login, R.id.login_forget_password_tv);
		assertEquals("请选择用户类型!", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void unknownUserWrongPasswordAndWrongRoleAreRefused() {
		StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// freeMobile picks a number no store row has.
		Accounts.typeLogin(login, Accounts.freeMobile(), "123456", false);
		assertEquals("用户不存在", toast());
		Accounts.typeLogin(login, "13800000001", "654321", false);
		assertEquals("密码错误", toast());
		Accounts.typeLogin(login, "13800000001", "123456", true);
		assertEquals("该账号不是老师账号", toast());
		assertNull(shadowOf(login).getNextStartedActivity());
		// No refused attempt saves a user.
		assertNull(PreferencesUtils.getObject(app, "user"));
	}
}
