/*
 * Hands the context, the map rows and a caller-given layout id to CommonAdapter; its convert
 * override sets no views.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class FamousCarloTeacherAdapter extends CommonAdapter<Map<String, Object>>{

	public FamousCarloTeacherAdapter(Context context, List<Map<String, Object>> datas, int resId) {
		super(context, datas, resId);
	}

	@Override
	public void convert(ViewHolder holder, Map<String, Object> map) {
		
	}
	
}
