/*
 * A FrameLayout image carousel. setImageUrls copies the URLs and rebuilds the view through
 * initData and initUI: it inflates the layout, creates one ImageView (tagged with its URL) and one
 * indicator dot per URL, and wires up the ChildViewPager. The pager adapter loads each image only
 * when its page is instantiated. startPlay runs a single-thread timer that advances currentItem
 * and posts to the handler, which then moves the pager. currentItem is shared by the timer, the
 * handler, the page listener and setCurrentItem, and startPlay needs setImageUrls first because
 * the timer task reads viewPager and imageViewsList.
 */
package com.sydaria.guoguo.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ab.image.AbImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo_new.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/***
 * 图片轮播(自定义View)
 */
public class SlideShowView extends FrameLayout{

	//轮播图片的ImageView的list
	private List<ImageView> imageViewsList;
	//放圆点的View的list
	private List<View> dotViewsList = new ArrayList<View>();
	/**
	 * Found in the inflated layout by initUI, so it stays null until a non-empty URL list is set;
	 * SlideShowTask also locks on it.
	 */
	private ChildViewPager viewPager;
	private AbImageLoader imageLoader;
	/**
	 * Holds the Strings copied in setImageUrls; initUI does nothing while this is null or empty.
	 */
	private Object[] imageUrls;
	//当前轮播页
	private int currentItem = 0  ;
	//轮播图片总数
	private static  int IMAGE_COUNT = 5 ;
	//位置
	private int position;
	//定时任务
	private ScheduledExecutorService scheduledExecutorService;
	//是否自动轮播
	private static final boolean isAutoPlay = true; 
	private Boolean autoPlay = isAutoPlay;
	// 轮播间隔时间
	private static final int TIME_INTERVAL = 5;
	//Handler
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// false jumps without animation, so wrapping from the last page back to 0 does not
			// scroll through every page in between.
			viewPager.setCurrentItem(currentItem,false);
		};
	};
	private Context context;
	
	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context = context;
		imageLoader = AbImageLoader.getInstance(context);
		imageLoader.setErrorImage(R.drawable.default_page);
	}
	/**
	 * Chains through the two-argument constructor to the three-argument one, which already sets up
	 * the loader and error image.
	 */
	public SlideShowView(Context context) {
		this(context, null);
		imageLoader = AbImageLoader.getInstance(context);
		imageLoader.setErrorImage(R.drawable.default_page);
	}
	public SlideShowView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		
	}
	
	
	public void setPosition(int position) {
		this.position = position;
	}
	/**
	 * Sets the shared IMAGE_COUNT, copies the list into a String array and rebuilds every page and
	 * dot at once.
	 */
	public void setImageUrls(List<String> imageUrls){
		IMAGE_COUNT = imageUrls.size();
		this.imageUrls = new String[imageUrls.size()];
		for (int i = 0; i < imageUrls.size(); i++) {
			this.imageUrls[i]=imageUrls.get(i);
		}
		initData();
	}
	
	/**
	 * 开始轮播
	 */
	public void startPlay(){
		// Shuts down any earlier timer so that repeated calls, such as one per ACTION_UP, leave
		// only one timer running.
		if (null!=scheduledExecutorService&&!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First advance after 1 second, then one every 4 seconds.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
	}
	/**
	 * 停止轮播
	 */
	public void stopPlay(){
		// shutdown lets a run already in progress finish but stops any further runs; startPlay
		// makes a new executor afterwards.
		if (null!=scheduledExecutorService&&!scheduledExecutorService.isShutdown()) {
			scheduledExecutorService.shutdown();
		}
	}

	private void initData(){
		imageViewsList = new ArrayList<ImageView>();
		// Fresh lists so a second setImageUrls call does not append to the views of the first.
		dotViewsList = new ArrayList<View>();
		initUI(context);
	}

	/**
	 * 利用Handler实现图片的循环播放
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (viewPager) {
				// Wraps around by modulo; with 3 images, currentItem 2 becomes (2+1)%3 = 0.
				currentItem = (currentItem + 1) % imageViewsList.size();
				// The message carries no data; handleMessage reads currentItem when it runs.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 初始化
	 * @param context
	 */
	private void initUI(Context context) {
		if (null==imageUrls||imageUrls.length==0) {
			return;
		}
		// Clears earlier children so that calling this again does not stack a second copy of the
		// inflated layout.
		removeAllViews();
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this,true);
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		if (position ==0) {
			position  = Gravity.CENTER;
		}
		dotLayout.setGravity(position);
		dotLayout.removeAllViews();
		for (int i = 0; i < imageUrls.length; i++) {
			ImageView view =  new ImageView(context);			
			// The URL is kept on the view so instantiateItem can load the image only when the page
			// is shown.
			view.setTag(imageUrls[i]);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewsList.add(view);
			// Dots get no background until setCurrentItem or onPageSelected gives them dot_focus
			// or dot_blur.
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin=4;
			params.rightMargin=4;
			dotLayout.addView(imageView, params);
			dotViewsList.add(imageView);
		}
		viewPager = (ChildViewPager) findViewById(R.id.viewPager);
		viewPager.setFocusable(true);
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());	
		// Pauses auto-play while a finger is down and restarts it on release; returning false lets
		// the pager still handle the swipe.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stopPlay();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:					
					startPlay();
					break;
				default:
					break;
				}
				return false;
			}
		});
		viewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// Reports the page showing at the moment of the tap, together with its ImageView,
				// to the listener if one is set.
				int i = viewPager.getCurrentItem();
				ImageView currentImage = imageViewsList.get(i);
				if (slideShowItemClick != null) {
					slideShowItemClick.onImageClick(i,currentImage);
				}
				
			}
		});		
	}

	/**
	 * 轮播图片点击事件
	 */
	private SlideShowItemClick slideShowItemClick;
	
	/**
	 * Does nothing before any dots exist. It highlights the dot for the given index and scrolls
	 * the pager there with animation; storing currentItem first makes the timer continue from that
	 * page.
	 */
	public void setCurrentItem(int position){
		if (dotViewsList.size()>0) {
			this.currentItem = position;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i==currentItem) {
					dotViewsList.get(currentItem).setBackgroundResource(R.mipmap.dot_focus);
				}else {
					dotViewsList.get(i).setBackgroundResource(R.mipmap.dot_blur);
				}
			}
			viewPager.setCurrentItem(currentItem);
		}
	}
	
	/**
	 * Pages are the prebuilt ImageViews. destroyItem removes the same instance so it can be added
	 * again later, and instantiateItem calls displayImage each time a page is created.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)imageViewsList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return imageViewsList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView imageView = imageViewsList.get(position); 
			// String.valueOf turns a missing tag into the text "null" instead of throwing.
			String imageUrl = String.valueOf(imageView.getTag());
			ImageLoader.getInstance().displayImage(imageUrl, imageView,ImageLoaderUtils.getImageListOptions());
			((ViewPager) container).addView(imageViewsList.get(position));
			return imageViewsList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works by identity, because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Shadows the outer constant. Here it records whether the last scroll state was settling
		 * (true) or dragging (false).
		 */
		boolean isAutoPlay = false;
		
		@Override
		public void onPageScrollStateChanged(int position) {
			switch (position) {
			case 1:
				isAutoPlay = false;
				break;
			case 2:
				isAutoPlay = true;
				break;
				
			// Idle right after a drag with no settle means the user pulled against an edge: with 4
			// pages, a drag at page 3 jumps to 0, and a drag at page 0 jumps to 3.
			case 0:
				//补齐多余的视觉差
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1
						&& !isAutoPlay) {
					viewPager.setCurrentItem(0);
				} else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the timer in step with manual swipes so the next automatic advance starts from
			// the selected page.
			currentItem = position;
			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == position) {
					dotViewsList.get(position).setBackgroundResource(R.mipmap.dot_focus);
				} else {
					dotViewsList.get(i).setBackgroundResource(R.mipmap.dot_blur);
				}
			}
			
		}		
	}
	
	/**
	 * Detaches each page's drawable from its view. It indexes up to the shared IMAGE_COUNT rather
	 * than this view's list size.
	 */
	private void destoryBitmaps() {

		for (int i = 0; i < IMAGE_COUNT; i++) {
			ImageView imageView = imageViewsList.get(i);
			Drawable drawable = imageView.getDrawable();
			if (drawable != null) {
				//解除drawable对view的引用
				drawable.setCallback(null);
			}
		}
	}
	
	
	/**
	 * 设置监听器
	 */
	public void setOnItemClick(SlideShowItemClick slideShowItemClick) {
		this.slideShowItemClick = slideShowItemClick;
	}


	public interface SlideShowItemClick{
		void onImageClick(int position,View imageView);
	}
}
