/*
 * Fills attention_list_item rows with each AttentionModel's phone number and appellation through
 * the shared CommonAdapter binding.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.AttentionModel;

import java.util.List;

public class AttentionModelAdapter extends CommonAdapter<AttentionModel> {

	/**
	 * The row layout is fixed here, so callers pass only the data list.
	 */
	public AttentionModelAdapter(Context context, List<AttentionModel> datas) {
		super(context, datas, R.layout.attention_list_item);
	}

	@Override
	public void convert(ViewHolder helper, AttentionModel item) {
		helper.setText(R.id.phonenumber, item.getPhoneNumber());
		helper.setText(R.id.appellation, item.getAppellation());
	}
}
