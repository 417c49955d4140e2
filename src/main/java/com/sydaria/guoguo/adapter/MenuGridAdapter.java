/*
 * Fills menu_list_item cells for a grid of menu entries; CommonAdapter calls convert for each
 * cell, which sets the entry's label and its drawable resource id on the icon.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.MenuModel;

import java.util.List;

public class MenuGridAdapter extends CommonAdapter<MenuModel> {


    public MenuGridAdapter(Context context, List<MenuModel> mDatas) {
        super(context, mDatas, R.layout.menu_list_item);
    }

    @Override
    public void convert(ViewHolder holder, MenuModel model) {

        holder.setText(R.id.menu_name, model.getMenu());
        holder.setImageResource(R.id.menu_iamge, model.getMenuResId());

    }
}
