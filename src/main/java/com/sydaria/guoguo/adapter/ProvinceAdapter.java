/*
 * Shows each Province's provinceName in a city_list_item row, reusing the city list layout and its
 * cityName text view.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.Province;

import java.util.List;

public class ProvinceAdapter extends CommonAdapter<Province> {

	public ProvinceAdapter(Context context, List<Province> list) {
		super(context, list, R.layout.city_list_item);
	}

	@Override
	public void convert(ViewHolder viewHolder, Province item) {
		viewHolder.setText(R.id.cityName, item.provinceName);
	}
}
