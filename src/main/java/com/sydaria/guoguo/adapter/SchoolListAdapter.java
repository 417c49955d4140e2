/*
 * Lists SchoolModel names in campus_school_list_item rows. getView inflates a row only when no
 * recycled view is passed in. It keeps the name text view in a ViewHolder tag for later binds.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.SchoolModel;

import java.util.ArrayList;

/**
 * 学校列表适配器
 *
 */
public class SchoolListAdapter extends BaseAdapter{

	private ArrayList<SchoolModel> schools = new ArrayList<SchoolModel>();
	private Context context;
	private LayoutInflater inflater;
	
	public SchoolListAdapter(Context context, ArrayList<SchoolModel> schools) {
		// The caller's list replaces the empty initial one and is read directly, not copied.
		this.schools = schools;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return this.schools.size();
	}

	@Override
	public Object getItem(int position) {
		return this.schools.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView){
			// Inflated with no parent, so the root's layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.campus_school_list_item, null, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.campus_school_list_item_name);
	
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The name is bound only when the list has entries; position comes from the list view and
		// stays below getCount.
		if(this.schools.size() > 0 && this.schools != null){
			SchoolModel model = this.schools.get(position);
			String name = model.getName();
			viewHolder.nameTv.setText(name);
		}
		
		return convertView;
	}


	/**
	 * Holds one row's name view and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView nameTv;
	}
}
