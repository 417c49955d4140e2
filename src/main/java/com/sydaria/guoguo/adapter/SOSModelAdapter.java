/*
 * Shows each SOSModel's phone number in a sos_list_item row; no other field is bound.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.SOSModel;

import java.util.List;

public class SOSModelAdapter extends CommonAdapter<SOSModel> {

    public SOSModelAdapter(Context context, List<SOSModel> list) {
        super(context, list, R.layout.sos_list_item);
    }

    @Override
    public void convert(ViewHolder viewHolder, final SOSModel item) {
        viewHolder.setText(R.id.phonenumber, item.getPhoneNumber());

    }
}
