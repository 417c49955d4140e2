/*
 * Lists the orders of the user stored in preferences, optionally filtered by an order status, and
 * lets them confirm receipt, request a refund or return goods. onCreateView runs initView, which
 * reads the user and wires the list to OrderModelAdapter, and then initData, which builds the
 * endpoint URLs and loads orders; setEoStatus must therefore come before view creation. The
 * adapter calls back through Invoke, and each callback builds a confirm dialog whose OK button
 * posts the matching request. A successful action sends the local ACTION_UPDATE_ORDER broadcast,
 * and each registered fragment then clears its list and reloads.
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
import com.sydaria.guoguo.adapter.OrderModelAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.OrderModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.my.OrderDetail2Activity;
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

/*
 *订单页面
 */
public class OrderFragment extends GuoBaseFragment implements AbPullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, OrderModelAdapter.Invoke {
    private View view;
    private AbPullToRefreshView abPullToRefreshView;
    private ListView listView;
    private List<OrderModel> list;
    private OrderModelAdapter orderModelAdapter;
    private AbImageLoader abImageLoader;
    /**
     * Status filter sent with each list request; an empty string sends none.
     */
    private String eoStatus;
    /**
     * Read from preferences in initView; its id is sent as createUser in list requests and as
     * updateUser in refund and return requests.
     */
    private User user;
    /**
     * This URL and the three action URLs are each the baseUrl string resource followed by an
     * endpoint path resource, built in initData.
     */
    private String url;
    private String urlGetProduct;
    private String urlRebate;//退款
    private String urlRefundGoods;//退货
    /**
     * Shared by onItemClick and the three action success handlers, and each of them assigns a new
     * Intent before using it.
     */
    Intent intent;
    /**
     * Holds only the most recently built confirm dialog, and setUserVisibleHint checks this one.
     */
    GuoAlertDialog alertDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, container, false);
        initView();
        initData();
        return view;
    }

    /**
     * Must be set before onCreateView, because initData sends the first request with it; later
     * reloads reuse the same value.
     */
    public void setEoStatus(String eoStatus) {
        this.eoStatus = eoStatus;
    }

    private void initData() {
        url = getString(R.string.baseUrl) + getString(R.string.url_order_list);
        urlGetProduct = getString(R.string.baseUrl) + getString(R.string.url_product_confirm);
        urlRebate = getString(R.string.baseUrl) + getString(R.string.url_rebate);
        urlRefundGoods = getString(R.string.baseUrl) + getString(R.string.url_refund_goods);
        // First load; it needs user, which initView has just read.
        doGetOrderList(eoStatus);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listens only for ACTION_UPDATE_ORDER on the app-local broadcast bus; onDestroy undoes
        // this registration.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_UPDATE_ORDER);
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Created together with the fragment, so it already exists when onActivityCreated registers
     * it.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent1) {
            // Clears before reloading; onSuccess also clears before adding, so overlapping replies do not duplicate.
            list.clear();
            orderModelAdapter.notifyDataSetChanged();
            doGetOrderList(eoStatus);
        }

    };

    /**
     * Posts createUser, and eoStatus when it is non-empty, to the order list URL. On result
     * "success" the list is rebuilt from dataList, and any other result shows msg. Each handled
     * outcome ends the header refresh so the pull indicator closes.
     */
    private void doGetOrderList(String eoStatus) {
        AbRequestParams params = new AbRequestParams();
        params.put("createUser", user.getUserId());
        // When eoStatus is "", the request carries no status filter.
        if (!"".equals(eoStatus)) {
            params.put("eoStatus", eoStatus);
        }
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
                    JSONObject object = new JSONObject(content);
                    // getString throws JSONException if result, msg or dataList is missing, and
                    // such a reply is then reported and the refresh ends.
                    String result = object.getString("result");
                    String msg = object.getString("msg");
                    String dataList = object.getString("dataList");
                    if ("success".equals(result)) {
                        list.clear();
                        // Each row map becomes an OrderModel; eoStatus keeps the raw status code
                        // next to the display name taken from eoStatusName.
                        for (Map map :
                                JSONUtil.getlistForJson(dataList)) {
                            OrderModel model = new OrderModel();
                            model.setStatus(map.get("eoStatusName").toString());
                            model.setCategory(map.get("eiType").toString());
                            model.setOrderNumber(map.get("eoNo").toString());
                            model.setColor(map.get("eiXol").toString());
                            model.setDeviceInfo(map.get("eiName").toString());
                            model.setNum(map.get("eoTotalnum").toString());
                            model.setEoStatus(map.get("eoStatus").toString());
                            model.setDevicePrice(map.get("eiPrice").toString());
                            model.setImageUrl(map.get("eiPicurl").toString());
                            list.add(model);
                        }
                        orderModelAdapter.notifyDataSetChanged();
                        abPullToRefreshView.onHeaderRefreshFinish();
                    } else {
                        ToastUtils.showMessage(msg);
                        abPullToRefreshView.onHeaderRefreshFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(e.getMessage());
                    abPullToRefreshView.onHeaderRefreshFinish();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Transport failures show the error's message and still end the header refresh.
                ToastUtils.showMessage(error.getMessage());
                abPullToRefreshView.onHeaderRefreshFinish();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The dialog is dismissed and shown again only when this page turns visible while it is
        // showing; a hidden or absent dialog is left alone.
        if (isVisibleToUser && alertDialog != null && alertDialog.isShow()) {
            alertDialog.dismiss();
            alertDialog.show();
        }
    }

    @Override
    protected void initView() {
        abImageLoader = AbImageLoader.getInstance(getActivity());
        // The object saved under "user" supplies the id for the requests, so it has to be read
        // before initData runs.
        user = (User) PreferencesUtils.getObject(getActivity(), "user");
        abPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        // Load-more is off, so only the header pull, handled by onHeaderRefresh, triggers reloads
        // here.
        abPullToRefreshView.setLoadMoreEnable(false);
        abPullToRefreshView.setOnHeaderRefreshListener(this);
        // Created once here and afterwards only cleared and refilled, never replaced.
        list = new ArrayList<>();
        listView = (ListView) view.findViewById(R.id.list_view);
        orderModelAdapter = new OrderModelAdapter(getActivity(), list, abImageLoader, this);
        listView.setAdapter(orderModelAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // Empties the rows on screen at once, then reloads with the same status filter.
        list.clear();
        orderModelAdapter.notifyDataSetChanged();
        doGetOrderList(eoStatus);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        intent = new Intent();
        // position indexes list directly, and the OrderModel travels as an intent extra, which
        // requires a Serializable or Parcelable type.
        intent.putExtra("order", list.get(position));
        intent.setClass(getActivity(), OrderDetail2Activity.class);
        startActivity(intent);
    }

    /**
     * Invoke callback for confirming receipt of orderNumber: OK sends doGetProduct and then
     * dismisses the dialog, while Cancel only dismisses it.
     */
    @Override
    public void doSomething(final String orderNumber) {
        alertDialog = new GuoAlertDialog(getActivity());
        alertDialog.setTitle("友情提示");
        alertDialog.setMessage("确定收货吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGetProduct(orderNumber);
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

    /*
       退款
     */
    @Override
    public void doRebate(final String orderNumber) {
        // Same confirm flow as doSomething; OK sends doMakeRebate for this order number.
        alertDialog = new GuoAlertDialog(getActivity());
        alertDialog.setTitle("友情提示");
        alertDialog.setMessage("确定退款吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMakeRebate(orderNumber);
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

    /*
    退货
     */
    @Override
    public void doRefundGoods(final String orderNumber) {
        // Same confirm flow as doSomething; OK sends doMakeRefundGoods for this order number.
        alertDialog = new GuoAlertDialog(getActivity());
        alertDialog.setTitle("友情提示");
        alertDialog.setMessage("确定退货吗？");
        alertDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMakeRefundGoods(orderNumber);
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

    /**
     * Posts eoNo and the user's id as updateUser. Success here is code "0000", while the list and
     * receipt calls test result "success". A reply that fails to parse is only logged and shows no
     * message.
     */
    private void doMakeRefundGoods(String orderNumber) {
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("eoNo", orderNumber);
        abRequestParams.put("updateUser", user.getUserId());
        mAbHttpUtil.post(urlRefundGoods, abRequestParams, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if ("0000".equals(code)) {
                        ToastUtils.showMessage(msg);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_ORDER);
                        // The broadcast also reaches this fragment's own receiver, which clears
                        // the list and reloads it with the current status filter.
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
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

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Uses the same request fields and reply handling as doMakeRefundGoods, sent to the refund
     * URL.
     */
    private void doMakeRebate(String orderNumber) {
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("eoNo", orderNumber);
        abRequestParams.put("updateUser", user.getUserId());
        mAbHttpUtil.post(urlRebate, abRequestParams, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String code = object.getString("code");
                    String msg = object.getString("msg");
                    if ("0000".equals(code)) {
                        ToastUtils.showMessage(msg);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_ORDER);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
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

            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Posts only eoNo, without updateUser, to the receipt URL and treats result "success" as done,
     * then broadcasts ACTION_UPDATE_ORDER like the other actions.
     */
    private void doGetProduct(String orderNumber) {
        AbRequestParams abRequestParams = new AbRequestParams();
        abRequestParams.put("eoNo", orderNumber);
        mAbHttpUtil.post(urlGetProduct, abRequestParams, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("result");
                    String msg = object.getString("msg");
                    if ("success".equals(result)) {
                        ToastUtils.showMessage(msg);
                        intent = new Intent();
                        intent.setAction(Constant.ACTION_UPDATE_ORDER);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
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

            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    public void onDestroy() {

        // Pairs with the registration in onActivityCreated, so a destroyed fragment no longer
        // reloads on update broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
