/*
 * Shows a dialog-styled screen saying the user was logged off because of a connection conflict,
 * with two buttons built in code. "退出" clears stored preferences, calling the region helper on
 * both sides of the clear, and then opens MainActivity. "重新登录" shows the progress dialog and posts
 * the stored user's credentials to the mobile login endpoint. The progressDialog field is shared
 * between these steps, so startProgressDialog must run before httpLogin, because every exit path
 * of httpLogin dismisses it. On a "0000" reply the activity just finishes.
 */
package com.sydaria.guoguo_new.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.MainActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.SaveRegionUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import java.util.Map;

public class EaseUserErrorActivity extends Activity {
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonLayout;
	private Context mContext;
	/**
	 * Created lazily by startProgressDialog and reused afterwards; it stays null until the first
	 * re-login tap.
	 */
	protected CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);

		mContext = this;
		
		titleView = (TextView) findViewById(android.support.v4.R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);

		titleView.setText(this.getResources().getString(R.string.Logoff_notification));
		messageView.setText(R.string.connect_conflict);

		// The positive button is added first, so it sits at index 0 and the negative button added
		// next is placed after it.
		setPositiveButton("退出", new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// getRegion runs before PreferencesUtils.clear and saveRegion runs after it; keep
				// the clear between these two region calls.
				SaveRegionUtil.getInstance().getRegion();
				PreferencesUtils.clear(mContext);
				SaveRegionUtil.getInstance().saveRegion();
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity.class);
				startActivity(intent);
				EaseUserErrorActivity.this.finish();
			}
		});
		
		setNegativeButton("重新登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before httpLogin because httpLogin dismisses progressDialog
				// on every path, including the early return when no user is stored.
				startProgressDialog(EaseUserErrorActivity.this.
						getResources().
						getString(R.string.Is_landing));
				httpLogin(mContext);
			}
		});
	}
	
	private void httpLogin(Context context) {
		// Credentials come from the User object saved under "user", and the password sent is its
		// stored hxpassword value as it is, not a hash of typed text.
		User user = (User) PreferencesUtils.getObject(context, "user");
		 
		// With no saved user nothing is sent: the dialog started by the click is closed and the
		// screen stays open.
		if (user == null) {
			progressDialog.dismiss();
			return;
		}
		
		String username = user.getMobile();
		String password = user.getHxpassword();

		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		params.addBodyParameter("roleCode", user.getRoleCode());
		params.addBodyParameter("isNewVersion", "20170801");
		params.addBodyParameter("regProvince", PreferencesUtils.getString(this, "regProvince"));
		params.addBodyParameter("regCity", PreferencesUtils.getString(this, "regCity"));
		params.addBodyParameter("regDistrict",  PreferencesUtils.getString(this, "regDistrict"));
		String url = Constant.API_URL + "/guoguo/rest/mobilelogin/checkMobileLogin";
		
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> resultMap = JSONUtil.getMapForJson(responseInfo.result);
				String code = String.valueOf(resultMap.get("code"));
				String msg = String.valueOf(resultMap.get("msg"));
				// String.valueOf turns a missing key into the text "null", so logincode is written
				// to preferences on every reply, successful or not, and may be "null".
				String logincode=String.valueOf(resultMap.get("logincode"));
				PreferencesUtils.putString(getApplicationContext(), "logincode", logincode);
				
				// Only the exact code "0000" counts as success; the activity then just finishes
				// and opens no other screen.
				if (code.equals("0000")) {
					EaseUserErrorActivity.this.finish();
				} else {
					ToastUtils.showMessage(msg);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The network toast appears only when the exception code is 0; other failures just
				// close the dialog.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
			}
		});
		
	}
	/**
	 * 进度
	 * @param message
	 */
	protected void startProgressDialog(String message) {
		// The message is applied only when the dialog is first created, so later calls show the
		// original text even if a different message is passed.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}

		progressDialog.show();
	}
	/**
	 * Builds a transparent text button with orange text (255, 127, 0) at 16 sp and appends it to
	 * the end of buttonLayout.
	 */
	public void setPositiveButton(String name, final View.OnClickListener listener) {
		TextView button = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		button.setText(name);
		button.setTextColor(Color.rgb(0xff, 0x7f, 0));
		button.setTextSize(16);
		button.setOnClickListener(listener);
		
		buttonLayout.addView(button);
	}
	
	public void setNegativeButton(String name, final View.OnClickListener listener) {
		TextView button = new TextView(mContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(params);
		button.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		button.setText(name);
		button.setTextColor(Color.rgb(0x32, 0x32, 0x32));
		button.setTextSize(16);
		button.setOnClickListener(listener);
		
		// If a button already exists, this one is inserted at index 1 with a left margin of 40 dp
		// converted to pixels, which places it right of the first button. onCreate adds the
		// positive button first, so this branch is the one taken there.
		if (buttonLayout.getChildCount() > 0) {
			Float x = new Float(AbViewUtil.dip2px(mContext, 40));
			params.setMargins(x.intValue(), 0, 0, 0);
			button.setLayoutParams(params);
			buttonLayout.addView(button, 1);
		} else {
			button.setLayoutParams(params);
			buttonLayout.addView(button);
		}
	}
}
