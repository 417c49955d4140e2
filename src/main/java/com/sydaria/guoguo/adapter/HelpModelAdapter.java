/*
 * Shows each HelpModel's name, photo and review status. AbImageLoader loads the photo from
 * IMAGE_URL2 plus the model's image path, and the status text and colour are chosen from the
 * status code.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.HelpModel;
import com.sydaria.guoguo.utils.Constant;

import java.util.List;

public class HelpModelAdapter extends CommonAdapter<HelpModel> {

	AbImageLoader abImageLoader;
	public HelpModelAdapter(Context context, List<HelpModel> datas) {
		super(context, datas, R.layout.help_list_item);
		// One loader is taken from getInstance, and its error image is set once for all rows.
		abImageLoader = AbImageLoader.getInstance(context);
		abImageLoader.setErrorImage(R.mipmap.device_default_photo);
	}

	@Override
    public void convert(ViewHolder holder, HelpModel model) {
		holder.setText(R.id.name, model.getName());
		
		ImageView iv = (ImageView)holder.getView(R.id.user_photo);

		abImageLoader.display(iv, Constant.IMAGE_URL2 + model.getImage());
		
		TextView statu = (TextView) holder.getView(R.id.status);
		
		// Status "1" shows 已通过 (approved) in orange and "3" shows 被驳回 (rejected) in gray. Any
		// other value, null included, shows 待审核 (pending) in green.
		String shenhetext = null;
		if ("1".equals(model.getStatus())) {
			statu.setTextColor(Color.rgb(255, 127, 0));
			shenhetext = "已通过";
		} else if ("3".equals(model.getStatus())) {
			statu.setTextColor(Color.rgb(136, 136, 136));
			shenhetext = "被驳回";
		} else {
			statu.setTextColor(Color.rgb(19, 136, 27));
			shenhetext = "待审核";
		}
		
		holder.setText(R.id.status, shenhetext);
    }
}
