/*
 * Shows each TeacherModel as a name row, stores the teacher's id in the name view's tag for later
 * lookup, and resets that view's background to the read-state drawable on every bind.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.TeacherModel;

import java.util.List;

public class TeachersAdapter extends CommonAdapter<TeacherModel> {
	private Context context;

	public TeachersAdapter(Context context,
			List<TeacherModel> data) {
		super(context, data, R.layout.item_parents);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder holder, TeacherModel teacher) {
		holder.setText(R.id.tv_name, teacher.getName());
		holder.getView(R.id.tv_name).setTag(teacher.getId());
		holder.getView(R.id.tv_name).setBackground(mContext.getResources().getDrawable(R.drawable.conversation_item_background_read));

	}

}
