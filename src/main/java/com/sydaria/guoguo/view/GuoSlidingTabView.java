/*
 * Builds, in code, a vertical layout with a 44dp strip of tabs above a ViewPager that fills the
 * rest. addItemViews makes one tab per title and an adapter over the fragment list; a tab click
 * sets the pager's item, and the pager's page changes recolour the tabs through selectTab. Page
 * events are then passed on to the one listener set by setOnPageChangeListener. tabViews and
 * tabLines are kept in tab order, so index i in each refers to tab i.
 */
package com.sydaria.guoguo.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tab titles over a ViewPager of fragments: tapping a title or swiping changes the page,
 * and the title of the current page is highlighted and underlined.
 */
public class GuoSlidingTabView extends LinearLayout {

	private final LinearLayout tabLayout;
	private final ViewPager viewPager;
	private final List<TextView> tabViews = new ArrayList<TextView>();
	private final List<View> tabLines = new ArrayList<View>();
	private ViewPager.OnPageChangeListener onPageChangeListener;

	public GuoSlidingTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		tabLayout = new LinearLayout(context);
		tabLayout.setOrientation(HORIZONTAL);
		tabLayout.setBackgroundColor(Color.WHITE);
		addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));

		viewPager = new ViewPager(context);
		// A FragmentPagerAdapter files its fragments under the pager's id.
		viewPager.setId(View.generateViewId());
		// Height 0 with weight 1: the pager takes whatever height the tab strip leaves.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Tabs are recoloured before the outer listener runs, so it sees them already
				// updated.
				selectTab(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * One tab for each title, showing the fragment at the same index.
	 */
	public void addItemViews(List<String> titles, final List<Fragment> fragments) {
		// All three are emptied together so the lists stay index-aligned with the new tabs.
		tabLayout.removeAllViews();
		tabViews.clear();
		tabLines.clear();
		// Tabs are counted from titles and pages from fragments, so both lists are expected to be
		// the same length.
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(VERTICAL);
			TextView title = new TextView(getContext());
			title.setText(titles.get(i));
			title.setGravity(Gravity.CENTER);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// The title takes all the tab's height except the 2dp line below it.
			tab.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			View line = new View(getContext());
			tab.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2)));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			tabViews.add(title);
			tabLines.add(line);
		}
		// The adapter gets the hosting activity's fragment manager, found by unwrapping the view's
		// context.
		viewPager.setAdapter(new FragmentPagerAdapter(findActivity(getContext()).getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// Colours the tab of the pager's current item directly instead of waiting for a
		// page-selected event.
		selectTab(viewPager.getCurrentItem());
	}

	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	private void selectTab(int position) {
		// Tabs other than position get dark grey text and a transparent line; a position outside
		// the list leaves every tab unselected.
		int selectedColor = getResources().getColor(R.color.klxz_light_blue);
		for (int i = 0; i < tabViews.size(); i++) {
			boolean selected = i == position;
			tabViews.get(i).setTextColor(selected ? selectedColor : Color.DKGRAY);
			tabLines.get(i).setBackgroundColor(selected ? selectedColor : Color.TRANSPARENT);
		}
	}

	private static FragmentActivity findActivity(Context context) {
		// Unwraps ContextWrapper layers, e.g. a theme wrapper around the activity, until a
		// FragmentActivity is reached or there is nothing left to unwrap.
		while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (FragmentActivity) context;
	}

	private int dp(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
}
