/*
 * Shows a class's student honor roll as a paged list that can be pulled from either end. setUpView
 * binds an adapter over the shared mList and starts the first load. Pull-down resets to page 1 and
 * pull-up advances currentPage; both call getLists. getLists POSTs the page number, pageSize,
 * classId and reqCode, then appends the returned rows to mList. Each reply decides whether pull-up
 * stays enabled, based on whether mList holds a whole multiple of pageSize. A local
 * class-selection broadcast replaces classId and reloads from page 1.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassGardenHonorListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentHonorListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView actualListView;
	private ClassGardenHonorListAdapter adapter;
	private String classId;
	/**
	 * Sent as reqCode to the classnewslist endpoint, which StudentStyleFragment also calls with a
	 * different value, and handed to the adapter as well.
	 */
	private String reqCode;
	private PullToRefreshListView mPullToRefreshListView;
	private HttpUtils http=new HttpUtils();
	private Intent intent = new Intent();
	
	/**
	 * Rows behind the adapter; each page is appended here, so while full pages keep arriving its
	 * size goes 15, 30, 45.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * 1-based page number sent as pageNum; pull-down resets it to 1 and pull-up increments it
	 * before the request.
	 */
	private int currentPage = 1;
	private int pageSize = 15;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_class_garden_student_honor,
				container, false);
	}

	@Override
	protected void initView() {
		
		mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(
				R.id.class_garden_student_honor_list_pull_refresh_list);
		// This stored class is used until a class-selection broadcast replaces it.
		classId=PreferencesUtils.getString(getActivity(), "classId");
		reqCode="ClassStudentHonorRoll";
	}

	@Override
	protected void setUpView() {

		// BOTH allows a pull-up after the first load; replies later narrow this to PULL_FROM_START
		// once a short page shows the end of the list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// Needs initView to have run, since mPullToRefreshListView is set there. The adapter holds
		// mList itself, so rows appear by appending to mList and calling notifyDataSetChanged.
		adapter=new ClassGardenHonorListAdapter(getActivity().getApplicationContext(),mList,reqCode);
		actualListView.setAdapter(adapter);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Reset before the request so page 1 replaces the list instead of being
						// appended; the new adapter still wraps the same mList.
						mList.clear();
						currentPage = 1;
						
						adapter=new ClassGardenHonorListAdapter(getActivity().getApplicationContext(),mList,reqCode);
						actualListView.setAdapter(adapter);
						
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advanced first so the request asks for the next page: with 30 rows
						// shown, pageNum becomes 3.
						currentPage++;
						getLists();
					}
				});
		getLists();
	}
	
	private void getLists() {
		// mList is emptied before a page-1 request, so later pages are appended to the rows
		// already shown.
		if (currentPage == 1) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		// Both numbers go as strings in the POST body alongside classId and reqCode.
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		// The callback runs later, and rows only change inside it, so the list keeps its cleared
		// or previous contents until the reply arrives.
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// An exception code of 0 selects the network-unavailable message; any
						// other code selects the no-data message.
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						}else{
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// The rows are kept, and after a failure pull-up is disabled.
						List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
						setmPullToRefreshListView(mapList);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonResult = responseInfo.result;
						List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = JSONUtil.getMapForJson(jsonResult);
						// Success is marked by code "0000"; the rows arrive under result, which is
						// turned back into a string and parsed a second time as a list.
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));
						if (code.equals("0000")) {
							String re = String.valueOf(map.get("result"));
							mapList = JSONUtil.getlistForJson(re);
							if (mapList != null && mapList.size() > 0) {
								mList.addAll(mapList);
								// Scrolls to the first row of the page just added: page 3 with
								// pageSize 15 gives position 30.
								actualListView.setSelection((currentPage - 1) * pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// A full multiple of pageSize means more pages may exist, so
								// pull-up stays enabled. Any partial count, such as 22, allows
								// only pull-down.
								if (mList.size() % pageSize == 0 && mapList.size() != 0) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// A successful but empty page keeps every row already shown.
								mList.addAll(mapList);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// With an empty mapList the condition is true, so pull-up is
								// switched off and an empty page is treated as the end.
								if (!(mList.size() % pageSize == 0 && mapList.size() != 0)) {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
						} else {
							// mapList is still the empty list created above, so the rows are kept
							// and pull-up is always switched off before the server message is
							// shown.
							mList.addAll(mapList);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							if (mList.size() % pageSize != 0 || mapList.size() == 0) {
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// msg is the server's own text from the reply, shown after the list
							// state has been settled.
							ToastUtils.showMessage(msg);
						}
						

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
				});
	}

	/**
	 * Appends mapList to mList and ends the refresh animation. Pull-up stays enabled only when
	 * the new size is a non-zero multiple of pageSize.
	 */
	private void setmPullToRefreshListView(List<Map<String, Object>> mapList) {
		mList.addAll(mapList);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		if (mList.size() % pageSize != 0 || mapList.size() == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Registered on the activity's local broadcast manager and removed in onDestroyView, so
		// the receiver only reacts while the view exists.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.ACTION_SELECT_CLASS);
		localBroadcastManager.registerReceiver(classReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
		super.onDestroyView();
	}
	
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// The field is overwritten even when the extra is missing, but a reload only happens
			// for a non-empty value; getLists then clears mList because currentPage is 1.
			classId=intent.getStringExtra("classId");
			if(classId!=null&&!classId.equals("")){
				currentPage = 1;
				getLists();
			}
			
		}
		
	};

	
}
