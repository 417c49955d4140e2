/*
 * Shown when the device list is empty: it sets the activity title to 设备管理 and offers one button
 * that opens DeviceAddFragment. The title view belongs to the host activity, so it is set on
 * creation and again each time this fragment is shown.
 */
package com.sydaria.guoguo.fragment.devicemanage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.ui.devicemanage.DeviceManageActivity;

/**
 * 设备列表为空时的显示
 *
 */
public class DeviceNoneFragment extends GuoBaseFragment implements View.OnClickListener {

	private View view;
	private Button okBtn;
	private TextView titleView;
	
	/**
	 * 页面onCreateView方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.device_none, container, false);
		initView();
		return view;
	}

	/**
	 * 初始化控件
	 * @Title: initView
	 * @return void 返回类型
	 */
	@Override
	protected void initView() {
		okBtn = (Button)view.findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		titleView = (TextView)getActivity().findViewById(R.id.include_title_head_title);
		titleView.setText("设备管理");
	}
	
	/**
	 * 重新显示到最前端
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Restores the shared title after another page has changed it.
		if(!hidden){
			titleView.setText("设备管理");
		}
	}


	/**
	 * 事件监听器
	 */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
         case R.id.okBtn:
        	//跳转到设备添加
        	DeviceManageActivity.currFragment = this;
			gotoSubFrgament(new DeviceAddFragment(), DeviceManageActivity.currFragment);
        	break;
        }
    }


}
