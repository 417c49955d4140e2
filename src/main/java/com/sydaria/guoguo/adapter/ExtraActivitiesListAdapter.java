/*
 * Shows one row per map, reading its coverImg, title and summary entries, and draws the cover
 * through the Universal Image Loader singleton. The constructor builds the per-row display options
 * and takes the singleton. It then calls initImageLoaderFour, which builds a disk cache and a
 * configuration and passes them to init on that same singleton, so the loader is set up before the
 * first getView request. getView recycles rows by keeping an ImageItemHolder in each row view's
 * tag.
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
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动和课外园地列表数据显示器
 *
 * */
public class ExtraActivitiesListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list itself. Changes the caller
	 * makes to that list show up here after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;
    private DisplayImageOptions options;
  
	public ExtraActivitiesListAdapter(Context context, List<Map<String, Object>> list) {
		lists = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		
		// The logo stands in while an image loads, for an empty URI and on failure. RGB_565 uses
		// two bytes per pixel. A corner radius of 0 draws the bitmap with square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_logo_2)
				.showImageForEmptyUri(R.mipmap.ic_logo_2).showImageOnFail(R.mipmap.ic_logo_2)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(0))
				.build();
		
	    imageLoader = ImageLoader.getInstance();
        initImageLoaderFour(context); 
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		ImageItemHolder holder = null;
		// A null convertView means a fresh row: it is inflated and its three child views are
		// cached in a holder. A recycled row gives back its holder from the tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_class_garden_extra_activities_list, null, false);
			holder = new ImageItemHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.item_class_garden_extra_activityies_list_head);
			holder.titleIv = (TextView) convertView.findViewById(R.id.item_class_garden_extra_activityies_list_name);
			holder.contentIv = (TextView) convertView.findViewById(R.id.item_class_garden_extra_activityies_list_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ImageItemHolder) convertView.getTag();
		}
		
		Map<String, Object> map = lists.get(position);
		
		// String.valueOf turns a missing key into the text "null". A row without a title shows
		// "null", and a missing cover is requested as IMAGE_URL followed by "null".
		String coverImg = String.valueOf(map.get("coverImg"));
		String title = String.valueOf(map.get("title"));
		String content = String.valueOf(map.get("summary"));

		holder.titleIv.setText(title);
		holder.contentIv.setText(content);
		
		// No earlier URL is compared here, so each bind asks the loader for the cover again.
		imageLoader.displayImage(Constant.IMAGE_URL + coverImg, holder.headImg, options);

		return convertView;
	}

	private class ImageItemHolder {
		ImageView headImg;
		TextView titleIv;
		TextView contentIv;
	}

    public void initImageLoaderFour(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GuoGuo/Cache/ClassAndSchool");
        
        // Use 1/8th of the max heap for this memory cache.
        final int memCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        DiskCache diskCache;
        try {
            // This is an LRU disk cache of 50 * 1024 * 1024 = 52,428,800 bytes under
            // GuoGuo/Cache/ClassAndSchool, with MD5 file names. If building it throws IOException,
            // an unlimited cache in the same directory is used instead.
            diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }
        
        // Three loader threads run at priority NORM_PRIORITY - 2 = 3, and LIFO serves the newest
        // request first. Each memoryCache call sets the builder's memory cache anew, so the last
        // one is kept: an LruMemoryCache of memCacheSize bytes. With a 256 MB heap limit that is
        // 268,435,456 / 8 = 33,554,432 bytes. The disk cache built above is passed last in the
        // same way.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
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
                .memoryCache(new LruMemoryCache(memCacheSize))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs();
        ImageLoaderConfiguration config = builder.build();
        imageLoader.init(config);
        
    }
    
   
}
