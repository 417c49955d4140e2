// Stand-in for com.stx.xhb.xbanner.XBanner (XBanner library): a ViewPager banner built in code.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: one ImageView page per data model, in a ViewPager that fills this layout. The images
 * are loaded by the XBannerAdapter given to loadImage (for the pages there are, and for pages of
 * later data); a tap on a page reports the banner, its model, its view and its index. With more
 * than one page it turns to the next page every 5 seconds while attached to a window, wrapping to
 * the first after the last.
 */
public class XBanner extends FrameLayout {

	public interface XBannerAdapter {
		void loadBanner(XBanner banner, Object model, View view, int position);
	}

	public interface OnItemClickListener {
		void onItemClick(XBanner banner, Object model, View view, int position);
	}

	private static final long AUTO_PLAY_INTERVAL_MS = 5000;

	private final ViewPager pager;
	private final List<Object> models = new ArrayList<Object>();
	private final List<ImageView> pages = new ArrayList<ImageView>();
	private XBannerAdapter bannerAdapter;
	private OnItemClickListener onItemClickListener;
	private boolean attached;

	private final Runnable autoPlay = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				int next = (pager.getCurrentItem() + 1) % pages.size();
				pager.setCurrentItem(next, next != 0);
			}
			scheduleAutoPlay();
		}
	};

	public XBanner(Context context) {
		this(context, null);
	}

	public XBanner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XBanner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		pager = new ViewPager(context);
		pager.setId(View.generateViewId());
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		pager.setAdapter(new BannerPagerAdapter());
	}

	/** Replaces the banner's pages with one page per model. */
	public void setBannerData(List<?> data) {
		models.clear();
		pages.clear();
		if (data != null) {
			models.addAll(data);
		}
		for (int i = 0; i < models.size(); i++) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final int position = i;
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(XBanner.this, models.get(position), v, position);
					}
				}
			});
			pages.add(page);
			if (bannerAdapter != null) {
				bannerAdapter.loadBanner(this, models.get(i), page, i);
			}
		}
		pager.getAdapter().notifyDataSetChanged();
		pager.setCurrentItem(0, false);
		scheduleAutoPlay();
	}

	/** Sets the loader of the page images and loads those of the current pages. */
	public void loadImage(XBannerAdapter adapter) {
		this.bannerAdapter = adapter;
		if (adapter != null) {
			for (int i = 0; i < pages.size(); i++) {
				adapter.loadBanner(this, models.get(i), pages.get(i), i);
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		scheduleAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		attached = false;
		removeCallbacks(autoPlay);
		super.onDetachedFromWindow();
	}

	private void scheduleAutoPlay() {
		removeCallbacks(autoPlay);
		if (attached && pages.size() > 1) {
			postDelayed(autoPlay, AUTO_PLAY_INTERVAL_MS);
		}
	}

	private class BannerPagerAdapter extends PagerAdapter {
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
			if (page.getParent() instanceof ViewGroup) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are replaced as a whole by setBannerData, so none is kept across a change.
			return POSITION_NONE;
		}
	}

	/** Without a fixed height the banner takes half its width, as a banner strip does. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
