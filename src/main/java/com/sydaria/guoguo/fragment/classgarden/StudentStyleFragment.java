/*
 * Shows a class's student style images in a paged grid that can be pulled from either end.
 * setUpView binds an image adapter over mList and loads page 1. Pull gestures reset or advance
 * currentPage, and getLists POSTs to the classnewslist endpoint with reqCode ClassStudentStyle,
 * appending the returned rows. getLists itself never clears mList; clearing happens on pull-down,
 * in the class-selection receiver, and on an empty first page. A failed request steps currentPage
 * back, never below 1, so the same page can be fetched again.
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
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassImageGridAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级风采
 */
public class StudentStyleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView mGridView;
    private User user;
    private String classId;
    private String reqCode;
    private String title;
    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();
    
    @ViewInject(R.id.class_garden_student_style_grid_pull_refresh_list)
	private PullToRefreshGridView mPullToRefreshGridView;
	
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Page counters are public here; currentPage is the 1-based pageNum sent with each request.
	 */
	public int currentPage = 1;
	public int pageSize = 15;
	private ClassImageGridAdapter adapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_garden_student_style, container, false);
        // This fills the @ViewInject field from the inflated layout, and setUpView depends on
        // mPullToRefreshGridView being set here.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
    	user = (User) PreferencesUtils.getObject(getActivity(), "user");
    	classId=PreferencesUtils.getString(getActivity(), "classId");
    	reqCode="ClassStudentStyle";
    }

    @Override
    protected void setUpView() {
    	
    	// mList is a field that outlives the view, so rows from an earlier setUpView call on this
    	// instance would otherwise remain.
    	if(mList!=null&&mList.size()>0){
    		mList.clear();
    	}
    	
    	mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		adapter=new ClassImageGridAdapter(getActivity().getApplicationContext(),mList,false);
		mGridView.setAdapter(adapter);
		mPullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						mList.clear();
						currentPage = 1;
						
						// Unlike in setUpView, this adapter gets the activity rather than the
						// application context; it still wraps the same mList.
						adapter=new ClassImageGridAdapter(getActivity(),mList,false);
						mGridView.setAdapter(adapter);
						
						getLists();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Advanced before the request; onFailure steps it back if the page cannot
						// be loaded.
						currentPage++;
						getLists();
					}
				});
        
        getLists();
    }
    
    private void getLists() {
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
  					public void onFailure(HttpException error, String msg) {
  						// On failure a toast is shown and the refresh indicator is stopped. mList
  						// and the pull mode are left as they were.
  						if (error.getExceptionCode() == 0) {
  							ToastUtils.showMessage(R.string.network_unavailable);
  						}else{
  							ToastUtils.showMessage(R.string.network_nodata);
  						}
  						// Undoing the pull-up increment makes the next pull-up request the same
  						// page: a failed page 3 leaves currentPage at 2.
  						if (currentPage > 1) {
  							currentPage--;
  						}
  						mPullToRefreshGridView.onRefreshComplete();
  					}

  					@Override
  					public void onSuccess(ResponseInfo<String> responseInfo) {
  						String jsonResult = responseInfo.result;
  						List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
  						Map<String, Object> map = JSONUtil.getMapForJson(jsonResult);
  						String code = String.valueOf(map.get("code"));
  						String msg = String.valueOf(map.get("msg"));
  						if (code.equals("0000")) {
  							String re = String.valueOf(map.get("result"));
  							mapList = JSONUtil.getlistForJson(re);
  							if (mapList != null && mapList.size() > 0) {
  								mList.addAll(mapList);
  								// Position of the first new cell: page 2 gives 15.
  								mGridView.setSelection((currentPage - 1) * pageSize);
  								adapter.notifyDataSetChanged();
  								mPullToRefreshGridView.onRefreshComplete();
  								// 15 or 30 cells keep pull-up enabled; 22 cells leave only
  								// pull-down, since 22 % 15 is 7.
  								if (mList.size() % pageSize == 0 && mapList.size() != 0) {
  									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
  								} else {
  									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  								}
  							} else {
  								// A successful but empty first page clears every row already loaded.
  								if (currentPage == 1 && mList != null && mList.size() > 0) {
  									mList.clear();
  								}
  								mList.addAll(mapList);
  								adapter.notifyDataSetChanged();
  								mPullToRefreshGridView.onRefreshComplete();
  								// With an empty mapList this is always true, so pull-up is turned
  								// off.
  								if (!(mList.size() % pageSize == 0 && mapList.size() != 0)) {
  									mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  								}
  							}
  						} else {
  							// mapList is still empty here, so the grid is kept and pull-up is
  							// turned off before the server message is shown.
  							mList.addAll(mapList);
  							adapter.notifyDataSetChanged();
  							mPullToRefreshGridView.onRefreshComplete();
  							if (mList.size() % pageSize != 0 || mapList.size() == 0) {
  								mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  							}
  							ToastUtils.showMessage(msg);
  						}
  						// stopProgressDialog comes from BaseFragment and runs after either reply
  						// code is handled; onFailure does not call it.
  						stopProgressDialog();

  					}

  					@Override
  					public void onLoading(long total, long current, boolean isUploading) {
  					}
  				});
  	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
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

	/**
	 * The receiver is created with the fragment, so the same instance is registered in
	 * onActivityCreated and unregistered in onDestroyView.
	 */
	BroadcastReceiver classReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike the honor list, this reloads even when the classId extra is null or blank.
			// Rows are cleared first and currentPage is reset to 1.
			classId=intent.getStringExtra("classId");
			currentPage = 1;
			if(mList!=null&&mList.size()>0){
	    		mList.clear();
	    		adapter.notifyDataSetChanged();
	    	}
			// Because getLists does not clear the list, the clear above keeps the new class's
			// images from being appended after the old class's.
			getLists();
		}
		
	};

}
