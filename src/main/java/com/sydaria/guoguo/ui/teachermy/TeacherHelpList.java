/*
 * Shows a class's help requests to a teacher as a paged, pull-to-refresh list. initData reads the
 * class map from the launching intent and requests page 1. Each successful response appends rows
 * to two lists kept in step: model objects for the adapter, and the raw maps for item clicks.
 * Pulling the header clears both lists and reloads from page 1, pulling the footer requests the
 * next page until totalpage is reached, and tapping a row opens HelpCheckActivity with that row's
 * raw map.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.HelpModelAdapter;
import com.sydaria.guoguo.model.HelpModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHelpList extends GuoBaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	private AbPullToRefreshView abPullToRefreshView;
	private TextView titleView;
	private Button addBtn, backBtn;
	private ListView listView;
	/**
	 * Display models for the adapter; index i here matches index i in helpList because both are
	 * filled in the same loop and cleared together.
	 */
	private List<HelpModel> helpModelList;
	/**
	 * Raw server maps, one per row, passed whole to the detail screen when a row is tapped.
	 */
	private List<Map<String, Object>> helpList;
	private HelpModelAdapter helpModelAdapter;
	/**
	 * currentPage is the 1-based page last requested; totalpage comes from the most recent parsed
	 * response and bounds footer loading.
	 */
	private int currentPage = 1, totalpage;
	private final int  pageSize = 15;
	private String url;
	private HashMap classMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		addBtn = (Button) findViewById(R.id.btn_add);
		addBtn.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("求助信息");
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.list_view);
		helpModelList = new ArrayList<HelpModel>();
		helpList = new ArrayList<Map<String, Object>>();
		helpModelAdapter = new HelpModelAdapter(this, helpModelList);
		listView.setAdapter(helpModelAdapter);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		url = getString(R.string.baseUrl)
				+ getString(R.string.url_teacher_class_help_list);
		// Must hold an "id" entry, because every list request sends it as classId.
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		doRefreshData();
	}

	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("classId", classMap.get("id").toString());
		params.put("pageNum", currentPage);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jobj = new JSONObject(content);
					String code = jobj.getString("code");
					// The msg and totalcount values are not kept, but getString throws
					// JSONException if either key is absent, which ends parsing before any row is
					// added.
					jobj.getString("msg");
					jobj.getString("totalcount");
					// totalpage is read before the code is checked, so it is updated even when the
					// server rejects the page.
					totalpage = Integer.parseInt(jobj.getString("totalpage"));
					String result = jobj.getString("result");
					// On success rows are appended, not replaced, so a footer load extends the
					// list; header refresh clears both lists before asking for page 1.
					if ("0000".equals(code)) {
						List<Map<String, Object>> dataList = JSONUtil
								.getlistForJson(result);
						for (Map<String, Object> map : dataList) {
							HelpModel model = new HelpModel();
							model.setId(map.get("id").toString());
							model.setName(map.get("name").toString());
							model.setStatus(map.get("status").toString());
							model.setImage(map.get("coverImg").toString());
							helpModelList.add(model);
							helpList.add(map);
						}
						helpModelAdapter.notifyDataSetChanged();
					} else if (currentPage > 1) {
						// A rejected page is rolled back so the next footer pull asks for the same
						// page again; page 1 is never decremented.
						currentPage--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Both indicators are stopped because the request cannot tell whether a header or
				// a footer pull started it.
				abPullToRefreshView.onHeaderRefreshFinish();
				abPullToRefreshView.onFooterLoadFinish();
				// Example: a footer pull moves currentPage from 2 to 3, the request fails, and the
				// counter returns to 2, so the next pull retries page 3.
				if (currentPage > 1) {
					currentPage--;
				}
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				abPullToRefreshView.onHeaderRefreshFinish();
				abPullToRefreshView.onFooterLoadFinish();
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Both lists are cleared before the request so page 1 is not stacked on top of stale rows.
		helpList.clear();
		helpModelList.clear();
		helpModelAdapter.notifyDataSetChanged();
		currentPage = 1;
		doRefreshData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with totalpage 3 and currentPage 3 no request is sent, so the footer spinner is
		// stopped here because no HTTP callback would stop it.
		if (currentPage < totalpage) {
			currentPage++;
			doRefreshData();
		} else {
			abPullToRefreshView.onFooterLoadFinish();
			ToastUtils.showMessage("没有更多数据");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_head_back:
			onBackPressed();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// position indexes helpList directly, relying on it staying aligned with the adapter's
		// list.
		bundle.putSerializable("help",
				(HashMap<String, Object>) helpList.get(position));
		openActivity(HelpCheckActivity.class, bundle);
	}

}
