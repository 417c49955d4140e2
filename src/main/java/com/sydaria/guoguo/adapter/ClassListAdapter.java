/*
 * Shows a single-line list of class names taken from each map's "name" key, reusing row views
 * through ViewHolder.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassListAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list reference.
	 */
	private ArrayList<HashMap<String, Object>> classList = new ArrayList<HashMap<String, Object>>();	
	private LayoutInflater inflater;
	private Context context;

	public ClassListAdapter(Context context,
			ArrayList<HashMap<String, Object>> classList) {
		this.classList = classList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_class_garden_class_list, null, false);
			holder=new ViewHolder();
			holder.nameTv=(TextView) convertView.findViewById(R.id.item_class_garden_class_list_classname);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}		
		// Binding is skipped for an empty list. A missing "name" still shows as the text "null",
		// because String.valueOf never returns null.
		if (classList!=null&&classList.size()>0) {
			String name=String.valueOf(classList.get(position).get("name"));
			holder.nameTv.setText(name==null?"":name);
		}
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.item_class_garden_class_list_classname)
		 TextView nameTv;		
	}
}
