package com.sydaria.guoguo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleGridAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pages of image tiles that slide sideways, three tiles to a row and one or two rows to a page,
 * with a dot for each page under them. Each page is a grid backed by a ClassStyleGridAdapter over
 * that page's share of the items, so a click reports the page's grid and the position within it.
 */
public class SlideGridView extends LinearLayout {

	private static final int COLUMNS = 3;

	private SlideGridViewItemClick slideGridViewItemClick;
	private int type = 0;
	private Mode lineMode = Mode.ONELINE;
	private int dotGravity = Gravity.CENTER;
	private WrapContentViewPager viewPager;
	private LinearLayout dotLayout;
	private final List<ImageView> dotViews = new ArrayList<ImageView>();
	private int currentItem = 0;

	public SlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Rows of tiles on one page.
	 */
	public enum Mode {
		ONELINE, TWOLINE
	}

	/**
	 * Caption key of the tiles, handed to ClassStyleGridAdapter: 1 or 2 show "name", other values
	 * "title". Set it before setImageUrls.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setLineMode(Mode lineMode) {
		this.lineMode = lineMode;
	}

	/**
	 * Gravity of the row of page dots.
	 */
	public void setPosition(int position) {
		this.dotGravity = position;
		if (dotLayout != null) {
			dotLayout.setGravity(position);
		}
	}

	public void setSlideGridViewItemClick(SlideGridViewItemClick slideGridViewItemClick) {
		this.slideGridViewItemClick = slideGridViewItemClick;
	}

	/**
	 * Rebuilds the pages from the items (maps as ClassStyleGridAdapter reads them).
	 */
	public void setImageUrls(List<Map<String, Object>> imageUrls) {
		removeAllViews();
		dotViews.clear();
		currentItem = 0;

		int pageSize = COLUMNS * (lineMode == Mode.TWOLINE ? 2 : 1);
		final List<View> pages = new ArrayList<View>();
		for (int start = 0; start < imageUrls.size(); start += pageSize) {
			List<Map<String, Object>> pageItems = new ArrayList<Map<String, Object>>(
					imageUrls.subList(start, Math.min(start + pageSize, imageUrls.size())));
			MyGridView gridView = new MyGridView(getContext());
			gridView.setNumColumns(COLUMNS);
			gridView.setVerticalSpacing(dp2px(5));
			gridView.setAdapter(new ClassStyleGridAdapter(getContext(), pageItems, type));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (slideGridViewItemClick != null) {
						slideGridViewItemClick.onItemClick(SlideGridView.this, parent, view, position);
					}
				}
			});
			pages.add(gridView);
		}

		viewPager = new WrapContentViewPager(getContext());
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				updateDots();
			}
		});
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		dotLayout = new LinearLayout(getContext());
		dotLayout.setOrientation(HORIZONTAL);
		dotLayout.setGravity(dotGravity);
		int margin = dp2px(4);
		dotLayout.setPadding(0, margin, 0, margin);
		// A single page needs no dots.
		if (pages.size() > 1) {
			for (int i = 0; i < pages.size(); i++) {
				ImageView dot = new ImageView(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = margin;
				params.rightMargin = margin;
				dotLayout.addView(dot, params);
				dotViews.add(dot);
			}
		}
		addView(dotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		updateDots();
	}

	/**
	 * Shows the given page; does nothing before setImageUrls.
	 */
	public void setCurrentItem(int index) {
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(index);
		// The pager keeps the index within its pages.
		currentItem = viewPager.getCurrentItem();
		updateDots();
	}

	private void updateDots() {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setBackgroundResource(i == currentItem ? R.mipmap.dot_focus : R.mipmap.dot_blur);
		}
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Told about a click on a tile: the grid of its page, the tile view and its position in that
	 * page.
	 */
	public interface SlideGridViewItemClick {
		void onItemClick(SlideGridView parent, AdapterView<?> view, View convertView, int position);
	}

	/**
	 * A ViewPager as tall as its tallest page, so the pages can sit in a wrap_content layout.
	 */
	private static class WrapContentViewPager extends ViewPager {

		WrapContentViewPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The first pass creates the pages.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				return;
			}
			int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
