package com.sydaria.guoguo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose finger swiping can be turned off; the host then changes pages with
 * setCurrentItem only.
 */
public class NoSlideViewPager extends ViewPager {

	private boolean isCanScroll = true;

	public NoSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false disables swiping between pages.
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
