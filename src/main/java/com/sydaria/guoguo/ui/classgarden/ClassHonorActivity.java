/*
 * Shows the class honours for the classId in the intent as a paged pull-to-refresh list of raw
 * JSON maps. Pages come from the class news list endpoint with reqCode "ClassHonors". Pull-down
 * rebuilds the adapter and reloads page 1; pull-up advances currentPage and requests the next
 * page. The response callback appends each page to mList, the list the adapter shows. It also
 * decides whether pull-up stays enabled, and on failure it steps currentPage back.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassGardenHonorListAdapter;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassHonorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds every page loaded so far; the adapter is built over this same object, so it is mutated
	 * in place.
	 */
	private ArrayList<Map<String, Object>> mList;
	private ClassGardenHonorListAdapter adapter;
	private Intent intent;
	private Bundle bundle;
	private ImageLoader imageLoader;
	private User user;
	private String classId;
	private String reqCode;
	private String title;

	private ListView actualListView;
	/**
	 * 1-based page number sent as pageNum; it is raised by pull-up, reset by pull-down and lowered
	 * again when a request fails.
	 */
	private int currentPage = 1;
	private int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_class_honor);
		initView();
		setUpView();
	}

	private void initView() {
		intent = new Intent();
		bundle = new Bundle();
		mList = new ArrayList<Map<String, Object>>();
		backLayout = (LinearLayout) this.findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView) this.findViewById(R.id.include_common_title_tv);
		titleTv.setText("班级荣誉");
		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.class_garden_class_honor_pull_refresh_list);
		user = (User) PreferencesUtils.getObject(getApplicationContext(), "user");
		classId = getIntent().getStringExtra("classId");
		// This request code is used both as a request parameter and as an adapter argument.
		reqCode = "ClassHonors";

	}

	private void setUpView() {
		mPullToRefreshListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);

		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new ClassGardenHonorListAdapter(getApplicationContext(), mList, reqCode);
		actualListView.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
                // Prepare the loadLayout label
                String loadLayout = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        loadLayout);
				// Pull-down starts over: clear, return to page 1, bind a fresh adapter over the
				// same list, then fetch.
				mList.clear();
				currentPage = 1;
				adapter = new ClassGardenHonorListAdapter(getApplicationContext(), mList, reqCode);
				actualListView.setAdapter(adapter);
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Prepare the loadLayout label
                String loadLayout = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        loadLayout);
				currentPage++;
				getLists();
			}
		});

		// The first page is requested only after the listener and adapter are in place, so the
		// callback has an adapter to notify.
		getLists();
	}

	private void getLists() {
		startProgressDialog(getString(R.string.hint_loading));

		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,

                new RequestCallBack<String>() {
		@Override
		public void onStart() {
		}
	
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The progress dialog is closed as soon as xUtils reports loading progress. onSuccess
			// and onFailure close it again at the end.
			stopProgressDialog();
		}
	
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			String str = responseInfo.result;
			// Starts as an empty list, so the non-"0000" branch below can call addAll on it
			// without a null check.
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			Map<String, Object> resultMap = JSONUtil.getMapForJson(str);
			String respCode = String.valueOf(resultMap.get("code"));
			String mesg = String.valueOf(resultMap.get("msg"));

			if (respCode.equals("0000")) {
				list = JSONUtil.getlistForJson(String.valueOf(resultMap
						.get("result")));
				if (list != null && list.size() > 0) {
					mList.addAll(list);
					// Jumps to the first row of the new page. For example, with page 3 and
					// pageSize 15, it selects row 30.
					actualListView.setSelection((currentPage - 1) * pageSize);
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					// A full page keeps pull-up on. For example, 45 rows after three pages gives
					// 45 % 15 == 0, so the mode stays BOTH; 38 rows gives 8, so it switches to
					// PULL_FROM_START.
					if (mList.size() % pageSize == 0 && list.size() != 0) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}else{
                    // An empty page arrived. On page 1 that empties the list. Because list is
                    // empty here, the full-page test below is always false, so pull-up is turned
                    // off.
                    if (list == null) list = new ArrayList<Map<String, Object>>();
                    if (currentPage == 1 && mList != null && mList.size() > 0)mList.clear();
                    mList.addAll(list);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshListView.onRefreshComplete();
                    if (mList.size() % pageSize == 0 && list.size() != 0) {
                        // 如果满页则可以下拉刷新
                    } else {
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
			}else{
                // The server rejected the request. On page 1 the old rows are cleared; list is
                // still the empty list from above, so nothing is added, pull-up is turned off and
                // the server's msg is shown.
                if (currentPage == 1 && mList != null && mList.size() > 0)mList.clear();
                mList.addAll(list);
                adapter.notifyDataSetChanged();
                mPullToRefreshListView.onRefreshComplete();
                if (mList.size() % pageSize == 0 && list.size() != 0) {
                    // 如果满页则可以下拉刷新
                } else {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                ToastUtils.showMessage(mesg);
			}
			stopProgressDialog();

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			if (error.getExceptionCode() == 0) {
				ToastUtils.showMessage(R.string.network_unavailable);
			} else {
				ToastUtils.showMessage(R.string.network_nodata);
			}
			// The failed page is un-counted, so the next pull-up requests the same page again;
			// page 1 is never lowered.
			if (currentPage > 1) currentPage--;
			mPullToRefreshListView.onRefreshComplete();
			stopProgressDialog();
		}

        }

        );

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
