/*
 * Binds course models into two-column grid cells. The name, id and publish time go into text
 * views, and AbImageLoader fetches the cover, falling back to default_400_300 on error. The
 * rounded image is sized to half the screen after margins.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.RoundImageView;

import java.util.List;

public class CourseGridAdapter extends CommonAdapter<CourseModel> {

    AbImageLoader imageLoader;

    private Context context;

    public CourseGridAdapter(Context context, List<CourseModel> items) {
        super(context, items, R.layout.course_grid_item);
        imageLoader = AbImageLoader.getInstance(context);
        imageLoader.setErrorImage(R.mipmap.default_400_300);
        this.context = context;
    }


    @Override
    public void convert(ViewHolder holder, CourseModel itemData) {

        holder.setText(R.id.course_name, itemData.getName());
        holder.setText(R.id.image_id, itemData.getId());
        holder.setText(R.id.text_date, itemData.getPublishTimeStr());
        RoundImageView roundImageView = holder.getView(R.id.course_image);

        imageLoader.display(roundImageView, Constant.IMAGE_URL + itemData.getImageUrl());

        //设置item宽高（4：3）
        int headWidth = (GGApplication.SCREEN_WIDTH - dp2px(15 * 2)) / 2;
        // At width 1080 and density 3, (1080 - 90) / 2 = 495, and 495 * 3 / 4 truncates to 371;
        // FrameLayout params require the image's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(headWidth, headWidth * 3 / 4);
        roundImageView.setLayoutParams(params);
        roundImageView.setBorderRadius(5);
        roundImageView.setType(1);

    }


    /**
     * applyDimension returns a float and the cast truncates it: 30dp at density 2.625 is 78.75,
     * giving 78.
     */
    public int dp2px(int px) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()));
    }

}
