/*
 * Binds course maps into two-column grid cells showing a title, a click count and a rounded cover
 * that Glide loads, using default_400_300 while loading and on failure. Each map must hold
 * imageUrl, clickCnt and name, since each is converted with toString.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.view.RoundImageView;

import java.util.List;
import java.util.Map;

public class CourseNewGridAdapter extends CommonAdapter<Map<String, Object>> {


    private Context context;

    public CourseNewGridAdapter(Context context, List<Map<String, Object>> items) {
        super(context, items, R.layout.layout_new_course_list_item);

        this.context = context;
    }


    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        String imageUrl = item.get("imageUrl").toString();
        String clickCnt = item.get("clickCnt").toString();
        holder.setText(R.id.course_title, item.get("name").toString());
        holder.setText(R.id.course_click, clickCnt);
        RoundImageView roundImageView = holder.getView(R.id.course_image);
        int headWidth = (GGApplication.SCREEN_WIDTH - dp2px(15 * 2)) / 2;
        // Height is 195/290 of the width: at 495 pixels wide, 495 * 195 / 290 = 332 after integer
        // truncation.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(headWidth, headWidth * 195 / 290);
        roundImageView.setLayoutParams(params);
        roundImageView.setBorderRadius(5);
        roundImageView.setType(1);
        Glide.with(mContext).load(Constant.IMAGE_URL + imageUrl)
                .placeholder(R.mipmap.default_400_300)
                .error(R.mipmap.default_400_300)
                .into(roundImageView);
    }


    /**
     * The float result of applyDimension is truncated toward zero, not rounded, so fractional
     * pixels are dropped from the margin.
     */
    public int dp2px(int px) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()));
    }

}
