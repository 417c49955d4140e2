/*
 * Runs a paged course search. The typed text is posted with a page number and page size to a
 * search endpoint. Each successful response's items are appended to searchList, and the grid
 * adapter redraws from that shared list. Pressing a keyboard action or pulling down clears the
 * list and fetches page 1, while pulling up fetches the next page only while pageNum is below the
 * server's totalpage. Tapping a result opens PlayActivity with a CourseInfo built from that item's
 * map. The intent's "type" extra picks the endpoint and decides whether a "newest" parameter is
 * sent.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SeachListActivity extends GuoBaseActivity{
	
	private EditText seachEdit;
	private Button seachButton;
	private PullToRefreshGridView seachGridView;
	/**
	 * Backing list shared with courseNewGridAdapter; pages are appended to it, so it is cleared
	 * whenever pageNum goes back to 1.
	 */
	private List<Map<String,Object>> searchList;
	private CourseNewGridAdapter courseNewGridAdapter;
	private int pageNum = 1;
	private int pageSize = 15;
	/**
	 * Set from each successful response; it stays 0 until the first one arrives, so a pull-up
	 * before then only shows the no-more-data message.
	 */
	private int totalpage ;
	
	//请求的url
	private String  url ;
	/**
	 * Endpoint without a query string, chosen once in initData; doRefresh appends the paging and
	 * name values to it for each request.
	 */
	private String  tempurl ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_seach_list);
		initView();
		initData();
	
	}
	
	@Override
	protected void initView() {
		searchList = new ArrayList<Map<String,Object>>();
		courseNewGridAdapter = new CourseNewGridAdapter(SeachListActivity.this,searchList);
		seachEdit = (EditText) findViewById(R.id.seach_text);
		seachEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Fires for any editor action and consumes it by returning true; the list is emptied
			// and pageNum reset so a new search starts at page 1 instead of appending to the old
			// results.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchList.clear();
				courseNewGridAdapter.notifyDataSetChanged();
				pageNum = 1;
				doRefresh();
				return true;
			}
		});
		 
		seachGridView = (PullToRefreshGridView) findViewById(R.id.course_seach_listview);
		seachGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(label);
				pageNum = 1;
				searchList.clear();
				courseNewGridAdapter.notifyDataSetChanged();
				doRefresh();
				seachGridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// Example: with totalpage 3, pull-ups on pages 1 and 2 fetch pages 2 and 3, and at
				// pageNum 3 the toast is shown instead of a request.
				if (pageNum < totalpage) {
					String label = DateUtils.formatDateTime(
							getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy()
					.setLastUpdatedLabel(label);
					pageNum ++;
					doRefresh();
				}else {
					ToastUtils.showMessage("没有更多数据了");
				}
				seachGridView.onRefreshComplete();
			}
		});
		seachGridView.setAdapter(courseNewGridAdapter);	
		
		
		seachButton = (Button) findViewById(R.id.btn_course_category);
		seachButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		seachGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(SeachListActivity.this,PlayActivity.class);
				// Items are the maps parsed from the response's result array; their "uu", "vu",
				// "id" and "name" values are copied into the CourseInfo sent to PlayActivity under
				// the "info" extra.
				Map<String,Object> map = (Map<String, Object>) parent.getAdapter().getItem(position);
				String uu = map.get("uu").toString();
				String vu = map.get("vu").toString();
				CourseInfo info = new CourseInfo();
				info.setId(map.get("id").toString());
				info.setName(map.get("name").toString());
				info.setUu(uu);
				info.setVu(vu);
				intent.putExtra("info", info);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initData() {
		// No type extra selects the general course search URL; "famous" selects the
		// famous-recommendation search URL.
		String type = getIntent().getStringExtra("type");
		if (type==null) {
			tempurl =(getString(R.string.baseUrl) + getString(R.string.url_course_seach));
		}else if("famous".equals(getIntent().getStringExtra("type"))){
			tempurl =(getString(R.string.baseUrl) + getString(R.string.url_famous_recommend_seach));
		}
	}
	
	private void doRefresh(){
		String searchName = seachEdit.getText().toString();
		AbRequestParams params = new AbRequestParams();
		// The same pageNum, pageSize and name are also written into the query string below, so the
		// server receives them both as post parameters and in the URL.
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("name", searchName);
		// Only the general search, launched without a type extra, sends newest=0.
		if (getIntent().getStringExtra("type")==null) {
			params.put("newest", "0");
		}
		// 搜索词放进查询串前先编码
		String encodedName;
		try {
			// Java always supports UTF-8, so the raw-text fallback is not expected to run; for
			// example, a name "a b" on page 2 gives "?pageNum=2&pageSize=15&name=a+b".
			encodedName = URLEncoder.encode(searchName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedName = searchName;
		}
		 url = tempurl+ "?"+"pageNum="+pageNum+"&pageSize="+pageSize+"&name="+encodedName;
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
					// "0000" marks success; any other code shows the server's msg and leaves the
					// list unchanged.
					if ("0000".equals(code)) {
						totalpage = Integer.parseInt(obj.getString("totalpage"));//获取总页数
						String result = obj.getString("result");
						List<Map<String, Object>> list_data = JSONUtil.getlistForJson(result);
						// Appending instead of replacing is what lets pull-up pages accumulate;
						// the reset paths clear the list before their request.
						searchList.addAll(list_data);
						courseNewGridAdapter.notifyDataSetChanged();
					} else {
						ToastUtils.showMessage(msg);
					}
				} catch (JSONException e) {
					// Reached when the content is not JSON or lacks code, msg, totalpage or
					// result; msg is read before the code check, so it is required even on
					// success.
					ToastUtils.showMessage("服务端出错,请联系管理员");
				}
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());	
			}
		});
		
		
		
		
	}
	
	
	
	

}
