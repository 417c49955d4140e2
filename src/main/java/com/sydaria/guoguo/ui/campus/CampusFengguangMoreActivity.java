/*
 * Shows a paged grid of items fetched from the server, where the launching intent's reqCode,
 * rimSchool, classifyId and siteId choose the title, the endpoint and the query. initData sets up
 * the request and starts the first load through doRefreshData, and each successful response
 * appends its "result" array to the list that backs the grid adapter. A header pull clears that
 * list and reloads page 1. A footer pull asks for the next page only while pageNum is below the
 * totalPage from the latest response. Tapping a cell opens CampusListDetailActivity with that
 * item's id.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleGridAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusFengguangMoreActivity extends GuoBaseFragmentActivity implements AbPullToRefreshView.OnFooterLoadListener,AbPullToRefreshView.OnHeaderRefreshListener {

	private Intent intent;

	private GridView gridView;

	private ClassStyleGridAdapter veiwAdapter;

	private List<Map<String, Object>> list;

	/**
	 * When true, initData switches to the training-school endpoint and taps pass an extra
	 * "rimSchool" value to the detail screen.
	 */
	private boolean rimSchool;

	private String title;
	private String siteId;

	private String url;

	private String reqCode;

	private TextView titleView;

	/**
	 * Page numbers start at 1; totalPage stays 0 until a response arrives, so a footer pull before
	 * then only shows the no-more-data message.
	 */
	private int pageSize = 15;

	private int pageNum = 1;

	private int totalPage = 0;

	private String classifyId;

	private AbPullToRefreshView mAbPullToRefreshView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campus_fengguang);
		// initView must run first, because initData writes to titleView and its first request
		// fills the list and adapter that initView creates.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mAbPullToRefreshView);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);
		gridView = (GridView)findViewById(R.id.grid_view);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent();
				Map<String, Object> map = list.get(position);
				intent.putExtra("reqCode", reqCode);
				intent.putExtra("cId", String.valueOf(map.get("id")));
				intent.putExtra("title", title);
				if(rimSchool) {
					intent.putExtra("rimSchool", "培训机构");
				}
				intent.setClass(CampusFengguangMoreActivity.this, CampusListDetailActivity.class);
				startActivity(intent);
			}
		});
		list = new ArrayList<Map<String, Object>>();
		veiwAdapter = new ClassStyleGridAdapter(this, list);
		gridView.setAdapter(veiwAdapter);
		titleView = (TextView)findViewById(R.id.include_common_title_tv);
	}

	@Override
	protected void initData() {
		// Default endpoint, replaced below when rimSchool is set.
		url =getString(R.string.baseUrl)+getString(R.string.url_campus_list);
		reqCode = getIntent().getStringExtra("reqCode");
		rimSchool = getIntent().getBooleanExtra("rimSchool", false);
		classifyId = getIntent().getStringExtra("classifyId");
		siteId = getIntent().getStringExtra("siteId");
		if (rimSchool) {
			// If reqCode matches none of the checks, title stays null and the title view is given
			// null text.
			if ("ViewOfSchoolTR".equals(reqCode)) title = "机构风采"; //机构
			if ("TeacherShowTR".equals(reqCode)) title = "名师风采"; //老师
			url =getString(R.string.baseUrl)+getString(R.string.url_tr_school_list);
		} else {
			if ("ViewOfSchool".equals(reqCode)) title = "校园风采"; //校园
			if ("TeacherShow".equals(reqCode)) title = "名师风采"; //老师
		}
		titleView.setText(title);
		doRefreshData();
	}
	
	private void doRefreshData() {
		//请求参数
		AbRequestParams params = new AbRequestParams();
		params.put("reqCode", reqCode);
		params.put("classifyId", classifyId);
		params.put("siteId", siteId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					// totalpage is read from every response before code is checked, so the footer
					// limit always follows the latest reply.
					totalPage = Integer.parseInt(object.getString("totalpage"));
					String message = object.getString("msg");
					String code = object.getString("code");
					if ("0000".equals(code)) {
						List<Map<String, Object>> listMap = JSONUtil.getlistForJson(object.getString("result"));
						// Results are appended, not replaced; onHeaderRefresh empties the list
						// before asking for page 1 again.
						list.addAll(listMap);
						veiwAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMessage(e.getMessage());
				}
			}
			//开始执行前
			@Override
			public void onStart() {

			}
			//不管成功或者失败都会回调这个方法
			@Override
			public void onFinish() {
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			//失败会回调这里
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				 mAbPullToRefreshView.onHeaderRefreshFinish();
				 mAbPullToRefreshView.onFooterLoadFinish();
				// This undoes the increment from onFooterLoad so the next footer pull retries the
				// same page: a failed page 3 sets pageNum back to 2, and the next pull asks for 3
				// again.
				if (pageNum > 1) pageNum--;
				ToastUtils.showMessage(error.getMessage());
			}	

		});
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clearing and notifying before the request empties the grid at once, before the new page
		// 1 arrives.
		list.clear();
		veiwAdapter.notifyDataSetChanged();
		pageNum = 1;
		doRefreshData();
		
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With totalPage 4, footer pulls load pages 2, 3 and 4; at page 4 the message is shown and
		// the footer is finished here, because no request runs to finish it.
		if (pageNum < totalPage) {
			pageNum++;
			doRefreshData();
		} else {
			ToastUtils.showMessage("没有更多数据");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
		
	}
	

}
