package com.sydaria.guoguo.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

/**
 * Fragment-hosting activity base: the signed-in user, a progress dialog and shortcuts for
 * starting screens.
 * Subclasses build their own views; there are no hooks to implement.
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected User user;

	protected CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = (User) PreferencesUtils.getObject(this, "user");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again, so a login or logout done in another screen is seen here.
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
