/*
 * Shows a paged grid of student-style entries for one class, loaded by POST, with pull-down reload
 * and pull-up paging. onCreate runs initView, which reads the classId extra and fixes reqCode. It
 * then runs setUpView, which binds the adapter to mList, installs the refresh listener and loads
 * page 1. The first load and both pull gestures all go through getLists, whose callback appends
 * the results to mList, scrolls to the new page and decides whether pull-up stays on. currentPage
 * and mList are the shared state: pull-down resets them, pull-up advances the page, and a failed
 * request steps the page back.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassImageGridAdapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentStyleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private ClassImageGridAdapter adapter;
	/**
	 * Rows shown in the grid; every load clears or appends to this same list object and then calls
	 * notifyDataSetChanged on the adapter built over it.
	 */
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private String reqCode;
	
	/**
	 * 1-based page number sent as pageNum; with pageSize 15, page n starts at row (n-1)*15.
	 */
	public int currentPage = 1;
	public int pageSize = 15;
	private String classId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_student_style);
		initView();
		setUpView();
	}
	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		titleTv.setText("学生风采");
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.class_garden_student_style_grid_pull_refresh_list);
		classId = getIntent().getStringExtra("classId");
		reqCode = "ClassStudentStyle";
	}
	protected void setUpView() {
		if (mList != null && mList.size() > 0) {
			mList.clear();
		}
        // BOTH allows pull-down reload and pull-up for the next page; onSuccess narrows this to
        // PULL_FROM_START once a short or empty page shows there is nothing more.
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		adapter = new ClassImageGridAdapter(getApplicationContext(), mList,false);
		mGridView.setAdapter(adapter);
		// 定义上拉下拉操作
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 获取当前系统时间，并格式化
				String refreshTime = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME |
						DateUtils.FORMAT_SHOW_DATE |
						DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshTime);
				// Reload starts again from page 1: the list is emptied and a new adapter is bound
				// before the request, so the grid is blank until page 1 arrives.
				mList.clear();
				currentPage = 1;
				adapter = new ClassImageGridAdapter(getApplicationContext(), mList,false);
				mGridView.setAdapter(adapter);   
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 获取当前系统时间，并格式化
				String refreshTime = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME |
						DateUtils.FORMAT_SHOW_DATE |
						DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshTime);
				// Asks for the next page; if the request fails, onFailure steps currentPage back
				// so the next pull asks for the same page again.
				currentPage++;
				getLists();
			}
		});
		getLists();
	}

	/**
	 * Posts pageSize, pageNum, classId and reqCode and handles the reply asynchronously; the
	 * callback reads currentPage when the response arrives, not the value that was sent.
	 */
	private void getLists() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize+"");
		params.addBodyParameter("pageNum", currentPage+"");
		//获取班级ID
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);

		String url = Constant.API_URL+"/guoguo/rest/mobilecms/classnewslist";

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				List<Map<String,Object>> lists =new ArrayList<Map<String,Object>>();
				Map<String,Object> maps = JSONUtil.getMapForJson(result);
				// String.valueOf turns a missing key into the text "null", which fails the "0000"
				// check and sends the response to the error branch.
				String msgCode = String.valueOf(maps.get("code"));
				String msg = String.valueOf(maps.get("msg"));
				if (msgCode.equals("0000")) {
					String journal=String.valueOf(maps.get("result"));
					lists = JSONUtil.getlistForJson(journal);
					if(lists !=null && lists.size()>0){
						mList.addAll(lists);
						// Index of the first row of the page just added, e.g. page 3 gives
						// (3-1)*15 = 30, so the grid jumps to the new rows.
						final int currentItem = (currentPage-1)*pageSize;
						mGridView.setSelection(currentItem);
						adapter.notifyDataSetChanged();
						mPullToRefreshGridView.onRefreshComplete();
						//这里这么写是为了 当没有更多时，上拉就不在刷新了。如果不这么写，没有更多也会刷新，只是数据没变，用户体验不太友好。
						if(mList.size() % pageSize == 0 && lists.size() != 0){
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						else{
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// An empty first page clears the grid; rows from earlier pages are kept otherwise.
						if (lists == null) lists = new ArrayList<Map<String,Object>>();
						if (currentPage == 1 && mList != null && mList.size() > 0) {
							mList.clear();
						}
						mList.addAll(lists);
						adapter.notifyDataSetChanged();
						mPullToRefreshGridView.onRefreshComplete();
						if(mList.size() % pageSize != 0 || lists.size() == 0){
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				} else {
					// On a non-success code, lists is still the empty list created above, so this
					// only clears page 1, ends the refresh and turns pull-up off before showing
					// the server message.
					if (currentPage == 1 && mList != null && mList.size() > 0) {
						mList.clear();
					}
					mList.addAll(lists);
					adapter.notifyDataSetChanged();
					mPullToRefreshGridView.onRefreshComplete();
					if(mList.size() % pageSize != 0 || lists.size() == 0){
						mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					ToastUtils.showMessage(msg);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 shows the network-unavailable message; any other code shows the
				// no-data message.
				if(error.getExceptionCode()==0){
					ToastUtils.showMessage(R.string.network_unavailable);
				}else{
					ToastUtils.showMessage(R.string.network_nodata);
				}
				// currentPage never drops below 1, so a failed first load leaves it at page 1.
				if (currentPage > 1) {
					currentPage--;
				}
				mPullToRefreshGridView.onRefreshComplete();
				stopProgressDialog();
			}
		});

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_common_title_layout:
			finish();
			break;

		default:
			break;
		}
		
	}
}
