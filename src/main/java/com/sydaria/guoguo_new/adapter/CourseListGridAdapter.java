/*
 * Grid adapter for course items. For each CourseInfo it sets the course name and uses Glide to
 * load the cover into a RoundImageView. The full image URL is Constant.IMAGE_URL followed by the
 * item's relative path, and the same default image serves as placeholder and error image.
 */
package com.sydaria.guoguo_new.adapter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.RoundImageView;
import com.sydaria.guoguo_new.model.CourseInfo;

import java.util.List;

public class CourseListGridAdapter extends BaseQuickAdapter<CourseInfo, BaseViewHolder> {
    private Context context;
    public CourseListGridAdapter(@Nullable List<CourseInfo> data) {
        super(R.layout.course_grid_item_01, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseInfo item) {
        helper.setText(R.id.course_name, item.getName());
        RoundImageView imageView = helper.getView(R.id.course_image);

        // mContext comes from BaseQuickAdapter; the context field above is never assigned by this
        // class.
        Glide.with(mContext)
                .load(Constant.IMAGE_URL+ item.getImageUrl())
                .placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300)
                .into(imageView);

    }
}
