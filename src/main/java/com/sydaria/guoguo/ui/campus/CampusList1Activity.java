/*
 * Shows a paged list of articles for one site and classification, posted to the newslist endpoint
 * or, when the rimSchool extra is true, to the org/newslist endpoint. setUpView reads the Intent
 * extras and binds the pull-to-refresh list to a CampusList1Adapter over mList; getLists then
 * fetches currentPage and its callbacks append to or reset mList. Pull-down restarts from page 1,
 * pull-up requests the next page, and a short, empty or failed page turns pull-up off. Row taps
 * open the detail screen for a fixed set of request codes or for any rimSchool list.
 */
package com.sydaria.guoguo.ui.campus;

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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CampusList1Adapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged list of campus news articles for one classification.
 */
public class CampusList1Activity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * A private HttpUtils instance for this screen, used for every page request.
	 */
	private HttpUtils http = new HttpUtils();
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private int currentPage=1;
    /**
     * Rows per request; pull-up stays enabled only while the loaded row count is a whole multiple
     * of 15.
     */
    private static final int pageSize=15;
    
   	@ViewInject(R.id.campus_list1_back_layout)
	private LinearLayout backLayout;
   	
   	@ViewInject(R.id.campus_list1_title_tv)
   	private TextView titleTv;
   
   	@ViewInject(R.id.campus_list1_pull_refresh_list)
	private PullToRefreshListView mPullToRefreshListView;
	private String siteId;
	private String classifyId;
	private String reqCode;
	private String title;
	/**
	 * Selects the org/newslist endpoint in getLists and makes every row tap open the detail screen
	 * in onItemClick.
	 */
	private boolean rimSchool;
	
    private ListView actualListView;
    private CampusList1Adapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_list1);
		// Fills the @ViewInject fields and binds onBackClick; it must run before setUpView, which
		// uses titleTv and mPullToRefreshListView.
		ViewUtils.inject(this);
		setUpView();
		getLists();
	}
	private void setUpView(){
		siteId = getIntent().getStringExtra("siteId");
		classifyId = getIntent().getStringExtra("classifyId");
		reqCode = getIntent().getStringExtra("reqCode");
		title = getIntent().getStringExtra("title");
		rimSchool = getIntent().getBooleanExtra("rimSchool", false);
		titleTv.setText(title);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// 设置适配器
		adapter = new CampusList1Adapter(getApplicationContext() , mList);
		actualListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing mList and resetting to page 1 makes the next response a first-page
				// load; the new adapter wraps the same list object.
				mList.clear();
				currentPage=1;
				adapter = new CampusList1Adapter(getApplicationContext() , mList);
				actualListView.setAdapter(adapter);
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				currentPage++;
				getLists();
			}
		});
	}
	private void getLists(){
		// The dialog opens on every request, including pull refreshes, and both callbacks close
		// it.
		startProgressDialog(getResources().getString(R.string.hint_loading));
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNum", "" + currentPage);
		params.addBodyParameter("siteId", siteId);
		params.addBodyParameter("classifyId", classifyId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/newslist";
		String city = "";
		// Both endpoints take the same body parameters; only the path differs.
		if(rimSchool){
			city = Constant.API_URL + "/guoguo/rest/mobilecms/org/newslist";
		}else{
			city = url;
		}
		http.send(HttpRequest.HttpMethod.POST, city, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				List<Map<String, Object>> nullList = new ArrayList<Map<String, Object>>();
				Map<String , Object> map = JSONUtil.getMapForJson(json);
				String code = String.valueOf(map.get("code"));
				String content = String.valueOf(map.get("msg"));
				if (code.equals("0000")) {// 操作成功
					String dataJson = String.valueOf(map.get("result"));
					List<Map<String, Object>> newList = JSONUtil.getlistForJson(dataJson);
					if(newList != null && newList.size() > 0){
						mList.addAll(newList);
						// Page 2 selects position (2-1)*15 = 15, near the first of the newly
						// appended rows.
						actualListView.setSelection((currentPage-1)*pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// For example, 45 rows keeps BOTH enabled, while 40 rows switches to
						// PULL_FROM_START.
						if(mList.size()%pageSize==0&&newList.size()!=0){
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else{
						// An empty page keeps the rows of earlier pages and disables pull-up.
						setNotDataPullToRefresh(nullList);
					}
				} else {
					ToastUtils.showMessage(content);
					setNotDataPullToRefresh(nullList);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Code 0 gets the network-unavailable message; any other code gets the no-data
				// message.
				if (error.getExceptionCode() == 0) {
					ToastUtils.showMessage(R.string.network_unavailable);
				} else {
					ToastUtils.showMessage(R.string.network_nodata);
				}
				stopProgressDialog();
				// A failed pull-up steps currentPage back so the next pull-up asks for the same
				// page again, keeping the loaded rows; a failed first page empties the list.
				if(currentPage > 1){
					currentPage--;
					mPullToRefreshListView.onRefreshComplete();
				}else{
					setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
				}
			}
		});
	}
	
	/**
	 * Replaces the list contents with newList on the first page and appends it on a later one. All
	 * callers pass an empty list, so this always ends with pull-up off.
	 */
	private void setNotDataPullToRefresh(List<Map<String, Object>> newList){
		if(currentPage == 1 && mList != null && mList.size() > 0){
			mList.clear();
		}
		mList.addAll(newList);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		if(mList.size()%pageSize==0&&newList.size()!=0){
		}else{
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// position is offset by the pull-to-refresh header
		Map<String , Object> map = mList.get(position - 1);
		// The item map is read before the request-code checks; both branches then send the same
		// three extras, the first for these six codes and the second for any rimSchool list.
		if(reqCode.equals("RecentNews")||reqCode.equals("NewsOfSchool")||reqCode.equals("NewsOfEdu")
				||reqCode.equals("IntroduceOfSchool")||reqCode.equals("ThingsInSchool")||reqCode.equals("ResearchNews")){
			intent.putExtra("reqCode", reqCode);
			intent.putExtra("cId", String.valueOf(map.get("id")));
			intent.putExtra("title", title);
			intent.setClass(this, CampusListDetailActivity.class);
			startActivity(intent);
		}
		else if(rimSchool){
			intent.putExtra("reqCode", reqCode);
			intent.putExtra("cId", String.valueOf(map.get("id")));
			intent.putExtra("title", title);
			intent.setClass(this, CampusListDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Bound by xUtils to the title bar's back area, which closes the screen.
	 */
	@OnClick(R.id.campus_list1_back_layout)
	private void onBackClick(View v){
		finish();
	}
}
