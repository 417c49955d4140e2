/*
 * Binds help-request maps to rows of love_help_list_item, showing name, sex, age, a title label, a
 * reward amount, region and deploy time, and loads each row's photo asynchronously through
 * Universal Image Loader. The constructor takes the shared ImageLoader singleton and configures it
 * through initImageLoader before building the display options, so the loader is set up before any
 * getView call asks it for an image. getView reuses recycled rows through a ViewHolder kept in the
 * row tag and rebinds every field on each call.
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
 * 爱心求助进入处 等等
 */
public class LoveHelpListAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Process-wide singleton from ImageLoader.getInstance(), shared with every other instance of
     * this adapter along with its configuration.
     */
    private ImageLoader imageLoader = null;// 通用异步加载图片类
    private DisplayImageOptions options = null; // DisplayImageOptions是用于设置图片显示的类

    public LoveHelpListAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        imageLoader = ImageLoader.getInstance();// 通用异步加载图片类  为了动态设置头像的
        initImageLoader();
        // Built once per adapter and passed to every displayImage call. Loading and empty-URI
        // states show ic_logo_1 and failures show ic_logo_2. RoundedBitmapDisplayer rounds the
        // corners with a 6-pixel radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logo_1) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.ic_logo_1) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.ic_logo_2) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
                .displayer(new RoundedBitmapDisplayer(6)) // 设置成圆角图片
                .build(); // 创建配置过得DisplayImageOption对象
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
        ViewHolder holder;
        // Inflates and looks up child views only when no recycled row is available; later binds of
        // the same row fetch the holder from the tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.love_help_list_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.love_help_list_item_head);
            holder.nameTv = (TextView) convertView.findViewById(R.id.love_help_list_item_name);
            holder.sexTv = (TextView) convertView.findViewById(R.id.love_help_list_item_sex);
            holder.ageTv = (TextView) convertView.findViewById(R.id.love_help_list_item_age);
            holder.helpTv = (TextView) convertView.findViewById(R.id.love_help_list_item_help_qian);//金额
            holder.helpLabelTv = (TextView) convertView.findViewById(R.id.love_help_list_item_help_label);
            holder.addressTv = (TextView) convertView.findViewById(R.id.love_help_list_item_address);
            holder.dateTv = (TextView) convertView.findViewById(R.id.love_help_list_item_date);//时间
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> map = list.get(position);
        // Optional fields become null when the key is absent, so the setText calls below can
        // substitute an empty string; photo and title are converted unconditionally.
        String name = map.get("name") == null ? null : String.valueOf(map.get("name"));//名字
        String sex = map.get("sex") == null ? null : String.valueOf(map.get("sex"));//性别
        String age = map.get("age") == null ? null : String.valueOf(map.get("age"));//年龄
        String photo = String.valueOf(map.get("photo"));//头像
        String deployTime = map.get("deployTime") == null ? null : String.valueOf(map.get("deployTime"));//时间
        String title = String.valueOf(map.get("title"));
        String reward = map.get("reward") == null ? null : String.valueOf(map.get("reward"));//金额
        String regionName = map.get("regionName") == null ? null : String.valueOf(map.get("regionName"));//地址

        // Runs on every bind, including reused rows, so the ImageView is pointed at the current
        // row's URL (image prefix plus photo path), with the placeholder from options shown until
        // the image arrives.
        imageLoader.displayImage(Constant.IMAGE_URL + photo, holder.img, options);// 网络图片初始化

        holder.nameTv.setText(name == null ? "" : name);
        holder.sexTv.setText(sex == null ? "" : sex);
        holder.ageTv.setText(age == null ? "" : age);
        // The label is the title followed by a colon, e.g. a title of 学费 gives 学费: beside the
        // amount in helpTv.
        holder.helpLabelTv.setText(title + ":");
        holder.helpTv.setText(reward == null ? "" : reward);
        holder.addressTv.setText(regionName == null ? "" : regionName);
        holder.dateTv.setText(deployTime == null ? "" : deployTime);
        return convertView;
    }

    /**
     * Caches the eight child views of one row so that rebinding a recycled row needs no
     * findViewById calls.
     */
    static class ViewHolder {
        ImageView img;//头像
        TextView nameTv;//名字
        TextView sexTv;//性别
        TextView ageTv;//年龄
        TextView helpTv;//金额
        TextView helpLabelTv;
        TextView addressTv;//地址
        TextView dateTv;//时间
    }
    /**
     * 初始化ImageLoader
     */
    public void initImageLoader() {

        // The memory cache budget is one eighth of the maximum heap the runtime allows; for
        // example, a 256 MB limit gives 268435456 / 8 = 33554432 bytes for the LruMemoryCache that
        // comes last in the builder chain.
        int memoryCacheSize, maxMemory;
        maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Because ImageLoader is a singleton, init takes effect only the first time it runs in the
        // process, and later adapters rebuild this configuration without replacing it. The chain
        // runs three loader threads below normal priority and serves requests last-in-first-out,
        // so the most recently requested rows load first. Disk files get MD5-hashed names under
        // GuoGuo/ImageCache/LoveCharity as resolved by StorageUtils.getOwnCacheDirectory.
        memoryCacheSize = maxMemory / 8;
        // 1缓存文件的目录
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "GuoGuo/ImageCache/LoveCharity");

        // 2.ImageLoaderConfiguration.Builder构造一个ImageLoaderConfiguration
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
                context.getApplicationContext())
                .threadPoolSize(3)
                        // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(600, 600)
                        // max width, max height，即保存的每个缓存文件的最大长宽
                .memoryCacheSize(5 * 1024)
                .memoryCacheSizePercentage(13)
                .memoryCache(new FIFOLimitedMemoryCache(5 * 1024))
                .memoryCache(new LargestLimitedMemoryCache(5 * 1024))
                .memoryCache(new LRULimitedMemoryCache(5 * 1024))
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
                .diskCache(createDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs();

        // 3.Initialize ImageLoader with configuration.
        imageLoader.init(configBuilder.build());
    }

    /**
     * 50 Mb 有上限的本地缓存；创建失败时返回 null，由 ImageLoader 使用默认的有限缓存
     */
    private DiskCache createDiskCache(File cacheDir) {
        // The limit is 50 * 1024 * 1024 = 52428800 bytes; the LruDiskCache constructor can throw
        // IOException while setting up cacheDir, which is the case caught below.
        try {
            return new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            return null;
        }
    }
}
