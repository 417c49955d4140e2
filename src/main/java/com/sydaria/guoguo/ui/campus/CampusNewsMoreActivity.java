/*
 * Shows a paged list of school or institution entries for one site, 15 per page, behind an
 * AbPullToRefreshView; the list is chosen by the reqCode and classifyId passed in the intent. A
 * header pull clears the list and reloads page 1, and a footer pull requests the next page while
 * pageNum is below totalPage. Reply rows are parsed into maps and appended to the list shared with
 * HonorAapter. Tapping a row opens CampusListDetailActivity with the same reqCode and title.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.HonorAapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更多
 * 
 */
public class CampusNewsMoreActivity extends GuoBaseFragmentActivity
		implements AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
	private HonorAapter newsAdapter;

	/**
	 * Row maps shared with the adapter; each map's id is passed on as cId when its row is tapped.
	 */
	private ArrayList<Map<String, Object>> list;
	private ListView listView;

	private String url;
	private AbPullToRefreshView mAbPullToRefreshView;
	private String classifyId;
	private String siteId;
	private int pageSize = 15;
	private int pageNum = 1;
	/**
	 * Taken from the totalpage field of each reply; it stays 0 until the first reply, which keeps
	 * footer loads from requesting anything.
	 */
	private int totalPage = 0;

	private String reqCode;
	private String title;
	private TextView titleView;
	private Intent intent;
	private boolean rimSchool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		// initView must come first because initData writes the title into titleView.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mAbPullToRefreshView);
		mAbPullToRefreshView.setLoadMoreEnable(true);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);

		list = new ArrayList<Map<String, Object>>();
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent();
				// This list has no header row, so position indexes list directly.
				Map<String, Object> map = list.get(position);
				intent.putExtra("reqCode", reqCode);
				intent.putExtra("cId", String.valueOf(map.get("id")));
				intent.putExtra("title", title);
				intent.setClass(CampusNewsMoreActivity.this, CampusListDetailActivity.class);
				startActivity(intent);
			}
		});
		newsAdapter = new HonorAapter(this, list);
		listView.setAdapter(newsAdapter);
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
	}

	@Override
	protected void initData() {
		// The school list URL is the default and is replaced when rimSchool is set; title stays
		// null when reqCode matches none of the four codes.
		url = getString(R.string.baseUrl) + getString(R.string.url_campus_list);
		reqCode = getIntent().getStringExtra("reqCode");
		classifyId = getIntent().getStringExtra("classifyId");
		siteId = getIntent().getStringExtra("siteId");
		rimSchool = getIntent().getBooleanExtra("rimSchool", false);
		if (rimSchool) {
			url = getString(R.string.baseUrl) + getString(R.string.url_tr_school_list);
			if ("SpecialCoursTR".equals(reqCode)) {
				titleView.setText("特色课程");
				title = "特色课程";
			}
			if ("SchoolHonorsTR".equals(reqCode)) {
				titleView.setText("机构荣誉");
				title = "机构荣誉";
			}
		} else {
			if ("NewsOfSchool".equals(reqCode)) {
				titleView.setText("校园新闻");
				title = "校园新闻";
			}
			if ("SchoolHonors".equals(reqCode)) {
				titleView.setText("学校荣誉");
				title = "学校荣誉";
			}
		}
		doRefreshData();
	}

	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("reqCode", reqCode);
		params.put("classifyId", classifyId);
		params.put("siteId", siteId);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("CampusNewsMoreActivity","onSuccess:11");
				try {
					JSONObject jsonObject = new JSONObject(content);
					// totalpage is read before the code is checked, so a reply lacking it throws
					// JSONException and nothing is appended.
					totalPage = Integer.parseInt(jsonObject.getString("totalpage"));
					jsonObject.getString("msg");
					String code = jsonObject.getString("code");
					// A code other than "0000" adds nothing and leaves pageNum unchanged.
					if ("0000".equals(code)) {
						List<Map<String, Object>> result = JSONUtil.getlistForJson(jsonObject.getString("result"));
						list.addAll(result);
						newsAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Both indicators are closed here as well as in onFinish; pageNum steps back one
				// so the next footer pull requests the failed page again.
				mAbPullToRefreshView.onHeaderRefreshFinish();
				mAbPullToRefreshView.onFooterLoadFinish();
				if (pageNum > 1) pageNum--;
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

    public void back(View v){
        onBackPressed();
    }
	
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Clearing first keeps rows from the old paging off the screen once page 1 arrives.
		list.clear();
		newsAdapter.notifyDataSetChanged();
		pageNum = 1;
		doRefreshData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with totalPage 3 and pageNum 2, page 3 is requested; at pageNum 3 the footer is
		// closed and a toast is shown.
		if (pageNum < totalPage) {
			pageNum++;
			doRefreshData();
		} else {
			ToastUtils.showMessage("没有更多数据");
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
}
