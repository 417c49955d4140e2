/*
 * Shows notices as rows of notice_list_item; CommonAdapter calls convert for each row, which
 * writes the notice title and date into their two text views without further formatting.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.NoticeModel;

import java.util.List;

public class NoticeModelAdapter extends CommonAdapter<NoticeModel> {


    public NoticeModelAdapter(Context context, List<NoticeModel> mDatas) {
        super(context, mDatas, R.layout.notice_list_item);
    }

    @Override
    public void convert(ViewHolder holder, NoticeModel model) {

        holder.setText(R.id.title, model.getTitle());
        holder.setText(R.id.date, model.getDate());
    }
}
