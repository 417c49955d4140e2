/*
 * Shows each campus map's "title" and "deployTime" values in campus_list_item1 rows. It uses a
 * BaseAdapter with a ViewHolder cached in each row's tag. The list passed to the constructor is
 * kept by reference, so calling notifyDataSetChanged after changing it updates the list.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampusList1Adapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The empty list is replaced by the constructor argument; a null argument makes getCount
	 * throw.
	 */
	private List<Map<String, Object>> campusList = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;

	public CampusList1Adapter(Context context, List<Map<String, Object>> list) {
		this.campusList = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return campusList.size();
	}

	@Override
	public Object getItem(int position) {
		return campusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so they do not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a new row inflates and looks up its views. Recycled rows get the cached holder back
		// from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.campus_list_item1, null, false);
			holder.nameTv = (TextView) convertView.findViewById(R.id.campus_list_item1_title);
			holder.dateTv = (TextView) convertView.findViewById(R.id.campus_list_item1_date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> campus = campusList.get(position);
		// String.valueOf shows a missing key as the text "null".
		holder.nameTv.setText(String.valueOf(campus.get("title")));
		holder.dateTv.setText(String.valueOf(campus.get("deployTime")));
		return convertView;
	}
	
	static class ViewHolder{
		TextView nameTv, dateTv;
	}
}
