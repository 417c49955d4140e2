package com.sydaria.guoguo.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.happywrite.OrderDetialActivityAndWXPayOrZFBPay;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.view.CustomProgressDialog;
import com.sydaria.guoguo.view.GuoAlertDialog;

/**
 * Base for the page fragments: once the fragment's view and activity exist it calls initView()
 * and then setUpView(). Also keeps the signed-in user and a progress dialog.
 */
public abstract class BaseFragment extends Fragment {

	/** Finds the views of the fragment's view. */
	protected abstract void initView();

	/** Wires the views up and starts loading. */
	protected abstract void setUpView();

	protected User user;

	protected CustomProgressDialog progressDialog = null;

	private GuoAlertDialog payDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has returned by now, so getView() is set for the hooks.
		initView();
		setUpView();
	}

	@Override
	public void onResume() {
		super.onResume();
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
	}

	protected void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(getActivity());
			progressDialog.setMessage("正在加载");
		}
		progressDialog.show();
	}

	protected void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/** dp to px at the screen's density, rounded to the nearest pixel. */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Tells the user that the lessons of this book (grade, level) must be bought first, and on
	 * confirmation opens the course order screen for that book.
	 */
	protected void showToPayDialog(final String grade, final String level) {
		if (payDialog != null && payDialog.isShow()) {
			return;
		}
		payDialog = new GuoAlertDialog(getActivity());
		payDialog.setTitle("友情提示");
		payDialog.setMessage("该课程需要购买后才能学习，是否立即购买？");
		payDialog.setPositiveButton("立即购买", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
				Intent intent = new Intent(getActivity(), OrderDetialActivityAndWXPayOrZFBPay.class);
				intent.putExtra("grade", grade);
				intent.putExtra("level", level);
				startActivity(intent);
			}
		});
		payDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payDialog.dismiss();
			}
		});
	}
}
