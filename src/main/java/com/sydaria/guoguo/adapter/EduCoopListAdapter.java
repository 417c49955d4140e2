/*
 * Lists activity entries from maps, each row showing a cover image, a title and a deploy time. The
 * constructor takes the shared ImageLoader, configures it in initImageLoader, and then builds the
 * options with corner radius 6 that getView passes with every image request. Rows are recycled,
 * with their child views held in a ViewHolder tag. Missing title or time values show as empty
 * text.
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
import com.sydaria.guoguo.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 教育国际活动列表适配器
 * 
 */
public class EduCoopListAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Each map is read by the keys coverImg, title and deployTime.
	 */
	private List<Map<String, Object>> list;
	
	private ImageLoader imageLoader=null;
	private DisplayImageOptions options=null;
	
	public EduCoopListAdapter(Context context,List<Map<String, Object>> list){
		this.context=context;
		this.list=list;
		imageLoader=ImageLoader.getInstance();
		initImageLoader(context);
		options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.ic_logo_2)
		.showImageForEmptyUri(R.mipmap.ic_logo_2)
		.showImageOnFail(R.mipmap.ic_logo_2)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			// Inflates a row only when no recycled view is given, then caches its three child
			// views in the tag so later bindings skip findViewById.
			convertView=LayoutInflater.from(context).inflate(R.layout.edu_coop_list_item, null);
			holder=new ViewHolder();
			holder.headImg=(ImageView) convertView.findViewById(R.id.edu_coop_list_item_head);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.edu_coop_list_item_title);
			holder.tvDate=(TextView) convertView.findViewById(R.id.edu_coop_list_item_date);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> item=list.get(position);
		String coverImg=String.valueOf(item.get("coverImg"));
		// String.valueOf alone would turn a missing value into the text "null", so title and time
		// check for null first and become "" below.
		String title=item.get("title")==null?null:String.valueOf(item.get("title"));
		String deployTime=item.get("deployTime")==null?null:String.valueOf(item.get("deployTime"));
		
		// The coverImg value is appended to Constant.IMAGE_URL. The per-call options with radius 6
		// apply here rather than the loader's defaults.
		imageLoader.displayImage(Constant.IMAGE_URL+coverImg, holder.headImg, options);
		holder.tvTitle.setText(null==title?"":title);
		holder.tvDate.setText(null==deployTime?"":deployTime);
		return convertView;
	}
	
	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder{
		ImageView headImg;
		TextView tvTitle,tvDate;
	}
	/**
	 * 初始化图片显示组件
	 * 
	 * @param context
	 */
	public void initImageLoader(Context context) {
		// Default options for calls made without options. They use the same logo and decoding
		// settings as the constructor's options, but with a corner radius of 1.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_logo_2)
				.showImageForEmptyUri(R.mipmap.ic_logo_2)
				.showImageOnFail(R.mipmap.ic_logo_2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(1));

		// Shares the LoveCharity cache folder with EmerHelpListAdapter.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GuoGuo/ImageCache/LoveCharity");
		// An eighth of the maximum heap in bytes (for example, 192 MB gives 24 MB), used to size
		// the LruMemoryCache.
		int memoryCache = (int) Runtime.getRuntime().maxMemory() / 8;
		DiskCache diskCache = null;
		// On IOException the stack trace is printed and diskCache stays null. The builder then
		// creates its own disk cache from the 50 MB size (52,428,800 bytes) and the MD5 name
		// generator set below.
		try {
			diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Memory-cached bitmaps are limited to 800 by 600 pixels and to one size per address.
		// Three threads at priority 3 serve the newest request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheExtraOptions(800, 600)
				.memoryCacheSize(5 * 1024)
				.memoryCacheSizePercentage(13)
				.memoryCache(new FIFOLimitedMemoryCache(5 * 1024))
				.memoryCache(new LargestLimitedMemoryCache(5 * 1024))
				.memoryCache(new LRULimitedMemoryCache(5 * 1024))
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCache(new WeakMemoryCache())
				.memoryCache(new LruMemoryCache(memoryCache))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.diskCache(diskCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(builder.build()).writeDebugLogs()
				.build();
		imageLoader.init(config);
	}
}
