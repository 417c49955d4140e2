/*
 * Binds map-based items into a grid of image tiles. For each row it sizes a rounded image so that
 * three tiles fit across the screen, and it fills the caption from the map. The type value given
 * at construction picks which map key supplies the caption, and dp2px turns the fixed margin into
 * pixels for the width calculation.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.view.RoundImageView;

import java.util.List;
import java.util.Map;

public class ClassStyleGridAdapter extends CommonAdapter<Map<String, Object>> {

    Context context;
    /**
     * Caption key selector: 1 or 2 reads "name"; any other value, including the default 0 left by
     * the two-argument constructor, reads "title", and the chosen key must be present for toString
     * to work.
     */
    int type = 0;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ClassStyleGridAdapter(Context context, List<Map<String, Object>> datas) {
        super(context, datas, R.layout.item_class_garden_image_grid);
        this.context = context;
    }


    public ClassStyleGridAdapter(Context context, List<Map<String, Object>> datas, int type) {
        super(context, datas, R.layout.item_class_garden_image_grid);
        this.context = context;
        this.type = type;
    }

    @Override
    public void convert(ViewHolder holder, Map<String, Object> item) {
        RoundImageView roundImageView = holder.getView(R.id.class_garden_class_image_grid_item_head);
        // Screen width minus 40dp, split three ways: at width 1080 and density 3, (1080 - 120) / 3
        // = 320, giving a 320 by 240 tile; the LinearLayout params need the image's parent to be a
        // LinearLayout.
        int headWidth = (GGApplication.SCREEN_WIDTH - dp2px(20 * 2)) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headWidth, headWidth * 3 / 4);
        roundImageView.setLayoutParams(params);
        roundImageView.setBorderRadius(5);
        roundImageView.setType(1);
        if (type == 1 || type == 2) {
            holder.setText(R.id.class_garden_class_image_grid_item_name, item.get("name").toString());
        } else {
            holder.setText(R.id.class_garden_class_image_grid_item_name, item.get("title").toString());
        }

    }


    public int dp2px(int px) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics()));
    }

}
