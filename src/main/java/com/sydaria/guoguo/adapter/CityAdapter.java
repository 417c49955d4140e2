/*
 * Shows each City's name in city_list_item rows through the shared CommonAdapter binding.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;

import java.util.List;

public class CityAdapter extends CommonAdapter<City> {

	public CityAdapter(Context context, List<City> datas) {
		super(context, datas, R.layout.city_list_item);
	}

	@Override
	public void convert(ViewHolder helper, City item) {
		helper.setText(R.id.cityName, item.getCityName());
	}
}
