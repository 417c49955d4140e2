/*
 * Lists a device's SOS numbers in a pull-to-refresh list where swiping a row shows a delete
 * action. initData builds the URLs and the list that backs the adapter, then doRefreshData fetches
 * up to 10000 entries in one page and refills that list. The add button opens SOSAddActivity with
 * the device model, and a RESULT_OK from it with RESULT "Add" triggers a refresh. Deleting posts
 * the row's id and then reloads the list.
 */
package com.sydaria.guoguo.ui.devicemanage;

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
import com.sydaria.guoguo.adapter.SOSModelAdapter;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.SOSModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSListActivity extends GuoBaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener {

	private DeviceModel deviceModel;

	private Button backBtn;
	private Button btnAdd;
	private TextView titleView;

	private SwipeMenuListView listView;
	private AbPullToRefreshView abPullToRefreshView;

	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place and never
	 * replaced; notifyDataSetChanged in onFinish makes the change show.
	 */
	private List<SOSModel> list;
	private SOSModelAdapter sosModelAdapter;

	private String url, delUrl;

	/**
	 * Request code for SOSAddActivity; onActivityResult refreshes only for this code.
	 */
	private final int RESULT_ADD = 501;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);

		backBtn = (Button) findViewById(R.id.include_title_head_back);
		backBtn.setOnClickListener(this);

		listView = (SwipeMenuListView) findViewById(R.id.list_view);

		titleView = (TextView) findViewById(R.id.include_title_head_title);
		titleView.setText("SOS");

		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		// Only pull-down refresh is used, since doRefreshData asks for every entry in a single
		// page.
		abPullToRefreshView.setLoadMoreEnable(false);
		abPullToRefreshView.setOnHeaderRefreshListener(this);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Each row gets one orange, 90dp-wide "删除" item, which onMenuItemClick receives as
			// index 0.
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x7F,
						0x00)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("删除");
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// position indexes list, the same list the adapter shows.
					SOSModel item = list.get(position);
					doDel(item);
					break;
				}
			}

		});

	}

	/**
	 * Posts the user and the row's id; unlike the other replies here, success is judged by "code"
	 * being "0000".
	 */
	private void doDel(SOSModel item) {
		AbRequestParams params = new AbRequestParams();
		params.put("createUser", user.getUserId());
		params.put("id", item.getId());
		mAbHttpUtil.post(delUrl, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(int paramInt, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String code = obj.getString("code");
					if ("0000".equals(code)) {
						doRefreshData();
					} else {
						ToastUtils.showMessage(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {
				// onFinish refreshes after every delete request, so a successful delete sends two
				// refresh requests and a failed one still sends one.
				doRefreshData();
			}

			@Override
			public void onFailure(int paramInt, String content, Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

		});

	}

	@Override
	protected void initData() {
		url = getString(R.string.baseUrl) + getString(R.string.url_sos_list);
		delUrl = getString(R.string.baseUrl) + getString(R.string.url_sos_del);
		deviceModel = (DeviceModel) getIntent().getSerializableExtra(
				"deviceModel");
		list = new ArrayList<SOSModel>();
		sosModelAdapter = new SOSModelAdapter(SOSListActivity.this, list);
		listView.setAdapter(sosModelAdapter);
		doRefreshData();
	}

	/**
	 * Asks for page 1 with pageSize 10000 for this user and device, then on a "success" result
	 * rebuilds list from "pageList".
	 */
	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();
		params.put("pageNum", "1");
		params.put("pageSize", "10000");
		params.put("createUser", user.getUserId());
		params.put("eiImei", deviceModel.getEqId());

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int paramInt, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String pageList = obj.getString("pageList");
					String result = obj.getString("result");
					if ("success".equals(result)) {
						// The list is cleared only on a "success" result; any other reply leaves
						// the old rows in place.
						list.clear();
						for (Map<String, Object> map : JSONUtil
								.getlistForJson(pageList)) {
							SOSModel model = new SOSModel();
							// Each entry keeps only its "esosTel" number and "id"; the id is what
							// doDel sends.
							model.setPhoneNumber(map.get("esosTel").toString());
							model.setId(map.get("id").toString());
							list.add(model);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				abPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFinish() {
				// The adapter is told about the new list contents only here, after the request
				// ends.
				sosModelAdapter.notifyDataSetChanged();
				abPullToRefreshView.onHeaderRefreshFinish();
			}

			@Override
			public void onFailure(int paramInt, String content, Throwable error) {
				abPullToRefreshView.onHeaderRefreshFinish();
				ToastUtils.showMessage(error.getMessage());
			}

		});

	}

	/**
	 * Turns density-independent pixels into pixels with the screen's density and truncates the
	 * result, e.g. 90dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			Bundle bundle = new Bundle();
			bundle.putSerializable("deviceModel", deviceModel);
			openActivityForResult(SOSAddActivity.class, bundle, RESULT_ADD);
			break;
		case R.id.include_title_head_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		doRefreshData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ADD:
				// SOSAddActivity sets RESULT "Add" on its only RESULT_OK path; the comparison
				// ignores case.
				if ("Add".equalsIgnoreCase(data.getStringExtra("RESULT"))) {
					doRefreshData();
				}
				break;
			default:
				break;
			}
		}
	}

}
