/*
 * Lists classes by name together with a coloured membership-status label chosen from each
 * ClassModel's state code.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ClassModel;

import java.util.List;

public class ClassModelAdapter extends CommonAdapter<ClassModel> {
	public ClassModelAdapter(Context context, List<ClassModel> lists) {
		super(context, lists, R.layout.my_class_item);
	}

	/**
	 * A custom layout must still contain the my_class and class_status ids that convert looks up.
	 */
	public ClassModelAdapter(Context context, List<ClassModel> lists,
			int layoutId) {
		super(context, lists, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, ClassModel item) {
		holder.setText(R.id.my_class, item.getName());
		TextView class_status = (TextView) holder.getView(R.id.class_status);
		// Codes "1", "2" and "3" map to orange (255,127,0), green (19,136,27) and grey
		// (136,136,136) labels. Any other code, including null, leaves the label as a reused row
		// last set it.
		if ("1".equals(item.getState())) {
			class_status.setText("已加入");
			class_status.setTextColor(Color.rgb(255, 127, 0));
		} else if ("2".equals(item.getState())) {
			class_status.setText("待审核");
			class_status.setTextColor(Color.rgb(19, 136, 27));
		} else if ("3".equals(item.getState())) {
			class_status.setTextColor(Color.rgb(136, 136, 136));
			class_status.setText("被驳回");
		}
	}
}
