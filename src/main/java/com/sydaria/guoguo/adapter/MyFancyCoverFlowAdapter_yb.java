/*
 * Supplies hard-pen calligraphy lesson cards to a FancyCoverFlow carousel, each card showing the
 * lesson title and a cover image loaded by Glide. getCoverFlowItem inflates item_fancycoverflow
 * only when no reusable view is passed, gives it three fifths of the screen width once, and caches
 * its views in a ViewHolder tag. Items are read through getItem, which wraps the position around
 * the list.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalong.francyconverflow.FancyCoverFlow;
import com.dalong.francyconverflow.FancyCoverFlowAdapter;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CalligraphyClassInfo;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

//list简介页面 硬笔

public class MyFancyCoverFlowAdapter_yb extends FancyCoverFlowAdapter {

    private Context mContext;
    public List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> list;

    public MyFancyCoverFlowAdapter_yb(Context mContext, List<CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX> list) {
        this.mContext = mContext;
        this.list=list;
    }


    @Override
    public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (reuseableView == null) {
            reuseableView = LayoutInflater.from(mContext).inflate(R.layout.item_fancycoverflow, null);
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Integer division happens before the multiply: a 720-pixel display gives 720 / 5 =
            // 144, times 3 = 432 pixels wide, with the height wrapping the content; reused views
            // keep this width.
            reuseableView.setLayoutParams(new FancyCoverFlow.LayoutParams(width / 5*3, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.product_name = (TextView) reuseableView.findViewById(R.id.name);
            holder.iv_calligraphy = (ImageView)reuseableView.findViewById(R.id.iv_calligraphy);
            reuseableView.setTag(holder);
        } else {
            holder = (ViewHolder) reuseableView.getTag();
        }

        CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX categoryVo = getItem(i);

        holder.product_name.setText(categoryVo.getLessiontitle());
        // The image URL is Constant.IMAGE_KLXZ_URL plus the lesson image path, and default_640_480
        // shows until Glide finishes.
        Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL+categoryVo.getImgurl()).placeholder(R.mipmap.default_640_480).into(holder.iv_calligraphy);

        return reuseableView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CalligraphyClassInfo.CalligraphyybBean.JieinfoBeanX getItem(int i) {
        // The modulo keeps any position inside the list, e.g. position 9 in a four-item list gives
        // index 1.
        return list.get(i % list.size());
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    static class ViewHolder {
        TextView product_name;
        ImageView iv_calligraphy;
    }
}
