/*
 * Lets the user pick one of their classes and hands the choice back to the screen that started it.
 * On start it posts the userId to the class-list endpoint. It turns each entry of the JSON
 * "result" array into a ClassModel and shows it through the list adapter. Tapping a row returns
 * that model with RESULT_OK under "class". Pressing back returns no result.
 */
package com.sydaria.guoguo.ui.mycharity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassModelAdapter;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级
 */
public class ClassListActivity extends GuoBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private ListView listView;
	private ImageView backBtn;
	private TextView titleView;
	/**
	 * The adapter shares this list instance, so changing the list and then calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<ClassModel> list;
	private ClassModelAdapter classModelAdapter;
	private String urlClass,classId;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_city_list);
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		backBtn = (ImageView)findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("选择班级");
		
		listView = (ListView)findViewById(R.id.city_list);
		list = new ArrayList<ClassModel>();
		classModelAdapter = new ClassModelAdapter(this, list);
		listView.setAdapter(classModelAdapter);
		listView.setOnItemClickListener(this);
	}
	
	private void doGetClass(){
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		// The post is asynchronous; the list fills only when onSuccess runs.
		mAbHttpUtil.post(urlClass, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					jsonObject.getString("msg");
					String result = jsonObject.getString("result");
					list.clear();
					if ("0000".equals(code)) {
						// Each entry's "id" and "name" values are turned into strings for the
						// model, and the models keep the server's order.
						List<Map<String, Object>> list2 = JSONUtil.getlistForJson(result);
						for (Map<String, Object> map : list2) {
							ClassModel model = new ClassModel();
							model.setId(map.get("id").toString());
							model.setName(map.get("name").toString());
							list.add(model);
						}
						classModelAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
			}
		});
	}
	
	@Override
	protected void initData() {
		urlClass = getString(R.string.baseUrl)+getString(R.string.url_my_class_list);
		// Called after initView because the callback fills list and refreshes classModelAdapter,
		// both of which initView creates.
		doGetClass();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		// The model is passed as a Serializable extra, which CharityAddActivity casts back to
		// ClassModel.
		intent.putExtra("class", list.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
