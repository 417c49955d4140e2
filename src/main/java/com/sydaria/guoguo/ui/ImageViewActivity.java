/*
 * Shows a title and a single image picked by the string extra "position": "1", "3" and "4" each
 * set their own title text and picture. Any other value leaves the layout's defaults in place. The
 * back button calls onBackPressed.
 */
package com.sydaria.guoguo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

public class ImageViewActivity extends GuoBaseActivity implements View.OnClickListener{

	Button backBtn;
	TextView titleView;
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		initView();
		initData();
	}

	protected void initView() {
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		imageView = (ImageView) findViewById(R.id.imageview);
		// getStringExtra returns null when the extra is absent. equals is called on the literal,
		// so null simply matches no branch.
		String position = getIntent().getStringExtra("position");
		if("1".equals(position)){
			titleView.setText("爱心公益");
			imageView.setBackgroundResource(R.mipmap.home_page1);
		}
		if("3".equals(position)){
			titleView.setText("视频征集活动");
			imageView.setBackgroundResource(R.mipmap.home_page3);
		}
		if("4".equals(position)){
			titleView.setText("好礼免费送");
			imageView.setBackgroundResource(R.mipmap.home_page4);
		}
	}

	/**
	 * Intentionally empty; everything is set in initView.
	 */
	protected void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
