/*
 * Shows one class's extracurricular activities as a paged, pull-to-refresh list fetched from the
 * class news list endpoint with the fixed request code "ClassExtracurricularRecom". onCreate reads
 * the class id and binds views, then setUpView puts an adapter over mList and loads page 1.
 * Pull-down empties mList and reloads from page 1, while pull-up advances currentPage and appends
 * the next page. mList and currentPage are shared by the refresh listener, the HTTP callback and
 * the item click, which opens the detail screen for the tapped row.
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
import com.sydaria.guoguo.adapter.ExtraActivitiesListAdapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课外活动
 *
 */
public class ExtraActivitiesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView actualListView;
	private ExtraActivitiesListAdapter adapter;
	
	/**
	 * One Intent is reused for every row tap; each tap overwrites the same target class and three
	 * extras before starting it.
	 */
	private Intent intent = new Intent();
	private List<Map<String, Object>> mList = new ArrayList<Map<String,Object>>();
	/**
	 * 1-based page number sent as pageNum; raised before a pull-up load and lowered again if that
	 * load fails.
	 */
	private int currentPage = 1;
	/**
	 * Rows per page; also used to place the selection after a load and to decide whether pull-up
	 * stays on.
	 */
	private int pageSize = 15;
	
	private String classId;
	private String reqCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_extra_activities);
		initView();
		setUpView();
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		this.classId = getIntent().getStringExtra("classId");
		this.reqCode = "ClassExtracurricularRecom";
		backLayout = (LinearLayout)findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView)findViewById(R.id.include_common_title_tv);
		titleTv.setText("课外活动");
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.class_garden_extra_activities_pull_refresh_list);
	}
	
	
	/**
	 * 填充view数据
	 */
	private void setUpView() {
		// mList starts empty, so this clear only matters if setUpView runs again.
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
		// BOTH allows pull-down and pull-up until a reply shows the last page has been reached.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new ExtraActivitiesListAdapter(getApplicationContext(), mList);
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
				// A fresh adapter is bound over the same emptied mList before page 1 is requested.
				adapter = new ExtraActivitiesListAdapter(getApplicationContext(), mList);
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
				// The page is advanced before the request; onFailure steps it back so the next
				// pull-up asks for the same page.
				currentPage = currentPage + 1;
				getLists();
			}
		});
		//获取课外活动数据
		getLists();
	}
	
	/**
	 * 获取课外活动数据
	 */
	private void getLists() {
		RequestParams mParams = new RequestParams();
		mParams.addBodyParameter("pageSize", pageSize + "");
		mParams.addBodyParameter("pageNum", currentPage + "");
		mParams.addBodyParameter("classId", classId);
		mParams.addBodyParameter("reqCode", reqCode);

		// The same endpoint serves other class lists in this package, told apart by the reqCode
		// body field.
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, mParams, new RequestCallBack<String>() {
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				List<Map<String, Object>> noList = new ArrayList<Map<String, Object>>();
				// The reply is read as a map whose "code", "msg" and "result" entries are used;
				// "result" is parsed again as a list of row maps.
				Map<String, Object> map = JSONUtil.getMapForJson(result);
				String code = String.valueOf(map.get("code"));
				String msg = String.valueOf(map.get("msg"));
				
				if (code.equals("0000")) {
					List<Map<String, Object>> tmp = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
					if (tmp != null && tmp.size() > 0) {
						mList.addAll(tmp);
						// Moves the selection to the first newly added row: on page 3 with 15 rows
						// per page that is position 30.
						actualListView.setSelection((currentPage - 1) * pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						//不足一页时关闭上拉加载
						if (mList.size() % pageSize != 0 || tmp.size() == 0) {
							// Reached when the total is not a whole number of pages: two full
							// pages give 30, and 30 % 15 is 0, so pull-up stays on; a third page
							// of 7 gives 37, so pull-up turns off. A last page of exactly 15 rows
							// keeps pull-up on until the next request comes back empty.
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}else {
						// An empty page on page 1 leaves the list empty; on a later page the
						// earlier pages stay. Either way pull-up goes off.
						if (currentPage == 1 && mList != null && mList.size() > 0) {
							mList.clear();
						}
						if (tmp != null) {
							mList.addAll(tmp);
						}
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// tmp may be null here, so it is checked before its size is read.
						if (mList.size() % pageSize != 0 || tmp == null || tmp.size() == 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}else {
					// Any code other than "0000" clears the list on page 1 and shows the server's msg.
					if (currentPage == 1 && mList != null && mList.size() > 0) {
						mList.clear();
					}
					// noList is always empty, so nothing is appended and the size test below
					// always turns pull-up off after an error code.
					mList.addAll(noList);
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					//不足一页时关闭上拉加载
					if (mList.size() % pageSize != 0 || noList.size() == 0) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					ToastUtils.showMessage(msg);
				}
			}
			@Override
			public void onStart() {
				// The progress dialog is dismissed as soon as the request starts, not when it
				// ends.
				stopProgressDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// The refresh animation is ended first so the list responds again whatever the
				// error.
				mPullToRefreshListView.onRefreshComplete();
				// Undoes the pull-up increment; page 1 is never lowered, so a failed first load
				// retries page 1.
				if (currentPage > 1) {
					currentPage = currentPage - 1;
				}
				// An exception code of 0 shows the network-unavailable message; any other code
				// shows the no-data message.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				}else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = mList.get(position - 1); // position 0 is the list's header
		// String.valueOf turns a missing key into the text "null" instead of failing.
		String title = String.valueOf(map.get("title"));
		String cId = String.valueOf(map.get("id"));
		intent.setClass(ExtraActivitiesActivity.this, CampusListDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cId", cId);
		// The fixed request code goes along with the row's id so the detail screen gets the same
		// list type.
		intent.putExtra("reqCode", reqCode);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the header layout is registered with this listener, so it is the one case handled.
		case R.id.include_common_title_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
