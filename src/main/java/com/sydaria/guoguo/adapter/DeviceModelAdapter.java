/*
 * Binds each DeviceModel's name into the device_title view of the device_list_item layout, one row
 * per device.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;

import java.util.List;

public class DeviceModelAdapter extends CommonAdapter<DeviceModel> {

    public DeviceModelAdapter(Context context, List<DeviceModel> mDatas) {
        super(context, mDatas, R.layout.device_list_item);
    }

    @Override
    public void convert(ViewHolder holder, DeviceModel deviceModel) {
        holder.setText(R.id.device_title, deviceModel.getName());
    }
}
