/*
 * Binds poem entries into grid cells of a layout chosen by the caller: the title goes into the
 * cell text, and Glide loads the image at IMAGE_KLXZ_URL followed by the poem's image path.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Poems;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class ClassicalPoetryAdapter extends CommonAdapter<Poems.PoemBean> {
    public ClassicalPoetryAdapter(Context context, List<Poems.PoemBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, Poems.PoemBean item) {
        holder.setText(R.id.tv_gridview_cell, item.getTitle());
        Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL + item.getImgurl())
                .into((ImageView) holder.getView(R.id.iv_poem));
    }
}
