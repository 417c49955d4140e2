/*
 * Shows a paged list of items loaded by POST requests with pageNum and pageSize, and appends each
 * page to one list backed by FamousListAdapter. Pull-down resets to page 1 and empties the list
 * before requesting. Pull-up requests the next page only while pageNum is below the totalpage from
 * the last response. After each page the pull mode is narrowed to pull-down if the row count is
 * not a whole number of pages. Tapping a row opens PlayActivity with a CourseInfo built from that
 * row.
 */
package com.sydaria.guoguo.ui.newopencourse;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.FamousListAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo_new.model.CourseInfo;
import com.sydaria.guoguo_new.ui.PlayActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FamousSchoolMoreListActivity extends GuoBaseActivity {

    FamousListAdapter famousListAdapter;
    private PullToRefreshListView listView;
    private List<Map<String, Object>> famouslist;

    /**
     * 1-based page number. It is incremented before a pull-up request and rolled back by one when
     * that request fails.
     */
    private int pageNum = 1;
    /**
     * Rows requested per page; also the divisor in the mode check after each response.
     */
    private int pageSize = 15;

    private String moreUrl;

    private View backView;

    /**
     * Page count from the last successful response. It stays 0 until one arrives, so a pull-up
     * before then shows the no-more-data message.
     */
    private int totalpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_school_more_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {

        famouslist = new ArrayList<Map<String, Object>>();

        famousListAdapter = new FamousListAdapter(FamousSchoolMoreListActivity.this, famouslist);

        backView = findViewById(R.id.include_common_title_left_layout);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.more_listview);

        // Both directions start enabled; onSuccess narrows this after each page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setAdapter(famousListAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The list is emptied before the request so that page 1 replaces it rather than
                // extending it. Notifying first also clears the rows on screen while the request
                // runs.
                pageNum = 1;
                famouslist.clear();
                famousListAdapter.notifyDataSetChanged();
                doRefresh();

                // The indicator is also cleared after one second, in addition to the calls in the
                // request callbacks.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示的label
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Example: totalpage 3 and pageNum 2 request page 3; the next pull-up finds 3 < 3
                // false and shows the message instead.
                if (pageNum < totalpage) {
                    pageNum = pageNum + 1;
                    doRefresh();
                } else {
                    ToastUtils.showMessage("没有更多数据了");
                }

                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FamousSchoolMoreListActivity.this, PlayActivity.class);

                // The row map must hold id, name, uu and vu, which are copied into the CourseInfo
                // passed as "info".
                Map<String, Object> zxMap = (Map<String, Object>) parent.getAdapter().getItem(position);

                String uu = zxMap.get("uu").toString();
                String vu = zxMap.get("vu").toString();
                CourseInfo info = new CourseInfo();
                info.setId(zxMap.get("id").toString());
                info.setName(zxMap.get("name").toString());
                info.setUu(uu);
                info.setVu(vu);
                intent.putExtra("info", info);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void initData() {
        moreUrl = getString(R.string.baseUrl) + getString(R.string.url_famous_more);
        // Loads page 1 on open, with pageNum still at its initial value.
        doRefresh();
    }

    /**
     * Opens SeachListActivity with type "famous".
     */
    public void rightClick(View v){
        Intent intent = new Intent();
        intent.setClass(FamousSchoolMoreListActivity.this, SeachListActivity.class);
        intent.putExtra("type","famous");
        startActivity(intent);
    }

    private void doRefresh() {
        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);

        // userId is sent only for a logged-in user; otherwise the parameter is left out.
        if (user != null) {
            params.put("userId", user.getUserId());
        }

        mAbHttpUtil.post(moreUrl, params, new AbStringHttpResponseListener() {

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                listView.onRefreshComplete();//更新完毕
                // Undoing the increment lets the next pull-up ask for the same page again. Page 1
                // is never decremented.
                if (pageNum > 1) {
                    pageNum = pageNum - 1;
                }
                ToastUtils.showMessage(error.getMessage());

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    String code = obj.getString("code");
                    String msg = obj.getString("msg");

                    if ("0000".equals(code)) {
                        String total = obj.getString("totalpage");
                        // totalpage is refreshed on every successful page, so the pull-up limit
                        // follows the latest count in the response.
                        totalpage = Integer.parseInt(total);
                        String bbs = obj.getString("result");
                        List<Map<String, Object>> famouslist1 = JSONUtil
                                .getlistForJson(bbs);

                        // Rows are appended, so pages build up until a pull-down clears the list.
                        famouslist.addAll(famouslist1);

                        famousListAdapter.notifyDataSetChanged();


                        // With pageSize 15: 15 or 30 rows keep both directions, while 20 rows or
                        // 0 rows allow pull-down only.
                        if (famouslist.size() % pageSize == 0 && famouslist.size() != 0) {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // A non-success code shows the response's msg and leaves the list as it
                        // was. A pageNum raised by pull-up keeps its new value.
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    // A JSON error shows a fixed message. Because addAll runs only after parsing,
                    // no rows from the failed page are added.
                    ToastUtils.showMessage("服务端出错,请联系管理员");
                }
                // Runs after both branches and the catch, so the indicator ends on every success
                // callback, whether or not the body parsed.
                listView.onRefreshComplete();
            }

        });
    }

}
