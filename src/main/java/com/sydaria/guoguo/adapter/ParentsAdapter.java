/*
 * Lists ParentsModel names in item_parents rows and colours each row by whether the given ListView
 * reports that position as checked.
 */
package com.sydaria.guoguo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ParentsModel;

import java.util.List;

/**
 * 亲友
 */
public class ParentsAdapter extends CommonAdapter<ParentsModel> {
	private Context context;
	private ListView mListView;
	
	public ParentsAdapter(Context context, List<ParentsModel> list, ListView listView) {
        super(context, list, R.layout.item_parents);
        this.context = context;
        // Checked state is read from this ListView, so it must be the list this adapter fills for
        // highlighting to follow selection.
        this.mListView = listView;
    }

	@Override
    public void convert(ViewHolder viewHolder, ParentsModel item) {
        viewHolder.setText(R.id.tv_name, item.getName());
        // The background is recomputed on every bind, so rebinding a row picks up changes to its
        // checked state.
        updateBackground(viewHolder.getmPostion(), viewHolder.getView(R.id.tv_name));
    }

    /**
     * NewApi is suppressed for View.setBackground, which requires API level 16.
     */
    @SuppressLint("NewApi")
	public void updateBackground(int position, View view) {

        // Checked rows get the pressed orange colour; unchecked rows get the read conversation
        // background drawable.
        if (mListView.isItemChecked(position)) {
            view.setBackgroundColor(mContext.getResources().getColor(R.color.btn_orange_pressed));
        } else {
            view.setBackground(mContext.getResources().getDrawable(R.drawable.conversation_item_background_read));
        }
    }
}
