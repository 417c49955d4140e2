/*
 * Fills home_menu_grid_item cells from a list of drawable resource ids, setting each id as the
 * background of the cell's image view; the name view is not set.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.sydaria.guoguo.R;

import java.util.List;

public class HomeGridAdapter extends CommonAdapter<Integer> {

	public HomeGridAdapter(Context context, List<Integer> datas) {
		super(context, datas, R.layout.home_menu_grid_item);
	}

	@Override
	public void convert(ViewHolder holder, Integer resId) {
		ImageView imageView = holder.getView(R.id.home_menu_grid_item_iv);
		imageView.setBackgroundResource(resId);
	}

}
