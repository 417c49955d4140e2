/*
 * Lists the help requests waiting for the logged-in teacher's review and opens one for approval.
 * doRefreshData posts the user id and replaces the whole list with the result. It runs on
 * creation, on pull-down refresh, on a local ACTION_UPDATE_HELP broadcast, and when
 * HelpCheckActivity returns RESULT_OK. Tapping a row passes that row's map to HelpCheckActivity.
 * The broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.sydaria.guoguo.ui.teachermy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ParentCheckAdapter;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  老师审核求救列表
 */
public class HelpCheckListActivity extends GuoBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ParentCheckAdapter parentCheckAdapter;
    private Button backBtn, btnAdd;
    /**
     * Request code for HelpCheckActivity, checked in onActivityResult together with RESULT_OK.
     */
    private final int RESULT_CHECK = 201;
    private Intent intent;
    private TextView titleView;
    private ListView listView;
    private AbPullToRefreshView abPullToRefreshView;
    private String url;
    /**
     * The same list object is given to parentCheckAdapter, and doRefreshData only changes it in
     * place with clear and addAll.
     */
    private List<Map<String, Object>> mapList ;
    private int currentPage = 1;
    private final int pageSize = 15;

    /**
     * Any broadcast matching the filter registered in onCreate triggers a full reload.
     */
    BroadcastReceiver NumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doRefreshData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        IntentFilter filter = new IntentFilter();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        filter.addAction(Constant.ACTION_UPDATE_HELP);
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent through
        // the same local manager reach it. onDestroy removes it.
        broadcastManager.registerReceiver(NumReceiver, filter);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(NumReceiver);
        super.onDestroy();
    }

    private void doRefreshData() {
        // Only userId is sent, so every reload fetches and replaces the whole list.
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("userId", user.getUserId());
        mAbHttpUtil.post(url, abRequestParams, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    // All three fields are required. A missing one throws JSONException, which is
                    // caught below and leaves the list as it was.
                    String msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {
                        List<Map<String, Object>> data = JSONUtil.getlistForJson(result);
                        // Clearing first drops old rows. An empty or null result therefore leaves
                        // an empty list, and both branches notify the adapter so the view matches.
                        mapList.clear();
                        if (null != data && data.size() > 0) {
                            mapList.addAll(data);
                            parentCheckAdapter.notifyDataSetChanged();
                        } else {
                            parentCheckAdapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Called after success or failure, so the pull-down header always stops
                // refreshing.
                abPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }

    @Override
    protected void initView() {
        abPullToRefreshView = (AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);

        // Only pull-down refresh is available, because load-more is turned off.
        abPullToRefreshView.setLoadMoreEnable(false);

        btnAdd = (Button) findViewById(R.id.btn_add);
        // The layout's add button is not used here.
        btnAdd.setVisibility(View.GONE);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("待审核求助");
        // The list must exist before the adapter is built on it.
        mapList = new ArrayList<Map<String, Object>>();
        parentCheckAdapter = new ParentCheckAdapter(this, mapList);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(parentCheckAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        url = getString(R.string.baseUrl) + getString(R.string.url_teacher_help_list);
        doRefreshData();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        doRefreshData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        intent = new Intent();
        // The row map is cast to HashMap so it can go in the intent as a Serializable under
        // "help", the key HelpCheckActivity reads.
        intent.putExtra("help", (HashMap) mapList.get(i));
        intent.setClass(this, HelpCheckActivity.class);
        startActivityForResult(intent, RESULT_CHECK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only when the detail screen finished a check successfully. A back
        // press returns without RESULT_OK and changes nothing.
        if (RESULT_OK == resultCode && RESULT_CHECK == requestCode) {
            // 刷新数据
            doRefreshData();
        }
    }
}
