package com.sydaria.guoguo.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ab.http.AbHttpUtil;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

/**
 * Activity base with the signed-in user, a shared HTTP helper and a progress dialog. Subclasses
 * call initView() and then initData() themselves in onCreate, after setContentView.
 */
public abstract class GuoBaseActivity extends Activity {

	/** Finds and sets up the views of the content view. */
	protected abstract void initView();

	/** Loads what the screen shows. */
	protected abstract void initData();

	protected AbHttpUtil mAbHttpUtil;

	protected User user;

	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the subclass's initView/initData run, which both may use them.
		user = (User) PreferencesUtils.getObject(this, "user");
		mAbHttpUtil = AbHttpUtil.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		user = (User) PreferencesUtils.getObject(this, "user");
	}

	protected void startProgressDialog(String message) {
		// The message is applied only when the dialog is created; stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	protected void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/** Starts pClass with the bundle (may be null) as its extras. */
	protected void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/** Starts pClass for a result; it comes back to onActivityResult with requestCode. */
	protected void openActivityForResult(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
