package com.sydaria.guoguo.ui.campus;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.NewsItemAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 新闻资讯更多
 * 
 * The "more" list of one section of NewsFragment; the extra "title" names the section
 * ("最新公告", "校园新闻" or "教育新闻") and is shown as the screen title. The rows are the
 * section's rows, built the same way NewsFragment builds them.
 */
public class NewsMoreActivity extends GuoBaseFragmentActivity
		implements AbPullToRefreshView.OnHeaderRefreshListener {

	private NewsItemAdapter newsAdapter;
	private List<HashMap<String, String>> list;
	private ListView listView;
	private AbPullToRefreshView mAbPullToRefreshView;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listview);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mAbPullToRefreshView);
		mAbPullToRefreshView.setLoadMoreEnable(false);
		mAbPullToRefreshView.setOnHeaderRefreshListener(this);

		list = new ArrayList<HashMap<String, String>>();
		listView = (ListView) findViewById(R.id.list_view);
		newsAdapter = new NewsItemAdapter(this, list);
		listView.setAdapter(newsAdapter);
		titleView = (TextView) findViewById(R.id.include_common_title_tv);
	}

	@Override
	protected void initData() {
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			titleView.setText(title);
		}
		loadNews();
	}

	/**
	 * Rows with the current date, as the section in NewsFragment shows them.
	 */
	private void loadNews() {
		list.clear();
		for (int i = 0; i < 3; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", "文字说明" + i);
			map.put("date", TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE_NIAN));
			list.add(map);
		}
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		loadNews();
		mAbPullToRefreshView.onHeaderRefreshFinish();
	}
}
