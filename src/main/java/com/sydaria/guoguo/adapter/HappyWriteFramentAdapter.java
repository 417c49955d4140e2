/*
 * Pager adapter over a fixed list of fragments: page i is the list's i-th fragment, and the page
 * count is the list size.
 */
package com.sydaria.guoguo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the happy-writing screen: one fixed fragment per tab.
 */
public class HappyWriteFramentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public HappyWriteFramentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied; each page lookup reads it.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
