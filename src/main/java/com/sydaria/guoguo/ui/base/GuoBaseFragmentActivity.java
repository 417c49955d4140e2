package com.sydaria.guoguo.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.ab.http.AbHttpUtil;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Fragment-hosting activity base with the signed-in user, a shared HTTP helper, a progress dialog
 * and the photo helpers (pick, crop, save). Subclasses call initView() and then initData()
 * themselves in onCreate, after setContentView.
 */
public abstract class GuoBaseFragmentActivity extends FragmentActivity {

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

	/**
	 * Opens the gallery; the picked image's Uri comes back to context's onActivityResult with
	 * request code result. context must be an Activity.
	 */
	public static void getImageFromPhoto(Context context, int result) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, result);
	}

	/**
	 * Asks the crop screen for a square 300x300 crop of uri; the bitmap comes back in the result
	 * extras under "data" with the given request code.
	 */
	public void clipPhoto(Uri uri, int request) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, request);
	}

	/** Saves bm as a JPEG named name in Constant.IMAGE_PATH (callers read it back from there). */
	public void saveFile(Bitmap bm, String name) throws IOException {
		File dirFile = new File(Constant.IMAGE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(Constant.IMAGE_PATH + name);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		boolean saved = false;
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			saved = true;
		} finally {
			try {
				bos.close();
			} finally {
				if (!saved) {
					myCaptureFile.delete();
				}
			}
		}
	}
}
