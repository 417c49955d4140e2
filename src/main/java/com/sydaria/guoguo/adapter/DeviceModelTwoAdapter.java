/*
 * Binds each DeviceModel's name into the title view of the guo_spinner_title_item layout, showing
 * the same data as DeviceModelAdapter through a different layout.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;

import java.util.List;

public class DeviceModelTwoAdapter extends CommonAdapter<DeviceModel> {

    public DeviceModelTwoAdapter(Context context, List<DeviceModel> mDatas) {
        super(context, mDatas, R.layout.guo_spinner_title_item);
    }

    @Override
    public void convert(ViewHolder holder, DeviceModel deviceModel) {
        holder.setText(R.id.title, deviceModel.getName());
    }
}
