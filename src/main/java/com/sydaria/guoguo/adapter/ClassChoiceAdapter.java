/*
 * Shows a checkable list of map entries, each row labelled with the entry's "name" and its check
 * box tagged with the entry's "id". Each toggle is written back into the same map under "check",
 * so the caller's list records the user's choices.
 */
package com.sydaria.guoguo.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sydaria.guoguo.R;

import java.util.List;
import java.util.Map;

public class ClassChoiceAdapter extends CommonAdapter<Map<String,Object>> {
	private Context context;
	public ClassChoiceAdapter(Context context, List<Map<String,Object>> lists) {
		super(context, lists, R.layout.class_choice_item);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder holder, final Map<String,Object> item) {
		holder.setText(R.id.item_tv, item.get("name").toString());
		CheckBox cb= (CheckBox) holder.getView(R.id.item_cb);
		cb.setTag(item.get("id").toString());
		// If this box was bound to another entry before, clearing its listener first stops
		// setChecked from writing this row's state into that older map.
		cb.setOnCheckedChangeListener(null);
		// A missing or non-Boolean "check" value shows as unchecked.
		cb.setChecked(Boolean.TRUE.equals(item.get("check")));
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	        public void onCheckedChanged(CompoundButton buttonView, boolean ischeck) {
	            Map<String,Object> map=item;
	             map.put("check",ischeck);
	        }
	    });
	}
}
