/*
 * Sets the class-notice layout and runs the base initView and initData hooks, both of which do
 * nothing here.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;

public class TeacherClassNoticeActivity extends  GuoBaseActivity{
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_class_notice);
		initView();
		initData();
	}
	@Override
	protected void initView() {
		
		
	}

	@Override
	protected void initData() {
		
	}
}
