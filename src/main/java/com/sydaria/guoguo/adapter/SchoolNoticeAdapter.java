/*
 * Shows notice maps as school_notice_list_item rows with a title and a date. Depending on
 * rimSchool, the date is formatted from a timestamp or shown as stored.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.TimeUtils;

import java.util.List;
import java.util.Map;

public class SchoolNoticeAdapter extends CommonAdapter<Map<String, Object>> {

	/**
	 * Stays false with the two-argument constructor, so deployTime is then shown as stored.
	 */
	private boolean rimSchool;

	public SchoolNoticeAdapter(Context context, List<Map<String, Object>> list){
		super(context, list, R.layout.school_notice_list_item);
	}
	
	public SchoolNoticeAdapter(Context context, List<Map<String, Object>> list,boolean rimSchool) {
		super(context, list, R.layout.school_notice_list_item);
		this.rimSchool=rimSchool;
	}

	@Override
	public void convert(ViewHolder viewHolder, Map<String, Object> item) {
		// "title" must be present; a missing key throws on toString.
		viewHolder.setText(R.id.title, item.get("title").toString());

		if(rimSchool){
			// With rimSchool set, deployTime must hold a Long timestamp, which TimeUtils formats
			// as a date.
			viewHolder.setText(R.id.date, TimeUtils.getTime((long)item.get("deployTime"),TimeUtils.DATE_FORMAT_DATE));
		}else {
			viewHolder.setText(R.id.date, item.get("deployTime").toString());
		}
	}
}
