/*
 * Shows a paged grid of teacher-style entries for one class, loaded by POST with pull-down reload
 * and pull-up paging, and opens a detail screen when an item is tapped. initView reads the classId
 * and classType extras. setUpView uses classType to choose the endpoint and reqCode, binds the
 * adapter to mList, installs the refresh listener and loads page 1. Each load goes through
 * getLists, whose callback either appends a non-empty page itself or hands a list to
 * setmPullToRefreshGridView, which ends the refresh and can switch pull-up off. currentPage,
 * mList, url and reqCode are shared across these steps, and reqCode is also passed on to the
 * detail screen.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassImageGridAdapter;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherStyleActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout backLayout;
	private TextView titleTv;
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private ClassImageGridAdapter adapter;
	private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();
	private String reqCode;
	
	public int currentPage = 1;
	public int pageSize = 15;
	private String classId;
	private String classType;
	private String url;
	/**
	 * Reused for every item tap; each tap overwrites the same three extras before starting the
	 * detail screen.
	 */
	private Intent intent=new Intent();
	private User user;
	private ImageLoader imageLoader;
	private boolean isTeacherFlag = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_teacher_style);
		initView();
		setUpView();
	}
	private void initView() {
		user = (User) PreferencesUtils.getObject(getApplicationContext(),"user");
		classId = getIntent().getStringExtra("classId");
		classType = getIntent().getStringExtra("classType");
		isTeacherFlag = true;
		
		imageLoader = ImageLoader.getInstance();
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		titleTv.setText("教师风采");
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.class_garden_teacher_style_grid_pull_refresh_list);
	}

	private void setUpView() {
		// A classType of "1" selects the org endpoint and the TR request code; any other value,
		// including a missing extra (null), uses the plain class list endpoint.
		if ("1".equals(classType)) {
			url = Constant.API_URL + "/guoguo/rest/mobilecms/org/classnewslist";
			reqCode = "ClassTeacherStyleTR";
		} else {
			url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
			reqCode = "ClassTeacherStyle";
		}
        mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = mPullToRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		adapter = new ClassImageGridAdapter(getApplicationContext(), mList,isTeacherFlag);
		mGridView.setAdapter(adapter);
		// 定义上拉下拉操作
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 获取当前系统时间，并格式化
				String refreshTime = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME |
						DateUtils.FORMAT_SHOW_DATE |
						DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshTime);
				mList.clear();
				currentPage = 1;
				// Binds a new adapter over the emptied mList, keeping the teacher flag, so the
				// grid stays blank until page 1 arrives.
				adapter = new ClassImageGridAdapter(getApplicationContext(), mList,isTeacherFlag);
				mGridView.setAdapter(adapter);   
				getLists();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// 获取当前系统时间，并格式化
				String refreshTime = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME |
						DateUtils.FORMAT_SHOW_DATE |
						DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(refreshTime);
				// Next page; onSuccess appends its rows to the ones already in mList.
				currentPage++;
				getLists();
			}
		});
		getLists();
	}

	/**
	 * Shows a loading dialog, then posts pageSize, pageNum, classId and reqCode to the url chosen
	 * in setUpView; both callbacks stop the dialog, and they read currentPage when the response
	 * arrives.
	 */
	private void getLists() {
		startProgressDialog(getString(R.string.hint_loading));
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", pageSize+"");
		params.addBodyParameter("pageNum", currentPage+"");
		//获取班级ID
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);

		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// mList is emptied on a first-page response, so later pages are appended to the
				// rows already shown.
				if (currentPage == 1) {
					mList.clear();
				}
				List<Map<String,Object>> lists =new ArrayList<Map<String,Object>>();
				Map<String,Object> resultMap = JSONUtil.getMapForJson(result);
				String code = String.valueOf(resultMap.get("code"));
				String msg = String.valueOf(resultMap.get("msg"));
				if (code.equals("0000")) {
					lists.clear();
					String journal=String.valueOf(resultMap.get("result"));
					lists = JSONUtil.getlistForJson(journal);
					if(lists !=null && lists.size()>0){
						mList.addAll(lists);
						// First row of the new page, e.g. page 2 gives (2-1)*15 = 15, so the grid
						// scrolls to the rows just added.
						final int currentItem = (currentPage-1)*pageSize;
						mGridView.setSelection(currentItem);
						adapter.notifyDataSetChanged();
						mPullToRefreshGridView.onRefreshComplete();
						//这里这么写是为了 当没有更多时，上拉就不在刷新了。如果不这么写，没有更多也会刷新，只是数据没变，用户体验不太友好。
						if(mList.size() % pageSize == 0 && lists.size() != 0){
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					} else {
						// A null parse result is replaced by an empty list, so the helper can call
						// addAll and size without failing; the empty list then turns pull-up off.
						setmPullToRefreshGridView(lists != null ? lists : new ArrayList<Map<String,Object>>());
					}
				} else {
					// On a non-success code, lists is still the empty list created above, so this
					// only ends the refresh and turns pull-up off before the server message is
					// shown.
					setmPullToRefreshGridView(lists);
					ToastUtils.showMessage(msg);
				}
				stopProgressDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 shows the network-unavailable message; any other code shows the
				// no-data message.
				if(error.getExceptionCode()==0){
					ToastUtils.showMessage(R.string.network_unavailable);
				}else{
					ToastUtils.showMessage(R.string.network_nodata);
				}
				// An empty list is passed so that a failure stops the refresh animation and turns
				// pull-up off.
				setmPullToRefreshGridView(new ArrayList<Map<String,Object>>());
				stopProgressDialog();
			}
		});

	}
	/**
	 * Appends lists to the grid contents (replacing them on page 1) and ends the refresh
	 * indicator. Pull-up is switched off when lists is empty or not a whole page, and it is only
	 * switched back on by a full page in onSuccess.
	 */
	private void setmPullToRefreshGridView(List<Map<String,Object>> lists) {
		// On success, page 1 has already been cleared in onSuccess, so this clear takes effect on
		// the failure path, where a failed page-1 load empties the grid.
		if (currentPage == 1 && mList != null && mList.size() > 0) {
			mList.clear();
		}
		mList.addAll(lists);
		adapter.notifyDataSetChanged();
		mPullToRefreshGridView.onRefreshComplete();
		// An empty lists always turns pull-up off, even when mList holds a whole number of pages,
		// e.g. 30 rows followed by an empty page 3.
		if(mList.size() % pageSize != 0 || lists.size() == 0){
			mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into mList, the list the adapter was built over;
		// title and id become the text "null" when their keys are absent.
		Map<String,Object> map = mList.get(position);
		String title = String.valueOf(map.get("title"));
		String id2 = String.valueOf(map.get("id"));
		intent.setClass(this, CampusListDetailActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("cId", id2);
		intent.putExtra("reqCode", reqCode);
		startActivity(intent);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_common_title_layout:
			finish();
			break;

		default:
			break;
		}
		
	}
}
