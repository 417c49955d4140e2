/*
 * Course home screen that puts a four-entry menu grid, an image slideshow and a course list inside
 * one pull-down scroll view. initData reads regionId from preferences, falling back to "370100",
 * and doRefresh posts it to the home endpoint. A success code refills the slideshow from
 * "picsilider" and the course list from "columnlist", sorted by sx. sliderList keeps the raw
 * slider maps in the same order as imageList, so onImageClick can map a clicked image position
 * back to its id, jump URL and title. doRefresh starts slideshow playback and onDestroy stops it.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CourseAdapter;
import com.sydaria.guoguo.adapter.GridMenuAdatper;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideShowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListActivity extends GuoBaseActivity implements
        View.OnClickListener, 
        SlideShowView.SlideShowItemClick {
	/* 搜索按钮 */
	private ImageButton btnSeach;
	/* GridView */
	private GridView courseGridView;
	/* GridView适配器 */
	private GridMenuAdatper gridMenuAdatper;
	/* 图片数据源 */
	private int[] imgs = { R.mipmap.course_grid_1,
			R.mipmap.course_grid_2, R.mipmap.course_grid_3,
			R.mipmap.course_grid_4 };
	/* 名称数据源 */
	private String[] names = { "写字交流", "诗词经典", "国学文化", "学习课件" };
	/**
	 * 自定义图片区域
	 */
	private SlideShowView slideShowView;
	/**
	 * imageList and sliderList are filled together from the same parsed list, so index i in both
	 * refers to the same slide.
	 */
	private List<String> imageList;
	private List<Map<String, Object>> sliderList;
	/**
	 * 按 "sx" 字段升序排列
	 */
	@SuppressWarnings("rawtypes")
	class DeployComparator implements Comparator {
		/**
		 * Parses "sx" as an int on both maps and subtracts, giving ascending order. For example,
		 * sx 3 against sx 5 returns -2, so 3 sorts first. A non-integer sx makes parseInt throw
		 * NumberFormatException.
		 */
		public int compare(Object o1, Object o2) {
			Map map1 = (Map) o1;
			Map map2 = (Map) o2;
			int code1 = Integer.parseInt(map1.get("sx").toString());
			int code2 = Integer.parseInt(map2.get("sx").toString());
			return (code1 - code2);
		}
	}

	/**
	 * 课程显示区域
	 */
	private ListView courseListView;
	CourseAdapter courseAdapter;
	List<Map<String, Object>> courseList;

	/* 拉动刷新组件 */
	PullToRefreshScrollView pullToRefreshScrollView;
	/* 刷新数据URL */
	private String url;

	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_course_list);
		initView();
		initData();

	}


	@Override
	protected void onDestroy() {
		// Stops the playback that doRefresh started before the view is torn down.
		this.slideShowView.stopPlay();
		super.onDestroy();
	}

	/**
	 * Public with a single View parameter, the signature an android:onClick attribute in layout
	 * XML requires.
	 */
	public void back(View view){
		this.finish();
	}
	@Override
	protected void initView() {
		/**
		 * 顶部搜索区域
		 */
		btnSeach = (ImageButton) findViewById(R.id.btn_course_category);
		btnSeach.setOnClickListener(this);

		/**
		 * 菜单网格区域
		 */
		gridMenuAdatper = new GridMenuAdatper(CourseListActivity.this, imgs,
				names);
		courseGridView = (GridView) findViewById(R.id.course_gridview);
		courseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		courseGridView.setAdapter(gridMenuAdatper);
		courseGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// These are separate ifs on one position, so only one matches. Positions 0, 2 and
				// 3 all open CultureActivity and differ only in the "type" extra; position 1 opens
				// ExpertAssessmentActivity.
				if (position == 0) {// 写字交流 write
					Intent intent = new Intent();
					intent.setClass(CourseListActivity.this, CultureActivity.class);
					intent.putExtra("type", "write");
					CourseListActivity.this.startActivity(intent);

				}
				if (position == 1) {// 诗词经典
					openActivity(ExpertAssessmentActivity.class);
				}
				if (position == 2) {// 国学文化  culture
					Intent intent = new Intent();
					intent.setClass(CourseListActivity.this, CultureActivity.class);
					intent.putExtra("type", "culture");
					CourseListActivity.this.startActivity(intent);
				}

				if (position == 3) {// 学习课件  study
					Intent intent = new Intent();
					intent.setClass(CourseListActivity.this, CultureActivity.class);
					intent.putExtra("type", "study");
					CourseListActivity.this.startActivity(intent);

				}

			}
		});

		/**
		 * 课程展示区域
		 */

		courseListView = (ListView) findViewById(R.id.course_listview);
		courseList = new ArrayList<Map<String, Object>>();
		courseAdapter = new CourseAdapter(CourseListActivity.this, courseList);
		courseListView.setAdapter(courseAdapter);
		/**
		 * 拉动刷新组件
		 */

		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.course_content);
		// Only pulling from the start is enabled, which is why onPullUpToRefresh is empty.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				// The current time, abbreviated with date and time, is set as the last-updated
				// label before the fetch starts.
				String label = DateUtils.formatDateTime(CourseListActivity.this,
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				doRefresh();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
		});
		
		/**
		 * 自定义图片轮转组件
		 */
		slideShowView = (SlideShowView) findViewById(R.id.mSlideShowView);
		slideShowView.setOnItemClick(this);
	}

	@Override
	protected void initData() {

		imageList = new ArrayList<String>();
		sliderList = new ArrayList<Map<String,Object>>();
		url = getString(R.string.baseUrl)+getString(R.string.url_course_new_home);
		
		regionId = PreferencesUtils.getString(this, "regionId");
		// The default region applies when no "regionId" value comes back from preferences.
		if(regionId == null){
			regionId = "370100";
		}
		doRefresh();

	}

	/**
	 * Every path (success code, error code, JSON error, network failure) calls onRefreshComplete
	 * so the pull indicator stops.
	 */
	private void doRefresh() {
		AbRequestParams params = new AbRequestParams();
		params.put("regionId",regionId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					String message = obj.getString("msg");
					// imageList, sliderList and courseList are cleared only on success.
					if ("0000".equals(code)) {
						courseList.clear();
						
						List<Map<String, Object>> listSilder = JSONUtil.getlistForJson(obj.getString("picsilider"));
						imageList.clear();
						sliderList.clear();
						sliderList.addAll(listSilder);
						for(Map<String, Object> Silder : listSilder){
							// Each slide URL is Constant.IMAGE_URL with the slide's picUrl
							// appended.
							imageList.add(Constant.IMAGE_URL+Silder.get("picUrl").toString());
						}
						// The slideshow's existing child views are removed before the new URLs are
						// loaded, and it is reset to the first slide and restarted on each
						// successful refresh.
						slideShowView.removeAllViews();
						slideShowView.setImageUrls(imageList);
						slideShowView.setCurrentItem(0);
						slideShowView.startPlay();
						
						List<Map<String, Object>> lseCourseList = JSONUtil.getlistForJson(obj.getString("columnlist"));
						// Sorting happens before addAll, so the adapter only ever sees columns in
						// ascending sx order.
						Collections.sort(lseCourseList,new DeployComparator());
						courseList.addAll(lseCourseList);


						courseAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(message);
					}
					pullToRefreshScrollView.onRefreshComplete();
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage(e.getMessage());
					pullToRefreshScrollView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
				pullToRefreshScrollView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_course_category:
			openActivity(SeachListActivity.class);
			break;

		default:
			break;
		}
	}


	@Override
	public void onImageClick(int position, View view) {
	
		Intent intent = new Intent();
		// position comes from the slideshow and indexes sliderList, relying on the order kept in
		// step with imageList in doRefresh.
		String id = sliderList.get(position).get("id").toString();
		// The target is API_URL2 + picJumpurl + "?id=" + id. For example, picJumpurl "a.html" with
		// id "7" gives API_URL2 followed by "a.html?id=7".
		String url = Constant.API_URL2+sliderList.get(position).get("picJumpurl").toString()+"?id="+id;
		String title = sliderList.get(position).get("title").toString();
		intent.setClass(CourseListActivity.this, HtmlActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		LogUtils.d(url);
		startActivity(intent);

	}
	

}
