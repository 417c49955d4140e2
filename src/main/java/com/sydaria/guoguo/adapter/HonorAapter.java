/*
 * Shows one honor row per map, with its title, its date and the cover URL stored in the image
 * view's tag. When the three-argument constructor sets rimSchool, deployTime is a Long timestamp
 * that TimeUtils formats; otherwise deployTime's toString text is shown.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.TimeUtils;

import java.util.List;
import java.util.Map;

public class HonorAapter extends CommonAdapter<Map<String, Object>>{

	/**
	 * Stays false when the two-argument constructor is used.
	 */
	private boolean rimSchool = false;
	public HonorAapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.honor_list_item);
	}
	
	public HonorAapter(Context context, List<Map<String, Object>> datas, boolean rimSchool) {
		super(context, datas, R.layout.honor_list_item);
		this.rimSchool = rimSchool;
	}

	@Override
    public void convert(ViewHolder holder, Map<String, Object> map) {
		map.get("coverImg").toString();
		// title and deployTime must be present, because a missing one makes toString throw
		// NullPointerException.
		holder.setText(R.id.honor_title, map.get("title").toString());
		
		if (rimSchool) {
			// deployTime must be a Long here, since an Integer or String value makes the cast
			// throw ClassCastException.
			holder.setText(R.id.honor_date, TimeUtils.getTime((Long) map.get("deployTime"), TimeUtils.DATE_FORMAT_DATE));
		} else {
			holder.setText(R.id.honor_date, map.get("deployTime").toString());
		}
		
		ImageView imageView = holder.getView(R.id.honor_image);
		// The tag is rewritten only when it is unset or holds a different IMAGE_URL2 URL.
		if (imageView.getTag() == null || !imageView.getTag().equals(Constant.IMAGE_URL2 + map.get("coverImg").toString())) {
			imageView.setTag(Constant.IMAGE_URL2 + map.get("coverImg").toString());
		}
    }
	
	
}
