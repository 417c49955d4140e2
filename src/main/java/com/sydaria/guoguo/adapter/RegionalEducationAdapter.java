/*
 * Binds regional education maps to item_regional_education_list_item rows, showing the title, the
 * school name and the creation time formatted as a date by TimeUtils.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.TimeUtils;

import java.util.List;
import java.util.Map;

public class RegionalEducationAdapter extends CommonAdapter<Map<String, Object>> {
	private Context mContext;
	public RegionalEducationAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.item_regional_education_list_item);
		mContext = context;
	}

	@Override
	public void convert(ViewHolder viewHolder,
						Map<String, Object> item) {
		ImageView icon = viewHolder.getView(R.id.regionEducation_list_item_head);
		TextView title = viewHolder.getView(R.id.regionEducation_list_item_title);
		// title must be a String or null; any other type throws ClassCastException.
		title.setText((String)item.get("title"));
		TextView content = viewHolder.getView(R.id.regionEducation_list_item_content);
		content.setText((String)item.get("schoolName"));
		TextView time = viewHolder.getView(R.id.regionEducation_list_item_time);
		// createTime must be a non-null Long; null fails on unboxing and an Integer fails the
		// cast.
		time.setText(TimeUtils.getTime((Long) item.get("createTime"), TimeUtils.DATE_FORMAT_DATE));
	}
}
