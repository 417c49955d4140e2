/*
 * First step of a password reset: it reads a phone number, validates it, and opens
 * FindedPasswordActivity with the number plus the switchFlag and roleCode extras it received. When
 * switchFlag is "my", the title changes to change-password, and a stored user's mobile must match
 * the entered number. A static reference to the live instance lets the next screen finish this one
 * after a successful reset.
 */
package com.sydaria.guoguo.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.utils.ValidUtils;

public class ForgetPasswordActivity extends BaseFragmentActivity {

	@ViewInject(R.id.forget_password_username)
	private EditText mobileEdt;
	@ViewInject(R.id.forget_password_btn)
	private Button forgetBtn;
	@ViewInject(R.id.forget_password_back_iv)
	private ImageView backIv;

	private String mobile;
	Intent intent = new Intent();
	Bundle bundle = new Bundle();
	private String switchFlag;
	private String roleCode;
	private User user;
	private TextView titleView;
	
	/**
	 * Set in onCreate and cleared in onDestroy. FindedPasswordActivity uses it to close this
	 * screen once the password has been changed.
	 */
	public static ForgetPasswordActivity instence = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		ViewUtils.inject(this);
		instence = this;

		switchFlag = this.getIntent().getStringExtra("switchFlag");
		roleCode = this.getIntent().getStringExtra("roleCode");
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		// Read from preferences. When it is null, the mobile-match check in the click handler is
		// skipped.
		user = (User) PreferencesUtils.getObject(this, "user");
		if("my".equals(switchFlag)){
			titleView.setText("修改密码");
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so a newer instance's reference
		// survives an older one being destroyed.
		if (instence == this) {
			instence = null;
		}
		super.onDestroy();
	}

	@OnClick(R.id.forget_password_back_iv)
	private void onBackClick(View v) {
		finish();
	}

	@OnClick(R.id.forget_password_btn)
	private void onForgetPasswordClick(View v) {
		mobile = mobileEdt.getText().toString().trim();
		if (!checkPhoneNumber(mobile)) {
			return;
		}
		// The match check applies only in "my" mode with a stored user. Any other flow accepts any
		// valid number.
		if(user!=null&&"my".equals(switchFlag)){
			if(!mobile.equals(user.getMobile())){
				ToastUtils.showMessage("与用户手机号不符");
				return ;
			}
		}
		// The intent field is reused across clicks, and each click overwrites the same three
		// extras.
		intent.putExtra("mobile", mobile);
		intent.putExtra("switchFlag", switchFlag);
		intent.putExtra("roleCode", roleCode);
		intent.setClass(this, FindedPasswordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Validity is decided by ValidUtils.isMobile. An invalid number shows a toast and returns
	 * false.
	 */
	public boolean checkPhoneNumber(String mobile) {
		if (!ValidUtils.isMobile(mobile)) {
			ToastUtils.showMessage("请输入正确的手机号");
			return false;
		}
		return true;
	}

}
