/*
 * Shows a class's teacher-style posts as a paged image grid with pull-to-refresh, and opens a
 * post's detail screen on tap. setUpView binds the adapter to the shared mList and starts the
 * first load. Pull-down resets to page 1 and pull-up advances currentPage; both end in getLists,
 * whose POST callback appends rows to mList and uses the row count to decide whether pull-up stays
 * enabled. A local broadcast naming a newly selected class swaps classId and reloads from page 1;
 * its receiver is registered in onActivityCreated and removed in onDestroyView.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassImageGridAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TearcherStyleFragment extends BaseFragment implements OnItemClickListener {

	@ViewInject(R.id.class_garden_class_tearcher_style_grid_pull_refresh_list)
	private PullToRefreshGridView mPullToRefreshGridView;

	private Intent intent = new Intent();
	private ImageLoader imageLoader;
	private ClassImageGridAdapter adapter;
	private User user;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private GridView mGridView;
	/**
	 * Page number sent as pageNum. It starts at 1, is incremented before a pull-up load and is
	 * decremented again if that load fails.
	 */
	public int currentPage = 1;
	/**
	 * Rows per page. It is also the divisor used to guess whether more pages exist and the
	 * multiplier for the scroll position after a load.
	 */
	public int pageSize = 15;
	/**
	 * Fixed to ClassTeacherStyle in initView; sent with every list request and passed on to the
	 * detail screen.
	 */
	private String reqCode;
	private boolean isTeacherFlag = false;
	private String classId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_garden_tearcher_style, container, false);
		// Injection must run before setUpView, which dereferences the injected
		// mPullToRefreshGridView.
		ViewUtils.inject(this, view);
		initView();
		setUpView();
		return view;
	}

	@Override
	protected void initView() {
		user = (User) PreferencesUtils.getObject(getActivity(), "user");
		// classId comes from preferences for the first load; the class-selection broadcast later
		// overwrites it.
		classId = PreferencesUtils.getString(getActivity(), "classId");
		reqCode = "ClassTeacherStyle";
		isTeacherFlag = true;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void setUpView() {

		mList.clear();
		// BOTH allows pull-down refresh and pull-up paging until a short or empty page narrows it
		// to PULL_FROM_START.
		mPullToRefreshGridView.setMode(Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		adapter = new ClassImageGridAdapter(getActivity().getApplicationContext(), mList, isTeacherFlag);
		mGridView.setAdapter(adapter);

		mPullToRefreshGridView
				.setOnRefreshListener(new OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						mList.clear();
						currentPage = 1;
						// A fresh adapter over the same mList is installed so the cleared grid
						// redraws before the new page arrives.
						adapter = new ClassImageGridAdapter(getActivity().getApplicationContext(), mList, isTeacherFlag);
						mGridView.setAdapter(adapter);
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// The page advances before the request and onFailure steps it back, so a
						// failed pull-up can be retried at the same page.
						currentPage++;
						getLists();
					}
				});
		getLists();
	}

	/**
	 * 获取教师风采列表
	 */
	private void getLists() {
		startProgressDialog();
		RequestParams params = new RequestParams();
		// Numbers are sent as strings in a form body, e.g. pageSize=15, pageNum=2.
		params.addBodyParameter("pageSize", pageSize + "");
		params.addBodyParameter("pageNum", currentPage + "");
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);

		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		GGApplication.getHttpUtils().send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// A first-page response replaces mList; later pages are appended.
						if (currentPage == 1) {
							mList.clear();
						}
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						String code = "";
						String msg = "";
						Map<String, Object> map = JSONUtil.getMapForJson(json);
						// String.valueOf turns a missing code into the text null, which fails the
						// 0000 check and takes the error branch.
						code = String.valueOf(map.get("code"));
						msg = String.valueOf(map.get("msg"));
						if (code.equals("0000")) {
							list.clear();
							list = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
							if(list != null && list.size()>0){
								mList.addAll(list);
								// Scrolls to the first row of the page just loaded: for page 3
								// that is position (3 - 1) * 15 = 30.
								mGridView.setSelection((currentPage - 1) * pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshGridView.onRefreshComplete();
								// A row count that is a multiple of 15 suggests another page may
								// follow: 30 rows keeps BOTH, while 37 rows leaves only pull-down.
								// An exact multiple on the last page still keeps pull-up, and the
								// next, empty page then turns it off.
								if (mList.size() % pageSize == 0 && list.size() != 0) {
									mPullToRefreshGridView.setMode(Mode.BOTH);
								} else {
									mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
								}
							}else{
								// An empty page adds nothing but ends the refresh and, because
								// list is empty, disables pull-up.
								setmPullToRefreshGridView(list);
							}
						} else {
							setmPullToRefreshGridView(list);
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Exception code 0 is reported as no network; any other code is reported
						// as no data.
						if (error.getExceptionCode() == 0) {
							ToastUtils.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// On a later page the rows stay and the page number goes back; on the first
						// page an empty list turns off pull-up.
						if (currentPage > 1) {
							currentPage--;
							mPullToRefreshGridView.onRefreshComplete();
						} else {
							setmPullToRefreshGridView(new ArrayList<Map<String,Object>>());
						}
						stopProgressDialog();
					}
				});

	}

	/**
	 * 设置GridView属性
	 * @param list 从后台取出来的List
	 */
	private void setmPullToRefreshGridView(List<Map<String, Object>> list) {
		// Appends list to the grid contents and ends the refresh indicator. This method can
		// only narrow the mode to pull-down and never turns BOTH back on.
		mList.addAll(list);
		adapter.notifyDataSetChanged();
		mPullToRefreshGridView.onRefreshComplete();
		// Example: with 15 rows after appending a non-empty list, neither test holds and the
		// current mode stays; with 20 rows the mode drops to pull-down only.
		if (mList.size() % pageSize != 0 || list.size() == 0) {
			mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mList directly because the adapter is built over that same list.
		Map<String, Object> map = mList.get(position);
		String title = String.valueOf(map.get("title"));
		String cId = String.valueOf(map.get("id"));
		// One Intent field is reused for every tap; each tap sets the same three extras, so the
		// previous values are overwritten.
		intent.setClass(getActivity(), CampusListDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cId", cId);
		intent.putExtra("reqCode", reqCode);
		startActivity(intent);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
		// Registration here pairs with unregistration in onDestroyView, so the receiver only runs
		// while the view exists.
		localBroadcastManager.registerReceiver(classReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
		super.onDestroyView();
	}
	
	/*
	 * 获得选中的班级id  BroadCastReceiver
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads page 1 for the selected class. Clearing mList first empties the grid, and
			// the existing adapter is kept because it still wraps mList.
			classId = intent.getStringExtra("classId");
			mList.clear();
			adapter.notifyDataSetChanged();
			currentPage = 1;
			isTeacherFlag = true;
			getLists();
		}
	};
	
}
