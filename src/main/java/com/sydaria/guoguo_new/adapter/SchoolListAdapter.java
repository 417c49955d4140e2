/*
 * Adapter for campus news items with a layout chosen by the caller. It fills title, summary and
 * date and loads the cover with Glide at a fixed 100×75 dp size. The single state flag applies to
 * every row: 0 gives a light-blue background and hides the title, and any other value gives a
 * white background and hides the summary.
 */
package com.sydaria.guoguo_new.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo_new.model.SchoolNewsInfo;

import java.util.List;

public class SchoolListAdapter extends BaseQuickAdapter<SchoolNewsInfo, BaseViewHolder> {
    /**
     * Defaults to 0; setState only affects rows bound after the call.
     */
    private int state;

    public SchoolListAdapter(int layoutResId, @Nullable List<SchoolNewsInfo> data) {
        super(layoutResId, data);
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected void convert(BaseViewHolder helper, SchoolNewsInfo item) {
        helper.setText(R.id.campus_item_title, item.getTitle());
        helper.setText(R.id.campus_item_summary, item.getSummary());
        helper.setText(R.id.campus_item_date, item.getDeployTime());
        ImageView imageView= helper.getView(R.id.campus_item_icon);
        // Only hides views and never makes them visible again, so a row keeps the setting it was
        // first bound with.
        if (state == 0) {
            helper.getView(R.id.root_view).setBackgroundColor(Color.parseColor("#b5e3f2"));
            helper.getView(R.id.campus_item_title).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.root_view).setBackgroundColor(Color.parseColor("#ffffff"));
            helper.getView(R.id.campus_item_summary).setVisibility(View.GONE);
        }
        // Cover URL is Constant.IMAGE_URL plus the item's path, and the target size is converted
        // to pixels for the current screen density.
        Glide.with(mContext).load(Constant.IMAGE_URL + item.getCoverImg()).fitCenter().override(dip2px(100),dip2px(75)).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into(imageView);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation; at density 1.5, 75 dp gives
     * 112.5 + 0.5 = 113.
     */
    public int dip2px(float dpValue) {
        final float scale = GGApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
