/*
 * Paged grid of courses. pageNum and totalpage decide whether a pull-up fetches another page.
 * doRefresh posts pageNum, pageSize 15 and newest "0", then appends the result to moreList and
 * stores the server's totalpage. A pull-down clears the list and restarts at page 1, while a
 * pull-up advances pageNum only while it is below totalpage. Tapping a cell copies that row's map
 * into a CourseInfo and opens PlayActivity with it.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CourseNewGridAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表底部"更多"的实现界面
 */
public class CourseMoreActivity extends GuoBaseActivity {

	private PullToRefreshGridView pullToRefreshGridView;
	private CourseNewGridAdapter courseNewGridAdapter;
	private List<Map<String, Object>> moreList;
	/**
	 * totalpage stays 0 until the first successful response, so a pull-up before then shows the
	 * "no more data" toast.
	 */
	private int totalpage;
	private int pageNum = 1;
	private int pageSize = 15;
	private String url;




	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_more);
		initView();
		initData();
	}

	public void back(View view) {
		this.finish();// 结束当前Activity
	}
	@Override
	protected void initView() {
		
		moreList = new ArrayList<Map<String, Object>>();
		courseNewGridAdapter = new CourseNewGridAdapter(CourseMoreActivity.this,moreList);
		pullToRefreshGridView = (PullToRefreshGridView)findViewById(R.id.mGridView);
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// The grid is emptied before the request so stale rows vanish; the response then
				// appends into the empty list.
				moreList.clear();
				courseNewGridAdapter.notifyDataSetChanged();
				pageNum = 1;
				doRefresh();
				// onRefreshComplete runs right after the asynchronous post is started, so the
				// indicator stops before the response arrives.
				pullToRefreshGridView.onRefreshComplete();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {

				// For example, with pageNum 2 and totalpage 3, page 3 is requested; once pageNum
				// reaches 3, only the toast is shown.
				if(pageNum < totalpage){
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					pageNum++;
					doRefresh();
				}else{
					ToastUtils.showMessage("没有更多数据了");
				}
				pullToRefreshGridView.onRefreshComplete();

			}
		});
		pullToRefreshGridView.setAdapter(courseNewGridAdapter);
		pullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row map comes from the adapter at the clicked position.
				Map<String, Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
			
				CourseInfo courseInfo = new CourseInfo();
				// Any of these keys missing from the map makes toString throw a
				// NullPointerException.
				courseInfo.setVid(map.get("vid").toString());
				courseInfo.setId(map.get("id").toString());
				courseInfo.setClickCnt(map.get("clickCnt").toString());
				courseInfo.setDeployTime(map.get("deployTime").toString());
				courseInfo.setImageUrl(map.get("imageUrl").toString());
				courseInfo.setName(map.get("name").toString());
				courseInfo.setUu(map.get("uu").toString());
				courseInfo.setVu(map.get("vu").toString());
				Intent intent = new Intent(CourseMoreActivity.this, PlayActivity.class);
				intent.putExtra("info", courseInfo);
				startActivity(intent);
				
			}
		});
	
	}


	@Override
	protected void initData() {
		
		url = getString(R.string.baseUrl)+getString(R.string.url_course_more);

		doRefresh();
	}
	
	private void doRefresh() {

		AbRequestParams params = new AbRequestParams();
		// pageNum is 1-based and is changed only by the pull handlers and the failure rollback.
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("newest", "0");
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
					String msg = obj.getString("msg");

					if ("0000".equals(code)) {
						totalpage = Integer.parseInt(obj.getString("totalpage"));

						List<Map<String, Object>> list = JSONUtil.getlistForJson(obj.getString("result"));
						// Results are appended, never replaced. Reloading depends on the pull-down
						// handler having cleared the list first.
						moreList.addAll(list);
					
						courseNewGridAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Undoes a pull-up's increment so the same page is requested again next time. Page
				// 1 is never decremented below 1.
				if (pageNum > 1) {
					pageNum--;
				}
				ToastUtils.showMessage(error.getMessage());

			}
		});
	}
	
}
