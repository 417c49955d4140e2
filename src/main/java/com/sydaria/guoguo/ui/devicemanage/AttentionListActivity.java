/*
 * Shows the followers of one device in a swipe list, where each row has a delete action, and lets
 * the user open AttentionAddActivity to add more. initData reads the "deviceModel" extra and the
 * stored "user", builds the list and delete URLs, binds the adapter to a shared list and loads it
 * once. A pull-down refresh, a successful delete and an "Add" result from the add screen all
 * reload through doRefreshData. That method refills the same list instance the adapter holds and
 * notifies the adapter in onFinish. initView must run before initData, because initData sets the
 * adapter on listView.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.AttentionModelAdapter;
import com.sydaria.guoguo.model.AttentionModel;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionListActivity extends GuoBaseActivity implements View.OnClickListener, AbPullToRefreshView.OnFooterLoadListener, AbPullToRefreshView.OnHeaderRefreshListener {
    private SwipeMenuListView listView;
    private User user;
    private List<AttentionModel> list;
    private String url = "",delUrl;
    /**
     * This request code tags the launch of the add screen, so onActivityResult can tell that
     * screen's reply from others.
     */
    private final int  RESULT_ADD = 401;
    private AbPullToRefreshView abPullToRefreshView;
    private AttentionModelAdapter attentionModelAdapter;
    private Button btnAdd, backBtn;
    private TextView titleView;
    private Gson gson;
    private DeviceModel deviceModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.list_view);
        abPullToRefreshView=(AbPullToRefreshView)findViewById(R.id.mPullRefreshView);
        // Loading more is turned off because one request already asks for every row (page size
        // 10000), and onFooterLoad does nothing.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Each row's menu gets exactly one item, so its index is 0, which is the only case the
            // click listener handles.
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x7F,
                        0x00)));
                // set item width
                openItem.setWidth(dp2px(90));
                // set item title
                openItem.setTitleSize(18);
                // The width of 90 dp becomes pixels through dp2px; for example, at a display
                // density of 3.0 it is 270 px.
                openItem.setTitleColor(Color.WHITE);
                openItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position is the row's index in list, which the adapter shows in the same
                        // order.
                        AttentionModel item = list.get(position);
                        doDel(item);
                        break;
                }
            }
        });

        btnAdd = (Button)findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        backBtn = (Button)findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.include_title_head_title);
        titleView.setText("关注列表");
    }
    AbHttpUtil mAbHttpUtil;
    /**
     * Sends the row's server id with createUser. The row is not removed locally; it disappears
     * only when the reload after a "success" reply returns.
     */
    private void doDel(AttentionModel item) {

        AbRequestParams params = new AbRequestParams();
        params.put("createUser", user.getUserId());
        params.put("id", item.getId());
        mAbHttpUtil.post(delUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("result");
                    if("success".equals(result)){
                        doRefreshData();
                    } else{
                        ToastUtils.showMessage(object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Asks for page 1 with a page size of 10000, so the server's first page is taken as the whole
     * list for this device and user.
     */
    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", "1");
        params.put("pageSize", "10000");
        params.put("createUser", user.getUserId());
        params.put("eiId", deviceModel.getEqId());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    // pageList is read before result, so a reply without a pageList key throws
                    // JSONException, and the old rows stay.
                    String pageList = object.getString("pageList");
                    String result = object.getString("result");
                    if("success".equals(result)){
                        // The list is cleared only on "success", so a failed result keeps the rows
                        // shown before.
                        list.clear();
                        for (Map<String,Object> itemMap : JSONUtil.getlistForJson(pageList)) {
                            AttentionModel attentionModel = new AttentionModel();
                            attentionModel.setAppellation(itemMap.get("relation").toString());
                            attentionModel.setPhoneNumber(itemMap.get("followerTel").toString());
                            // The id is stored as a string and later sent back as the id parameter
                            // in doDel.
                            attentionModel.setId(itemMap.get("id").toString());//index
                            list.add(attentionModel);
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
                // The adapter is told about the refilled list here, after the success handler has
                // run, and the header spinner stops.
                attentionModelAdapter.notifyDataSetChanged();
                abPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    @Override
    protected void initData() {
        // delUrl and url join the same base URL with different endpoint strings.
        delUrl = getString(R.string.baseUrl)+getString(R.string.url_attention_del);
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");

        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        user = (User) PreferencesUtils.getObject(this,"user");
        url = getString(R.string.baseUrl)+getString(R.string.url_attention_list);
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        list = new ArrayList<>();
        // The adapter gets the same list instance that doRefreshData clears and fills, which is
        // why that list is never replaced.
        attentionModelAdapter = new AttentionModelAdapter(this, list);
        listView.setAdapter(attentionModelAdapter);
        doRefreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceModel", deviceModel);
                // The add screen receives the same device and is started for a result under
                // RESULT_ADD, so its success triggers a reload.
                openActivityForResult(AttentionAddActivity.class, bundle, RESULT_ADD);
                break;
            case R.id.include_title_head_back:
                onBackPressed();
                break;
        }
    }
    /**
     * Scales dp by the display density and truncates the fraction when casting to int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    @Override
    public void onFooterLoad(AbPullToRefreshView view) {

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        doRefreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the add screen closes without setting a result, Android reports RESULT_CANCELED and
        // data can be null. Checking resultCode first keeps getStringExtra from running in that
        // case.
        if (resultCode == Activity.RESULT_OK && requestCode == RESULT_ADD) {
            String result = data.getStringExtra("RESULT");
            if ("Add".equalsIgnoreCase(result)) {
                doRefreshData();
            }
        }
    }
}
