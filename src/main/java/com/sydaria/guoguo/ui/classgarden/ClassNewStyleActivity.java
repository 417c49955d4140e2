/*
 * Shows a grid of class photo-gallery entries fetched in one POST request and opens a detail
 * screen for the tapped entry. initView builds the grid around an empty list that it shares with
 * the adapter. initData builds the endpoint from string resources, reads classId from the
 * launching intent and requests everything as one page. The response callback refills that same
 * list in place and notifies the adapter, so the grid redraws from it.
 */
package com.sydaria.guoguo.ui.classgarden;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleGridAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassNewStyleActivity extends GuoBaseFragmentActivity {
	/**
	 * Held by ClassStyleGridAdapter by reference, so it must be changed in place (clear/addAll);
	 * assigning a new list would leave the grid showing the old one.
	 */
	private List<Map<String, Object>> listClassStyle;

	private String url;
	private String title;
	private TextView titleView;
	private GridView classStyleGrid;
	private ClassStyleGridAdapter classStyleGridAdapter;

	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_new_style);

		initView();
		initData();
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
		titleView.setText("班级风采");
		listClassStyle = new ArrayList<Map<String, Object>>();
		classStyleGrid = (GridView) findViewById(R.id.class_style_grid);
		classStyleGridAdapter = new ClassStyleGridAdapter(this, listClassStyle);
		classStyleGrid.setAdapter(classStyleGridAdapter);
		classStyleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Each item map needs an "id" entry; without one, toString is called on null and
				// throws a NullPointerException.
				bundle.putString("cid", listClassStyle.get(position).get("id")
						.toString());
				bundle.putString("title", "班级风采");
				openActivity(ClassStyleDetailActivity.class, bundle);
			}
		});
	}

	@Override
	protected void initData() {
		url = getString(R.string.baseUrl) + getString(R.string.url_class_style);
		classId = getIntent().getStringExtra("classId");
		doRefreshData();
	}

	private void doRefreshData() {
		AbRequestParams params = new AbRequestParams();

		params.put("classId", classId);
		params.put("pageNum", 1);
		// One page of up to 1000 items is requested, and no further pages are ever fetched.
		params.put("pageSize", 1000);
		params.put("reqCode", "ClassStyle");

		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Cleared only on a "0000" reply; any other reply keeps the previous items and shows
				// the server message.
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = JSONUtil.getMapForJson(content);
				// Appending "" turns a missing code into the text "null", which fails the "0000"
				// test instead of throwing.
				String code = map.get("code") + "";
				String msg = map.get("msg") + "";
				if (code.equals("0000")) {
					list = JSONUtil.getlistForJson(map.get("result") + "");
					listClassStyle.clear();
					if (list != null) {
						listClassStyle.addAll(list);
					}
				} else {
					ToastUtils.showMessage(msg);
				}
				// Runs on both branches, so a failed reply still redraws the grid from the items
				// it already had.
				classStyleGridAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				ToastUtils.showMessage(error.getMessage());
			}

			@Override
			public void onFinish() {
			}
		});
	}
}
