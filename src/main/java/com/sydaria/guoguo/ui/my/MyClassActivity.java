/*
 * Shows the user's classes in a pull-to-refresh swipe list and keeps that list current.
 * doRefreshData posts the user id to the my-class endpoint. On code "0000" it refills the shared
 * list in place and notifies the adapter bound in initView, so initView must run before initData.
 * A reload is triggered by the pull gesture, by a local ACTION_UPDATE_CLASS broadcast, or by a
 * child screen that returns RESULT_OK with RESULT "Add". Tapping a row hands its ClassModel to
 * MyClassDetail.
 */
package com.sydaria.guoguo.ui.my;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassModelAdapter;
import com.sydaria.guoguo.model.ClassModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的班级
 */
public class MyClassActivity extends GuoBaseActivity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {
    private AbPullToRefreshView abPullToRefreshView = null;
    private TextView titleView;
    private Button backBtn;
    private Button addBtn;
    private SwipeMenuListView listView;
    private ClassModelAdapter classModelAdapter;
    /**
     * Backing list shared with classModelAdapter. doRefreshData clears and refills this same
     * instance rather than replacing it, so the adapter keeps reading the rows it was given.
     */
    private List<ClassModel> list;
    /**
     * Endpoint assembled in initData; doRefreshData reads it on every reload, so it must be set
     * before the first request.
     */
    private String url;

    /**
     * Request code used for both ClassAddActivity and MyClassDetail, so onActivityResult treats
     * results from either screen the same way.
     */
    private final int RESULT_ADD = 700;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        // Only the header refresh is used; loading further pages is off, so each refresh reloads
        // the whole list.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("我的班级");
        list = new ArrayList<>();
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        addBtn = (Button) findViewById(R.id.btn_add);
        backBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        listView = (SwipeMenuListView) findViewById(R.id.list_view);
        classModelAdapter = new ClassModelAdapter(this, list);
        listView.setAdapter(classModelAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        url = getString(R.string.baseUrl) + getString(R.string.url_parentmode_myclass);
        doRefreshData();
        // The receiver is registered after the first request is started; it stays registered until
        // onDestroy.
        registerBroadcastReceiver();
    }

    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("MyClassActivity", "onSuccess:" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String msg = jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    String result = jsonObject.getString("result");
                    // Only "0000" rebuilds the list; any other code leaves the current rows on
                    // screen and shows the server's msg instead.
                    if ("0000".equals(code)) {
                        list.clear();
                        // Each result entry becomes one ClassModel. The entry's classuerId is
                        // stored as the model id, which MyClassDetail later posts to load details,
                        // and the entry's id is stored as classId.
                        List<Map<String, Object>> listForJson = JSONUtil.getlistForJson(result);
                        for (Map<String, Object> map : listForJson) {
                            ClassModel classModel = new ClassModel();
                            classModel.setName(map.get("name").toString());
                            classModel.setState(map.get("status").toString());
                            classModel.setId(map.get("classuerId").toString());
                            classModel.setClassId(map.get("id").toString());
                            classModel.setClassType(map.get("classType").toString());
                            list.add(classModel);
                        }
                        classModelAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Ends the header refresh indicator once the request completes.
                abPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Bundle bundle = new Bundle();
                // The add screen gets an empty bundle; it reports back through onActivityResult
                // under RESULT_ADD.
                openActivityForResult(ClassAddActivity.class, bundle, RESULT_ADD);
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
        // For example, MyClassDetail after a successful save or exit returns RESULT_OK with RESULT
        // "Add", so this check passes and the list is reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ADD) {
            if ("Add".equalsIgnoreCase(data.getStringExtra("RESULT")))//添加成功
            {
                doRefreshData();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped model is serialized under the key classModel, which MyClassDetail reads in
        // initData.
        ClassModel classModel = list.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("classModel", classModel);
        openActivityForResult(MyClassDetail.class, bundle, RESULT_ADD);
    }

    private void registerBroadcastReceiver() {
        // Local broadcasts stay inside the app process; any in-app sender of ACTION_UPDATE_CLASS
        // makes this screen reload.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_UPDATE_CLASS);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                doRefreshData();
            }
        };

        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initData so that broadcasts no longer trigger
        // requests for this activity.
        broadcastManager.unregisterReceiver(broadcastReceiver);
    }
}
