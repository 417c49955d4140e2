/*
 * Shows a list of maps as common_check_list_item rows with a name and a cover photo loaded from
 * Constant.IMAGE_URL plus the "coverImg" value.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;
import java.util.Map;

public class ParentCheckAdapter extends CommonAdapter<Map<String, Object>> {

	private Context context;
	AbImageLoader abImageLoader;

	public ParentCheckAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.common_check_list_item);
		this.context = context;
		// The error image set here is used by the loader whenever a cover fails to load.
		abImageLoader = AbImageLoader.getInstance(context);
		abImageLoader.setErrorImage(R.mipmap.default_400_300);
	}

	@Override
	public void convert(ViewHolder viewHolder, Map<String, Object> item) {
		// A missing "name" key shows empty text instead of "null".
		viewHolder
				.setText(R.id.name, item.get("name") != null ? item.get("name").toString()	: "");

			ImageView imageView = viewHolder.getView(R.id.photo);
			//加载图片
			if (item.get("coverImg") != null) {
				abImageLoader.display(imageView, Constant.IMAGE_URL
						+ item.get("coverImg").toString());
			} else {
				// Without coverImg the placeholder is set directly, without going through the
				// loader.
				imageView.setImageResource(R.mipmap.default_400_300);
			}
	}
}
