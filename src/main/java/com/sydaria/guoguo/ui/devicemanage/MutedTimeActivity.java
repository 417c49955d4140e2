/*
 * Lists the muted time periods of one device in a pull-to-refresh list and lets the user add,
 * edit, delete and switch them. The list field is shared by the adapter and every network
 * callback. doRefreshData rebuilds it from the server, while doDel, doUpdate and an OK "Add"
 * result from MutedTimeAddActivity each call doRefreshData on success instead of editing rows
 * locally. onCreate runs initView before initData, because initData attaches the adapter to the
 * view and reads deviceModel from the intent before starting the first load.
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
import com.sydaria.guoguo.adapter.MutedTimeModelAdapter;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.MutedTimeModel;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.json.JSONException;
import org.json.JSONObject;

public class MutedTimeActivity extends GuoBaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener{
    private Button backBtn;
    private Button btnAdd;
    private TextView titleView;
    private SwipeMenuListView listView;
    private MutedTimeModelAdapter mutedTimeModelAdapter;
    private AbPullToRefreshView abPullToRefreshView;

    //数据部分
    private List<MutedTimeModel> list;
    private DeviceModel deviceModel;
    /**
     * Request code shared by the add button and row taps, so onActivityResult handles a new period
     * and an edited one alike.
     */
    private final int RESULT_ADD = 502;
    /**
     * Built from the add path, so status changes are posted to the same endpoint as new periods,
     * told apart by the id parameter.
     */
    private String updateUrl;
    private String url;
    private String delUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        initView();
        initData();
    }

    /**
     * Sends a new usingState for the period with this id. The given lock is taken before the
     * request is posted and released only in onFinish, so it stays held across the whole
     * asynchronous call. Another caller locking the same Lock waits until that release, which lets
     * updates sharing one lock run one at a time.
     */
    public void doUpdate(final String id, final String usingState, final Lock lock){
        lock.lock();
        AbRequestParams params = new AbRequestParams();
        params.put("createUser", user.getUserId());
        params.put("eiImei", deviceModel.getEqId());
        params.put("usingState", usingState);
        params.put("id", id);
        params.put("updateUser", user.getUserId());
        mAbHttpUtil.post(updateUrl, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    // msg is read before result, so a reply without msg lands in the catch and no
                    // reload happens, even if result was success.
                    String msg = jsonObject.getString("msg");
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                      doRefreshData();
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

            @Override
            public void onFinish() {
                // Releases the lock taken at the start of doUpdate after either outcome of the
                // request.
                lock.unlock();
            }
        });
    }

    @Override
    protected void initView() {

        listView = (SwipeMenuListView) findViewById(R.id.list_view);
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);

        // Every row gets one swipe action, so index 0 in the menu listener below is always this
        // delete item.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF,
                        0x7F, 0x00)));
                // 90 dp converted to pixels for the screen, e.g. 270 px at density 3.0.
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
                        // position indexes the list the adapter draws, so it selects the swiped
                        // period.
                        MutedTimeModel model = list.get(position);
                        doDel(model);
                        break;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped period is passed along with the device, so MutedTimeAddActivity
                // receives an existing entry under the same request code as the add button.
                MutedTimeModel model = list.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("deviceModel", deviceModel);
                bundle.putSerializable("mutedTimeModel", model);
                openActivityForResult(MutedTimeAddActivity.class, bundle, RESULT_ADD);
            }
        });
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("静音时段");
    }

    /**
     * Deletes one period on the server by id and the current user's id. The row disappears only
     * when the reload started on a success result rebuilds the list; otherwise the server's msg is
     * shown.
     */
    private void doDel(MutedTimeModel model){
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
        // Read here, before the first doRefreshData, which sends the device's equipment id; row
        // taps and the add button pass it on to MutedTimeAddActivity.
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        url = getString(R.string.baseUrl) + getString(R.string.url_muted_list);
        delUrl = getString(R.string.baseUrl) + getString(R.string.url_muted_del);
        updateUrl = getString(R.string.baseUrl) + getString(R.string.url_muted_add);
        list = new ArrayList<MutedTimeModel>();
        mutedTimeModelAdapter = new MutedTimeModelAdapter(this, list);
        listView.setAdapter(mutedTimeModelAdapter);
        // First load; until the server answers, the adapter shows the empty list.
        doRefreshData();
    }

    private void doRefreshData(){
        AbRequestParams params = new AbRequestParams();
        params.put("pageNum", "1");
        // Page 1 with size 10000 fetches every period in one request, which is why load-more is
        // disabled.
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
                    // pageList is read before result, so a reply without pageList goes to the
                    // catch. A non-success result shows no message here and keeps the old rows.
                    String pageList = jsonObject.getString("pageList");
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        // Cleared only on a success result, so a failed reload keeps the previous
                        // rows.
                        list.clear();
                        List<Map<String, Object>> mapList = JSONUtil.getlistForJson(pageList);
                        for (Map<String, Object> map : mapList) {
                            MutedTimeModel mutedTimeModel = new MutedTimeModel();
                            // Each row map is read for four keys and every value is stored in its
                            // string form; usingState becomes the row's status.
                            mutedTimeModel.setStartTime(map.get("eqStarttime").toString());
                            mutedTimeModel.setEndTime(map.get("eqEndtime").toString());
                            mutedTimeModel.setId(map.get("id").toString());
                            mutedTimeModel.setStatus(map.get("usingState").toString());
                            list.add(mutedTimeModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the catch, so the pull-down indicator also stops when parsing failed.
                abPullToRefreshView.onHeaderRefreshFinish();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                abPullToRefreshView.onHeaderRefreshFinish();
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so the adapter redraws from whatever the list now
                // holds.
                mutedTimeModelAdapter.notifyDataSetChanged();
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
                // Only the device is passed; unlike a row tap there is no mutedTimeModel extra.
                openActivityForResult(MutedTimeAddActivity.class, bundle, RESULT_ADD);
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        doRefreshData();
    }

    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density and the cast truncates, e.g. 90 dp
        // at density 1.33 gives 119.7 and is returned as 119.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only on RESULT_OK with a RESULT extra equal to "Add", ignoring case; other
        // results leave the list unchanged.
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
}
