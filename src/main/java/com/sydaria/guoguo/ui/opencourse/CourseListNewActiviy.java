/*
 * Shows course categories in a list with pull-down refresh and lets the user switch between the
 * full category list and a fuzzy search by the typed text. The search button and the keyboard's
 * enter or search action point url at the search endpoint and call doRefreshData. The first load
 * and each pull-down use the full-list endpoint. Every successful response replaces the list
 * contents, and choosing a category through the adapter's Invoke callback opens
 * CourseMoreListActivity with its id and title.
 */
package com.sydaria.guoguo.ui.opencourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CourseCategoryModelAdapter;
import com.sydaria.guoguo.model.CourseCategoryModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseListNewActiviy extends GuoBaseFragmentActivity implements View.OnClickListener
					,AbPullToRefreshView.OnHeaderRefreshListener,CourseCategoryModelAdapter.Invoke,TextView.OnEditorActionListener{
	private ImageButton btnMenu;
	private Button btnSearch;
	
	private ImageButton backButton;
	private ListView listView;
	private List<CourseCategoryModel> list;
	private CourseCategoryModelAdapter courseCategoryModelAdapter;
	
	private String urlCourseList;//全部课程
	private String urlSeacherLike;//模糊搜索课程
	/**
	 * Once initData has run, this holds one of urlCourseList or urlSeacherLike; doRefreshData
	 * compares it by reference to decide whether to send the search text.
	 */
	private String url;//具体的请求地址；
	private AbPullToRefreshView abPullToRefreshView;
	private TextView searchView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		initView();
		// Runs after initView because the first request reads searchView's text and fills the list
		// and adapter created there.
		initData();
	}
	
	@Override
	protected void initView() {
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		
		searchView = (TextView) findViewById(R.id.search_view);
		searchView.setOnEditorActionListener(this);
		
		btnMenu = (ImageButton) findViewById(R.id.menu_id);
		btnMenu.setOnClickListener(this);
		
		backButton = (ImageButton) findViewById(R.id.include_title_head_back);
		backButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.list_view);
		
		abPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
		// Only header refresh is used; this screen does not page its results.
		abPullToRefreshView.setLoadMoreEnable(false);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		list = new ArrayList<CourseCategoryModel>();
		courseCategoryModelAdapter = new CourseCategoryModelAdapter(this,list);
		listView.setAdapter(courseCategoryModelAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			InputMethodManager ipmService = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			ipmService.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			// Search uses the fuzzy endpoint, but doRefreshData still falls back to the full list
			// when the text box is empty.
			this.url = this.urlSeacherLike;
			doRefreshData();
			ipmService.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
			break;
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		case R.id.menu_id:
			openMenu();
			break;
		}
	}
	
	/**
	 * Reused for each menu launch; only openMenu assigns it.
	 */
	Intent intent;
	private void openMenu() {
		intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
	}

	@Override
	protected void initData() {
		urlCourseList = getString(R.string.baseUrl) + getString(R.string.url_course_home);
		urlSeacherLike = getString(R.string.baseUrl) + getString(R.string.url_course_search_like);
		this.url = this.urlCourseList;
		this.doRefreshData();
	}

	@Override
	public void onHeaderRefresh(final AbPullToRefreshView view) {
		// Pull-down always reloads the full list, even while search text is present, because url
		// is reset before the request.
		this.url = this.urlCourseList;
		this.doRefreshData();
	}
	
	private void doRefreshData() {
		// Empty search text overrides any earlier choice, so searching with nothing typed loads
		// the full list.
		if("".equals(searchView.getText().toString()))this.url = this.urlCourseList;
		AbRequestParams params;
		// The reference comparison works because url is only ever assigned from these two fields;
		// the full list takes no parameters, and the search sends the text as "value".
		if(this.url == this.urlCourseList){
			params = new AbRequestParams();
		} else {
			params = new AbRequestParams();
			params.put("value", searchView.getText().toString());
		}
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					String msg = obj.getString("msg");
					if("0000".equals(code)) {
						String result = obj.getString("result");
						// Cleared only on success, so the list is replaced rather than appended,
						// and a failed or malformed response leaves the previous entries on
						// screen.
						list.clear();
						List<CourseCategoryModel> list_course = JSON.parseObject(
								result,new TypeReference<List<CourseCategoryModel>>(){});
						list.addAll(list_course);
						courseCategoryModelAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

			}
			
			@Override
			public void onFinish() {
				// onFinish and onFailure both end the header refresh, so the pull indicator stops
				// after either outcome.
				abPullToRefreshView.onHeaderRefreshFinish();
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());	
				abPullToRefreshView.onHeaderRefreshFinish();
			}

		});
	}
	
	@Override
	public void doSomething(String id,String title) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("title", title);
		openActivity(CourseMoreListActivity.class, bundle);
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// IME_NULL is what an enter-key press reports; together with the search action it starts a
		// fuzzy search.
		if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager ipmService = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			ipmService.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			this.url = this.urlSeacherLike;
			doRefreshData();
			ipmService.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
		}
		// Returning true consumes every editor action, including those that start no search.
		return true;
	}
}
