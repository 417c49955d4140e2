/*
 * Device-unbind screen: onCreate sets its layout, initView sets the title and sends the back
 * button to onBackPressed, and initData does nothing.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

public class UnbundActivity extends GuoBaseActivity implements View.OnClickListener {

	private Button backBtn;
	private TextView titileView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_unbund);
	}

	@Override
	protected void initView() {
		titileView = (TextView) findViewById(R.id.include_title_head_title);
		titileView.setText("设备解绑");
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view this screen handles; any other id is ignored.
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {

	}
}
