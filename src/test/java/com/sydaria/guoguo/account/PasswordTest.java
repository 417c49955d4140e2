/*
 * Changes a fresh parent account's password through UpdatePassWordActivity and checks the server's
 * store row, whose password field holds Reply.md5 of the password. newUser starts it at
 * md5("123456"), so a refused change must leave exactly that value behind, and an accepted one
 * must swap which password logs in.
 */
package com.sydaria.guoguo.account;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.my.MyInfoActivity;
import com.sydaria.guoguo.ui.user.UpdatePassWordActivity;
import com.sydaria.guoguo_new.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Reply;

import static com.sydaria.guoguo.account.Accounts.click;
import static com.sydaria.guoguo.account.Accounts.field;
import static com.sydaria.guoguo.account.Accounts.open;
import static com.sydaria.guoguo.account.Accounts.toast;
import static com.sydaria.guoguo.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change the password while logged in, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/** Me → name row → 修改密码; the new password works at the next login, the old one no more. */
	@Test
	public void changePasswordWhileLoggedIn() {
		JsonObject user = Accounts.newUser("parent");
		MyInfoActivity info = open(Accounts.meRow(user, R.id.ll_name), MyInfoActivity.class);
		// The 修改密码 entry is found by its text and tapped directly.
		Accounts.withText(info.getWindow().getDecorView(), "修改密码").performClick();
		UpdatePassWordActivity update = open(info, UpdatePassWordActivity.class);
		type(update, R.id.login_password_edt_old, "123456");
		type(update, R.id.login_password_edt_new, "abcdef");
		type(update, R.id.login_password_edt_new_conform, "abcdef");
		click(update, R.id.update_btn);

		assertEquals("密码修改成功", toast());
		assertTrue(update.isFinishing());
		// user is the live store row, so this reads the password the server now holds.
		assertEquals(Reply.md5("abcdef"), field(user, "password"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password must now fail on a fresh login screen.
		Accounts.typeLogin(login, field(user, "mobile"), "123456", false);
		assertEquals("密码错误", toast());
		// login only returns after MainActivity opens, so reaching the end shows the new password
		// works.
		Accounts.login(field(user, "mobile"), "abcdef", false);
	}

	@Test
	public void aMismatchedNewPasswordIsRefused() {
		JsonObject user = Accounts.newUser("parent");
		// Skips the login and profile path; the screen is built straight from an Intent.
		UpdatePassWordActivity update = screen(user);
		type(update, R.id.login_password_edt_old, "123456");
		type(update, R.id.login_password_edt_new, "abcdef");
		// The confirmation differs from the new password in its last letter.
		type(update, R.id.login_password_edt_new_conform, "abcdeg");
		click(update, R.id.update_btn);
		assertEquals("新旧密码不一致，重新输入", toast());
		assertFalse(update.isFinishing());
		// A refused change leaves the stored hash at the seed value.
		assertEquals(Reply.md5("123456"), field(user, "password"));
	}

	@Test
	public void aWrongOldPasswordIsRefused() {
		JsonObject user = Accounts.newUser("parent");
		UpdatePassWordActivity update = screen(user);
		// 111111 is not the account's 123456, while both new fields agree.
		type(update, R.id.login_password_edt_old, "111111");
		type(update, R.id.login_password_edt_new, "abcdef");
		type(update, R.id.login_password_edt_new_conform, "abcdef");
		click(update, R.id.update_btn);
		assertEquals("原密码错误", toast());
		assertFalse(update.isFinishing());
		assertEquals(Reply.md5("123456"), field(user, "password"));
	}

	/** The change-password screen as the profile screen opens it. */
	private static UpdatePassWordActivity screen(JsonObject user) {
		// No login happens before this; the role and id in the extras come from the account's
		// store row.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePassWordActivity.class);
		intent.putExtra("switchFlag", "my");
		intent.putExtra("roleCode", field(user, "rolecode"));
		intent.putExtra("userId", field(user, "userid"));
		return Robolectric.buildActivity(UpdatePassWordActivity.class, intent).setup().get();
	}
}
