/*
 * Binds contact entries into rows of layout_contact_list_item, writing each contact's name and
 * phone number into the row's two text views; nothing else is set per row.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.ContactModel;

import java.util.List;

public class ContactModelAdapter extends CommonAdapter<ContactModel> {

	
	
	public ContactModelAdapter(Context context, List<ContactModel> items) {
		super(context, items, R.layout.layout_contact_list_item);
	}

	@Override
	public void convert(ViewHolder holder, ContactModel itemData) {
		
		holder.setText(R.id.name, itemData.getName());
		holder.setText(R.id.phone, itemData.getPhone());
	}

	
	
}
