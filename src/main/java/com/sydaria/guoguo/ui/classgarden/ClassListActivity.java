/*
 * Lets the user pick a class from a list the caller passes in the classLists extra. A tap sends a
 * local ACTION_SELECT_CLASS broadcast carrying the class name, id, role and type, then closes the
 * screen. The selection reaches listeners of that broadcast, not the caller's onActivityResult.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassListAdapter;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.NetworkUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 班级列表选择
 */
public class ClassListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout backLayout;
	private TextView titleTv;
	private ListView listView;
	private ClassListAdapter adapter;
	private ArrayList<HashMap<String,Object>> classList = new ArrayList<HashMap<String,Object>>();
	private String classId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_class_list);
		init();
	}

	private void init() {
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
        backLayout.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.include_common_title_tv);
        titleTv.setText("选择班级");
        listView = (ListView) findViewById(R.id.class_list_listview);
        listView.setOnItemClickListener(this);
        
        // Without a network, the list is never filled and no adapter is set. The screen stays
        // empty, and taps do nothing because classList is still the empty initial list.
        if(!NetworkUtils.isAvailable(this)){
        	ToastUtils.showMessage(R.string.network_isnot_available);
			return;
		}
        classList = (ArrayList<HashMap<String,Object>>)this.getIntent().getSerializableExtra("classLists");
        
        if (classList != null&&classList.size()>0) {
        	adapter = new ClassListAdapter(getApplicationContext(), classList);
            listView.setAdapter(adapter);
		}
	}

	private void setUpView() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent();
		if (classList != null&&classList.size()>0) {
        	// Each map value is turned into text with String.valueOf, so a missing key arrives as
        	// the string "null" rather than a null extra.
        	String className = String.valueOf(classList.get(position).get("name"));
        	String classId = String.valueOf(classList.get(position).get("id"));
        	String classRole = String.valueOf(classList.get(position).get("classRole"));
        	String classType = String.valueOf(classList.get(position).get("classType"));
        	intent.putExtra("className", className);
        	intent.putExtra("classId", classId);
        	intent.putExtra("classRole", classRole);
        	intent.putExtra("classType", classType);
        	intent.setAction(Constant.ACTION_SELECT_CLASS);
        	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        	finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_common_title_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
