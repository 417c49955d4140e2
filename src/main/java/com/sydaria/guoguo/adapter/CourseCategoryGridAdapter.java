/*
 * Binds course categories into grid cells showing the name, colored rgb(255, 127, 0) when the
 * category is selected and rgb(50, 50, 50) otherwise, so re-binding after a selection change
 * repaints each cell.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.CourseCategoryModel;

import java.util.List;

public class CourseCategoryGridAdapter extends
		CommonAdapter<CourseCategoryModel> {

	public CourseCategoryGridAdapter(Context context,
			List<CourseCategoryModel> items) {
		super(context, items, R.layout.course_category_grid_item);
	}

	@Override
	public void convert(ViewHolder holder, CourseCategoryModel itemData) {
		TextView name = (TextView)holder.getView(R.id.name);
		name.setText(itemData.getName());
		
		if (itemData.isSelect()) {
			name.setTextColor(Color.rgb(0xff, 0x7f, 00));
		} else {
			name.setTextColor(Color.rgb(50, 50, 50));
		}
	}

}
