/*
 * Shows course entries in a grid where each cell gets the course image, its id as a number, its
 * publish time and its name. The constructor builds the display options, then configures the
 * shared ImageLoader singleton in initImageLoader. getView later hands each image address to that
 * loader, which fills the cell's ImageView asynchronously. Cells are recycled, and each keeps its
 * looked-up child views in an ImageItemHolder stored as the view tag.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公开课Gridview适配器
 * 
 */
public class CourseVideoGridAdapter extends BaseAdapter {
	
	/**
	 * Backing list. The constructor replaces this empty list with the caller's own list, so later
	 * changes to that list show after notifyDataSetChanged.
	 */
	private List<CourseModel> lists=new ArrayList<CourseModel>();
	
	private LayoutInflater inflater;
	private Context context;
	
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null;
	
	private boolean isShowName=false;

	public CourseVideoGridAdapter(Context context,List<CourseModel> lists){
		this.lists=lists;
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		
		imageLoader=ImageLoader.getInstance();
		
		// The logo shows while loading, for an empty address and on failure. RGB_565 uses two
		// bytes per pixel instead of four, and IN_SAMPLE_INT decodes at a whole-number subsampling
		// factor. EXIF orientation is applied, and a corner radius of 0 draws square corners.
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_logo_1)
		.showImageForEmptyUri(R.mipmap.ic_logo_1)
		.showImageOnFail(R.mipmap.ic_logo_1)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
		
		initImageLoader(context);
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id stays tied to a course only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemHolder holder=null;
		// A null convertView means no recycled cell is available, so one is inflated and its four
		// child views are cached in a holder. Otherwise the holder is reused, so findViewById runs
		// once per cell.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_course_video_grid, null, false);
			
			holder=new ImageItemHolder();
			holder.headView=(ImageView) convertView.findViewById(R.id.item_course_video_grid_head);
			holder.numTv=(TextView) convertView.findViewById(R.id.item_course_video_grid_number);
			holder.dateTv=(TextView) convertView.findViewById(R.id.item_course_video_grid_date);
			holder.titleTv=(TextView) convertView.findViewById(R.id.item_course_video_grid_title);
			convertView.setTag(holder);
		}else{
			holder=(ImageItemHolder) convertView.getTag();
		}
		
		CourseModel m=lists.get(position);
		String headImg=m.getImageUrl();
		String videoTitle=m.getName();
		String videoDate=m.getPublishTime();
		String videoNum=m.getId();
		
		// The number label shows the course id, not the position.
		holder.numTv.setText(videoNum);
		holder.dateTv.setText(videoDate);
		holder.titleTv.setText(videoTitle);
		
		// The address is Constant.IMAGE_URL followed by the model's image path. The call returns
		// at once, and the logo shows until the loader sets the bitmap.
		imageLoader.displayImage(Constant.IMAGE_URL+headImg, holder.headView, options);
		return convertView;
	}

	private class ImageItemHolder{
		ImageView headView;
		TextView numTv,dateTv,titleTv;
	}
	/**
	 * 初始化图片显示组件
	 * @param context
	 */
	private void initImageLoader(Context context){
		File cacheDir=StorageUtils.getOwnCacheDirectory(context, "GuoGuo/ImageCache/OpenCourse");
		
		// An eighth of the maximum heap in bytes (for example, 256 MB gives 32 MB), used as the
		// size of the LruMemoryCache.
		int memoryClass=(int) Runtime.getRuntime().maxMemory()/8;
		
		// Disk cache in cacheDir capped at 50 MB; if it cannot be opened, the loader's default
		// cache with the same size limit is used instead.
		DiskCache diskCache=null;
		try {
			diskCache=new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50*1024*1024);
		} catch (IOException e) {
			diskCache=null;
		}
		
		// Three loader threads run at priority NORM_PRIORITY-2, which is 3, so decoding competes
		// less with the UI thread. LIFO processing serves the newest request first, so cells just
		// scrolled into view load before cells already scrolled past.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(context.getApplicationContext())
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY-2)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheExtraOptions(600, 600)
		.memoryCacheSize(5*1024)
		.memoryCacheSizePercentage(13)
		.memoryCache(new FIFOLimitedMemoryCache(5*1024))
		.memoryCache(new LargestLimitedMemoryCache(5*1024))
		.memoryCache(new LRULimitedMemoryCache(5*1024))
		.memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024))
		.memoryCache(new WeakMemoryCache())
		.memoryCache(new LruMemoryCache(memoryClass))
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.diskCacheSize(50*1024*1024)
		.diskCache(diskCache)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.writeDebugLogs()
		.build();
		// Applies the configuration to the ImageLoader singleton that getView uses.
		imageLoader.init(config);
	}

}
