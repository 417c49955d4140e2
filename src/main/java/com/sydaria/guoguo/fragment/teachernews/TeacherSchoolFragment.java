/*
 * Shows a paged list of school and teacher articles with pull-to-refresh and opens a detail screen
 * for a tapped row. setUpView binds an adapter to mList and requests page 1. It may also fetch in
 * onActivityCreated when the fragment is visible to the user and the pull list is not shown. A
 * pull-down clears mList and resets currentPage to 1; a pull-up increments currentPage. getLists
 * posts the paging fields, and its callback appends the rows. setmPullToRefresh handles empty or
 * rejected pages, stepping a later page back. Network failures also step currentPage back.
 */
package com.sydaria.guoguo.fragment.teachernews;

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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.LoveCharityListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教育教师
 */
public class TeacherSchoolFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private View view;
	/**
	 * Shared across taps; every onItemClick sets its class and overwrites the three extras.
	 */
	private Intent intent = new Intent();// 页面跳转
	private ListView actualListView;
	private LoveCharityListAdapter adapter;
	@ViewInject(R.id.tearche_school_listview)
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The adapter reads this same list, so rows are added or cleared here and then announced with
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();// 用于存放列表数据
	private int currentPage = 1;// 当前页 上拉加1 下拉重置1 动态绑定
	/**
	 * The remainder of mList.size() divided by 15 decides pull-up: zero means more pages may
	 * follow.
	 */
	private int pageSize = 15;// 每页条数 固定值
	/**
	 * initView sets these; each request carries both, and reqCode is forwarded to the detail
	 * screen.
	 */
	private String reqCode;
	private String siteId;
	/**
	 * Set to true only in setUserVisibleHint, and only when all four of its conditions hold.
	 */
	private boolean mHasLoadedOnce = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_teacher_school, container,
				false);
		// Connects @ViewInject fields such as mPullToRefreshListView to the inflated layout before
		// any code uses them.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Sets the flag only when the fragment is visible, the hint is true, the flag is still
		// false and mList is null; the hint is always forwarded to super afterwards.
		if (this.isVisible() && isVisibleToUser && !mHasLoadedOnce && mList == null) {
			mHasLoadedOnce = true;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Fetches the current page before super.onActivityCreated runs, but only when the user
		// hint is true and the pull list is not VISIBLE.
		if(getUserVisibleHint()){
			if(mPullToRefreshListView.getVisibility()!=View.VISIBLE){
				getLists();
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void initView() {
		reqCode = "SchoolAndTeacher";
		siteId = "1";
	}

	@Override
	protected void setUpView() {
		// Both pull directions start enabled; a short page later limits this to pull-down.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new LoveCharityListAdapter(
				getActivity().getApplicationContext(), mList);
		actualListView.setAdapter(adapter);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Restarts at page 1: the rows are cleared and a new adapter over the same
						// mList is set before fetching.
						mList.clear();
						currentPage = 1;
						adapter = new LoveCharityListAdapter(getActivity()
								.getApplicationContext(), mList);
						actualListView.setAdapter(adapter);
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Advances the page before sending; onFailure or setmPullToRefresh moves
						// it back if no rows come.
						currentPage++;
						getLists();

					}

				});
		// Loads page 1 once setup is done.
		getLists();
	}

	/**
	 * 当前栏目列表
	 */
	private void getLists() {
		// Sent as POST body fields; the first call has pageNum 1 and pageSize 15.
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("siteId", siteId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/mainnewslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 请求成功
						String jsonStr = responseInfo.result;
						List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
						Map<String, Object> jsonMap = JSONUtil
								.getMapForJson(jsonStr);
						// With no "code" key, String.valueOf yields "null", which routes the reply
						// to the error branch.
						String code = String.valueOf(jsonMap.get("code"));
						String msg = String.valueOf(jsonMap.get("msg"));
						if (code.equals("0000")) {
							String objStr = String.valueOf(jsonMap
									.get("result"));
							resultList = JSONUtil.getlistForJson(objStr);
							// An empty page goes to setmPullToRefresh, which keeps rows already
							// loaded by earlier pages.
							if (resultList != null && resultList.size() > 0) {
								mList.addAll(resultList);
								// Moves to the start of the newly added page: page 4 gives (4 - 1)
								// * 15 = 45.
								actualListView
										.setSelection((currentPage - 1)
												* pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// 60 rows leaves 60 % 15 = 0 and keeps BOTH; 53 rows leaves 8 and
								// allows only pull-down.
								if (mList.size() % pageSize != 0
										|| resultList.size() == 0) {
									mPullToRefreshListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}
							} else {
								ToastUtils.showMessage(msg);
								setmPullToRefresh(resultList);
							}
						} else {
							// resultList is the empty list here. setmPullToRefresh steps a later
							// page back so the next pull-up asks for it again, and on page 1 it
							// clears the rows.
							setmPullToRefresh(resultList);
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {// 请求失败
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							// A nonzero exception code shows the no-data string rather than the
							// message passed in.
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// Undoes the pull-up increment; page 1 stays at 1.
						if (currentPage > 1) {
							currentPage--;
						}
						// Closes the pull animation although nothing was loaded.
						mPullToRefreshListView.onRefreshComplete();
						stopProgressDialog();
					}

					@Override
					public void onStart() {
						// The progress dialog is stopped at start and on every progress update,
						// not only at the end.
						stopProgressDialog();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						stopProgressDialog();
					}

				});

	}

	/**
	 * 设置listView
	 * 
	 * @param tList
	 */
	private void setmPullToRefresh(List<Map<String, Object>> tList) {// mode 设置
		// On the first page replaces everything in mList with tList; on later pages the rows stay
		// and currentPage steps back. An empty tList turns pull-up off. Mode is never set back to
		// BOTH here; only a non-empty successful page restores it.
		if (currentPage > 1) {
			currentPage--;
		} else if (mList != null && mList.size() > 0) {
			mList.clear();
		}
		mList.addAll(tList);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		if (mList.size() % pageSize != 0 || tList.size() == 0) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	/**
	 * 跳转到教育教师下的列表详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are one ahead of mList indexes, so tapping position 1 opens mList.get(0).
		Map<String, Object> map = mList.get(position - 1);
		String cId = String.valueOf(map.get("id"));
		String title = String.valueOf(map.get("title"));
		intent.setClass(getActivity(), CampusListDetailActivity.class);
		intent.putExtra("cId", cId);
		intent.putExtra("title", title);
		// The detail screen receives reqCode along with the id and title, identifying the column.
		intent.putExtra("reqCode", reqCode);
		startActivity(intent);
	}

}
