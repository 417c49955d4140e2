/*
 * On start and on each pull, posts userId and regionId to the famous-school home URL, turns its
 * "reformlist" into maps, sorts them and replaces the list contents in place. Rows show only
 * "name"; a tap reads the row back through the adapter and passes its name and code on. A failed
 * request or a JSON error shows a toast and keeps the old rows. onFinish ends the pull indicator,
 * also after the first load, which starts without a pull.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.ui.newopencourse.CultureActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All famous schools of the region (the "reformlist" of the famous-school home), in their "sort"
 * order. A row opens that school's videos in CultureActivity (type "school"). Pull down to reload.
 */
public class FamousSchoolListActivity extends GuoBaseActivity {

	private PullToRefreshListView listView;
	/**
	 * The adapter holds this same list object, so it is only cleared and refilled, never
	 * reassigned.
	 */
	private List<Map<String, Object>> schoolList;
	private SimpleAdapter schoolAdapter;
	private View backView;
	/**
	 * url and regionId are set once in initData and reused by every doRefresh.
	 */
	private String url;
	private String regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_famous_school_more_list);
		// initView must run before initData, because doRefresh's callbacks use listView and
		// schoolAdapter.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		schoolList = new ArrayList<Map<String, Object>>();
		schoolAdapter = new SimpleAdapter(this, schoolList, android.R.layout.simple_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 });

		backView = findViewById(R.id.include_common_title_left_layout);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (PullToRefreshListView) findViewById(R.id.more_listview);
		// The list comes whole in one answer, so there is nothing to load at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setAdapter(schoolAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				doRefresh();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list has a header row, so the item comes from the adapter
				// and not from schoolList by position.
				Map<String, Object> school = (Map<String, Object>) parent.getAdapter().getItem(position);
				// A position that gives no data row returns null and the tap is ignored.
				if (school == null) {
					return;
				}
				Intent intent = new Intent(FamousSchoolListActivity.this, CultureActivity.class);
				intent.putExtra("type", "school");
				// String.valueOf turns a missing name or code into the text "null" instead of
				// failing.
				intent.putExtra("schoolname", String.valueOf(school.get("name")));
				intent.putExtra("schoolcode", String.valueOf(school.get("code")));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void initData() {
		// Same region fallback as the famous-school home.
		regionId = PreferencesUtils.getString(this, "regionId");
		// With no stored region (null), a fixed default region id is sent instead.
		if (regionId == null) {
			regionId = "370100";
		}
		url = getString(R.string.baseUrl) + getString(R.string.url_famous_home);
		doRefresh();
	}

	private void doRefresh() {
		AbRequestParams params = new AbRequestParams();
		// A signed-out user is sent an empty userId rather than no parameter.
		if (user != null) {
			params.put("userId", user.getUserId());
		} else {
			params.put("userId", "");
		}
		params.put("regionId", regionId);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Throws JSONException when the answer has no "reformlist", which the catch
					// below turns into a toast.
					List<Map<String, Object>> schools = JSONUtil.getlistForJson(obj.getString("reformlist"));
					Collections.sort(schools, new SortComparator());
					// Rows are replaced only after parsing and sorting finish, so a bad answer
					// leaves the previous list on screen.
					schoolList.clear();
					schoolList.addAll(schools);
					schoolAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					ToastUtils.showMessage("服务端出错,请联系管理员");
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				// Stops the pull animation once the request ends, whether it succeeded or failed.
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Ascending by the integer in "sort".
	 */
	private static class SortComparator implements Comparator<Map<String, Object>> {
		@Override
		public int compare(Map<String, Object> m1, Map<String, Object> m2) {
			// Every row needs a "sort" value whose text is an integer; rows with sort 3, 1 and 2
			// end up in the order 1, 2, 3.
			return Integer.parseInt(m1.get("sort").toString()) - Integer.parseInt(m2.get("sort").toString());
		}
	}
}
