/*
 * Binds each writing-posture item to a row with its title and an image that Glide loads from a
 * fixed base URL plus the item's path, showing the same default picture while loading and on
 * failure.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.WritePostureModel;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class WritePostureAdapter extends CommonAdapter<WritePostureModel.WritingBean> {

    public WritePostureAdapter(Context context, List<WritePostureModel.WritingBean> data, int itemLayoutResId) {
        super(context, data, itemLayoutResId);

    }

    @Override
    public void convert(ViewHolder holder, WritePostureModel.WritingBean bean) {
        holder.setText(R.id.tv_small_Title,  bean.getTitle());
        Glide.with(mContext).load(Constant.IMAGE_KLXZ_URL + bean.getImgurl()).placeholder(R.mipmap.default_400_300).error(R.mipmap.default_400_300).into((ImageView) holder.getView(R.id.iv_writePosture));
    }

    /**
     * Converts a dimension resource id to whole pixels using the adapter's context.
     */
    public int getDimens(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }
}
