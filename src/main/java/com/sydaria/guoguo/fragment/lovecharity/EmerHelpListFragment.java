/*
 * Lists emergency help requests for the user's region in a pull-to-refresh list. It fetches
 * fifteen rows per page, appends a page on pull-up and restarts at page 1 on pull-down. initView
 * reads regionId from preferences, and getLists sends it with currentPage and pageSize. The
 * callback appends rows to mList, which the adapter shares, or passes an empty list to
 * setNotDataPullToRefresh for an empty page, an error code or a network failure. Pull-up stays
 * available only while the row count is a whole multiple of pageSize.
 */
package com.sydaria.guoguo.fragment.lovecharity;

import android.content.Intent;
import android.os.Bundle;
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
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.EmerHelpListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmerHelpListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The backing list shared with each adapter; it is cleared and appended to but never replaced.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ListView actualListView;
	private View view;

	private EmerHelpListAdapter adapter;
	
	/**
	 * Pages count from 1; pageSize is both the request size and the divisor for the end-of-data
	 * test.
	 */
	private int currentPage = 1, pageSize = 15;

	private String regionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.fragment_emer_help_list, container, false);
		// The layout is inflated anew on every call, and the stored view is replaced each time.
		return view;
	}

	@Override
	protected void initView() {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.emer_help_list_pull_refresh_list);
		// The region is read once here, so a later change in preferences applies only when the
		// view is set up again.
		regionId = PreferencesUtils.getString(getActivity(), "regionId");
		if (regionId == null)
			regionId = "370000";
	}

	@Override
	protected void setUpView() {
		// Both pull directions start enabled; the response handling turns pull-up off when the
		// data runs out.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);

		adapter = new EmerHelpListAdapter(getActivity(), mList);
		actualListView.setAdapter(adapter);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 顶部刷新，list初始化，并重新请求获得数据
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				mList.clear();
				currentPage = 1;
				// The new adapter wraps the same cleared mList, and the field is updated so the
				// callbacks notify the adapter that is bound.
				adapter = new EmerHelpListAdapter(getActivity(), mList);
				actualListView.setAdapter(adapter);
				getLists();
				

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 滑动到底部，当前页码+1，重新请求获得数据，在收到数据后方法中首先最顶部list已初始化
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// The page number rises before the request, so the server is asked for the next
				// page, for example 3 after 30 rows.
				currentPage++;
				getLists();

			}
		});
		// The initial load at setup, with currentPage still at 1.
		getLists();
	}

	/**
	 * 请求1：获得列表，成功和其它分支处理
	 */
	private void getLists() {
		startProgressDialog();
		RequestParams params = new RequestParams();

		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNum", "" + currentPage);
		// This list is filtered by region, so initView must have set regionId before the first
		// request.
		params.addBodyParameter("regionId", regionId);

		String url = Constant.API_URL + "/guoguo/rest/mobilecms/helplist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				List<Map<String, Object>> glist = new ArrayList<Map<String, Object>>();
				Map<String, Object> vomap = JSONUtil.getMapForJson(str);

				String code = String.valueOf(vomap.get("code"));
				String msg = String.valueOf(vomap.get("msg"));

				// "0000" means success; anything else leaves the list as setNotDataPullToRefresh
				// rules and shows msg.
				if (code.equals("0000")) {
					List<Map<String, Object>> list = JSONUtil.getlistForJson(String.valueOf(vomap.get("result")));
					if (list != null && list.size() > 0) {

						mList.addAll(list);

						// Jumps to the first newly added row: page 2 gives index 15.
						actualListView.setSelection((currentPage - 1) * pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// With 15 + 15 rows, 30 % 15 = 0 keeps pull-up on; with 15 + 4, 19 % 15 =
						// 4 turns it off.
						if (mList.size()%pageSize != 0 || list.size() == 0)
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						else
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						ToastUtils.showMessage(msg);
						// An empty result page is treated as the end: the refresh ends and pull-up
						// is turned off.
						setNotDataPullToRefresh(glist);
					}
				} else {
					setNotDataPullToRefresh(glist);
					ToastUtils.showMessage(msg);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// Code 0 shows the fixed network-unavailable string; any other code shows the
				// message passed to onFailure.
				if (error.getExceptionCode() == 0)
					ToastUtils.showMessage(R.string.network_unavailable);
				else
					ToastUtils.showMessage(errorMsg);

				stopProgressDialog();
				// A failed request turns pull-up off; only on page 1 does it leave the list empty.
				setNotDataPullToRefresh(new ArrayList<>());
			}
		});
	}

	/**
	 * 数据为零或少于一页时，处理方法
	 */
	private void setNotDataPullToRefresh(List<Map<String, Object>> list) {
		// On page 1 replaces mList with the given list; after a pull-up the shown rows are kept.
		// An empty list turns pull-up off.
		if (currentPage == 1 && mList != null && mList.size() > 0)
			mList.clear();
		mList.addAll(list);
		adapter.notifyDataSetChanged();
		// Runs on every path through this method, so the pull animation never stays stuck.
		mPullToRefreshListView.onRefreshComplete();
		if (mList.size()%pageSize != 0 || list.size() == 0)
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent i2 = new Intent();
		
		// Does nothing until at least one row is loaded.
		if (mList == null || mList.size() <= 0 )
			return;
		
		// 列表带下拉刷新头部，位置需减一
		String cId = String.valueOf(mList.get(position - 1).get("id"));
		
		i2.setClass(getActivity(), CampusListDetailActivity.class);
		i2.putExtra("title", "紧急求助");
		// Help items are opened with an empty reqCode, unlike the donation list.
		i2.putExtra("reqCode", "");
		i2.putExtra("cId", cId);
		startActivity(i2);
	}
}
