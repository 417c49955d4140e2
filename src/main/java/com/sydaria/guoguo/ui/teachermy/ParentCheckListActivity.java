/*
 * Lists the parent applications waiting for the current teacher and opens ParentCheckActivity for
 * a tapped row. doRefreshData posts the user id with role "parent" to a role-dependent URL and
 * refills mapList, which the adapter displays. Reloads come from four callers: initData,
 * pull-down, a local broadcast receiver registered in onCreate and removed in onDestroy, and a
 * RESULT_OK return for request code RESULT_CHECK. The detail screen both broadcasts and returns
 * RESULT_OK after a successful verify, so one approval triggers two reloads.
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
 * 家长审核列表
 */
public class ParentCheckListActivity extends GuoBaseActivity implements AbPullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView titleView;
    private Button backBtn;
    private Button btnAdd;
    private AbPullToRefreshView abPullToRefreshView;
    private ParentCheckAdapter parentCheckAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<Map<String, Object>> mapList;
    private ListView listView;
    private Intent intent;

    /**
     * Request code for the detail screen; onActivityResult reloads only when this code comes back
     * together with RESULT_OK.
     */
    private final int RESULT_CHECK=1100;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Listens for both ACTION_UPDATE_PARENT and ACTION_UPDATE_PARENT_NUM; either action
        // reloads the list through NumReceiver.
        IntentFilter intentFilter = new IntentFilter();
        LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(this);
        intentFilter.addAction(Constant.ACTION_UPDATE_PARENT);
        intentFilter.addAction(Constant.ACTION_UPDATE_PARENT_NUM);
        localBroadcast.registerReceiver(NumReceiver, intentFilter);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        // Only pull-down refresh is used. doRefreshData sends no paging parameters, so the whole
        // list arrives in one response.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);

        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("待审核家长");
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setVisibility(View.GONE);
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);

        mapList = new ArrayList<>();
        parentCheckAdapter = new ParentCheckAdapter(this, mapList);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(parentCheckAdapter);
        listView.setOnItemClickListener(this);
    }

    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        params.put("roleCode", "parent");
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // onFinish ends the pull-down refresh for success and failure alike.
                abPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                String code = "";
                String result = "";
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    code = jsonObject.getString("code");
                    // "result" is read before code is checked, so a response that lacks it jumps
                    // to the catch even when code is not "0000", and msg is never shown.
                    result = jsonObject.getString("result");
                    msg = jsonObject.getString("msg");
                    if ("0000".equals(code)) {

                        List<Map<String, Object>> list = JSONUtil.getlistForJson(result);
                        // The list is cleared before the parsed rows are checked, so a null or
                        // empty result leaves an empty list instead of stale rows.
                        // notifyDataSetChanged runs on both branches.
                        mapList.clear();
                        if (list != null && list.size() > 0) {
                            mapList.addAll(list);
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
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }


        });
    }

    @Override
    protected void initData() {
        // Unlike the detail screen, every role other than "trteacher" falls to the teacher list
        // URL.
        if(user.getRoleCode().equals("trteacher")){
            url = getString(R.string.baseUrl) + getString(R.string.url_tr_teacher_parent_teacher_check_list);
        }else {
            url = getString(R.string.baseUrl) + getString(R.string.url_teacher_parent_teacher_check_list);
        }

        doRefreshData();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        doRefreshData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_title_head_back:
                // 后退事件
                finish();
                break;
        }
    }

    /**
     * Shared by both registered actions; any broadcast simply repeats the full list request.
     */
    BroadcastReceiver NumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doRefreshData();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        intent = new Intent();
        // The row is cast to HashMap so it can travel as a Serializable extra. The detail screen
        // reads it back under the same "parent" key and uses its "id".
        HashMap map = (HashMap) mapList.get(i);
        intent.putExtra("parent", map);
        intent.setClass(ParentCheckListActivity.this, ParentCheckActivity.class);
        startActivityForResult(intent, RESULT_CHECK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Only a RESULT_OK from the detail screen triggers a reload. Leaving it without a decision
       // returns no OK result, so the list is left as it is.
       if(resultCode==RESULT_OK&&requestCode==RESULT_CHECK){
           doRefreshData();
       }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is removed before the activity
        // goes away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(NumReceiver);
        super.onDestroy();
    }
}
