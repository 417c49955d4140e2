/*
 * Shows three news sections, each a ListView with a "more" link. onCreateView inflates the layout
 * first, and only then calls initView, because every lookup goes through the view field. The three
 * lists share one adapter over the sample data from getNews, so each section lists the same items.
 * Tapping a "more" link opens NewsMoreActivity and passes that section's heading as the "title"
 * extra.
 */
package com.sydaria.guoguo.fragment.campus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.NewsItemAdapter;
import com.sydaria.guoguo.ui.campus.NewsMoreActivity;
import com.sydaria.guoguo.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻资讯Fragment
 */
public class NewsFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Root of the inflated layout. onCreateView sets it, and initView's findViewById calls depend
	 * on it.
	 */
	private View view;
	
    private	TextView moreTv1;
    private	TextView moreTv2;
    private	TextView moreTv3;
	
    private	ListView listView1;
    private	ListView listView2;
    private	ListView listView3;
    
    private NewsItemAdapter newsItemAdapter;
    /**
     * initView replaces this with the list from getNews, so the initial empty list only exists
     * before that.
     */
    private List<HashMap<String,String>> datas = new ArrayList<HashMap<String,String>>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news, container, false);
		
		initView();
		
		return view;
	}

	private void initView() {
		
		moreTv1 = (TextView) view.findViewById(R.id.news_notice_more);
		moreTv1.setOnClickListener(this);
		moreTv2 = (TextView) view.findViewById(R.id.news_school_new_more);
		moreTv2.setOnClickListener(this);
		moreTv3 = (TextView) view.findViewById(R.id.news_educate_new_more);
		moreTv3.setOnClickListener(this);
		
		listView1 = (ListView) view.findViewById(R.id.news_notice_listView);
		listView2 = (ListView) view.findViewById(R.id.news_school_new_listView);
		listView3 = (ListView) view.findViewById(R.id.news_educate_new_listView);
		
		datas = getNews();
		// One adapter instance backs all three lists, so any change to datas or the adapter
		// appears in every section at once.
		newsItemAdapter = new NewsItemAdapter(getActivity(), datas);
		listView1.setAdapter(newsItemAdapter);
		listView2.setAdapter(newsItemAdapter);
		listView3.setAdapter(newsItemAdapter);
 	}

	/**
	 * 生成三条带当前日期的示例新闻数据
	 */
	public List<HashMap<String,String>> getNews() {
		List<HashMap<String,String>> temp = new ArrayList<HashMap<String,String>>();
		// Builds exactly three entries, titled "文字说明0", "文字说明1" and "文字说明2".
		for (int i = 0; i < 3; i++) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("title", "文字说明"+i);
			// The current time is read on each pass and formatted by TimeUtils with the
			// DATE_FORMAT_DATE_NIAN pattern, so all entries carry the current date.
			map.put("date", TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE_NIAN));
			temp.add(map);
		}
		return temp;
	}

	@Override
	public void onClick(View v) {
		// A new Intent is built for each click. Only the three "more" ids start an activity; any
		// other id falls to default and does nothing.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.news_notice_more:
			intent.setClass(getActivity(), NewsMoreActivity.class);
			// NewsMoreActivity receives the section heading under the "title" key. For example,
			// tapping news_school_new_more sends "校园新闻".
			intent.putExtra("title", "最新公告");
        	startActivity(intent);
			break;
		case R.id.news_school_new_more:
			intent.setClass(getActivity(), NewsMoreActivity.class);
			intent.putExtra("title", "校园新闻");
        	startActivity(intent);
			break;
		case R.id.news_educate_new_more:
			intent.setClass(getActivity(), NewsMoreActivity.class);
			intent.putExtra("title", "教育新闻");
        	startActivity(intent);
			break;
		default:
			break;
		}
	}
}
