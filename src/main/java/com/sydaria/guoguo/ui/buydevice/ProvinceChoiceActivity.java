/*
 * Screen that hosts a ProvinceFragment in R.id.main_tab_content for picking a region. It is
 * started for a result by the order screen, which reads the region names and ids from the returned
 * data.
 */
package com.sydaria.guoguo.ui.buydevice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.fragment.buydevice.ProvinceFragment;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;

public class ProvinceChoiceActivity extends GuoBaseFragmentActivity {

	ProvinceFragment provinceFragment;
	public static Fragment currFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_city_list);
		initView();
	}

	/**
	 * super is not called, so no instance state, including fragment state, is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}

	@Override
	protected void initView() {
		if (provinceFragment == null) {
			provinceFragment = new ProvinceFragment();
		}
		// Adds the fragment only when it is not attached yet, which prevents a second copy in the
		// container.
		if (!provinceFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.main_tab_content, provinceFragment)
					.commit();
		}
	}

	@Override
	protected void initData() {
		
	}

}
