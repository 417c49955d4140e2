/*
 * Base fragment for the app's pages. On create it loads the saved user and the shared HTTP helper,
 * and it reloads the user on every resume. It also gives subclasses a reusable progress dialog, an
 * animated switch onto the back stack inside the main tab container, JPEG saving into an app image
 * folder and a gallery image pick. Subclasses must supply initView(). The base never calls
 * initView(), so each subclass calls it itself; the region fragments do so from onCreateView.
 */
package com.sydaria.guoguo.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ab.http.AbHttpUtil;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class GuoBaseFragment extends Fragment {
	/**
	 * 抽象出initView()用于初始化各种UI组件
	 */
	protected abstract void initView();

	protected AbHttpUtil mAbHttpUtil;

	/**
	 * Read from preferences under the key "user" in init() and again in onResume, so it shows any
	 * change saved while this fragment was paused.
	 */
	protected User user;

	public final String IMAGE_PATH = "/data/data/com.sydaria.guoguo/image/";

	protected CustomProgressDialog progressDialog = null;

	public FragmentManager fragmentManager = null;

	protected void init() {
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * The dialog is built, and its message set, only when no dialog exists. A second call before
	 * stopProgressDialog therefore shows the old message. Stopping clears the field, so the next
	 * start builds a new dialog with the new text.
	 */
	protected void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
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
	//子页面切换的统一出口...
	protected void gotoSubFrgament(Fragment addFram, Fragment hideFram){
		// Both branches put the transaction on the back stack, so Back undoes it: addFram is
		// hidden or removed again and hideFram shows again. addFram must not be null, because
		// isAdded() is called on it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// 设置左右切换动画
		ft.setCustomAnimations(R.anim.slide_right_in,
				R.anim.slide_left_out);
		// 隐藏当前fragment
		if (hideFram != null) {
			ft.hide(hideFram);
		}
		if (!addFram.isAdded()) {
			ft.addToBackStack(null);
			// 没添加，添加实例并显示
			ft.add(R.id.main_tab_content, addFram).commit();
		} else {
			ft.addToBackStack(null);
			// 添加过了，直接显示
			ft.show(addFram).commit();
		}
	}
	/**
	 * 保存图片到本地
	 * @param bm
	 * @param name
	 * @return
	 * @throws IOException
	 */
	public String saveFile(Bitmap bm, String name) throws IOException {
		File dirFile = new File(IMAGE_PATH);
		// mkdir creates only the last folder, and its result is not checked. If it fails, the
		// FileOutputStream below throws FileNotFoundException, which is an IOException, to the
		// caller.
		if(!dirFile.exists()){
		     dirFile.mkdir();
		}
		// IMAGE_PATH already ends in a slash, so name is a bare file name, e.g. "a.jpg" gives
		// "/data/data/com.sydaria.guoguo/image/a.jpg".
		File myCaptureFile = new File(IMAGE_PATH + name);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Quality 80 on the 0–100 scale. The finally block closes the stream even when
			// compress or flush throws, and the exception still reaches the caller.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			// 将图像压缩到流缓冲区
			bos.flush();
		} finally {
			bos.close();
		}
		return IMAGE_PATH + name;
	}
	/**
	 * context must be an Activity, or the cast throws ClassCastException. result is the request
	 * code that comes back to that activity's onActivityResult, not to a fragment's.
	 */
	public static void getImageFromPhoto(Context context, int result) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		                "image/*");
		((Activity) context).startActivityForResult(intent, result);
	}
}
