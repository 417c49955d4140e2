/*
 * Robolectric tests of registration, password reset and the SMS code checks against the
 * StubServer. Each test builds the login or register screen, fills the form, taps, and then checks
 * the toast and the users table. A test that succeeds goes on to log in with the new credentials.
 * pick and wheels are shared with ProfileTest: wheels collects a dialog's NumberPickers
 * depth-first in layout order, and pick sets them by index and taps 确定.
 */
package com.sydaria.guoguo.account;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.ui.user.FindedPasswordActivity;
import com.sydaria.guoguo.ui.user.ForgetPasswordActivity;
import com.sydaria.guoguo.ui.user.RegisterActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Reply;
import stubserver.StubServer;

import static com.sydaria.guoguo.account.Accounts.click;
import static com.sydaria.guoguo.account.Accounts.field;
import static com.sydaria.guoguo.account.Accounts.open;
import static com.sydaria.guoguo.account.Accounts.toast;
import static com.sydaria.guoguo.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register with an SMS code, reset a forgotten password, and a wrong SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** Register a teacher in 山东省济南市历下区; the new account then logs in. */
	@Test
	public void registerWithAnSmsCode() {
		StubServer s = StubServer.startOnce();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register link on the login screen starts RegisterActivity, which is opened from that
		// Intent.
		click(login, R.id.login_register_tv);
		RegisterActivity register = open(login, RegisterActivity.class);
		String mobile = Accounts.freeMobile();
		type(register, R.id.register_username, mobile);
		// Choosing register_class_rb2 is what makes the stored rolecode teacher.
		click(register, R.id.register_class_rb2);
		click(register, R.id.register_code_btn);
		type(register, R.id.register_code, Accounts.smsCode(mobile));
		type(register, R.id.register_password1, "abc12345");
		type(register, R.id.extendCode, "T0002");
		click(register, R.id.register_location);
		// Indexes 1, 0, 0 give 山东省济南市历下区, and the picked region is saved as the row's regionid.
		pick(ShadowDialog.getLatestDialog(), 1, 0, 0);
		assertEquals("山东省济南市历下区", Accounts.text(register, R.id.register_location));
		click(register, R.id.register_btn);

		assertEquals("注册成功，请登录", toast());
		open(register, LoginActivity.class);
		JsonObject user = s.find("users", "mobile", mobile);
		assertEquals("teacher", field(user, "rolecode"));
		assertEquals("370102", field(user, "regionid"));
		// Only the MD5 of the password is stored, computed with Reply.md5.
		assertEquals(Reply.md5("abc12345"), field(user, "password"));
		MainActivity main = Accounts.login(mobile, "abc12345", true);
		Accounts.openMe(main);
		// The Me tab shows the nickname that the server gave the new row.
		assertEquals(field(user, "nickname"), Accounts.text(main, R.id.tv_name));
	}

	/** Pick a role, tap 忘记密码, get a code and set a new password; it works at the next login. */
	@Test
	public void resetAForgottenPassword() {
		JsonObject user = Accounts.newUser("parent");
		String mobile = field(user, "mobile");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The role is chosen before 忘记密码, as the reset flow asks.
		click(login, R.id.login_parent_rb);
		click(login, R.id.login_forget_password_tv);
		ForgetPasswordActivity forget = open(login, ForgetPasswordActivity.class);
		type(forget, R.id.forget_password_username, mobile);
		click(forget, R.id.forget_password_btn);
		FindedPasswordActivity found = open(forget, FindedPasswordActivity.class);
		click(found, R.id.finded_password_code_btn);
		type(found, R.id.finded_password_code, Accounts.smsCode(mobile));
		type(found, R.id.finded_password_set_psd, "654321");
		click(found, R.id.finded_password_submit);

		assertEquals("密码修改成功", toast());
		assertTrue(found.isFinishing());
		// Submitting closes both the number screen and the code screen.
		assertTrue(forget.isFinishing());
		assertEquals(Reply.md5("654321"), field(user, "password"));
		assertNotNull(Accounts.login(mobile, "654321", false));
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		StubServer s = StubServer.startOnce();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String mobile = Accounts.freeMobile();
		type(register, R.id.register_username, mobile);
		click(register, R.id.register_class_rb1);
		click(register, R.id.register_code_btn);
		String code = Accounts.smsCode(mobile);
		// Types a code that cannot match the one issued: 000000, or 111111 if the issued code is
		// 000000. For example, an issued 482913 gets 000000.
		type(register, R.id.register_code, code.equals("000000") ? "111111" : "000000");
		type(register, R.id.register_password1, "abc12345");
		click(register, R.id.register_location);
		pick(ShadowDialog.getLatestDialog(), 1, 0, 0);
		click(register, R.id.register_btn);
		assertEquals("验证码错误", toast());
		// A refused code creates no user row for the number.
		assertNull(s.find("users", "mobile", mobile));
	}

	/** The code button asks for a valid mobile number and a role before a code is sent. */
	@Test
	public void aCodeNeedsAMobileNumberAndARole() {
		StubServer s = StubServer.startOnce();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A seven-digit number fails the mobile check.
		type(register, R.id.register_username, "1380000");
		click(register, R.id.register_code_btn);
		assertEquals("请输入正确的手机号", toast());
		String mobile = Accounts.freeMobile();
		type(register, R.id.register_username, mobile);
		click(register, R.id.register_code_btn);
		assertEquals("请选择用户角色!", toast());
		// The button stays enabled and no code is recorded for either number; the failure message
		// lists the numbers that do have codes.
		assertTrue(register.findViewById(R.id.register_code_btn).isEnabled());
		assertTrue(s.smsCodes.keySet().toString(), !s.smsCodes.containsKey(mobile) && !s.smsCodes.containsKey("1380000"));
	}

	/** Turns the picker's wheels to the given indexes and submits. */
	static void pick(Dialog picker, int... indexes) {
		List<NumberPicker> wheels = new ArrayList<NumberPicker>();
		wheels(picker.getWindow().getDecorView(), wheels);
		for (int i = 0; i < indexes.length; i++) {
			wheels.get(i).setValue(indexes[i]);
		}
		Accounts.withText(picker.getWindow().getDecorView(), "确定").performClick();
	}

	/**
	 * Recursion stops at a NumberPicker, so its inner views are never searched.
	 */
	private static void wheels(View view, List<NumberPicker> out) {
		if (view instanceof NumberPicker) {
			out.add((NumberPicker) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				wheels(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
