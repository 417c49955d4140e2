/*
 * Shows a paged list of class honor entries for the class id saved in preferences. Pull-down
 * reloads the list and pull-up fetches the next page. setUpView binds the adapter over the shared
 * mList and makes the first getLists call. The refresh listener and the class-change receiver
 * adjust currentPage and classId before calling getLists again. The getLists callback appends rows
 * to mList and then picks the refresh mode from how many rows have arrived, so every reset clears
 * the list and sets the page back to 1 together.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassHonorFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private Intent intent = new Intent();
	private Bundle bundle = new Bundle();
	private ClassGardenHonorListAdapter adapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;
	private String title;

	/**
	 * 1-based page number sent as pageNum. Pull-up raises it before a request, and the callbacks
	 * step it back when a page comes back empty or fails.
	 */
	private int currentPage = 1;
	/**
	 * Rows per page. It also sets the scroll target and the full-page test that decides whether
	 * pull-up stays on.
	 */
	private int pageSize = 15;
	private ListView actualListView;
	private User user;
	private String reqCode;
	private String classId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_class_garden_class_honor,
				container, false);
	}

	@Override
	protected void initView() {
		// getView() returns the layout from onCreateView, so this only works after onCreateView
		// has returned it.
		mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.class_garden_class_honor_pull_refresh_list);
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		classId = PreferencesUtils.getString(getActivity(), "classId");
		// Passed to the adapter and sent with each request, so the shared news-list endpoint
		// returns the honor entries.
		reqCode = "ClassHonors";
	}

	@Override
	protected void setUpView() {
		// Relies on initView having already set mPullToRefreshListView and reqCode. BOTH allows
		// pull-down and pull-up until a short page narrows it.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new ClassGardenHonorListAdapter(getActivity()
				.getApplicationContext(), mList, reqCode);
		actualListView.setAdapter(adapter);

		// 下拉与上拉刷新实现
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Clearing the rows and resetting the page before the request makes the
						// reload replace the list instead of appending to it. A new adapter is
						// then bound over the same mList.
						mList.clear();
						currentPage = 1;
						adapter = new ClassGardenHonorListAdapter(
								getActivity().getApplicationContext(), mList, reqCode);
						actualListView.setAdapter(adapter);
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Moves to the next page; the callbacks step it back if that page comes
						// back empty or the request fails.
						currentPage++;
						getLists();

					}
				});
		getLists();

	}

	/**
	 * Posts one page request. The callback runs later and appends to mList without replacing it,
	 * so a caller that wants a fresh list must clear mList first.
	 */
	private void getLists() {
		startProgressDialog();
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
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Closes the progress dialog as soon as data starts to arrive; onSuccess
						// and onFailure close it again at the end.
						stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = JSONUtil.getMapForJson(result);
						// String.valueOf turns a missing code into the text "null", which fails
						// the "0000" check and takes the error branch.
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));
						if (code.equals("0000")) {
							listMap = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
							if(listMap != null && listMap.size() > 0) {
								mList.addAll(listMap);
								// Scrolls to the first row of the new page: page 3 with 15 rows
								// per page selects position 30.
								actualListView.setSelection((currentPage - 1)
										* pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// Pull-up stays on only when the total is a whole number of pages.
								// 15 or 30 rows keeps BOTH, while 22 rows
								// leaves pull-down only.
								if ((mList.size() % pageSize) == 0
										&& (listMap.size() != 0)) {
									// 如果条数满足条件，则继续保持下拉与上拉刷新
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// An empty page keeps the rows already shown, steps the page back
								// and limits refresh to pull-down.
								if (currentPage > 1) {
									currentPage--;
								}
								mList.addAll(listMap);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								if ((mList.size() % pageSize) == 0
										&& (listMap.size() != 0)) {

								} else {

									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								
							}
						} else {
							// On a code other than "0000", listMap is still the new empty list.
							// The rows are kept, only pull-down remains, and the server message
							// is shown.
							mList.addAll(listMap);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							if ((mList.size() % pageSize) == 0
									&& (listMap.size() != 0)) {

							} else {

								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// 捕获异常如果是网络异常则提醒相应的错误信息
						if (error.getExceptionCode() == 0) {
							// Exception code 0 is reported as the network being unavailable, and
							// any other code as no data.
							ToastUtils
									.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// Stepping back lets the next pull-up ask for the same page again, while
						// page 1 stays at 1. The refresh mode is left as it was.
						if (currentPage > 1) {
							currentPage--;
						}
						mPullToRefreshListView.onRefreshComplete();
						stopProgressDialog();
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	 //广播接收，用于更新已加入班级信息
	 BroadcastReceiver classReceiver = new BroadcastReceiver() {
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
		 // Switches to the class id carried by the broadcast, empties the list and restarts from
		 // page 1. The existing adapter is kept and notified, while pull-down binds a new one.
		 classId = intent.getStringExtra("classId");
		 mList.clear();
		 currentPage = 1;
		 adapter.notifyDataSetChanged();
		 getLists();
	 }
	 };
	 
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 LocalBroadcastManager manager =
		 LocalBroadcastManager.getInstance(getActivity());
		 IntentFilter filter = new IntentFilter();
		 filter.addAction(Constant.ACTION_SELECT_CLASS);
		 // Listens on the local broadcast manager for class changes. This registration pairs with
		 // the removal in onDestroyView.
		 manager.registerReceiver(classReceiver, filter);
	 }

	 @Override
	 public void onDestroyView() {
		 // Removing the receiver before the view goes stops class changes from calling getLists on
		 // a destroyed list view.
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				 classReceiver);
		 super.onDestroyView();
	 }

}
