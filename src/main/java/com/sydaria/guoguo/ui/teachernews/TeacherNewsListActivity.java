/*
 * Shows a paged, searchable list of teacher entries whose source endpoint is chosen by the "type"
 * intent extra, which also becomes the screen title. doRefresh posts the current user id, search
 * text and page to that endpoint and appends the decoded rows to teacherNewsList, which the
 * adapter renders. Startup, pull-down and the search button fetch page 1, and the last two clear
 * the list first; pull-up fetches the next page only while totalpage is larger than pageNum. The
 * adapter calls back into doPhoto to open a teacher's home page and into doAttention to change a
 * follow, which drops that row on success.
 */
package com.sydaria.guoguo.ui.teachernews;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.TeacherNewsListAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherNewsListActivity extends GuoBaseFragmentActivity implements
		TeacherNewsListAdapter.Invoke, View.OnClickListener {

	/** 标题栏 */
	private TextView titleView;
	private Button seacherBtn;
	
	private EditText searchView;
	/** 显示列表 */
	private PullToRefreshListView teacherNewListView;
	/** 适配器 */
	private TeacherNewsListAdapter teahcerNewListAdapter;
	
	/**
	 * Intent "type" extra; it is both the title text and the key that picks url and adapterType.
	 */
	private String type = "";
	private String url = "";
	/**
	 * 0 for "我的关注", 1 for the two other list types, -1 when type is missing or unknown; passed to
	 * the adapter and sent as the flag in doAttention.
	 */
	private int adapterType = -1;
	private String urlDoconcern;
	
	/** 列表数据 */
	private List<Map<String, Object>> teacherNewsList;
	
	/**
	 * 1-based page of the last request; a failed next-page load steps it back to the page already
	 * shown.
	 */
	private int pageNum = 1;
	private final int pageSize = 15;
	private String userId;
	
	/**
	 * Page count from the last successful response; 0 until then, so a pull-up before any data
	 * reports that there is nothing more.
	 */
	private int totalpage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_new_list);
		initView();
		initData();
	}
	
	public void back(View view) {
		finish();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		seacherBtn = (Button) findViewById(R.id.btn_search);
		seacherBtn.setOnClickListener(this);
		type = getIntent().getStringExtra("type");
		titleView.setText(type);

		// Any other or missing type leaves url empty and adapterType at -1.
		if (type != null) {
			if (type.equals("我的关注")) {
				url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_myattention);
				adapterType = 0;
			} else if (type.equals("推荐关注")){
				url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_listrecommend);
				adapterType = 1;
			} else if (type.equals("本校名师")) {
				url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_listmyschool);
				adapterType = 1;
			}
		}
		teacherNewsList = new ArrayList<Map<String,Object>>();
		teacherNewListView = (PullToRefreshListView) findViewById(R.id.teacher_new_list);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		teacherNewListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		searchView = (EditText)findViewById(R.id.search_view);
		teahcerNewListAdapter = new TeacherNewsListAdapter(this, teacherNewsList, adapterType);
		teacherNewListView.setAdapter(teahcerNewListAdapter);
		teacherNewListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The page counter is reset and the old rows are cleared before fetching,
						// because doRefresh only appends.
						pageNum = 1;
						teacherNewsList.clear();
						teahcerNewListAdapter.notifyDataSetChanged();
						doRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With totalpage 3 and pageNum 2 this loads page 3; at pageNum 3 it only
						// shows the message instead.
						if (totalpage > pageNum) {
							pageNum++;
							doRefresh();
						} else {
							ToastUtils.showMessage("没有更多了");
							// No request runs here, so nothing else ends the refresh state; it is
							// cleared a second later.
							teacherNewListView.postDelayed(new Runnable() {
								@Override
								public void run() {
									teacherNewListView.onRefreshComplete();
								}
							}, 1000);
						}
					}
				});

	}

	@Override
	protected void initData() {
		urlDoconcern = getString(R.string.baseUrl) + getString(R.string.url_teachernews_doconcern);
		// "0" is sent as the id when nobody is logged in.
		if (user == null) {
			userId = "0";
		} else {
			userId = user.getUserId();
		}
		doRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the user on every return to the screen so later requests use the current login,
		// without reloading the list.
		if (user == null) {
			userId = "0";
		} else {
			userId = user.getUserId();
		}
	}

	/**请求当前页的列表数据*/
	private void doRefresh() {
		// The search box text is read on every call, so paging keeps the current filter.
		AbRequestParams params = new AbRequestParams();
		params.put("id", userId);
		params.put("aName", searchView.getText().toString().toString());
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject object = new JSONObject(content);
					String code = object.getString("code");
					String msg = object.getString("msg");
					// Only code "0000" counts as success; any other code shows the server's msg.
					if ("0000".equals(code)) {
						totalpage = Integer.parseInt(object.getString("totalpage"));
						List<Map<String, Object>> result = JSONUtil.getlistForJson(object.getString("result"));
						teacherNewsList.addAll(result);
						teahcerNewListAdapter.notifyDataSetChanged();
					}else {
						// Undoes the pageNum++ from pull-up so the next pull retries the same
						// page; page 1 stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					ToastUtils.showMessage("数据转换异常");
				}
			}

			@Override
			public void onStart() {
				startProgressDialog("正在加载");
			}

			// Runs after a response, so the dialog and the pull indicator are cleared whatever the
			// outcome.
			@Override
			public void onFinish() {
				stopProgressDialog();
				teacherNewListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				if (pageNum > 1) {
					pageNum--;
				}
				stopProgressDialog();
				teacherNewListView.onRefreshComplete();
				ToastUtils.showMessage(error.getMessage());
			}
		});
	}

	@Override
	public void doPhoto(String uId) {
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}
		// Builds single-quoted JSON-like text with uId and userId inserted unquoted, asking for
		// page 1 of 10 items with the header shown.
		StringBuffer jsonBuffer = new StringBuffer();
		jsonBuffer.append("{'id':").append(uId).append(",'loginId':")
				.append(userId).append(",'pageNum':1,").append("'pageSize':10,")
				.append("'isHeader':true}");
		Intent intent = new Intent(this, TeacherHomePageActivity.class);
		intent.putExtra("json", jsonBuffer.toString());
		startActivity(intent);
	}
	
	@Override
	public void doAttention(final String uId) {
		if (user == null) {
			ToastUtils.showMessage("请先登录");
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uId", uId);
		params.addBodyParameter("fId", userId);
		params.addBodyParameter("flag", String.valueOf(adapterType));
		String url = getString(R.string.baseUrl) + getString(R.string.url_teachernews_doconcern);
		GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Map<String, Object> map = JSONUtil.getMapForJson(responseInfo.result);
				if (String.valueOf(map.get("code")).equals("0000")) {
					// Removes only the first row whose id, as text, equals uId; an Integer id 42
					// matches uId "42".
					for (int i = 0; i < teacherNewsList.size(); i++) {
						Map<String,Object> m = teacherNewsList.get(i);
						if (uId.equals(String.valueOf(m.get("id")))) {
							teacherNewsList.remove(i);
							break;
						}
					}
					teahcerNewListAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showMessage(String.valueOf(map.get("msg")));
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showMessage("关注失败");
			}
		});

	}
	@Override
	public void onClick(View view) {
		// A new search restarts from page 1 with an empty list, like pull-down.
		if (view.getId() == R.id.btn_search) {
			pageNum = 1;
			teacherNewsList.clear();
			teahcerNewListAdapter.notifyDataSetChanged();
			doRefresh();
		}
	}
}
