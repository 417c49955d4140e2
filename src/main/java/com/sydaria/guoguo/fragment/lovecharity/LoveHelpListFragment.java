/*
 * Shows a paged list of aid entries fetched by POST and opens a detail screen for a tapped row.
 * setUpView binds a LoveHelpListAdapter to mList and loads page 1. Pull-down empties mList and
 * reloads page 1, while pull-up advances currentPage and appends the next page. getLists sends the
 * page request, and its callback either appends rows or passes an empty list to
 * setNotDataPullToRefresh; both paths end the refresh and choose the pull mode. mList is the
 * single row store used by the adapter, the callbacks and the click handler.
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
import com.sydaria.guoguo.adapter.LoveHelpListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoveHelpListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View view;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows as returned by the server; they are cleared or appended in place and the field is never
     * reassigned, with notifyDataSetChanged called after appends.
     */
    private List<Map<String,Object>> mList= new ArrayList<>();	
	private LoveHelpListAdapter adapter;  
	private ListView actualListView ;
    /**
     * One-based page number sent as pageNum; pull-down resets it to 1, and pull-up adds one before
     * requesting.
     */
    private int currentPage = 1;
    /**
     * Sent as pageSize and also used to judge whether another page may exist: a total that is a
     * multiple of 15 keeps pull-up on.
     */
    private int pageSize = 15;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_love_help_list, container, false);
        initView();
        return view;
    }

    @Override
    protected void initView() {
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.love_help_list_pull_refresh_list);
    }

    @Override
    protected void setUpView() {
    	//设置下拉刷新和上拉加载更多
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		adapter = new LoveHelpListAdapter(getActivity(),mList);
		actualListView.setAdapter(adapter);
		//设置下拉和上拉加载监听事件
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// 重置刷新布局
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Page 1 starts from an empty list, and a fresh adapter over the same mList is
				// set, so old rows leave the screen before the reply arrives.
				mList.clear();
				currentPage = 1;		
				adapter = new LoveHelpListAdapter(getActivity(),mList);  
				actualListView.setAdapter(adapter);
				getLists();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 重置刷新布局
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The counter moves before the request, e.g. from 2 to 3, so the call sends
				// pageNum=3.
				currentPage += 1;
				getLists();
			}

		});
		
		getLists();
    }

	/**
	 * Posts pageSize and pageNum as form fields to the aid list path under Constant.API_URL,
	 * showing a progress dialog until the reply. The reply JSON uses code "0000" for success, msg
	 * for a text to show and result for the row array.
	 */
	private void getLists(){
		startProgressDialog();
    	RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize",pageSize+"");
		params.addBodyParameter("pageNum",currentPage+"");
		
    	String url=Constant.API_URL + "/guoguo/rest/mobilecms/aidlist";
		GGApplication.getHttpUtils().send( HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result=responseInfo.result;
						
						Map<String,Object> mapForJson = null;
						List<Map<String,Object>> gpList=new ArrayList<Map<String,Object>>();
						mapForJson = JSONUtil.getMapForJson(result);
						String code=String.valueOf(mapForJson.get("code"));
						String msg=String.valueOf(mapForJson.get("msg"));
						
						if(code.equals("0000")){
							List<Map<String, Object>> listForJson = JSONUtil.getlistForJson(String.valueOf(mapForJson.get("result")));
							
							if(listForJson!=null&&listForJson.size()>0){
								mList.addAll(listForJson);			
								// Scrolls to (currentPage-1)*pageSize, e.g. 30 for page 3, which
								// is where the rows just appended begin.
								actualListView.setSelection((currentPage-1)*pageSize);  
								adapter.notifyDataSetChanged(); 
								mPullToRefreshListView.onRefreshComplete();
								// A total that fills whole pages, e.g. 30 rows, leaves pull-up on;
								// 37 rows means the last page was short, so only pull-down
								// remains.
								if(mList.size()%pageSize==0&&listForJson.size()!=0){
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}else{
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}else{
								// No rows on a success code: on page 1 the list ends empty, on
								// later pages it stays as it is, and pull-up is turned off because
								// the passed list is empty.
								ToastUtils.showMessage(msg);
								setNotDataPullToRefresh(gpList);
							}
						}else
						{
							// A code other than "0000" is handled like an empty page.
							setNotDataPullToRefresh(gpList);
							ToastUtils.showMessage(msg);
						}	
						stopProgressDialog();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// An HttpException code of 0 shows the network-unavailable text, and any
						// other code shows the callback's message. Failure also ends the refresh
						// and turns pull-up off through an empty list.
						if (error.getExceptionCode() == 0)
							ToastUtils.showMessage(R.string.network_unavailable);
						else
							ToastUtils.showMessage(msg);	
						stopProgressDialog();
						setNotDataPullToRefresh(new ArrayList<Map<String, Object>>());
					}
			   });
	}
	
	/**
	 * Adds the given list to the shown rows (replacing them on the first page) and ends the refresh.
	 * Pull-up is turned off when the list is empty or the total is not a multiple of pageSize;
	 * otherwise the mode is left as it is.
	 */
	private void setNotDataPullToRefresh(List<Map<String,Object>> list){
		if(currentPage==1&&mList!=null&&mList.size()>0){
			mList.clear();
		}
		mList.addAll(list);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		
		if(mList.size()%pageSize!=0||list.size()==0){
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		if(mList!=null&&mList.size()>0){
			// The row index is position minus one, so position 1 opens mList entry 0. That entry's
			// id goes to the detail screen as cId, with a fixed title and an empty reqCode.
			String cId=String.valueOf(mList.get(position-1).get("id"));	
			intent.setClass(getActivity(), CampusListDetailActivity.class);
			intent.putExtra("title","爱心捐助");
			intent.putExtra("reqCode","");
			intent.putExtra("cId", cId);
			startActivity(intent);
		}
	}
}
