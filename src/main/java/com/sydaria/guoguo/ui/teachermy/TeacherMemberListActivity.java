/*
 * Lists the members of a class for a teacher, with paging, pull-to-refresh, swipe-to-delete and an
 * add screen. initData builds the list and delete URLs and requests page 1, and doRefreshData
 * appends each page's members to memberModelList, which backs the adapter. Deleting a member,
 * pulling the header, and coming back with RESULT_OK from MemberAddActivity all reset currentPage
 * to 1, clear the list and reload. The list is therefore rebuilt from the server after every
 * change rather than edited locally.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.MemberModelAdapter;
import com.sydaria.guoguo.model.MemberModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherMemberListActivity extends GuoBaseActivity implements
		 AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener,
		View.OnClickListener {

	private AbPullToRefreshView abPullToRefreshView;
	private Button backBtn, addBtn;
	private SwipeMenuListView listView;
	private List<MemberModel> memberModelList;
	private MemberModelAdapter memberModelAdapter;
	private TextView titileView;
	/**
	 * Class passed in the launching intent under "class"; both requests send its "id" entry as
	 * classId, and the map is forwarded unchanged to MemberAddActivity.
	 */
	private HashMap classMap;
	private String url, urlDel;
	/**
	 * Set only by a successful list response, so it stays 0 until then and a footer pull before
	 * the first load finishes just reports no more data.
	 */
	private int totalPage;
	/**
	 * Request code matched in onActivityResult to recognise a return from the add screen.
	 */
	private final int RESULT_ADD = 251;
	/**
	 * 1-based page last requested; it is rolled back when a page fails.
	 */
	private int currentPage = 1;
	private final int pageSize = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		backBtn = (Button) findViewById(R.id.include_title_head_back);
		addBtn = (Button) findViewById(R.id.btn_add);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		listView = (SwipeMenuListView) findViewById(R.id.list_view);
		// Each row gets a single delete item, so the click listener below only ever receives index
		// 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem;
				deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x66,
						0x00)));
				// 90 dp converted to pixels for the current screen density.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("删除");
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			// 删除
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// position indexes memberModelList, the list backing the adapter, to find the
					// member's id.
					String userId = memberModelList.get(position).getId();
					doDel(userId);
					break;
				}
			}
		});
		memberModelList = new ArrayList<MemberModel>();
		memberModelAdapter = new MemberModelAdapter(this, memberModelList);
		listView.setAdapter(memberModelAdapter);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		titileView = (TextView) findViewById(R.id.include_title_head_title);
		titileView.setText("班级成员");
	}

	/**
	 * Removes one member from the class on the server; on a success code the whole list is
	 * reloaded from page 1 instead of dropping the row locally, and the server message is shown
	 * either way.
	 */
	private void doDel(String userId) {
		AbRequestParams params = new AbRequestParams();
		params.put("userId", userId);
		params.put("classId", classMap.get("id").toString());
		mAbHttpUtil.post(urlDel, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject jobj = new JSONObject(content);
					String code = jobj.getString("code");
					String msg = jobj.getString("msg");
					if ("0000".equals(code)) {
						// Reset before clearing so the reload starts at page 1 even if later pages
						// were already loaded.
						currentPage = 1;
						memberModelList.clear();
						memberModelAdapter.notifyDataSetChanged();
						doRefreshData();
						ToastUtils.showMessage(msg);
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
				// The list is left as it was when the delete request fails.
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {

			}
		});

	}

	@Override
	protected void initData() {
		classMap = (HashMap) getIntent().getSerializableExtra("class");
		url = getString(R.string.baseUrl)
				+ getString(R.string.url_teacher_member_list);
		urlDel = getString(R.string.baseUrl)
				+ getString(R.string.url_member_delete);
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
					String result = jobj.getString("result");
					if ("0000".equals(code)) {
						// totalPage is only updated for a success code, so a rejected page keeps
						// the previous value.
						totalPage = Integer.parseInt(jobj.getString(
								"totalpage") != null ? jobj
								.getString("totalpage") : "0");
						List<Map<String, Object>> dataList = JSONUtil
								.getlistForJson(result);
						// Rows are appended, so footer loads extend the list and every reset path
						// clears it first.
						for (Map<String, Object> map : dataList) {
							MemberModel model = new MemberModel();
							model.setId(map.get("id").toString());
							model.setName(map.get("name").toString());
							model.setRole(map.get("role").toString());
							model.setCoverImg(map.get("coverImg").toString());
							memberModelList.add(model);
						}
						memberModelAdapter.notifyDataSetChanged();
					} else if (currentPage > 1) {
						// Rolls back the counter so the next footer pull re-requests the rejected
						// page; page 1 is never decremented.
						currentPage--;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Example: a footer pull moves the page from 2 to 3, the request fails, and the
				// counter returns to 2, so the next pull asks for page 3 again.
				if (currentPage > 1) {
					currentPage--;
				}
				// Both indicators are stopped because either pull may have started this request.
				abPullToRefreshView.onFooterLoadFinish();
				abPullToRefreshView.onHeaderRefreshFinish();
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
				abPullToRefreshView.onFooterLoadFinish();
				abPullToRefreshView.onHeaderRefreshFinish();
			}
		});
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		currentPage = 1;
		memberModelList.clear();
		memberModelAdapter.notifyDataSetChanged();
		doRefreshData();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// Example: with totalPage 4 and currentPage 4 no request is sent, so the footer finish is
		// called here because no HTTP callback will do it.
		if (currentPage < totalPage) {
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
		case R.id.btn_add:
			// The class map is forwarded under the same "class" key this screen was launched with.
			intent = new Intent();
			intent.putExtra("class", classMap);
			intent.setClass(TeacherMemberListActivity.this,
					MemberAddActivity.class);
			TeacherMemberListActivity.this.startActivityForResult(intent,
					RESULT_ADD);
			break;
		}
	}

	/**
	 * Reused by onClick each time the add screen is launched.
	 */
	Intent intent;

	private int dp2px(int dp) {
		// Example: at density 2.0, 90 dp becomes 180 px; the cast truncates any fractional part.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns leave the list as it is; only RESULT_OK for RESULT_ADD triggers a
		// reload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ADD:
				currentPage = 1;
				memberModelList.clear();
				memberModelAdapter.notifyDataSetChanged();
				doRefreshData();
				break;
			}
		}
	}
}
