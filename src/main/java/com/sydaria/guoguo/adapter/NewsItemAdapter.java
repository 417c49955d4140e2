/*
 * Adapter for news rows, each a map giving "title" and "date". getView builds a horizontal row in
 * code the first time, keeps its two TextViews in a tag holder, and on recycled rows only resets
 * their text.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * News rows: the "title" on the left and the "date" on the right of each map. The row views are
 * built in code.
 */
public class NewsItemAdapter extends BaseAdapter {

	private Context mContext;

	private List<HashMap<String, String>> datas;

	public NewsItemAdapter(Context context, List<HashMap<String, String>> datas) {
		this.mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowViews row;
		if (convertView == null) {
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			// 10dp converted to pixels for the current density; e.g. density 2.0 gives 20px of
			// padding on each side.
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					mContext.getResources().getDisplayMetrics());
			layout.setPadding(padding, padding, padding, padding);
			row = new RowViews();
			row.title = new TextView(mContext);
			row.title.setSingleLine(true);
			row.title.setTextColor(Color.DKGRAY);
			// Width 0 with weight 1 gives the title all space left beside the date, kept to one
			// line.
			layout.addView(row.title, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			row.date = new TextView(mContext);
			row.date.setTextColor(Color.GRAY);
			layout.addView(row.date, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setTag(row);
			convertView = layout;
		} else {
			// Recycled rows are always ones built above, so the tag is a RowViews.
			row = (RowViews) convertView.getTag();
		}
		HashMap<String, String> item = datas.get(position);
		// A missing key gives null, which shows as empty text.
		row.title.setText(item.get("title"));
		row.date.setText(item.get("date"));
		return convertView;
	}

	private static class RowViews {
		TextView title;
		TextView date;
	}
}
