/*
 * Shows each ClassModel2's name in the cityName text of city_list_item, with row creation left to
 * CommonAdapter and only convert bound here.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ClassModel2;

import java.util.List;

public class ClassModel2Adapter extends CommonAdapter<ClassModel2> {

	
	public ClassModel2Adapter(Context context, List<ClassModel2> lists) {
		super(context, lists, R.layout.city_list_item);
	}

	@Override
	public void convert(ViewHolder helper, ClassModel2 item) {
		helper.setText(R.id.cityName, item.getName());
	}

}
