/*
 * Fills a grid of city_grid_item buttons with city names. The city equal to the name passed to the
 * three-argument constructor is drawn orange (255, 127, 0), and every other city gray (102, 102,
 * 102). The two-argument constructor leaves cityName null, so no button is highlighted.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.Button;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;

import java.util.List;

public class CityGridAdapter extends CommonAdapter<City> {

	/**
	 * The city to highlight; null or empty means none.
	 */
	private String cityName;
	private Context context;
	public CityGridAdapter(Context context, List<City> datas) {
		super(context, datas, R.layout.city_grid_item);
		this.context=context;

	}
	public CityGridAdapter(Context context, List<City> datas,String cityName) {
		super(context, datas, R.layout.city_grid_item);
		this.context=context;
		this.cityName=cityName;
	}

	@Override
	public void convert(ViewHolder helper, City item) {
		Button cityName = helper.getView(R.id.cityName);
		// The match is an exact, case-sensitive equals against the City name. Both branches set
		// the text so that recycled buttons always get one of the two colours.
		if(this.cityName!=null&&!this.cityName.equals("")&&this.cityName.equals(item.getCityName())){
			cityName.setTextColor(Color.rgb(255, 127, 0));
			cityName.setText(item.getCityName());
		} else {
			cityName.setTextColor(Color.rgb(102, 102, 102));
			cityName.setText(item.getCityName());
		}
	}

	/**
	 * Builds a ColorStateList from parallel arrays, where the first state set that matches a
	 * view's state wins. Order matters: pressed and enabled gives pressed, enabled and focused
	 * gives focused, plain enabled gives normal, and window-focused gives unable. The final empty
	 * set matches anything and falls back to normal.
	 */
	private ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
		int[] colors = new int[]{pressed, focused, normal, focused, unable, normal};
		int[][] states = new int[6][];
		states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
		states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
		states[2] = new int[]{android.R.attr.state_enabled};
		states[3] = new int[]{android.R.attr.state_focused};
		states[4] = new int[]{android.R.attr.state_window_focused};
		states[5] = new int[]{};
		ColorStateList colorList = new ColorStateList(states, colors);
		return colorList;
	}
}
