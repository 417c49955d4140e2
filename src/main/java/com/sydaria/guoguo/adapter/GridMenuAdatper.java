/*
 * Fills a grid with one cell per entry of imgs. Each cell shows imgs[position] as the icon
 * background and datas[position] as its name, and cells are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;

public class GridMenuAdatper extends BaseAdapter {

	private Context context;

	private int[] imgs;

	private String[] datas;

	public GridMenuAdatper(Context context, int[] imgs, String[] datas) {
		this.context = context;
		this.imgs = imgs;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// The count follows imgs alone, so datas must be at least as long or getView throws
		// ArrayIndexOutOfBoundsException.
		return imgs.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the icon or the name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_menu_grid_item, null, false);

			holder.menuImg = (ImageView) convertView.findViewById(R.id.home_menu_grid_item_iv);

			holder.menuNameTv = (TextView) convertView.findViewById(R.id.home_menu_grid_item_name_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.menuImg.setBackgroundResource(imgs[position]);
		holder.menuNameTv.setText(datas[position]);

		return convertView;
	}

	class ViewHolder {
		private ImageView menuImg;
		private TextView menuNameTv;
	}

}
