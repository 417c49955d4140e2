/*
 * Shows a class-style screen whose header text comes from the launching Intent's "title" extra,
 * with views bound by xUtils annotation injection. That same title decides what the detail tap
 * does: only the "班级公约" title opens the campus detail screen, passing this screen's "classId"
 * extra on as "cId". Tapping the header layout closes the screen.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;

public class ClassStyleMoreActivity extends BaseActivity{
	
	@ViewInject(R.id.include_common_title_layout)
	private LinearLayout backLayout;
	@ViewInject(R.id.include_common_title_tv)
	private TextView titleTv;
	@ViewInject(R.id.class_garden_class_style_more_content)
	private TextView contentTv;
	
	private String title = "";
	private String classId = "";
	private Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_class_style_more);
		// Injection must come after setContentView, because the @ViewInject fields are looked up
		// in the inflated layout; before it titleTv is still null.
		ViewUtils.inject(this);
		title = getIntent().getStringExtra("title");
		classId = getIntent().getStringExtra("classId");
		titleTv.setText(title);
	}
	
	@OnClick(R.id.top_click_detail)
	private void onDetailClick(View view) {
		if (title.equals("班级公约")) {
			intent.putExtra("reqCode", "ClassContract");
			intent.putExtra("cId", classId);
			intent.putExtra("title", title);
			intent.setClass(ClassStyleMoreActivity.this, CampusListDetailActivity.class);
			startActivity(intent);
		}
	}
	@OnClick(R.id.include_common_title_layout)
	private void onBackClick(View view) {
		finish();
	}
}
