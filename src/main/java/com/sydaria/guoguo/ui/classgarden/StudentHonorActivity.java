/*
 * Shows a class's student honor roll as a paged list: pull-up asks for the next page and appends
 * it, and pull-down clears the rows and reloads from page 1. Each request posts the page size, the
 * page number, the class ID from the starting intent and a fixed request code to the class news
 * list endpoint. A full page, a short page, an empty page, a failure code and a network failure
 * each end by adding rows to mList and stopping the refresh indicator. All but a full page also
 * leave the list pull-down only. A network failure goes through setmPullToRefreshListView with an
 * empty list.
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassGardenHonorListAdapter;
import com.sydaria.guoguo.ui.base.BaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * class StudentHonorActivity<br>
 * Description 学生荣誉
 */

public class StudentHonorActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView actualListView;
	private ClassGardenHonorListAdapter adapter;
	private HttpUtils http = new HttpUtils();
	private Intent intent = new Intent();
	/**
	 * Holds every page loaded since the last pull-down, which clears it.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/**
	 * Page number sent as pageNum, starting at 1. Pull-up raises it before each request and
	 * pull-down resets it to 1, while a failed request leaves it as it is.
	 */
	private int currentPage = 1;
	/**
	 * Rows per page. It is used in the request, in the scroll position and in the full-page test
	 * that decides whether pull-up stays enabled.
	 */
	private int pageSize = 15;
	private LinearLayout backLayout;
	private TextView titleTv;
	private String classId;
	private String reqCode;//接口代码
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_student_honor);
		initView();
		setUpView();
	}
	  private void initView() {
		backLayout=(LinearLayout)findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(this);
		titleTv=(TextView)findViewById(R.id.include_common_title_tv);
		titleTv.setText("学生荣誉榜");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.class_garden_student_honor_list_pull_refresh_list);
		classId=getIntent().getStringExtra("classId");//班级ID
		// The same code is sent in every request and is also passed to the list adapter.
		reqCode="ClassStudentHonorRoll";
	}
	protected void setUpView() {
		// Starts with both directions. A short, empty or failed page switches to pull-down only,
		// and only a later full page switches back to BOTH.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		actualListView = mPullToRefreshListView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// The adapter reads mList directly, so appended rows show after notifyDataSetChanged is
		// called on it.
		adapter = new ClassGardenHonorListAdapter(getApplicationContext(), mList, reqCode);
		actualListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing before the request and setting a new adapter over the emptied list lets
				// the page-1 reply fill it from scratch.
				mList.clear();
				currentPage=1;
				adapter=new ClassGardenHonorListAdapter(getApplicationContext(), mList,reqCode);
				actualListView.setAdapter(adapter);
				getLists();
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Moves ahead before the request. If the request fails the number is not moved
				// back, but pull-up stays off until pull-down loads a full page again.
				currentPage+=1;
				getLists();
				
			}
		});
		// Initial page-1 load as the screen opens.
		getLists();
	}
	private void getLists() {
		// Each reply is appended to the shown rows; pull-down clears them before calling here.
		RequestParams params = new RequestParams();
		params.addBodyParameter("pageSize", ""+pageSize);
		params.addBodyParameter("pageNum",""+currentPage);
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("reqCode", reqCode);
		// 访问接口的url
		String url = Constant.API_URL+ "/guoguo/rest/mobilecms/classnewslist";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String jsonStr = responseInfo.result;
						List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
						Map<String, Object> mapForJson = JSONUtil
								.getMapForJson(jsonStr);
						// A missing code key becomes the text "null" through String.valueOf, so it
						// counts as a failure code.
						String code = String.valueOf(mapForJson.get("code"));
						String msg = String.valueOf(mapForJson.get("msg"));
						// "0000" is the success code. Other codes clear the list on page 1 and
						// show the server msg.
						if (code.equals("0000")) {
							// The result field is converted back to text with String.valueOf and
							// parsed as a list of row maps.
							List<Map<String, Object>> tempList = JSONUtil.getlistForJson(String.valueOf(mapForJson.get("result")));
							if (tempList != null && tempList.size() > 0) {
								mList.addAll(tempList);
								// Scrolls to (currentPage - 1) * pageSize, for example 15 on page
								// 2, the index where this page's rows start in mList.
								actualListView.setSelection((currentPage - 1)* pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// Pull-up stays on while the loaded rows fill whole pages, and is
								// turned off otherwise.
								if(mList.size() % pageSize == 0&&tempList.size() != 0){//第一页满数据
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
								}else{
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// An empty result page keeps the rows of earlier pages and turns
								// pull-up off.
								if (tempList == null) { tempList = mapList; }
								if (currentPage == 1 && mList != null && mList.size() > 0) {
									mList.clear();
								}
								mList.addAll(tempList);
								adapter.notifyDataSetChanged();
								mPullToRefreshListView.onRefreshComplete();
								// tempList is empty on every path into this branch, so this test
								// always holds and the mode becomes pull-down only.
								if(mList.size() % pageSize != 0||tempList.size() == 0){
									mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							}
						} else {
							if (currentPage == 1 && mList != null && mList.size() > 0) {
								mList.clear();
							}
							// mapList is still the empty list created above, so nothing is added
							// here and the check below always selects pull-down only.
							mList.addAll(mapList);
							adapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
							if(mList.size() % pageSize != 0||mapList.size() == 0){
								mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							// Shows the server's msg field, which reads "null" if the reply had
							// none.
							ToastUtils.showMessage(msg);
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						// Only exception code 0 gets the no-network message. Every other failure
						// gets the no-data message.
						if(error.getExceptionCode()==0){//网络异常
							ToastUtils.showMessage(R.string.network_unavailable);
						}else{
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// currentPage is not rolled back, so it still holds the number of the page
						// that failed.
						List<Map<String,Object>> list1 = new ArrayList<Map<String,Object>>();
						// Passing an empty list keeps the shown rows and ends the refresh
						// indicator after a failed request.
						setmPullToRefreshListView(list1);
						
					}
					@Override
					public void onStart() {
						
					}
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
				});
	}
	
	/**
	 * method name: setmPullToRefreshListView()<br>
	 * @param list1<br>
	 * return type: void<br>
	 * Description:数据加载出错时的处理方法<br>
	 */
	private void setmPullToRefreshListView(List<Map<String, Object>> list1) {
		// Appends list1 to mList (replacing it on page 1) and stops the refresh indicator. It
		// switches pull-up off when list1 is empty or its size is not a multiple of pageSize.
		if (currentPage == 1 && mList != null && mList.size() > 0) {
			// On page 1 the list is replaced rather than appended to, so afterwards mList holds
			// only list1.
			mList.clear();
		}
		mList.addAll(list1);
		adapter.notifyDataSetChanged();
		mPullToRefreshListView.onRefreshComplete();
		// The test reads the size of mList, not list1. With 15 rows and an empty list1 the second
		// clause turns pull-up off, and with 20 rows it is off either way. This method never sets
		// the mode back to BOTH.
		if(mList.size() % pageSize != 0||list1.size() == 0){
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	@Override
	public void onClick(View v) {
		// Only the title bar's back area is handled, and tapping it closes this screen.
		switch (v.getId()) {
		case R.id.include_common_title_layout:
			this.finish();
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
