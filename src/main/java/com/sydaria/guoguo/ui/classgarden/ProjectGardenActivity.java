/*
 * Lists a class's student writings page by page with pull-to-refresh, using the class news list
 * endpoint with the fixed request code "ReadersWrite". onCreate reads the class id and binds
 * views, then setUpView wires an adapter to mList and requests page 1. Pulling down empties mList
 * and starts over at page 1; pulling up advances currentPage and appends the next page. The
 * refresh listener, HTTP callback and row click all share mList and currentPage, and a row click
 * opens the detail screen for that entry.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStudentListAdapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 习作园地
 */
public class ProjectGardenActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView actualListView;
	private ClassStudentListAdapter adapter;
	/**
	 * Reused for every row tap; each tap replaces the target class and the three extras.
	 */
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	private List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	/**
	 * 1-based page sent as pageNum; incremented before a pull-up load and decremented if that load
	 * fails.
	 */
	private int currentPage = 1;
	private static final int pageSize = 15;
	private String reqCode;
	private String classId;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_project_garden);
		initView();
		setUpView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		// classId comes from the launching Intent, while reqCode is fixed for this screen.
		this.classId = getIntent().getStringExtra("classId");
		this.reqCode = "ReadersWrite";
		backLayout = (LinearLayout)findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.include_common_title_tv);
		titleTv.setText("习作园地");
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.class_garden_project_garden_pull_refresh_list);
	}
	
	/***
	 * 填充view数据
	 */
	protected void setUpView() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
		// BOTH keeps pull-down and pull-up enabled until a reply shows no more pages.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new ClassStudentListAdapter(getApplicationContext(), mList);
		actualListView.setAdapter(adapter);
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				mList.clear();
				currentPage = 1;
				// The emptied mList gets a new adapter before page 1 is fetched again.
				adapter = new ClassStudentListAdapter(getApplicationContext(), mList);
				actualListView.setAdapter(adapter);
				getLists();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉加载更多
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Raised before the request; onFailure lowers it so a retry asks for the same
				// page.
				currentPage = currentPage + 1;
				getLists();
			}
		});
		//获取习作数据
		getLists();
	}
	
	private void getLists() {
		RequestParams mParams = new RequestParams();
		// The literal 15 matches pageSize, as do the 15s used below for the selection offset and
		// the page check.
		mParams.addBodyParameter("pageSize", 15 + "");
		mParams.addBodyParameter("pageNum", currentPage + "");
		mParams.addBodyParameter("classId", classId);
		mParams.addBodyParameter("reqCode", reqCode);
		
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, mParams, new RequestCallBack<String>() {
			
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Both onLoading and onStart dismiss the progress dialog; onLoading may be called
				// repeatedly while data arrives.
				stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				List<Map<String, Object>> noList = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = JSONUtil.getMapForJson(result);
				String code = String.valueOf(map.get("code"));
				String msg = String.valueOf(map.get("msg"));
				
				if (code.equals("0000")) {
					List<Map<String, Object>> tmp = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
					if (tmp != null && tmp.size() > 0) {
						mList.addAll(tmp);
						// Selects the first row of the page just appended: page 2 gives (2 - 1) *
						// 15 = 15.
						actualListView.setSelection((currentPage - 1) * 15);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						//不足一页时关闭上拉加载
						if (mList.size() % 15 != 0 || tmp.size() == 0) {
							// Reached when the total leaves a remainder: 30 rows give 30 % 15 = 0
							// and pull-up stays on, while a third page of 4 rows gives 34 and
							// pull-up turns off. A last page of exactly 15 rows keeps pull-up on
							// until the next request returns nothing.
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}else {
						// An empty first page empties the list; on later pages the earlier pages
						// are kept. Pull-up goes off because the page is empty.
						if (currentPage == 1 && mList != null && mList.size() > 0) {
							mList.clear();
						}
						// An empty or null page adds no rows, so only the rows from earlier pages
						// remain.
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// tmp may be null in this branch, so that is tested before its size.
						if (mList.size() % 15 != 0 || tmp == null || tmp.size() == 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}else {
					// Any code other than "0000" clears the list on page 1 and shows the server's msg.
					if (currentPage == 1 && mList != null && mList.size() > 0) {
						mList.clear();
					}
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					//不足一页时关闭上拉加载
					if (mList.size() % 15 != 0 || noList.size() == 0) {
						// noList is always empty, so after any error code pull-up is switched off.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					ToastUtils.showMessage(msg);
				}
			}
			@Override
			public void onStart() {
				stopProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 shows the network-unavailable message; any other code shows the
				// no-data message.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				}else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				mPullToRefreshListView.onRefreshComplete();
				// Undoes the pull-up increment; page 1 stays at 1, so a failed first load retries
				// page 1.
				if (currentPage > 1) {
					currentPage = currentPage - 1;
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = mList.get(position - 1); // position 0 is the list's header
		// A missing "title" or "id" key becomes the text "null" through String.valueOf.
		String t = String.valueOf(map.get("title"));
		String cId = String.valueOf(map.get("id"));
		intent.setClass(ProjectGardenActivity.this, CampusListDetailActivity.class);
		intent.putExtra("title", t);
		intent.putExtra("cId", cId);
		// The fixed request code goes with the row's id so the detail screen gets the same list
		// type.
		intent.putExtra("reqCode", reqCode);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header layout is the only view registered with this listener.
		case R.id.include_common_title_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
