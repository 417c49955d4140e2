/*
 * Shows a class's style page: text fields and a schedule image from one endpoint, plus a paged
 * image grid from the shared news-list endpoint, all inside a pull-to-refresh scroll view.
 * getClassStyle fills the header views, and getImageLists appends grid rows to mList. Both pull
 * directions and the class-change receiver call the two together, so the header is reloaded even
 * on pull-up. The paging callbacks and setmPullToRefreshScrollView share currentPage, mList and
 * the refresh mode, and setmPullToRefreshScrollView settles the mode after an empty or failed
 * page. Clicks on the notice and convention views open screens for the current classId.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassImageGridAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.classgarden.ClassNoticeListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassStyleFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * ViewUtils.inject in onCreateView fills the fields marked with ViewInject, so they are null
	 * before it runs.
	 */
	@ViewInject(R.id.class_garden_class_style_pull_scrollview)
	private PullToRefreshScrollView mPullToRefreshScrollView;
	@ViewInject(R.id.class_garden_class_style_class_slogan)
	private TextView sloganTv;
	@ViewInject(R.id.class_garden_class_style_class_notice)
	private TextView noticeTv;
	@ViewInject(R.id.class_garden_class_style_class_notice_more)
	private TextView noticeMoreTv;
	@ViewInject(R.id.class_garden_class_style_class_course_img)
	private ImageView courseImg;
	@ViewInject(R.id.class_garden_class_style_class_target)
	private TextView targetTv;
	@ViewInject(R.id.class_garden_class_style_class_convention)
	private TextView conventionTv;

	@ViewInject(R.id.class_garden_class_style_class_image_grid)
	private MyGridView imageGridView;
	private ScrollView mScrollView;
	/**
	 * onClick reuses this one Intent for every click, so extras put by an earlier click stay on
	 * it.
	 */
	private Intent intent = new Intent();
	private ClassImageGridAdapter adapter;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private ImageLoader imageLoader;

	/**
	 * 1-based page of images. Pull-up raises it, and only a pull-down or a class change sets it
	 * back to 1.
	 */
	private int currentPage = 1;
	private int pageSize = 15;

	private boolean isResult = false;
	private String classId;
	private String reqCode;
	private DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class_garden_class_style,
				container, false);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	protected void initView() {
		reqCode = "ClassStyle";
		classId = PreferencesUtils.getString(getActivity(), "classId");
		imageLoader = ImageLoader.getInstance();
		// Every image state falls back to the same logo. RGB_565 and IN_SAMPLE_INT keep decoded
		// bitmaps small, and a radius of 0 draws square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(
						R.mipmap.ic_logo_3)
				.showImageForEmptyUri(
						R.mipmap.ic_logo_3)
				.showImageOnFail(
						R.mipmap.ic_logo_3)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(0)).build();
	}

	@Override
	protected void setUpView() {
		noticeMoreTv.setOnClickListener(this);
		conventionTv.setOnClickListener(this);
		// The header request starts before the grid adapter exists; its callback touches only the
		// text and image views, not the adapter.
		getClassStyle();
		// 设置刷新模式
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mScrollView = mPullToRefreshScrollView.getRefreshableView();

		imageGridView.setOnItemClickListener(this);
		adapter = new ClassImageGridAdapter(getActivity()
				.getApplicationContext(), mList, false);
		imageGridView.setAdapter(adapter);

		// 下拉与上拉刷新实现
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getActivity(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down reloads the header too, then clears the images and binds a new
						// adapter over the same mList before asking for page 1.
						getClassStyle();

						mList.clear();
						currentPage = 1;
						adapter = new ClassImageGridAdapter(
								getActivity(), mList, false);
						imageGridView.setAdapter(adapter);
						getImageLists();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						String label = DateUtils.formatDateTime(
								getActivity(), System
										.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-up also fetches the header again, so every page load opens the
						// progress dialog that getClassStyle starts.
						getClassStyle();

						currentPage++;
						getImageLists();

					}
				});
		getImageLists();

	}
	
	/**
	 * Posts only classId. On "0000" the callback copies the text fields into the views and loads
	 * the schedule image; otherwise it shows the server message.
	 */
	private void getClassStyle() {
		// 获取班级风采信息
		startProgressDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("classId", classId);
		String url = Constant.API_URL + "/guoguo/rest/mobilecms/classstyle";
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Map<String, Object> map = JSONUtil.getMapForJson(result);
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));
						if (code.equals("0000")) {
							String notice = String.valueOf(map.get("notice"));
							String slogan = String.valueOf(map.get("slogan"));
							String target = String.valueOf(map.get("target"));
							String convention = String.valueOf(map.get("convention"));
							String schedule = String.valueOf(map.get("schedule"));
							// Tests the raw value because String.valueOf on a missing key gives
							// the text "null". A missing field shows as an empty string instead.
							noticeTv.setText(map.get("notice") == null ? "" : notice);
							sloganTv.setText(map.get("slogan") == null ? "" : slogan);
							targetTv.setText(map.get("target") == null ? "" : target);
							conventionTv.setText(map.get("convention") == null ? "" : convention);
							// The schedule value is a path appended to IMAGE_URL; the options show
							// the logo while loading or on failure.
							imageLoader.displayImage(Constant.IMAGE_URL + schedule, courseImg,
									options);
						} else {
							ToastUtils.showMessage(msg);
						}
						stopProgressDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 捕获异常如果是网络异常则提醒相应的错误信息
						if(error.getExceptionCode() == 0){
							ToastUtils.showMessage(R.string.network_unavailable);
						}else{
							ToastUtils.showMessage(R.string.network_nodata);
						}
						stopProgressDialog();

					}

				});	
	}

	/**
	 * Runs without the progress dialog. When currentPage is 1 it clears mList itself, so the
	 * receiver can reload without clearing first.
	 */
	private void getImageLists() {
		// 获取班级风采图片列表信息
		if (currentPage == 1) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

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
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
						Map<String, Object> map = JSONUtil.getMapForJson(result);
						String code = String.valueOf(map.get("code"));
						String msg = String.valueOf(map.get("msg"));
						if (code.equals("0000")) {
							listMap = JSONUtil.getlistForJson(String.valueOf(map.get("result")));
							if(listMap != null && listMap.size() > 0) {
								mList.addAll(listMap);
								// Scrolls the grid to the first cell of the new page: page 2 at 15
								// per page selects position 15.
								imageGridView.setSelection((currentPage - 1)
										* pageSize);
								adapter.notifyDataSetChanged();
								mPullToRefreshScrollView.onRefreshComplete();
								// Pull-up stays on only for whole pages: 30 rows after two pages
								// keeps BOTH, while 22 rows leaves pull-down only.
								if ((mList.size() % pageSize) == 0
										&& (listMap.size() != 0)) {
									mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
								} else {
									mPullToRefreshScrollView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
							} else {
								// An empty page leaves currentPage raised, but this call turns
								// pull-up off. Only a pull-down or a class change, which both
								// reset the page to 1, can request again.
								setmPullToRefreshScrollView(listMap);								
							}
						} else {
							// listMap is still the empty list made above, so nothing is appended
							// and refresh ends with pull-down only.
							listMap.clear();
							setmPullToRefreshScrollView(listMap);
							ToastUtils.showMessage(msg);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// 捕获异常如果是网络异常则提醒相应的错误信息
						if (error.getExceptionCode() == 0) {
							ToastUtils
									.showMessage(R.string.network_unavailable);
						} else {
							ToastUtils.showMessage(R.string.network_nodata);
						}
						// A failed page also keeps currentPage raised, and passing an empty list
						// turns off pull-up the same way.
						setmPullToRefreshScrollView(new ArrayList<Map<String,Object>>());
					}
				});

	}

	/**
	 * Appends listMap and ends the refresh animation. The current mode is kept only when mList
	 * holds whole pages and listMap brought rows, so an empty listMap always leads to
	 * PULL_FROM_START.
	 */
	private void setmPullToRefreshScrollView(List<Map<String, Object>> listMap) {
		mList.addAll(listMap);
		adapter.notifyDataSetChanged();
		mPullToRefreshScrollView.onRefreshComplete();
		if ((mList.size() % pageSize) == 0
				&& (listMap.size() != 0)) {
			// 如果条数满足条件，则继续保持下拉与上拉刷新

		} else {

			mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the notice list for this class, passing classId and the title text.
		case R.id.class_garden_class_style_class_notice_more:
			intent.putExtra("classId", classId);
			intent.putExtra("title", "班级公告");
			intent.setClass(getActivity(),
					ClassNoticeListActivity.class);
			startActivity(intent);
			break;
		case R.id.class_garden_class_style_class_convention:
			// The detail screen gets the class id under the key cId, along with reqCode
			// ClassContract and the title.
			intent.putExtra("reqCode", "ClassContract");
			intent.putExtra("cId", classId);
			intent.putExtra("title", "班级公约");
			intent.setClass(getActivity(),
					CampusListDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int postion,
	 long id) {
	 }

		//广播接收，用于更新已加入班级信息
		 BroadcastReceiver classReceiver = new BroadcastReceiver() {
		 
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 // A class change replaces classId and restarts at page 1. getImageLists clears mList
			 // itself because the page is 1.
			 classId = intent.getStringExtra("classId");
			 currentPage = 1;
			 getClassStyle();
			 getImageLists();
		 }
		 };
		 
		 @Override
		 public void onActivityCreated(Bundle savedInstanceState) {
			 super.onActivityCreated(savedInstanceState);
			 LocalBroadcastManager manager =
			 LocalBroadcastManager.getInstance(getActivity());
			 IntentFilter filter = new IntentFilter();
			 filter.addAction(Constant.ACTION_SELECT_CLASS);
			 // This registration pairs with the removal in onDestroyView.
			 manager.registerReceiver(classReceiver, filter);
		 }

		 @Override
		 public void onDestroyView() {
			 // Unregistering before the view is destroyed stops class changes from reaching the
			 // injected views.
			 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
			 super.onDestroyView();
		 }



}
