/*
 * Shows one class's showcase screen: a POST for the class style fills the slogan, target and
 * convention texts and the schedule image, and a paged POST fills the image grid from mList
 * through ClassImageGridAdapter. Both requests start from initView once classId has been read from
 * the launching intent, and both run again on every pull. Pulling down resets currentPage to 1 and
 * binds a new adapter over the emptied list; pulling up advances currentPage so the next page is
 * appended. After each page, the pull mode drops to start-only when the page came back short or
 * empty, which stops further page requests.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.image.AbImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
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
import com.sydaria.guoguo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassStyleActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	private TextView titleTv;
	private User user;
	
	private Intent intent = new Intent();
	private ClassImageGridAdapter adapter;
	private ImageView courseImg;
	private MyGridView imageGridView;
	private TextView sloganTv;
	private TextView targetTv;
	private TextView conventionTv;

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ScrollView mScrollView;

	/**
	 * Shared backing list of the grid adapter; every loaded page is appended here, so its size
	 * drives both the scroll position and the end-of-list check.
	 */
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private int currentPage = 1;// 当前已加载的页数
	private int pageSize = 15;// 每页显示的条数
	private boolean isResult = false;
	
	private AbImageLoader imageLoader;
	private String classId;
	private DisplayImageOptions options;
	
	/**
	 * Sent with every image-list request; it is set to ClassStyle in initView before the first
	 * request.
	 */
	private String reqCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_garden_class_style);
		initView();
		
	}
	private void initView(){
		backLayout = (LinearLayout) findViewById(R.id.include_common_title_layout);
		backLayout.setOnClickListener(ClassStyleActivity.this);
		titleTv = (TextView) findViewById(R.id.include_common_title_tv);
		titleTv.setText("班级风采");
		
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.class_garden_class_style_pull_scrollview);

		sloganTv = (TextView) findViewById(R.id.class_garden_class_style_class_slogan);
		targetTv = (TextView) findViewById(R.id.class_garden_class_style_class_target);
		conventionTv = (TextView) findViewById(R.id.class_garden_class_style_class_convention);
		conventionTv.setOnClickListener(this);
		courseImg = (ImageView) findViewById(R.id.class_garden_class_style_class_course_img);
		imageGridView = (MyGridView) findViewById(R.id.class_garden_class_style_class_image_grid);
		
		// classId is sent with both requests, so it must be read before getClassStyle and
		// setUpView fire them.
		classId = getIntent().getStringExtra("classId");
		// The stored user is used only when the convention text is tapped, to pass its userId on.
		user = (User) PreferencesUtils.getObject(getApplicationContext(), // 获取登陆用户对象
        		"user");
		reqCode = "ClassStyle";
		imageLoader = AbImageLoader.getInstance(this);
		// getClassStyle opens the progress dialog, and both it and the first page request close it
		// in their callbacks, so whichever finishes first dismisses it.
		getClassStyle();
		setUpView();
	}
	
	/**
	 * 获取班级风采
	 */
	private void getClassStyle(){
		// Posts classId; on code "0000" it copies the text fields into their views, writing an
		// empty string for any absent key, and any other code shows the server's msg.
		startProgressDialog(getString(R.string.hint_loading));
		RequestParams params = new RequestParams();
		params.addBodyParameter("classId",classId);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classstyle";
	    GGApplication.getHttpUtils().send(
	    		HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	            @Override
				public void onStart() {
	            }
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Map<String, Object> dataMap = JSONUtil.getMapForJson(responseInfo.result);
					String code = String.valueOf(dataMap.get("code"));
					String msg = String.valueOf(dataMap.get("msg"));
					
					if(code.equals("0000")){
						Object slogan = dataMap.get("slogan");
						Object target = dataMap.get("target");
						Object convention = dataMap.get("convention");
						Object schedule =  dataMap.get("schedule"); 
						sloganTv.setText(null == slogan ? "" : String.valueOf(slogan));//班级口号
						targetTv.setText(null == target? "" : String.valueOf(target));//班级目标
						conventionTv.setText(null == convention? "" : String.valueOf(convention));//班级公约
						// The schedule image is loaded only when the key is present; otherwise
						// courseImg keeps what it already showed.
						if (null != schedule) {
							imageLoader.display(courseImg,Constant.IMAGE_URL+String.valueOf(schedule));
						}
					}else{
						ToastUtils.showMessage(msg);
					}
					stopProgressDialog();//停止加载
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// An exception code of 0 is reported as network unavailable, and any other
					// code as no data.
					if (error.getExceptionCode() == 0) {
						ToastUtils.showMessage(R.string.network_unavailable);
		            } else {
		                ToastUtils.showMessage(R.string.network_nodata);
		            }
					stopProgressDialog();//停止加载
				}
		});
	}
	
	private void setUpView() {
		// BOTH lets the first screen request either a reload or the next page; later responses may
		// narrow this to PULL_FROM_START.
		mPullToRefreshScrollView
				.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		mPullToRefreshScrollView.setOnRefreshListener(onRefreshListener2);
		mScrollView = mPullToRefreshScrollView.getRefreshableView();
		adapter = new ClassImageGridAdapter(getApplicationContext(),mList,false);
		imageGridView.setAdapter(adapter);
		getImageLists();
	}

	PullToRefreshBase.OnRefreshListener2<ScrollView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			// The last-updated label shows the current date and time in abbreviated form.
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getClassStyle();//获取班级风采
			// Emptying the list and resetting currentPage to 1 makes the reload fetch page 1
			// again, and a new adapter is bound over the same mList.
			mList.clear();
			currentPage = 1;

			adapter = new ClassImageGridAdapter(getApplicationContext(),mList,false);
			imageGridView.setAdapter(adapter);
			getImageLists();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			String label = DateUtils.formatDateTime(getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			getClassStyle();//获取班级风采
			// currentPage is read when the request is built, so the first pull-up after a load
			// sends pageNum 2.
			currentPage++;
			getImageLists();
		}
	};

	
	private void getImageLists(){
		// Cleared only when loading page 1, so later pages are appended to the earlier ones.
		if (currentPage == 1) {
			mList.clear();
		}
		RequestParams params = new RequestParams();
		// Both values are sent as strings; with the defaults, the first request asks for pageNum 1
		// with pageSize 15.
		params.addBodyParameter("pageSize", "" + pageSize);
		params.addBodyParameter("pageNum", "" + currentPage);
		params.addBodyParameter("classId",classId);
		params.addBodyParameter("reqCode", reqCode);
		 
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
	    GGApplication.getHttpUtils().send(
	    		HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	            @Override
				public void onStart() {
	            }
	            @Override
				public void onLoading(long total, long current, boolean isUploading) {
	            }
	            @Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String params = responseInfo.result;
					List<Map<String, Object>> itemLists = new ArrayList<Map<String, Object>>();
					Map<String, Object> dataMap = JSONUtil.getMapForJson(params);
					String code = String.valueOf(dataMap.get("code"));
					String msg = String.valueOf(dataMap.get("msg"));
					if(code.equals("0000")){
						itemLists.clear();
						// The result value is turned back into a string and parsed as a list of
						// maps; a null or empty list goes to setmPullToRefreshScrollView.
						itemLists = JSONUtil.getlistForJson(String.valueOf(dataMap.get("result")));
						if(itemLists!=null && itemLists.size() > 0){
							mList.addAll(itemLists);
							// With pageSize 15, page 3 selects index (3 - 1) * 15 = 30.
							imageGridView.setSelection((currentPage - 1) * pageSize);// 定位到本页首项
							adapter.notifyDataSetChanged();
							mPullToRefreshScrollView.onRefreshComplete();
							
							// mList holds every loaded page, so it stays a multiple of pageSize
							// only while pages are full. With pageSize 15, a page of 15 keeps BOTH, and a page of 9 switches
							// to PULL_FROM_START so no further page is requested.
							if ( mList.size() % pageSize == 0 && itemLists.size() != 0) {
								mPullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
							} else {
								mPullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
							}
						}else{
							// An empty or null page appends nothing, and because its size is 0 the
							// helper switches to start-only.
							setmPullToRefreshScrollView(itemLists != null ? itemLists : new ArrayList<Map<String, Object>>());
						}
					}else{
						// On any other code nothing is appended, the refresh indicator is released
						// and the mode drops to start-only.
						itemLists.clear();
						setmPullToRefreshScrollView(itemLists);
						ToastUtils.showMessage(msg);
					}
					stopProgressDialog();//停止加载
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					stopProgressDialog();//停止加载
					if (error.getExceptionCode() == 0) {
						ToastUtils.showMessage(R.string.network_unavailable);
		            } else {
		                ToastUtils.showMessage(R.string.network_nodata);
		            }
					// A failed request passes an empty list, so the refresh indicator still
					// completes and pull-up paging is turned off.
					List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
					setmPullToRefreshScrollView(list);
				}
		});
	}

	/**
	 * Appends the given page, refreshes the grid and ends the pull animation. It only narrows the
	 * mode to PULL_FROM_START and never restores BOTH, so paging resumes only when a later full
	 * page is handled in onSuccess.
	 */
	private void setmPullToRefreshScrollView(List<Map<String, Object>> itemLists){
		mList.addAll(itemLists);
		adapter.notifyDataSetChanged();
		mPullToRefreshScrollView.onRefreshComplete();
		// With pageSize 15, a list of 30 after a page of 15 leaves the mode unchanged, while a
		// list of 24 or an empty page switches to start-only.
		if ( mList.size() % pageSize != 0 || itemLists.size() == 0) {
			mPullToRefreshScrollView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_garden_class_style_class_convention:
			// The detail screen opens only when the convention text is non-blank after trimming;
			// it receives classId as cId, the reqCode ClassContract and the logged-in userId.
			if ((!TextUtils.isEmpty(conventionTv.getText().toString().trim()))) {
				String userId = user.getUserId();
				Intent intent = new Intent();
				intent.putExtra("cId", classId);
				intent.putExtra("reqCode", "ClassContract");
				intent.putExtra("userId", userId);
				intent.putExtra("title", "班级公约");
				intent.setClass(this, CampusListDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.include_common_title_layout:
			finish();
			break;
		}
	}
}
