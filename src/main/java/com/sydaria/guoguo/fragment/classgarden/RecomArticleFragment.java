/*
 * Shows a paged list of recommended articles for one class by POSTing page size, page number,
 * class id and reqCode to the classnewslist endpoint. Pull down clears the rows and reloads page
 * 1, and pull up asks for the next page. The success callback appends each page to mList, which
 * the adapter shares, and turns pull up off once a short or empty page arrives. A local
 * ACTION_SELECT_CLASS broadcast swaps in a new classId and reloads from page 1. Tapping a row
 * opens CampusListDetailActivity with that article's id and title.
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.RecomArticleListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 推荐文章fragment
 *
 */
public class RecomArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.item_class_garden_recommen_article_pull_refresh_list)
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The inner ListView wrapped by the pull-to-refresh view; selection, clicks and the adapter
	 * are set on it.
	 */
	private ListView actualListView;
	private RecomArticleListAdapter adapter;
	private String classId;			//当前选择的班级Id
	private String reqCode;			//请求的接口路径
	private Intent intent = new Intent();
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	/**
	 * One-based page index. Pull up raises it before sending the request, and onFailure lowers it
	 * again so the same page is retried.
	 */
	private int currentPage = 1;
	/**
	 * Also used to test for the last page and to work out the scroll position after a page is
	 * appended.
	 */
	private int pageSize = 15; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_class_garden_recommen_article, container,false);
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	protected void initView() {
		classId = PreferencesUtils.getString(getActivity(), "classId");
		reqCode = "ClassMendedArticles";
	}

	@Override
	protected void setUpView() {
		// BOTH lets the first load offer pull up as well as pull down; getLists narrows this to
		// PULL_FROM_START once the data runs out.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// The adapter holds a reference to mList, so appended rows show only after
		// notifyDataSetChanged.
		adapter = new RecomArticleListAdapter(getActivity().getApplicationContext(), mList);
		actualListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing first and resetting to page 1 means the reload replaces the rows
				// instead of appending a second copy.
				mList.clear();
				currentPage = 1;
				adapter = new RecomArticleListAdapter(getActivity().getApplicationContext(), mList);
				actualListView.setAdapter(adapter);
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The page is advanced before the request; onFailure undoes this.
                currentPage ++;
				getLists();
			}
		});
		// First load of page 1 with the classId read in initView.
		getLists();
	}

	
	private void getLists() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize",""+pageSize);
		params.addBodyParameter("pageNum",""+currentPage);
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String jsonList = info.result;
				List<Map<String,Object>> nullList = new ArrayList<Map<String,Object>>();
				Map<String,Object> resultList = JSONUtil.getMapForJson(jsonList);
				String code = String.valueOf(resultList.get("code"));
				String msg = String.valueOf(resultList.get("msg"));
				// Only code "0000" counts as success; any other code keeps the list and shows
				// the server's msg.
				if(code.equals("0000")) {
					if(nullList != null && nullList.size() > 0) {
						nullList.clear();
					}
					// The "result" entry is turned back into a string and parsed as a list of row
					// maps.
					List<Map<String,Object>> lists = JSONUtil.getlistForJson(String.valueOf(resultList.get("result")));
					if(lists != null && lists.size() > 0) {
						mList.addAll(lists);
						// Scrolls to the first row of the page just added, for example page 3
						// gives (3-1)*15 = row 30.
						actualListView.setSelection((currentPage-1)* pageSize);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						// A total that divides evenly by 15 may have more pages, so pull up stays
						// on: 30 rows keeps BOTH, while 37 rows switches to refresh only. If 30
						// rows was in fact everything, the next pull up returns an empty page and
						// the else branch below turns pull up off.
						if(mList.size() % pageSize == 0 && lists.size() != 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}else {
						// An empty page 1 drops the old rows so the class shows an empty list. An
						// empty later page keeps the rows and disables pull up.
						if(currentPage == 1 && mList != null && mList.size() > 0) {
							mList.clear();
						}
						mList.addAll(lists);
						adapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
						if(mList.size() % pageSize != 0 || lists.size() == 0) {
							mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}else {
					// nullList is always empty here, so this keeps mList as it is and the check
					// below always turns pull up off.
					mList.addAll(nullList);
					adapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					if(mList.size() % pageSize != 0 || nullList.size() == 0) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					ToastUtils.showMessage(msg);
				}
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				// Exception code 0 shows the network-unavailable message, and any other code shows
				// the no-data message.
				if(exception.getExceptionCode() == 0) {
        			ToastUtils.showMessage(R.string.network_unavailable);
        		}else {
        			ToastUtils.showMessage(R.string.network_nodata);
        		}
				// Rolls back the increment from onPullUpToRefresh so the next pull up asks for the
				// same page again. Page 1 never drops below 1.
				if(currentPage > 1) {
					currentPage--;
				}
				mPullToRefreshListView.onRefreshComplete();
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The code treats list position 1 as mList index 0, so the row at position p is read from
		// index p-1.
		Map<String,Object> map1 = mList.get(position -1);
		if(map1 != null && map1.size() > 0) {
			// The same Intent field is reused for every click, and each putExtra overwrites the
			// previous article's values.
			intent.putExtra("reqCode", reqCode);
			intent.putExtra("cId", String.valueOf(map1.get("id")));
			intent.putExtra("title", String.valueOf(map1.get("title")));
			intent.setClass(getActivity().getApplicationContext(), CampusListDetailActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
        // Registered here and removed in onDestroyView, so class changes are received only while
        // the view exists.
        localBroadcastManager.registerReceiver(classReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
		super.onDestroyView();
	}
	
	/**
	 * Handles a class switch by clearing the rows and requesting page 1 again. A null or empty
	 * classId leaves the list cleared and sends no request.
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			classId = intent.getStringExtra("classId");
			currentPage = 1;
			if(mList != null && mList.size() > 0) {
				mList.clear();
				adapter.notifyDataSetChanged();
			}
			if(classId != null && !classId.equals("")) {
				getLists();
			}
		}
	};
}
