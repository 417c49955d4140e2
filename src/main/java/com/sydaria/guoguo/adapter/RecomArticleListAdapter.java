/*
 * Lists recommended article maps, showing each map's "title" and "deployTime" in
 * item_class_garden_recommen_article_list rows. getView inflates a row only when no recycled view
 * is passed in. It caches the row's two text views in a ViewHolder tag, so later binds skip
 * findViewById.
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

public class RecomArticleListAdapter extends BaseAdapter {

	/**
	 * The empty initial list is replaced by the constructor argument, which is used directly, not
	 * copied.
	 */
	private List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
	private Context context;
	private LayoutInflater inflater;

	public RecomArticleListAdapter(Context context, List<Map<String, Object>> lists) {
		this.lists = lists;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.lists.size();
	}

	@Override
	public Object getItem(int position) {
		return this.lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root's layout params from the XML are not applied.
			convertView = inflater.inflate(R.layout.item_class_garden_recommen_article_list, null, false);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_class_garden_recommen_article_list_content);
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.item_class_garden_recommen_article_list_datetime);

			convertView.setTag(viewHolder);
		}else{
			// A recycled row already carries its ViewHolder tag from the branch above.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = this.lists.get(position);
		// String.valueOf turns a missing key into the text "null" rather than throwing.
		viewHolder.nameTv.setText(String.valueOf(map.get("title")));
		viewHolder.dateTv.setText(String.valueOf(map.get("deployTime")));

		return convertView;
	}

	/**
	 * Holds one row's two text views and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView nameTv;
		TextView dateTv;
	}
}
