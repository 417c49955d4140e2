/*
 * Lists training schools in a paged, searchable list, taking its endpoint from the "type" extra
 * and a region filter from the "regionId" extra. doRefresh posts the user id, search text, region
 * and page, then appends rows to trSchollList for the adapter; for "我的关注" the response holds two
 * lists, and the involved list is added only with page 1. Pull-down and the search button restart
 * at page 1, pull-up advances while pages remain, and tapping a row opens that school's detail
 * screen. The adapter's doAttention callback posts a follow change and drops the row on success.
 */
package com.sydaria.guoguo.ui.train;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.TrainNewsListAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RimSchoolListActivity extends GuoBaseFragmentActivity implements View.OnClickListener, TrainNewsListAdapter.Invoke {

	/** 标题栏 */
	private TextView titleView;
	private Button seacherBtn;
	private EditText searchView;
	/** 显示列表 */
	private PullToRefreshListView trSchoolListView;
	/** 适配器 */
	private TrainNewsListAdapter trSchollListAdapter;
	/** 数据 */
	private List<Map<String, Object>> trSchollList;

	private String type = "";
	private String url = "";
	/**
	 * 0 for "我的关注", 1 for "推荐关注", -1 otherwise; passed to the adapter, which supplies its own flag
	 * to doAttention.
	 */
	private int adapterType = -1;
	private String urlDoconcern;

	private int pageNum = 1;
	private final int pageSize = 15;
	private String userId;
	/**
	 * Sent with every list request; it is whatever the intent carried, null included.
	 */
	private String regionId = "";

	private int totalpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rim_school_list);
		initView();
		initData();
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		seacherBtn = (Button) findViewById(R.id.btn_search);
		seacherBtn.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		regionId = getIntent().getStringExtra("regionId");
		titleView.setText(type);

		// Any other or missing type leaves url empty.
		if (type != null) {
			if (type.equals("我的关注")) {
				url = getString(R.string.baseUrl) + "rest/mobileforum/org/mine";
				adapterType = 0;
			} else if (type.equals("推荐关注")) {
				url = getString(R.string.baseUrl) + "rest/mobileforum/org/schoolList";
				adapterType = 1;
			}
		}
		trSchollList = new ArrayList<Map<String, Object>>();
		trSchoolListView = (PullToRefreshListView) findViewById(R.id.teacher_new_list);
		trSchoolListView.setMode(PullToRefreshBase.Mode.BOTH);

		searchView = (EditText) findViewById(R.id.search_view);
		trSchollListAdapter = new TrainNewsListAdapter(this, trSchollList, adapterType);
		// The adapter reports follow and photo taps back to this activity through Invoke.
		trSchollListAdapter.setInvokeListener(this);
		trSchoolListView.setAdapter(trSchollListAdapter);
		trSchoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position also counts its pull-to-refresh header row, so position 1
				// maps to index 0.
				Map<String,Object> map=trSchollList.get(position-1);
		    	Intent intent = new Intent(RimSchoolListActivity.this,RimSchoolActivity.class);
		    	intent.putExtra("schId",String.valueOf(map.get("id")));
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			
		});
		trSchoolListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the fetch is needed because doRefresh only appends.
				pageNum = 1;
				trSchollList.clear();
				trSchollListAdapter.notifyDataSetChanged();
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With totalpage 4 and pageNum 4 no request is made; the message shows and the
				// indicator is cleared a second later.
				if (totalpage > pageNum) {
					pageNum++;
					doRefresh();
				} else {
					ToastUtils.showMessage("没有更多了");
					trSchoolListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							trSchoolListView.onRefreshComplete();
						}
					}, 1000);
				}
			}
		});

	}

	@Override
	protected void initData() {
		urlDoconcern = getString(R.string.baseUrl) + getString(R.string.url_tr_school_doconcern);
		if (user == null) {
			userId = "0";
		} else {
			userId = user.getUserId();
		}
		doRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a login or logout made on another screen for later requests, without reloading.
		if (user == null) {
			userId = "0";
		} else {
			userId = user.getUserId();
		}
	}

	/**
	 * Requests page pageNum with the current search text and region, then appends the result to
	 * the list.
	 */
	private void doRefresh() {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("schName", searchView.getText().toString());
		params.put("regionId", regionId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					String msg = object.getString("msg");
					if ("0000".equals(code)) {
						totalpage = Integer.parseInt(object.getString("totalpage"));
						String result = object.getString("result");
						// For "我的关注", result is an object holding involvedList and schoolList
						// rather than a plain array.
						if(type.equals("我的关注")){
							Map<String, Object> map=JSONUtil.getMapForJson(result);
							// involvedList is added once, above the first page of schoolList;
							// later pages add only schoolList rows.
							if(pageNum==1){
								trSchollList.addAll(JSONUtil.getlistForJson(map.get("involvedList").toString()));
							}
							trSchollList.addAll(JSONUtil.getlistForJson(map.get("schoolList").toString()));
						}else if(type.equals("推荐关注")){
							trSchollList.addAll(JSONUtil.getlistForJson(result));
						}
						trSchollListAdapter.notifyDataSetChanged();
					} else {
						// Undoes the pull-up increment so the same page is retried; page 1 is
						// never lowered.
						if (pageNum > 1) {
							pageNum--;
						}
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage("数据转换异常");
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			@Override
			public void onFinish() {
				stopProgressDialog();
				trSchoolListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				stopProgressDialog();
				trSchoolListView.onRefreshComplete();
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	public void doAttention(final String uId,int type) {
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}
		// The dialog is stopped in both callbacks, on success after the list is updated.
		startProgressDialog("正在加载");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", uId);
		params.addBodyParameter("fId", userId);
		params.addBodyParameter("flag", String.valueOf(type));
		String url = getString(R.string.baseUrl) + getString(R.string.url_tr_school_doconcern);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);
				if (String.valueOf(map.get("code")).equals("0000")) {
					for (int i = 0; i < trSchollList.size(); i++) {
						Map<String, Object> m = trSchollList.get(i);
						// Expects each row's id to be an Integer; its text is compared with uId
						// and the first match is removed.
						if (uId.equals(String.valueOf(((Integer) m.get("id")).intValue()))) {
							trSchollList.remove(i);
							break;
						}
					}
					trSchollListAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showMessage(String.valueOf(map.get("msg")));
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopProgressDialog();
				ToastUtils.showMessage("操作失败，请检查网络");
			}
		});

	}

	@Override
	public void onClick(View view) {
		// Starts a fresh search at page 1 with an empty list.
		if (view.getId() == R.id.btn_search) {
			pageNum = 1;
			trSchollList.clear();
			trSchollListAdapter.notifyDataSetChanged();
			doRefresh();
		}
	}

	@Override
	public void doPhoto(String uId) {
	}
}
