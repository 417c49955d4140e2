/*
 * Shows the current user's help requests in a swipe list, with swipe-to-delete, tap-to-open detail
 * and a button that opens the add screen. onCreate runs initView before initData: initView creates
 * helpModelList and its adapter, and initData builds url and urlDel and then starts the first
 * fetch. doRefreshData is the one loader, and it replaces the whole list on each successful
 * response. A pull-down, a successful delete and a RESULT_OK return from the add screen all call
 * it. Load-more is disabled, so there is no paging.
 */
package com.sydaria.guoguo.ui.mycharity;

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
import com.sydaria.guoguo.adapter.HelpModelAdapter;
import com.sydaria.guoguo.model.HelpModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的求助列表界面
 */
public class MyCharityActivity extends GuoBaseFragmentActivity implements
        AbPullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private AbPullToRefreshView abPullToRefreshView;
    private SwipeMenuListView listView;
    private HelpModelAdapter helpModelAdapter;
    private List<HelpModel> helpModelList;
    private Button backBtn, addBtn;
    private TextView titleView;

    private String url, urlDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up in initView (btn_add, list_view, mPullRefreshView and the title head
        // ids) must all exist in this layout.
        setContentView(R.layout.activity_device_list);
        // initView has to run first because the fetch started by initData fills helpModelList and
        // notifies helpModelAdapter, and both are created in initView.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        addBtn = (Button) findViewById(R.id.btn_add);
        addBtn.setOnClickListener(this);

        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.include_title_head_title);
        titleView.setText("紧急求助");

        listView = (SwipeMenuListView) findViewById(R.id.list_view);
        // Each row's swipe menu gets exactly one item, so the listener below can treat menu index
        // 0 as delete.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 102, 0)));
                // The 90 dp width goes through dp2px, so at a display density of 2.0 the button is
                // 180 px wide.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle(getString(R.string.delete));
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(swipeMenuCreator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                if (index == 0) {
                    // position indexes helpModelList directly, which works because that list is
                    // the adapter's backing list.
                    HelpModel helpModel = helpModelList.get(position);
                    doDel(helpModel);
                }
            }
        });
        listView.setOnItemClickListener(this);
        // One list instance is created here and kept for the activity's life. doRefreshData clears
        // and refills this same object, because the adapter holds this reference.
        helpModelList = new ArrayList<HelpModel>();
        helpModelAdapter = new HelpModelAdapter(this, helpModelList);
        listView.setAdapter(helpModelAdapter);

        // 设置监听器
        abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        // Only header (pull-down) refresh is used, and every refresh reloads the full list.
        abPullToRefreshView.setLoadMoreEnable(false);
    }

    /**
     * Posts the model's id to urlDel. On code "0000" it re-fetches the whole list instead of
     * removing the row locally; on any other code it shows the server's msg. A JSON parse error is
     * only printed.
     */
    private void doDel(HelpModel helpModel) {
        AbRequestParams params = new AbRequestParams();
        params.put("id", helpModel.getId());
        mAbHttpUtil.post(urlDel, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    String code = obj.getString("code");
                    // "0000" is the success code checked by every request in these screens.
                    if ("0000".equals(code)) {
                        doRefreshData();
                    } else {
                        // msg is only read on a non-success code. If the key is missing, getString
                        // throws JSONException, which the catch below prints.
                        String message = obj.getString("msg");
                        ToastUtils.showMessage(message);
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
        // Both endpoints are the baseUrl string resource followed by a path resource, and both
        // must be set before doRefreshData or doDel runs.
        url = getString(R.string.baseUrl)
                + getString(R.string.url_myhelp_list);
        urlDel = getString(R.string.baseUrl)
                + getString(R.string.url_myhelp_del);

        doRefreshData();
    }

    /**
     * Posts the user's id (userId from the base class's user) to url. On success it turns each
     * result entry's id, name, status and coverImg into a HelpModel. Every branch, including the
     * JSON error and the network failure, ends with onHeaderRefreshFinish so the pull header never
     * stays open.
     */
    private void doRefreshData() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(url, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject obj = new JSONObject(content);
                            String code = obj.getString("code");
                            // msg and result are read before code is checked, so a response
                            // missing either key goes to the catch even when code is "0000".
                            String message = obj.getString("msg");
                            String result = obj.getString("result");

                            if ("0000".equals(code)) {
                                // The list is cleared only on a success code; on an error code the
                                // old rows stay visible.
                                helpModelList.clear();
                                List<Map<String, Object>> mapList = JSONUtil.getlistForJson(result);
                                HelpModel m;

                                for (Map<String, Object> map : mapList) {
                                    m = new HelpModel();
                                    m.setId(map.get("id").toString());
                                    m.setName(map.get("name").toString());
                                    m.setStatus(map.get("status").toString());
                                    m.setImage(map.get("coverImg").toString());
                                    helpModelList.add(m);
                                }
                                helpModelAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showMessage(message);
                            }
                            // The header is finished after both the success and error-code
                            // branches.
                            abPullToRefreshView.onHeaderRefreshFinish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showMessage(e.getMessage());
                            abPullToRefreshView.onHeaderRefreshFinish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        ToastUtils.showMessage(error.getMessage());
                        abPullToRefreshView.onHeaderRefreshFinish();
                    }
                });
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        doRefreshData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b = new Bundle();
        // The id string is passed under key "id" for the detail screen.
        b.putSerializable("id", helpModelList.get(position).getId());
        openActivity(CharityDetailAcitivity.class, b);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                Bundle b = new Bundle();
                // RESULT_ADD is the request code that onActivityResult matches to know the add
                // screen returned.
                openActivityForResult(CharityAddActivity.class, b, RESULT_ADD);
                break;
            case R.id.include_title_head_back:
                onBackPressed();
            default:
                break;
        }
    }

    /**
     * This is an instance field initialised at construction, so it already holds 110 when onClick
     * uses it, even though it is declared further down.
     */
    private final int RESULT_ADD = 110;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when the add screen returns RESULT_OK for this request code. A
        // cancel leaves it unchanged.
        if (resultCode == RESULT_OK && requestCode == RESULT_ADD) {
            doRefreshData();
        }
    }

    /**
     * applyDimension multiplies dp by the display density, and the int cast truncates. For
     * example, 90 dp at density 1.5 gives 135.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics());
    }
}
