/*
 * Fills one teacher_model_list_item row per TeacherModel, writing the teacher's name and mobile
 * number into the layout given to the CommonAdapter base.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.TeacherModel;

import java.util.List;

public class TeacherModelAdapter extends CommonAdapter<TeacherModel> {

    public TeacherModelAdapter(Context context, List<TeacherModel> mDatas) {
        super(context, mDatas, R.layout.teacher_model_list_item);
    }

    @Override
    public void convert(ViewHolder helper, TeacherModel item) {
        helper.setText(R.id.name, item.getName());
        // The mobile number is shown exactly as stored.
        helper.setText(R.id.phone, item.getMobile());
    }

}
