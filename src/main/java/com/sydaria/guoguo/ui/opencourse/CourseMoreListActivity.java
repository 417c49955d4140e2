/*
 * Shows one course category's sub-categories in a top grid and its videos in a paged grid inside a
 * pull-to-refresh scroll view. Each request posts the selected category id with pageNum and
 * pageSize. The response carries the sub-category list, the id to mark as selected, the total page
 * count and one page of videos. Sub-categories are rebuilt on every request, while videos are
 * appended so pull-up pages accumulate. Selecting a sub-category or pulling down clears both lists
 * and starts again at page 1, and tapping a video opens PlayActivity with a CourseInfo built from
 * it.
 */
package com.sydaria.guoguo.ui.opencourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CourseCategoryGridAdapter;
import com.sydaria.guoguo.adapter.CourseGridAdapter;
import com.sydaria.guoguo.model.CourseCategoryModel;
import com.sydaria.guoguo.model.CourseModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseMoreListActivity extends GuoBaseFragmentActivity implements View.OnClickListener{
		 
	private GridView categoryGridView;//类目表格
	private GridView gridView;//视频列表
	
	private List<CourseModel> courseModelList;
	private List<CourseCategoryModel> courseCategoryModelList;
	private CourseGridAdapter courseGridAdapter;
	private CourseCategoryGridAdapter courseCategoryGridAdapter;
	
	private PullToRefreshScrollView pullToRefreshScrollView;
	private int pageNum = 1;//第几页
	private int pageSize = 10;//一页多少个
	/**
	 * Updated from each successful response; while it is 0, a pull-up makes no request and only
	 * shows the no-more-data message.
	 */
	private int totalPageNum = 0;//总页数
	
	private ImageButton backBtn;//返回按钮
	private ImageButton menuBtn;//菜单按钮
	
	String courseUrl;//课程访问路径
	String title;//页面标题
	/**
	 * Starts as the "id" extra from the launching intent and is replaced when a sub-category is
	 * tapped; each request sends it as the "id" parameter.
	 */
	String categroyId;//用于保存选中ID
	/**
	 * Filled from the response; the sub-category whose id equals it gets select=true.
	 */
	String classfySelectId;//用于判断选中状态
	
	private String type;
	private View headView;
	private TextView titleView;
	
	private boolean initflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_more_list);
		initflag = true;
		// initView must come before initData, which clears the lists created there and may hide
		// the headView found there.
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		headView = findViewById(R.id.course_head_view);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		title = getIntent().getStringExtra("title");
		titleView.setText(title);
		
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		initPullToRefreshListView(pullToRefreshScrollView);
		
		backBtn = (ImageButton) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		categoryGridView  = (GridView) findViewById(R.id.category_id);
		courseModelList = new ArrayList<CourseModel>();
		courseCategoryModelList = new ArrayList<CourseCategoryModel>();
		courseGridAdapter = new CourseGridAdapter(this,courseModelList);
		courseCategoryGridAdapter = new CourseCategoryGridAdapter(this, courseCategoryModelList);
		categoryGridView.setAdapter(courseCategoryGridAdapter);
		
		gridView = (GridView) findViewById(R.id.grid_id);
		gridView.setAdapter(courseGridAdapter);
		
		menuBtn = (ImageButton) findViewById(R.id.menu_id);
		menuBtn.setVisibility(View.GONE);
		
		// Read here so the first request in initData already has a category to query.
		categroyId = getIntent().getStringExtra("id");
		categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only visible children exist, so child i is adapter position i plus the first
				// visible position; for example, with first visible 4, child 1 is position 5 and
				// is the one coloured yellow when position 5 is tapped.
				for(int i=0;i<parent.getChildCount();i++) {
					View v=parent.getChildAt(i);
					if (position == i + parent.getFirstVisiblePosition()) {
						((TextView)v.findViewById(R.id.name))
								.setTextColor(getResources().getColor(R.color.font_yel));
					}else{
						((TextView)v.findViewById(R.id.name))
								.setTextColor(getResources().getColor(R.color.font_gray));
					}
				}
				
				// The id is read before courseCategoryModelList is cleared below; after the clear,
				// that position would no longer exist.
				categroyId = courseCategoryModelList.get(position).getId();
				pageNum = 1;
				courseModelList.clear();
				// Both lists restart: the sub-category grid is rebuilt from the next response, and
				// videos start again from page 1.
				courseCategoryModelList.clear();
				courseGridAdapter.notifyDataSetChanged();
				courseCategoryGridAdapter.notifyDataSetChanged();
				doRefreshData();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				intent = new Intent(CourseMoreListActivity.this,PlayActivity.class);
				// The position indexes courseModelList directly, since this grid's adapter was
				// built on that list.
				String uu = courseModelList.get(position).getUu();
				String vu = courseModelList.get(position).getVu();
				CourseInfo info = new CourseInfo();
				info.setId(courseModelList.get(position).getId());
				info.setName(courseModelList.get(position).getName());
				info.setUu(uu);
				info.setVu(vu);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
	}

	public void initPullToRefreshListView(
			PullToRefreshScrollView pullRefreshScrollView) {
		// BOTH enables pull-down to reload and pull-up to load the next page.
		pullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						pageNum = 1;
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						courseModelList.clear();
						courseCategoryModelList.clear();
						courseGridAdapter.notifyDataSetChanged();
						courseCategoryGridAdapter.notifyDataSetChanged();
						doRefreshData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (pageNum < totalPageNum) {
							pageNum ++;
							// Only the sub-category list is cleared, because every response sends
							// it again; videos stay so the new page is appended after them.
							courseCategoryModelList.clear();
							courseCategoryGridAdapter.notifyDataSetChanged();
							doRefreshData();
						}else {
							ToastUtils.showMessage("没有更多数据");
							// This path makes no request, so the refresh indicator is stopped
							// here; on the request path, onFinish or onFailure stops it.
							pullRefreshScrollView.onRefreshComplete();
						}
					}
				});
	}
	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		// Any non-empty type extra hides headView.
		if(type != null && !"".equals(type))headView.setVisibility(View.GONE);
		// courseUrl is set before the first doRefreshData call below, which posts to it.
		courseUrl = getString(R.string.baseUrl) + getString(R.string.url_course_search_byclass);
		courseModelList.clear();
		courseCategoryModelList.clear();
		doRefreshData();
	}
	
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("id",categroyId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		this.mAbHttpUtil.post(courseUrl,params,new AbStringHttpResponseListener() {
					@SuppressWarnings("rawtypes")
					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject obj = new JSONObject(content);
							String code = obj.getString("code");
							String msg = obj.getString("msg");
							if ("0000".equals(code)) {
								// "classfy" holds a JSON object whose "childList" array gives the
								// sub-categories shown in the top grid.
								String c = obj.getString("classfy");
								
								Map map = JSONUtil.getMapForJson(c);
								
								String totalPage = obj.getString("totalpage");
								// Drives the pull-up check; for example, a totalpage of "3" allows
								// pull-ups from pages 1 and 2 only.
								totalPageNum = Integer.parseInt(totalPage);
								classfySelectId = obj.getString("classfySelectId");
								//目录的json
								List<Map<String, Object>> list_class = JSONUtil.getlistForJson(map.get("childList").toString());//取出相关的类目
								
								//视频的json
								String json = obj.getString("result");
								List<Map<String, Object>> list_data = JSONUtil.getlistForJson(json);
								// Each sub-category map must provide name, id and code; the select
								// flag compares ids as strings.
								for (Map m : list_class) {
									CourseCategoryModel courseCategoryModel = new CourseCategoryModel();
									courseCategoryModel.setName(m.get("name").toString());
									courseCategoryModel.setId(m.get("id").toString());
									if (classfySelectId.equals(m.get("id").toString())) {
										courseCategoryModel.setSelect(true);
									}else {
										courseCategoryModel.setSelect(false);
									}
									courseCategoryModel.setCode(m.get("code").toString());
									courseCategoryModelList.add(courseCategoryModel);
								}
								
								// Each video map must provide name, id, uu, vu, imageUrl and
								// publishTimeStr, which are copied into a CourseModel appended to
								// the shared list.
								for (Map m2 : list_data) {//生成视频课程列表
									CourseModel courseModel = new CourseModel();
									courseModel.setName(m2.get("name").toString());
									courseModel.setId(m2.get("id").toString());
									courseModel.setUu(m2.get("uu").toString());
									courseModel.setVu(m2.get("vu").toString());
									courseModel.setImageUrl(m2.get("imageUrl").toString());
									courseModel.setPublishTimeStr(m2.get("publishTimeStr").toString());
									courseModelList.add(courseModel);
								}
								// Both adapters are notified once, after both lists are rebuilt.
								courseGridAdapter.notifyDataSetChanged();
								courseCategoryGridAdapter.notifyDataSetChanged();
							} else {
								ToastUtils.showMessage(msg);
							}
						} catch (JSONException e) {
							// A malformed response is only logged, and the lists keep whatever
							// they held after the clear that came before the request.
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFinish() {
						// Stops the pull indicator once the request finishes; onFailure also stops
						// it.
						pullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ToastUtils.showMessage(error.getMessage());	
						pullToRefreshScrollView.onRefreshComplete();
					}

					@Override
					public void onStart() {
					}
				});
	}
	
	/**
	 * Shared with the video click handler, which assigns a fresh Intent on every tap.
	 */
	private Intent intent;
	/**
	 * Only the back button is registered with this listener, since the menu button is hidden.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		}
	}



}
