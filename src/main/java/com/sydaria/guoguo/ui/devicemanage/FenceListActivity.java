/*
 * Shows the electronic fences of one device in a pull-to-refresh list, using the DeviceModel
 * passed in the launching intent. Every change reloads the whole list from the server.
 * doRefreshData posts to the list endpoint and rebuilds the list field that the adapter draws. A
 * swipe delete posts to the delete endpoint and reloads on success. Adding a fence or tapping a
 * row opens FenceAddActivity, and an OK result carrying "Add" triggers another reload. initView
 * must run before initData, because initData attaches the adapter to the list view and starts the
 * first load, which reads deviceModel.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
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
import com.sydaria.guoguo.adapter.FenceModelAdapter;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.FenceModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenceListActivity extends GuoBaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener{
    private DeviceModel deviceModel;

    private Button backBtn;
    private Button btnAdd;
    private TextView titleView;
    private SwipeMenuListView listView;
    private FenceModelAdapter fenceModelAdapter;
    private AbPullToRefreshView abPullToRefreshView;

    //数据部分
    private List<FenceModel> list;
    /**
     * Request code shared by the add button and row taps, so onActivityResult treats a new fence
     * and an edited one the same way.
     */
    private final int RESULT_ADD = 601;
    /**
     * Both endpoints are built in initData from the base URL plus a per-action path; they stay
     * null until then.
     */
    private String url;
    private String delUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // Read in initView because the first load in initData sends this device's equipment id, so
        // the launching intent must carry this extra.
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        listView = (SwipeMenuListView) findViewById(R.id.list_view);
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        // Only pull-down refresh is offered: the list request asks for every row in one page, so
        // there is nothing further to load.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);

        // Every row gets exactly one swipe action, so menu index 0 in the click listener below is
        // always this delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                        0x7F, 0x00)));
                // 90 dp converted to pixels for the current screen, e.g. 180 px at density 2.0.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // position indexes the same list the adapter draws, so it picks the fence
                        // on the swiped row.
                        FenceModel model = list.get(position);
                        doDel(model);
                        break;
                }
            }
        });

        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("电子围栏");
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Deletes one fence on the server by its id and the current user's id. The row stays on screen
     * until the reload started on success replaces the list contents.
     */
    private void doDel(FenceModel model){
        AbRequestParams params = new AbRequestParams();
        params.put("createUser", user.getUserId());
        params.put("id", model.getId());
        mAbHttpUtil.post(delUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    // Any other result shows the server's msg and leaves the list as it is; a
                    // reply that is not valid JSON is only logged.
                    if ("success".equals(result)) {
                        doRefreshData();
                    } else {
                        ToastUtils.showMessage(jsonObject.getString("msg"));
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

    @Override
    protected void initData() {
        url = getString(R.string.baseUrl) + getString(R.string.url_fence_list);
        delUrl = getString(R.string.baseUrl) + getString(R.string.url_fence_del);
        list = new ArrayList<>();
        fenceModelAdapter = new FenceModelAdapter(this, list);
        listView.setAdapter(fenceModelAdapter);
        listView.setOnItemClickListener(this);
        // First load; the list stays empty until the server answers.
        doRefreshData();
    }

    private void doRefreshData(){
        AbRequestParams params = new AbRequestParams();
        // Page 1 with size 10000 fetches the whole list in a single request, which is why
        // load-more is disabled.
        params.put("pageNum", "1");
        params.put("pageSize", "10000");
        params.put("createUser", user.getUserId());
        params.put("eiImei", deviceModel.getEqId());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        String pageList = jsonObject.getString("pageList");
                        // Cleared only on a success result, so a failed reload keeps the previous
                        // rows on screen.
                        list.clear();
                        List<Map<String, Object>> mapList = JSONUtil.getlistForJson(pageList);
                        for (Map<String, Object> map : mapList) {
                            FenceModel fenceModel = new FenceModel();
                            // The model stores each value in its string form, e.g. a numeric 500
                            // in the reply becomes "500".
                            fenceModel.setAddress(map.get("esAddress").toString());
                            fenceModel.setId(map.get("id").toString());
                            fenceModel.setEsX(map.get("esX").toString());
                            fenceModel.setEsY(map.get("esY").toString());
                            fenceModel.setEsR(map.get("esR").toString());
                            fenceModel.setEsType(map.get("esType").toString());
                            list.add(fenceModel);
                        }
                    } else {
                        ToastUtils.showMessage(jsonObject.getString("msg"));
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
                // Runs after either outcome, so the adapter redraws from whatever the list now
                // holds and the pull-down indicator is stopped.
                fenceModelAdapter.notifyDataSetChanged();
                abPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_head_back:
                onBackPressed();
                break;
            case R.id.btn_add:
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceModel", deviceModel);
                // Unlike a row tap, only the device is passed and no fenceModel extra.
                openActivityForResult(FenceAddActivity.class, bundle, RESULT_ADD);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        FenceModel model = list.get(position);
        bundle.putSerializable("deviceModel", deviceModel);
        // The tapped fence travels with the device, under the same request code as the add button.
        bundle.putSerializable("fenceModel", model);
        openActivityForResult(FenceAddActivity.class, bundle, RESULT_ADD);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        doRefreshData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the child returns RESULT_OK with a RESULT extra equal to "Add",
        // ignoring case; any other result leaves the list untouched.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case RESULT_ADD:
                    String id = data.getStringExtra("RESULT");
                    if ("Add".equalsIgnoreCase(id)) {
                        doRefreshData();
                    }
                    break;
            }
        }
    }

    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density and the cast drops the fraction,
        // e.g. 90 dp at density 1.33 gives 119.7 and is returned as 119.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
