/*
 * Shows a paged pull-to-refresh list of survey and selection items for the school id passed in as
 * "schId". Pulling down clears the list and reloads page 1, and pulling up asks for the next page
 * of 20. Each page is appended to askList, which the adapter shares. EventBus events mark items as
 * answered in place. Tapping an item opens AskDetailsActivity, unless it is a survey that has
 * already been answered.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.SchoolNoticeAdapter;
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AskListActivity extends GuoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mPullToRefreshListView;
	private Button backBtn, rightBtn;
	private SchoolNoticeAdapter adapter;
	/**
	 * The adapter holds this same list, so it is changed in place and followed by
	 * notifyDataSetChanged. A pull down clears it, and every loaded page is appended to it.
	 */
	private List<Map<String,Object>> askList = new ArrayList<Map<String,Object>>();
	private String schId;
	/**
	 * The page number starts at 1. It goes up on each pull up and is rolled back when the server
	 * answers with a non-success code or the page cannot be loaded.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEventMainThread gets SchoolModel
		// events only while the activity exists.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_ask_list);
		initPass(savedInstanceState);
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that initPass can restore the school id after the activity is recreated,
		// without reading the intent again.
		outState.putString("schId", schId);
	}
	
	/**
	 * Saved state wins over intent extras. If neither holds "schId", schId stays null and is sent
	 * as the sourceId request parameter.
	 */
	private void initPass(Bundle savedInstanceState){
		if(savedInstanceState!=null){
			try {
				schId = savedInstanceState.getString("schId");
			} catch (Exception e) {
			}
		}else{
			Intent intent = this.getIntent();
			if(intent != null){
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					try {
						schId = bundle.getString("schId");
					} catch (Exception e) {
					}
				}
			}
		}
	}
	
	@Override
	protected void initView() {
		TextView title = (TextView)findViewById(R.id.include_title_head_title);
		title.setText("问卷调查");
		title.setTextColor(Color.BLACK);
		backBtn = (Button)findViewById(R.id.include_title_head_back);
		rightBtn = (Button)findViewById(R.id.include_title_head_add);
		rightBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(this);
		
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.ask_listview);
		mPullToRefreshListView.setMode(Mode.BOTH);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
		adapter = new SchoolNoticeAdapter(this, askList);
		mPullToRefreshListView.setAdapter(adapter);
	}
	
	/**
	 * The event object is expected to be a string list whose first element is "askcommit" and
	 * whose second is an item id. Every list entry with that id gets isAnswer "1", which
	 * onItemClick then treats as answered. Any other event shape is caught and ignored.
	 */
	public void onEventMainThread(SchoolModel school) {
		if(school!=null && school.getObject()!=null){
			try {
				@SuppressWarnings("unchecked")
				ArrayList<String> objList = (ArrayList<String>)school.getObject();
				if(objList.get(0).equals("askcommit")){
					String id = objList.get(1);
					for(Map<String,Object> ask:askList){
						if(((String) ask.get("id")).equals(id)){
							ask.put("isAnswer", "1");
						}
					}
				}
			} catch (Exception e) {}
		}
	}

	@Override
	protected void initData() {
		// With no logged-in user, the increment from a pull up is undone and the refresh animation
		// is ended, so the list is not left spinning.
		if(user==null){
			ToastUtils.showMessage("请先登录");
			if(pageNum>1) pageNum--;
			mPullToRefreshListView.onRefreshComplete();
			return;
		}
		
		AbRequestParams params = new AbRequestParams();
		params.put("userId", user.getUserId());
		params.put("sourceId", schId);
		params.put("isHistory", String.valueOf(false));
		params.put("pageSize", 20);
		params.put("pageNum", pageNum);
		
		mAbHttpUtil.post(getString(R.string.baseUrl)+getString(R.string.url_mobilequest_selectList), params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// onFinish ends the pull animation for both the success and the failure callbacks.
				stopProgressDialog();
				mPullToRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jsonObj = new JSONObject(content);
					String msg = jsonObj.getString("msg");
					String code = jsonObj.getString("code");
					if("0000".equals(code)){
						// totalcount is read only on success. If the key is missing, a
						// JSONException is thrown and caught below, and nothing is appended.
						int totalcount = jsonObj.getInt("totalcount");
						String json = jsonObj.getString("result");
						List<Map<String, Object>> list = JSONUtil.getlistForJson(json);
						// Copies "name" to "title" and "deployDate" to "deployTime", so each item
						// also carries those keys.
						for(Map<String, Object> map:list){
							map.put("title", map.get("name"));
							map.put("deployTime", map.get("deployDate"));
						}
						askList.addAll(list);
						adapter.notifyDataSetChanged();
						
						// Example: totalcount is 45 and pages of 20, 20 and 5 have been loaded, so
						// askList holds 45 and only pull down stays enabled. At 40 of 45, pulling
						// up stays possible.
						if(totalcount==askList.size()){
							mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
						}else{
							mPullToRefreshListView.setMode(Mode.BOTH);
						}
					}else{
						// The page is rolled back so that the next pull up asks for the same page
						// again.
						if(pageNum>1) pageNum--;
						ToastUtils.showMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				if(pageNum>1) pageNum--;
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.include_title_head_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(user==null){
			ToastUtils.showMessage("请先登陆");
			return;
		}
		
		Intent intent = new Intent();
		// Only type "1" items are checked for isAnswer, and only the value "0" may proceed. Type
		// "2" items always open. Items of any other type open without a title extra.
		Map<String,Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
		String type = String.valueOf(map.get("type"));
		if("1".equals(type)){	//问卷调查
			intent.putExtra("title", "问卷调查");
			if(!"0".equals(String.valueOf(map.get("isAnswer")))){
				ToastUtils.showMessage(getString(R.string.msg_error_asked));
				return;
			}
		}else if("2".equals(type)){	//评选
			intent.putExtra("title", "评选");
		}
		intent.putExtra("baseId", String.valueOf(map.get("id")));
		intent.putExtra("userId", user.getUserId());
		intent.setClass(this, AskDetailsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared before the page is reset, so page 1 replaces the old items instead
		// of being appended to them.
		askList.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the request. initData and its callbacks lower it again when
		// loading fails.
		pageNum++;
		initData();
	}
}
