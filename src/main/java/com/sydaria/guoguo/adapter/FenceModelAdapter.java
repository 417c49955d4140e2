/*
 * Shows each FenceModel as one fence_list_item row, with the model's getAddress text in the
 * address view.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.FenceModel;

import java.util.List;

public class FenceModelAdapter extends CommonAdapter<FenceModel> {

    public FenceModelAdapter(Context context, List<FenceModel> datas) {
        super(context, datas, R.layout.fence_list_item);
    }

    @Override
    public void convert(ViewHolder holder, FenceModel model) {
    	holder.setText(R.id.address,model.getAddress());
    }

}
