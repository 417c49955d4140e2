/*
 * Hosts the device-management screen: depending on whether an "Add" extra is present, it attaches
 * either the empty-state fragment or the add-device fragment. Image results arrive at the
 * activity, which scales or takes the bitmap, caches it under a fixed name and passes it to each
 * attached DeviceInfoFragment through setImage.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbImageUtil;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.devicemanage.DeviceAddFragment;
import com.sydaria.guoguo.fragment.devicemanage.DeviceInfoFragment;
import com.sydaria.guoguo.fragment.devicemanage.DeviceNoneFragment;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

/**
 * 设备管理界面
 * 
 */
public class DeviceManageActivity extends GuoBaseFragmentActivity implements View.OnClickListener {

	public static Fragment currFragment;

	/** 界面上方的返回按钮 */
	private Button backBtn;
	private Button btnSave;
	/** 设备缓存保存路径 */
	private final String devicePhoto = "DevicePhoto.jpg";
	private Fragment deviceAddFragment;
	private Fragment deviceNoneFragment;
	/** 标题 */
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_device_manage);
		initView();
		initData();
	}

	/**
	 * Does not call the superclass, so no fragment state is written into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void initView() {
		// 返回页面
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText(getString(R.string.device_manage));
		// With no "Add" extra the empty-state fragment is shown; otherwise the add-device fragment
		// is shown.
		String intent = getIntent().getStringExtra("Add");
		if (intent == null) {
			// 加载空布局
			if (deviceNoneFragment == null) {
				deviceNoneFragment = new DeviceNoneFragment();
			}
			// The isAdded check keeps a fragment from being attached to main_tab_content a second
			// time.
			if (!deviceNoneFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, deviceNoneFragment).commit();
			}
		} else {
			if ("Add".equalsIgnoreCase("add")) {
				// 加载添加设备布局
				if (deviceAddFragment == null) {
					deviceAddFragment = new DeviceAddFragment();
				}
				if (!deviceAddFragment.isAdded()) {
					getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, deviceAddFragment).commit();
				}
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// 选取相册上的图片
			if (requestCode == DeviceInfoFragment.REQUE_CODE_PHOTO) {
				Uri uri = data.getData();
				for (Fragment fm : getSupportFragmentManager().getFragments()) {
					if (fm instanceof DeviceInfoFragment) {
						DeviceInfoFragment fragment = (DeviceInfoFragment) fm;
						try {
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							bitmap = AbImageUtil.getScaleBitmap(bitmap, 300, 300);
							// 保存图片缓存
							saveFile(bitmap, devicePhoto);
							fragment.setImage(bitmap, devicePhoto);
						} catch (IOException e) {
							e.printStackTrace();
							ToastUtils.showMessage("保存文件失败");
						}
					}

				}
			}
			// 裁剪后的图片
			if (requestCode == DeviceInfoFragment.REQUE_CROP) {
				if (data.getExtras() != null) {
					// 根据返回的data，创建一个Bitmap
					Bitmap bitmap = data.getParcelableExtra("data");
					try {
						// 先删除已有的缓存文件
						File file = new File("/data/data/com.sydaria.guoguo/image/", devicePhoto);
						if (file.exists()) {
							file.delete();
						}
						saveFile(bitmap, devicePhoto);
						for (Fragment fm : getSupportFragmentManager().getFragments()) {
							if (fm instanceof DeviceInfoFragment) {
								DeviceInfoFragment fragment = (DeviceInfoFragment) fm;
								fragment.setImage(bitmap, devicePhoto);
							}
						}
					} catch (IOException e) {
						// Unlike the gallery branch, the exception here is only reported by toast.
						ToastUtils.showMessage("保存文件失败");
					}
				}
			}

		}
	}
}
