/*
 * Lists emergency-help entries from maps, each row showing a photo with name, sex, age, lost place
 * and lost time. The constructor stores the context and configures the shared ImageLoader in
 * initImageLoader, which reads that context field. It then builds the display options used by
 * every image request in getView. Rows are recycled through a ViewHolder tag, and text fields
 * whose map value is missing show empty.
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
 * 应急援助列表适配器
 * 
 */
public class EmerHelpListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map is read by the keys name, sex, age, photo, lostTime and lostPosition.
	 */
	private List<Map<String, Object>> list;

	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public EmerHelpListAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;

		imageLoader = ImageLoader.getInstance();
		// Must follow the context assignment above, because initImageLoader takes no argument and
		// reads the context field.
		initImageLoader();
		// The logo shows while loading, for an empty address and on failure. Images decode as
		// RGB_565 at a whole-number subsample and are drawn with corners of radius 6.
		options = new DisplayImageOptions.Builder()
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
		ViewHolder holder = null;
		if (convertView == null) {
			// A fresh row is inflated only when nothing is recycled, and its six child views go
			// into the holder stored as the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.emer_help_list_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.emer_help_list_item_head);
			holder.nameTv = (TextView) convertView.findViewById(R.id.emer_help_list_item_name);
			holder.sexTv = (TextView) convertView.findViewById(R.id.emer_help_list_item_sex);
			holder.ageTv = (TextView) convertView.findViewById(R.id.emer_help_list_item_age);
			holder.lostAddreTv = (TextView) convertView.findViewById(R.id.emer_help_list_item_lost_address);
			holder.dateTv = (TextView) convertView.findViewById(R.id.emer_help_list_item_lost_datetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = list.get(position);
		// Each text value is null-checked before String.valueOf, which would otherwise yield the
		// text "null"; nulls become "" when set below.
		String name = null == item.get("name") ? null : String.valueOf(item.get("name"));
		String sex = null == item.get("sex") ? null : String.valueOf(item.get("sex"));
		String age = null == item.get("age") ? null : String.valueOf(item.get("age"));
		String photo = String.valueOf(item.get("photo"));
		String dtime = null == item.get("lostTime") ? null : String.valueOf(item.get("lostTime"));
		String lostPlace = null == item.get("lostPosition") ? null : String.valueOf(item.get("lostPosition"));
		
		// The photo value is appended to Constant.IMAGE_URL. Loading runs off the UI thread, and
		// the logo shows until the bitmap arrives.
		imageLoader.displayImage(Constant.IMAGE_URL+photo, holder.img, options);
		holder.nameTv.setText(null == name ? "" : name);
		holder.sexTv.setText(null == sex ? "" : sex);
		holder.ageTv.setText(null == age ? "" : age);
		holder.lostAddreTv.setText(null == lostPlace ? "" : lostPlace);
		holder.dateTv.setText(null == dtime ? "" : dtime);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView nameTv, sexTv, ageTv, lostAddreTv, dateTv;
	}

	/**
	 * 初始化图片显示组件
	 */
	public void initImageLoader() {
		// Same cache folder as EduCoopListAdapter, so both adapters read and write the same cached
		// images.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "GuoGuo/ImageCache/LoveCharity");
		// One eighth of the maximum heap in bytes (for example, 128 MB gives 16 MB), used to size
		// the LruMemoryCache.
		int memoryCache = (int) Runtime.getRuntime().maxMemory() / 8;
		DiskCache diskCache = null;
		// A failed open prints the stack trace and leaves diskCache null, so the builder makes its
		// default 50 MB cache with MD5 file names.
		try {
			diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Three threads at priority NORM_PRIORITY-2 (which is 3) load images newest request first.
		// Memory keeps one size per address, with decoded bitmaps capped at 800 by 600. Unlike
		// EduCoopListAdapter, no default display options are set.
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
				.writeDebugLogs()
				.build();
		imageLoader.init(config);
	}
}
