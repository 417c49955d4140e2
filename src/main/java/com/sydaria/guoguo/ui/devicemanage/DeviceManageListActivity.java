/*
 * Shows the signed-in user's bound devices in a pull-to-refresh swipe list and keeps it current.
 * initData builds the endpoint URLs, loads the stored user and makes the first fetch; after that,
 * the pull gesture, the device-photo broadcast and a successful unbind all go through
 * doRefreshData, which refills itemList and then notifies the adapter. Swiping a row offers an
 * unbind action that posts to delUrl, and tapping a row opens DeviceInfoActivity with that row's
 * DeviceModel. The add button opens DeviceManageActivity in add mode. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.DeviceModelAdapter;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManageListActivity extends GuoBaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener {
    private SwipeMenuListView listView;
    private AbPullToRefreshView abPullToRefreshView;
    private Button btnAdd;
    private TextView titleView;
    private Button backBtn;

    /**
     * Read from PreferencesUtils under the "user" key in initData; its userId is sent with both
     * the list and the unbind requests.
     */
    private User user;
    /**
     * List endpoint, built from baseUrl plus url_mydevice_list in initData.
     */
    String url;
    /**
     * Unbind endpoint, built from baseUrl plus url_device_unbind in initData.
     */
    String delUrl;
    AbHttpUtil mAbHttpUtil;
    /**
     * Backing rows for the list; positions from row clicks and swipe menus index straight into it.
     */
    List<DeviceModel> itemList;

    private DeviceModelAdapter deviceModelAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        //注册照片更新广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_UPDATE_DEVICE_PHOTO);
        // Any broadcast with this action makes the list reload through doRefreshData.
        registerReceiver(broadcastReceiver,intentFilter);
        // initView must run first, because initData writes to titleView and listView.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.list_view);//列表容器
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setLoadMoreEnable(false);//关闭加载更多
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        // Every row gets the same one-item menu, so the only index the menu click handler can
        // receive is 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x7F, 0x00)));
                // set item width
                openItem.setWidth(dp2px(90));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitle("解绑");
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // The swipe position is a row index, which matches the itemList index
                        // because the adapter is built over itemList.
                        DeviceModel deviceModel = itemList.get(position);
                        doDel(deviceModel);
                        break;
                }
            }
        });
        listView.setOnItemClickListener(this);
        btnAdd = (Button) findViewById(R.id.btn_add);
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        btnAdd.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Posts userId and the device's id as eqId; the server reports success with code "0000", and
     * the list is then fetched again.
     */
    private void doDel(final DeviceModel deviceModel) {
        AbRequestParams params = new AbRequestParams();
        params.put("userId",user.getUserId());
        params.put("eqId",deviceModel.getId());
        mAbHttpUtil.post(delUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject response = new JSONObject(content);
                    String code = response.getString("code");
                    if("0000".equals(code)) {
                        doRefreshData();
                    } else {
                        ToastUtils.showMessage(response.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the progress dialog closes even when the reply is
                // not valid JSON.
                stopProgressDialog();
            }


            @Override
            public void onStart() {
                startProgressDialog("正在解绑");
            }


            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
                stopProgressDialog();
            }


            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Posts userId to the list endpoint and rebuilds itemList from the reply's "result" array.
     */
    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId",user.getUserId());

        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    // Read before the code check, so a reply with no "result" key throws here, and
                    // the list stays as it was.
                    String result = json.getString("result");// 返回码0000为成功
                    if("0000".equals(json.getString("code"))) {
                        // Cleared and refilled in place rather than replaced, so the list object
                        // handed to DeviceModelAdapter in initData is the one that gets filled.
                        itemList.clear();
                        List<Map<String,Object>> items = JSONUtil.getlistForJson(result);
                        for(Map<String,Object> item:items) {
                            DeviceModel deviceModel = new DeviceModel();
                            deviceModel.setName(item.get("useName").toString());
                            // The server's serialNum is stored as eqId, and the server's eqId is
                            // stored as id; doDel sends getId() back as eqId.
                            deviceModel.setEqId(item.get("serialNum").toString());
                            deviceModel.setId(item.get("eqId").toString());
                            deviceModel.setUseId(item.get("useId").toString());
                            deviceModel.setCoverImg(item.get("coverImg").toString());
                            itemList.add(deviceModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                abPullToRefreshView.onHeaderRefreshFinish();
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {
                // The new rows appear on screen only after this notify, not when itemList is
                // filled in onSuccess.
                deviceModelAdapter.notifyDataSetChanged();
                abPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density. For example, 90 dp at density 2.0 gives 180
     * px, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    @Override
    protected void initData() {
        titleView.setText("设备列表");
        itemList = new ArrayList<DeviceModel>();

        deviceModelAdapter = new DeviceModelAdapter(this,itemList);
        listView.setAdapter(deviceModelAdapter);

        // Both URLs and mAbHttpUtil must be set before doRefreshData is called below.
        url = getString(R.string.baseUrl) + getString(R.string.url_mydevice_list);
        delUrl = getString(R.string.baseUrl) + getString(R.string.url_device_unbind);
        user = (User) PreferencesUtils.getObject(this,"user");
        mAbHttpUtil = AbHttpUtil.getInstance(this);

        doRefreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DeviceModel deviceModel = itemList.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("deviceModel", deviceModel);
        openActivity(DeviceInfoActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Bundle bundle = new Bundle();
                // Marks the next screen as being in add mode through the "Add" extra.
                bundle.putString("Add", "Add");
                openActivity(DeviceManageActivity.class,bundle);
                break;
            case R.id.include_title_head_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {doRefreshData();}

    /**
     * Reacts to ACTION_UPDATE_DEVICE_PHOTO by reloading the whole list.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doRefreshData();
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate; without it, the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
