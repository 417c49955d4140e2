/*
 * Lists districts by writing each District's districtName field into the cityName view of the
 * city_list_item layout.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.District;

import java.util.List;

public class DistrictAdapter extends CommonAdapter<District> {

    public DistrictAdapter(Context context, List<District> mDatas) {
        super(context, mDatas, R.layout.city_list_item);
    }

    @Override
    public void convert(ViewHolder holder, District district) {
        holder.setText(R.id.cityName, district.districtName);
    }
}
