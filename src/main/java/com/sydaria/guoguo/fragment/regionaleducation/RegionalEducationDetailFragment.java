/*
 * Fragment that inflates its web-view layout once and keeps the root view, so later onCreateView
 * calls return the same view without looking up the WebView again. On first creation it finds the
 * WebView and logs the "contentId" argument; arguments must be set before the view is created.
 */
package com.sydaria.guoguo.fragment.regionaleducation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;

public class RegionalEducationDetailFragment extends GuoBaseFragment {
	private Activity mActivity;
	private View view;
	private WebView web_view;

	@Override
	public void onAttach(Activity activity) {
		this.mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the kept view skips inflation, initView and initData on every later call.
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.fragment_regoinal_education_detail,
				container, false);

		initView();
		initData();
		return view;
	}

	@Override
	protected void initView() {
		web_view = (WebView) view.findViewById(R.id.rigional_education_web_view);
	}

	protected void initData() {
		Log.e("RegiononDetailFragment", "initData:"+getArguments().getString("contentId"));
	}


	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
	}
}
