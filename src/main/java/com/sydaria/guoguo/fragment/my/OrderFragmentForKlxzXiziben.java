/*
 * Lists the signed-in user's orders of another kind (OrderModelKlxzXiziben) for one state, with
 * pull-to-refresh and confirmed cancellation. The flow matches OrderFragmentForKlxz, but the URLs,
 * the response key "productlist" and the item fields differ. onCreateView runs initView, then
 * initData, which builds both URLs and starts the first load. Loads append to the list the adapter
 * shares, so refresh and broadcast handlers clear it first. Both fragments listen for and send the
 * same update action, so a cancel in either one reloads every registered instance of both.
 */
package com.sydaria.guoguo.fragment.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.image.AbImageLoader;
import com.ab.view.pullview.AbPullToRefreshView;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.OrderModelAdapterForKlxzXiziben;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.OrderModelKlxzXiziben;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.GuoAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragmentForKlxzXiziben extends GuoBaseFragment implements
        AbPullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, OrderModelAdapterForKlxzXiziben.Invoke {


    private ListView listView;
    private AbPullToRefreshView abPullToRefreshView;

    /**
     * Shared with the adapter. It is mutated in place so the adapter always sees the current rows.
     */
    private List<OrderModelKlxzXiziben> list;
    private OrderModelAdapterForKlxzXiziben orderModelAdapter;

    private AbImageLoader abImageLoader;
    private User user;

    /**
     * Passed as the "state" request parameter. It is read in initData, so it has to be set before
     * the view is created.
     */
    private String eoStatus;

    private String url;
    private String urlCancelOrder;

    private View view;

    /**
     * Set anew for each successful cancel and sent as the update broadcast.
     */
    Intent intent;
    /**
     * Keeps the latest cancel dialog so it can be shown again when this page becomes visible.
     */
    GuoAlertDialog alertDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        // The order matters: initData starts a request that needs the user, list, adapter and
        // refresh view assigned in initView.
        initView();
        initData();
        return view;
    }

    /**
     * Changing the value later affects only the next reload triggered by refresh or broadcast.
     */
    public void setEoStatus(String eoStatus) {
        this.eoStatus = eoStatus;
    }

    @Override
    protected void initView() {
        abImageLoader = AbImageLoader.getInstance(getActivity());
        // The user stored under "user" supplies the userId for every list request.
        user = (User) PreferencesUtils.getObject(getActivity(),
                "user");
        abPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        // Load-more is turned off, so each request returns the full list for the state.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);

        list = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list_view);
        orderModelAdapter = new OrderModelAdapterForKlxzXiziben(getActivity(), list, abImageLoader, this);

        listView.setAdapter(orderModelAdapter);
        listView.setOnItemClickListener(this);


    }

    private void initData() {
        url = getString(R.string.baseUrl) +
                getString(R.string.url_order_myorderwork);
        urlCancelOrder = getString(R.string.baseUrl) +
                getString(R.string.url_order_cancel_klxz_xiziben);
        doGetOrderList(eoStatus);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Removing any earlier registration before adding one keeps a single receiver, so each
        // broadcast causes one reload.
        broadcastManager.unregisterReceiver(broadcastReceiver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    private void doGetOrderList(String eoStatus) {
        // Closed again on the success, JSON-error and network-failure paths, together with the
        // header refresh.
        startProgressDialog("正在加载");

        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        params.put("state", eoStatus);

        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObjectResult = new JSONObject(content);
                    String code = jsonObjectResult.getString("code");
                    String msg = jsonObjectResult.getString("msg");
                    if ("200".equals(code)) {
                        // The list is read from "productlist" inside "info" and turned into maps
                        // by JSONUtil.
                        JSONObject jsonObjectInfo = new JSONObject(jsonObjectResult.getString("info"));
                        String productlist = jsonObjectInfo.getString("productlist");
                        OrderModelKlxzXiziben orderModel;
                        List listOrder = JSONUtil.getlistForJson(productlist);

                        int length = listOrder.size();
                        // Appends to the current list. The initial load starts empty, and later
                        // loads rely on callers clearing it first.
                        for (int i = 0; i < length; i++) {
                            orderModel = new OrderModelKlxzXiziben();
                            Map mapOrderModel = (Map) listOrder.get(i);
                            // paystate "0" gives "已完成" and "1" gives "待付款". Other values leave
                            // status unset, but eoStatus still keeps the raw value.
                            if ("0".equals(mapOrderModel.get("paystate").toString())) {
                                orderModel.setStatus("已完成");
                            } else if ("1".equals(mapOrderModel.get("paystate").toString())) {
                                orderModel.setStatus("待付款");
                            }

                            // orderid and logisticsinfo fall back to "" when absent. The remaining
                            // keys are read without a null check and must be present.
                            orderModel.setOrderid(mapOrderModel.get("orderid")!= null ? mapOrderModel.get("orderid").toString():"");
                            orderModel.setLogisticsinfo(mapOrderModel.get("logisticsinfo")!= null ? mapOrderModel.get("logisticsinfo").toString():"");
                            orderModel.setContent(mapOrderModel.get("content").toString());
                            orderModel.setNumber(mapOrderModel.get("number").toString());
                            orderModel.setEoStatus(mapOrderModel.get("paystate").toString());
                            orderModel.setPrice(mapOrderModel.get("price").toString());
                            orderModel.setImgurl(mapOrderModel.get("imgurl").toString());
                            // allmoney, userinfo and postage are copied as strings exactly as the
                            // server sends them.
                            orderModel.setAllmoney(mapOrderModel.get("allmoney").toString());
                            orderModel.setUserinfo(mapOrderModel.get("userinfo").toString());
                            orderModel.setPostage(mapOrderModel.get("postage").toString());

                            list.add(orderModel);
                        }
                        // The adapter is redrawn once for the whole batch.
                        orderModelAdapter.notifyDataSetChanged();

                        abPullToRefreshView.onHeaderRefreshFinish();
                    } else {
                        // On a non-200 code the server's msg is shown, and the list remains as the
                        // caller left it.
                        ToastUtils.showMessage(msg);
                        abPullToRefreshView.onHeaderRefreshFinish();
                    }
                    stopProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(e.getMessage());
                    abPullToRefreshView.onHeaderRefreshFinish();
                    stopProgressDialog();
                }

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
                abPullToRefreshView.onHeaderRefreshFinish();
                stopProgressDialog();
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // On becoming visible, a cancel dialog that was left open is dismissed and shown
            // again.
            if (alertDialog != null && alertDialog.isShow()) {
                alertDialog.dismiss();
                alertDialog.show();
            }
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The list is cleared before reloading so the appended results replace the old rows
        // instead of doubling them.
        list.clear();
        orderModelAdapter.notifyDataSetChanged();
        doGetOrderList(eoStatus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Called from the adapter's Invoke callback with the row's order number. Confirming sends the
     * cancel, and the other button just dismisses.
     */
    @Override
    public void cancelOrder(final String orderNumber) {
        alertDialog = new GuoAlertDialog(getActivity());
        alertDialog.setTitle("友情提示");
        alertDialog.setMessage("确定取消订单吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is not removed here. The list only changes after a successful reply
                // triggers the update broadcast.
                docancelOrder(orderNumber);
                alertDialog.dismiss();
            }
        });
        alertDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void docancelOrder(final String orderNumber) {
        AbRequestParams params = new AbRequestParams();
        // Posts only the order id, and shows no progress dialog.
        params.put("orderid", orderNumber);

        mAbHttpUtil.post(urlCancelOrder, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // On success, broadcasting the shared update action makes this fragment, and
                    // an OrderFragmentForKlxz if one is registered, clear and reload.
                    if ("200".equals(code)) {
                        ToastUtils.showMessage(msg);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
                        localBroadcastManager.sendBroadcast(intent);
                    } else {
                        ToastUtils.showMessage(msg);
                    }

                } catch (JSONException e) {
                    // A malformed reply is logged but not shown to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // A network failure shows the error, with no retry and no list change.
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }

    /**
     * Registered in onActivityCreated. Each broadcast clears the list and reloads it with the
     * current eoStatus.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            list.clear();
            orderModelAdapter.notifyDataSetChanged();
            doGetOrderList(eoStatus);
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering matches onActivityCreated, so broadcasts stop reaching this fragment once
        // it is destroyed.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
