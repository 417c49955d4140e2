/*
 * Lists class-baby entries, each row showing a cover image from Constant.IMAGE_URL plus
 * "coverImg", a title and the raw "deployTime" value. It uses the shared Universal Image Loader
 * singleton without configuring it, so ImageLoader.init must have been called earlier, as
 * ClassGardenHonorListAdapter does; otherwise displayImage throws IllegalStateException.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级宝宝  适配器
 */
public class ClassStudentListAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, which is shared, not copied.
     */
    private List<Map<String, Object>> campusList = new ArrayList<Map<String, Object>>();
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;
    private ImageLoader imageLoader;// 管理下载

    public ClassStudentListAdapter(Context context,
                                   List<Map<String, Object>> campusList) {
        this.campusList = campusList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // ic_logo_2 is shown while loading, for an empty URI and on failure. Images are cached in
        // memory and on disk, decoded as RGB_565, rotated per EXIF orientation, and drawn with
        // square corners (radius 0).
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_logo_2)
                .showImageForEmptyUri(R.mipmap.ic_logo_2)
                .showImageOnFail(R.mipmap.ic_logo_2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new RoundedBitmapDisplayer(0)).build();
        imageLoader = ImageLoader.getInstance();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.campus_list_item2, null, false);
            holder = new ImageItemHolder();
            holder.headImg = (ImageView) convertView
                    .findViewById(R.id.campus_list_item2_head);
            holder.titleIv = (TextView) convertView
                    .findViewById(R.id.campus_list_item2_title);
            holder.dateIv = (TextView) convertView
                    .findViewById(R.id.campus_list_item2_date);

            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // String.valueOf shows a missing title or deployTime as "null" and puts "null" at the end
        // of the image URL.
        Map<String, Object> map = campusList.get(position);
        String coverImg = String.valueOf(map.get("coverImg"));
        String title = String.valueOf(map.get("title"));
        String deployTime = String.valueOf(map.get("deployTime"));

        holder.titleIv.setText(title);
        holder.dateIv.setText(deployTime);

        // The load is requested on every bind, so a recycled row's ImageView is pointed at the
        // current entry's image.
        imageLoader.displayImage(Constant.IMAGE_URL + coverImg, holder.headImg, options);

        return convertView;
    }

    private class ImageItemHolder {
        ImageView headImg;
        TextView titleIv;
        TextView dateIv;
    }
}
