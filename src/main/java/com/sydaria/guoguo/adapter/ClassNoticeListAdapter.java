/*
 * Lists class notices, each row splitting its title into a coloured four-character label and the
 * remaining text, with a publish date and a "new" icon for entries whose status is "1". Row views
 * are reused through ViewHolder.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

/**
 * 班级动态 列表 适配器
 */
public class ClassNoticeListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private Context context;

	public ClassNoticeListAdapter(Context context,
								  List<Map<String, Object>> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
					R.layout.item_class_garden_class_notice_list2, null, false);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.item_class_garden_class_notice_list_img);
			holder.zuoyeTv = (TextView) convertView
					.findViewById(R.id.item_class_garden_class_notice_list_zuoye);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.item_class_garden_class_notice_list_title);
			holder.dateTv = (TextView) convertView
					.findViewById(R.id.item_class_garden_class_notice_list_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title, zuoye, date, status;
		if (list != null) {
			Map<String, Object> map = list.get(position);
			// A missing title becomes "" so the substring calls below work on an empty string.
			title = map.get("title") == null ? "" : String.valueOf(map.get("title"));
			// The first four characters of the title go to the label and the rest to the title.
			// For example, "【作业】数学" splits into "【作业】" and "数学". Titles shorter than four
			// characters go wholly to the label.
			zuoye = title.substring(0, Math.min(4, title.length()));// 作业
			title = title.substring(Math.min(4, title.length()));
			// A missing date stays null here and is shown as "" below.
			date = map.get("deployTimeStr") == null ? null : String.valueOf(map.get("deployTimeStr"));// 发布时间
			// A missing status becomes "null", which hides the icon like any value other than "1".
			status = String.valueOf(map.get("status"));
			holder.zuoyeTv.setText(zuoye);
			// The label colour is set on every bind, so reused rows always show it orange.
			holder.zuoyeTv.setTextColor(Color.parseColor("#ff7f00"));
			if (status.equals("1")) {
				holder.headImg.setImageResource(R.mipmap.ic_class_notice_new);
				holder.headImg.setVisibility(View.VISIBLE);
			} else {
				holder.headImg.setVisibility(View.GONE);
			}
			holder.titleTv.setText(title == null ? "" : title);
			holder.dateTv.setText(date == null ? "" : date);
		}
		return convertView;
	}

	static class ViewHolder {
		 ImageView headImg;
		TextView zuoyeTv;
		TextView titleTv;
		TextView dateTv;
	}
}
