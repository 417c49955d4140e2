/*
 * Lists class-honour entries, each row showing a title, a cover image loaded from
 * Constant.IMAGE_URL plus the entry's "coverImg", and an icon that opens CampusListDetailActivity
 * for that entry. The constructor builds the display options and then configures the shared
 * Universal Image Loader singleton, with a disk cache under the app's own cache directory. getView
 * reuses row views through ImageItemHolder and rebinds the text, click target and image on every
 * call.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级荣誉 列表 适配器
 */
public class ClassGardenHonorListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself rather than a copy, so the caller's changes appear after
     * notifyDataSetChanged; this initial empty list is always replaced in the constructor.
     */
    private List<Map<String, Object>> campusList = new ArrayList<Map<String, Object>>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Passed unchanged to the detail screen as the "reqCode" extra.
     */
    private String reqCode;
    private ImageLoader imageLoader;// 管理下载
    private DisplayImageOptions options = null;

    public ClassGardenHonorListAdapter(Context context, List<Map<String, Object>> campusList, String reqCode) {
        this.campusList = campusList;
        this.context = context;
        this.reqCode = reqCode;
        inflater = LayoutInflater.from(context);
        // Must run after context is assigned, because the loader configuration is built from it.
        initImageLoader();
    }

    @Override
    public int getCount() {
        return campusList.size();
    }

    @Override
    public Object getItem(int position) {
        return campusList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_class_garden_honor_list, null, false);
            holder = new ImageItemHolder();
            holder.headImg = (ImageView) convertView.findViewById(R.id.item_class_garden_student_honor_list_head);
            holder.titleIv = (TextView) convertView.findViewById(R.id.item_class_garden_student_honor_list_name);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.item_class_garden_student_honor_list_select_detail);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // String.valueOf turns a missing key into the text "null", so a missing title shows as
        // "null" and a missing cover gives a URL ending in "null".
        Map<String, Object> map = campusList.get(position);
        String coverImg = String.valueOf(map.get("coverImg"));
        String title = String.valueOf(map.get("title"));
        // Captured as final so the click listener opens the entry of the row being bound now, not
        // the one the recycled view showed before.
        final String cId = String.valueOf(map.get("id"));


        holder.titleIv.setText(title);

        //选择查瞅
        holder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context.getApplicationContext(), CampusListDetailActivity.class);
                intent.putExtra("cId", cId);
                intent.putExtra("title", "班级荣誉");
                intent.putExtra("reqCode", reqCode);
                // NEW_TASK lets startActivity succeed when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        imageLoader.displayImage(Constant.IMAGE_URL + coverImg,
                holder.headImg, options);

        return convertView;
    }

    private class ImageItemHolder {
        ImageView headImg;
        TextView titleIv;
        ImageView selectImg;
    }

    /**
     * 初始化 图片加载组件
     */
    private void initImageLoader() {
        // The same logo is shown while loading, for an empty URI and on failure. RGB_565 uses 2
        // bytes per pixel instead of 4, and a corner radius of 0 keeps the corners square.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logo_3)
                .showImageForEmptyUri(R.mipmap.ic_logo_3)
                .showImageOnFail(R.mipmap.ic_logo_3)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        // getInstance returns the process-wide singleton, so the configuration below is shared
        // with every other user of ImageLoader.
        imageLoader = ImageLoader.getInstance();
        initImageLoaderTwo(context);
    }

    public void initImageLoaderTwo(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "GuoGuo/ImageCache/ClassGarden");
        // The cast applies to maxMemory before the division; with a 256 MB heap this gives
        // 268435456 / 8 = 33554432 bytes (32 MB) for the memory cache.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        DiskCache diskCache;
        try {
            // The LRU disk cache is capped at 50 * 1024 * 1024 = 52428800 bytes. If it cannot be
            // opened (IOException), an unbounded cache in the same directory is used instead.
            diskCache = new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            diskCache = new UnlimitedDiskCache(cacheDir);
        }

        // The builder keeps a single memory cache, so each memoryCache call replaces the one
        // before it, and only the final LruMemoryCache of memoryCacheSize bytes takes effect. The
        // explicit diskCache likewise takes precedence over the disk size and file-name settings.
        // LIFO order loads the most recently requested images first, which favours rows that have
        // just scrolled into view.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(800, 500)
                .memoryCacheSize((5 * 1024))
                .memoryCacheSizePercentage(13)
                .memoryCache(new FIFOLimitedMemoryCache(5 * 1024))
                .memoryCache(new LargestLimitedMemoryCache(5 * 1024))
                .memoryCache(new LRULimitedMemoryCache(5 * 1024))
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        imageLoader.init(config);
    }
}
