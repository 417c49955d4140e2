/*
 * Binds a map row to famous_list_item, filling the like count, like icon, time, school name, title
 * and cover. A row counts as liked only when isEnjoy equals the String "1"; that switches the hand
 * icon and colours the count orange instead of gray. The cover loads through the Universal Image
 * Loader singleton, keyed by IMAGE_URL plus imageUrl.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;
import java.util.Map;

public class FamousListAdapter extends CommonAdapter<Map<String, Object>> {
	private Context context;
	public FamousListAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas, R.layout.famous_list_item);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder,  Map<String, Object> map) {
		// The enjoyCnt, deployTime, reformName, name and imageUrl entries must all be present,
		// because a missing key makes toString throw NullPointerException.
		TextView click = holder.getView(R.id.course_click);
		click.setText(map.get("enjoyCnt").toString());
		
		ImageView hand = holder.getView(R.id.course_hand_image);
		// An Integer 1 does not equal the String "1", so such a row shows as not liked.
		if ("1".equals(map.get("isEnjoy"))) {
			hand.setImageResource(R.mipmap.btn_ed_enjoy);
			click.setTextColor(Color.parseColor("#ff6e0c"));
		} else {
			hand.setImageResource(R.mipmap.btn_un_enjoy);
			click.setTextColor(Color.parseColor("#666666"));
		}
		
		holder.setText(R.id.famous_time, map.get("deployTime").toString());
		holder.setText(R.id.famous_school, map.get("reformName").toString());
		holder.setText(R.id.famous_title, map.get("name").toString());
		
		ImageView imageView = holder.getView(R.id.famous_image);
		// The cover is loaded only when the row's cover URL, kept in the tag, changes.
		if (imageView.getTag() == null || !(Constant.IMAGE_URL + map.get("imageUrl").toString()).equals(imageView.getTag())) {
			imageView.setTag(Constant.IMAGE_URL + map.get("imageUrl").toString());
			ImageLoader.getInstance().displayImage(Constant.IMAGE_URL + map.get("imageUrl").toString(), imageView);
		}
	}
}
