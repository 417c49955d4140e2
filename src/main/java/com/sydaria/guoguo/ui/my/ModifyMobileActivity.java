/*
 * Changes the signed-in user's mobile number in two requests. getUpdateCode posts the typed number
 * and the user's role code to request an SMS code; on "0000" it starts a 60-second countdown that
 * keeps the code button disabled. doUpdate posts the number, the entered code and the user id. On
 * success it clears stored preferences while keeping the saved region, then opens LoginActivity so
 * the user signs in with the new number. user and mAbHttpUtil are inherited from
 * GuoBaseFragmentActivity. The single timer field runs every countdown and is cancelled in
 * onDestroy.
 */
package com.sydaria.guoguo.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.SaveRegionUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.ui.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyMobileActivity extends GuoBaseFragmentActivity implements
		View.OnClickListener {
	private TextView titleView;
	private ImageView backBtn;
	private Button okBtn;
	private EditText smsText;
	private EditText mobileText;
	private Button getPasswordCodeBtn;

	private String urlGetCode;
	private String urlUp;

	/**
	 * Seconds left in the current countdown. It is reset to 60 when a countdown starts and lowered
	 * by one on each tick.
	 */
	private int time = 60;
	/**
	 * One Timer for the activity's lifetime. Each doUpdateCode schedules a new task on it, and
	 * onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	/**
	 * Holds the current countdown task so the tick itself can cancel it when time reaches 0.
	 */
	TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_modify);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		mobileText = (EditText) findViewById(R.id.mobile_text);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("更换手机号");
		smsText = (EditText) findViewById(R.id.sms_text);

		getPasswordCodeBtn = (Button) findViewById(R.id.get_password_code_btn);
		getPasswordCodeBtn.setOnClickListener(this);
		backBtn = (ImageView) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		urlGetCode = getString(R.string.baseUrl)
				+ getString(R.string.url_send_sms_forupdatemobile);
		urlUp = getString(R.string.baseUrl) + getString(R.string.url_update_mobile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			doUpdate();
			break;
		case R.id.get_password_code_btn:
			getUpdateCode();
			break;
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void doUpdate() {
		// Only an empty code is rejected here. The number field is sent as typed, without its own
		// check in this method.
		if ("".equals(smsText.getText().toString())) {
			ToastUtils.showMessage("验证码不能为空");
			return;
		}
		AbRequestParams mAbRequestParams = new AbRequestParams();
		mAbRequestParams.put("phoneno", mobileText.getText().toString());
		mAbRequestParams.put("code", smsText.getText().toString());
		mAbRequestParams.put("userId", user.getUserId());
		mAbHttpUtil.post(urlUp, mAbRequestParams,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("msg");
							if ("0000".equals(code)) {
								ToastUtils.showMessage("修改成功,请使用新手机号登陆");
								// Region is read before the clear and saved again after it, so it
								// survives PreferencesUtils.clear. Changing this order would lose
								// it.
								SaveRegionUtil.getInstance().getRegion();
								PreferencesUtils.clear(ModifyMobileActivity.this);
								SaveRegionUtil.getInstance().saveRegion();
								Intent intent = new Intent();
								intent.setClass(ModifyMobileActivity.this,
										LoginActivity.class);
								startActivity(intent);
							} else {
								ToastUtils.showMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
										   Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}

	public void getUpdateCode() {
		if ("".equals(mobileText.getText().toString())) {
			ToastUtils.showMessage("手机号不能为空");
			return;
		}
		AbRequestParams mAbRequestParams = new AbRequestParams();
		mAbRequestParams.put("phoneno", mobileText.getText().toString());
		mAbRequestParams.put("roleCode", user.getRoleCode());
		mAbHttpUtil.post(urlGetCode, mAbRequestParams,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject jsonObject = new JSONObject(content);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("msg");
							if ("0000".equals(code)) {
								doUpdateCode();
							}
							// The server's msg is shown whether or not the code was "0000". Only
							// "0000" starts the countdown.
							ToastUtils.showMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());
					}

					@Override
					public void onFinish() {

					}
				});
	}

	private void doUpdateCode() {
		// Disabling the button during the countdown prevents further code requests until the tick
		// with time at 0 enables it again.
		getPasswordCodeBtn.setEnabled(false);
		getPasswordCodeBtn.setBackgroundResource(R.drawable.btn_code_font_size);
		// 创建定时器
		task = new TimerTask() {
			public void run() {
				// 每隔一秒在UI线程更新一次倒计时,一直到倒计时结束
				runOnUiThread(new Runnable() {
					public void run() {
						// Trace with time reset to 60: the first tick shows "60秒" and time becomes
						// 59. The tick where time is 1 blanks the text and time becomes 0. The
						// next tick, about 60 seconds after the first, re-enables the button and
						// cancels the task.
						if (time == 0) {
							getPasswordCodeBtn.setEnabled(true);
							getPasswordCodeBtn
									.setBackgroundResource(R.drawable.btn_code_conner);
							// 关闭定时器
							task.cancel();
						} else {
							if (time > 0) {
								getPasswordCodeBtn.setText(time + "秒");
								// On the last counting tick the label is set to "" instead of
								// "1秒".
								if (time == 1) {
									getPasswordCodeBtn.setText("");
								}

								getPasswordCodeBtn.setTextColor(Color.rgb(125,
										125, 125));
							}
						}
						// Runs after either branch, so the tick that cancels the task also lowers
						// time below 0.
						time--;
					}
				});
			}
		};
		// Reset before scheduling so each new countdown starts from 60, whatever value the
		// previous one left.
		time = 60;
		// schedule(TimerTask task, long delay, long period): 这个方法是指task在delay毫秒后,每隔period毫秒执行一次
		timer.schedule(task, 0, 1000);
	}
}
