/*
 * Binds sorted contacts into rows that show a letter header only on the first row of each
 * sort-letter group, which it finds by scanning the data for the first matching letter.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.View;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.SortModel;

import java.util.List;

public class ContactModelAdapter1 extends CommonAdapterZH<SortModel> {

    public ContactModelAdapter1(Context context, List<SortModel> mDatas) {
        super(context, mDatas, R.layout.layout_contact_list_item);
    }

    @Override
    public void convert(final ViewHolder holder, SortModel item, int position) {
        if (position == getPositionForSection(item.getSortLetters().charAt(0))) {
            holder.getView(R.id.FirstPinyin).setVisibility(View.VISIBLE);
            holder.setText(R.id.FirstPinyin, item.getSortLetters());
        } else {
            holder.getView(R.id.FirstPinyin).setVisibility(View.GONE);
        }
        holder.setText(R.id.name, item.getName());
        holder.setText(R.id.phone, item.getPhone());
    }

    /**
     * Linear scan that returns the first index whose upper-cased sort letters begin with section,
     * or -1 if none does; for rows A, A, B, section 'B' gives 2, so only row 2 shows the B header.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mDatas.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
