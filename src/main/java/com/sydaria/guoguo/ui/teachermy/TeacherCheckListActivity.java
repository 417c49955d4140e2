/*
 * Lists pending teacher applications for the current user and opens the detail screen for the
 * tapped row. initData picks the list endpoint by role and loads once. doRefreshData posts the
 * user id and refills the shared mapList that the adapter displays. The list reloads on pull-down,
 * on a local broadcast of either teacher update action, and when the detail screen returns
 * RESULT_OK for request code RESULT_CHECK. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ParentCheckAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Descrip 待审核教师列表
 */
public class TeacherCheckListActivity extends GuoBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,View.OnClickListener,AdapterView.OnItemClickListener {

	private Button backBtn;
	private Button btnAdd;
	private TextView titleView; 
	private AbPullToRefreshView abPullToRefreshView;
	
	private ListView listView;
	private ParentCheckAdapter parentCheckAdapter;
	/**
	 * Same list instance the adapter was built with, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Map<String, Object>> mapList;
	private String url;
    /**
     * Request code for the detail screen. onActivityResult checks it together with RESULT_OK.
     */
    private final int RESULT_CHECK = 200;
    private Intent intent;
    BroadcastReceiver NumReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	doRefreshData();
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The device-list layout is reused here, and its add button is hidden in initView.
		setContentView(R.layout.activity_device_list); //复用的
		IntentFilter filter = new IntentFilter();
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        filter.addAction(Constant.ACTION_UPDATE_TEACHER);
        filter.addAction(Constant.ACTION_UPDATE_TEACHER_NUM);

        mLocalBroadcastManager.registerReceiver(NumReceiver, filter);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setLoadMoreEnable(false);//不加载更多
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("待审核教师");
		
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setVisibility(View.GONE);
		
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		
		mapList = new ArrayList<Map<String, Object>>();
		parentCheckAdapter = new ParentCheckAdapter(this, mapList);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(parentCheckAdapter);
		listView.setOnItemClickListener(this);
	}

	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		// Role code is sent as "teacher" for every user; only the endpoint differs by role.
		params.put("roleCode", "teacher");  // 只查询待审核的老师
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject json = null;
				try {
					json = new JSONObject(content);
					String code =json.getString("code");
					String result = json.getString("result");
					String msg = json.getString("msg");
					if ("0000".equals(code)) {
						List<Map<String, Object>> temp =JSONUtil.getlistForJson(result);
						// On success the old rows are cleared first. A null or empty result
						// therefore leaves an empty list, and notifyDataSetChanged runs in both
						// branches so the view shows it. A non-success code keeps the current
						// rows.
						mapList.clear();
						if (temp != null && temp.size() > 0) {
							mapList.addAll(temp);
							parentCheckAdapter.notifyDataSetChanged();
						}else {
							parentCheckAdapter.notifyDataSetChanged();
						}
					}else {
						ToastUtils.showMessage(msg);
					}
					 
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				// Ends the pull-down refresh indicator once the request completes.
				abPullToRefreshView.onHeaderRefreshFinish();//刷新完毕
			}
		});
	}

	@Override
	protected void initData() {
		// Role "trteacher" uses the tr_teacher list endpoint and any other role the teacher one.
		// equals is called on the role code here, so it must be non-null.
		if(user.getRoleCode().equals("trteacher")) {
			this.url =getString(R.string.baseUrl)+ getString(R.string.url_tr_teacher_parent_teacher_check_list);
		}else {
			this.url =getString(R.string.baseUrl)+ getString(R.string.url_teacher_parent_teacher_check_list);
		}
		doRefreshData();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		//进行下拉刷新
		doRefreshData();
	}

	@Override
	public void onClick(View v) {
		if(v.getId () ==R.id.include_title_head_back){
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		intent =new Intent();
		// The cast requires each parsed row to be a HashMap. The detail screen reads this map back
		// under the same "teacher" key and needs its "id" entry.
		intent.putExtra("teacher", (HashMap)mapList.get(position));
		intent.setClass(TeacherCheckListActivity.this, TeacherCheckActivity.class);
		startActivityForResult(intent, RESULT_CHECK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful review in the detail screen both broadcasts ACTION_UPDATE_TEACHER_NUM and
		// returns RESULT_OK, so each path calls doRefreshData.
		if(resultCode==RESULT_OK &&(requestCode ==RESULT_CHECK)) {
			doRefreshData();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(NumReceiver);
		super.onDestroy();
	}
	

}
