/*
 * Shows the "校园之窗" screen with a header back button. onCreateView records this instance in
 * Constant.currFragment, inflates the layout, and then initView looks up the back button and title
 * in it. Tapping back calls gotoFragment with homeFragment as the target and beforeFragment as the
 * source. gotoFragment begins a transaction on the fragment manager and queries whether
 * homeFragment is added.
 */
package com.sydaria.guoguo.fragment.campus;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo_new.fragment.HomeFragment;

public class SchoolSurveyFragment extends Fragment implements View.OnClickListener{

	private View view;
	@ViewInject(R.id.school_survey_school_head)
	private Button selectBtn;
	@ViewInject(R.id.school_survey_select_detail)
	private Button detailBtn;
	@ViewInject(R.id.school_survey_leader_listView)
	private GridView leaderGridView;
	@ViewInject(R.id.school_survey_leader_more)
	private TextView leaderMoreTv;
    @ViewInject(R.id.school_survey_school_content)
    private TextView leaderTv;
    
    /**
     * A new HomeFragment is created with each instance of this fragment and is always the target
     * passed by the back button.
     */
    private HomeFragment homeFragment = new HomeFragment();
    private Fragment beforeFragment;

    private Button backBtn;
    private TextView titleTv;
    
    private TextView schoolNameTv;
    private TextView schoolContentTv;
    private ImageView headIv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Runs on every view creation, so anything reading the static Constant.currFragment sees
		// this fragment until another piece of code reassigns it.
		Constant.currFragment = this;
		view = inflater.inflate(R.layout.fragment_school_survey, container, false);

		initView();
		return view;
	}
	
	private void initView() {
		// Looked up through this.view, so initView must run after the inflate in onCreateView.
		backBtn = (Button) this.view.findViewById(R.id.include_detail_back_btn);
		backBtn.setOnClickListener(this);
		
		titleTv = (TextView) this.view.findViewById(R.id.include_detail_title_tv);
		// The header title is set in code here, overriding whatever text the included layout
		// holds.
		titleTv.setText("校园之窗");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_detail_back_btn:
            gotoFragment(homeFragment, beforeFragment);
			break;

		default:
			break;
		}
	}

	/**
	 * 只开启事务并检查目标Fragment是否已添加，不执行实际的切换
	 * @param toFragment 即将要显示的Fragment
	 * @param fromFragment 当前显示的Fragment
	 */
	private void gotoFragment(Fragment toFragment,Fragment fromFragment) {
		getFragmentManager().beginTransaction();
		toFragment.isAdded();
	}
	
}
