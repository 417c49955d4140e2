/*
 * Shows a paged, pull-to-refresh list of class items of type "ClassExtracurricularRecom", fetched
 * by POST from the classnewslist endpoint. setUpView wires the list, its adapter and the refresh
 * callbacks, then loads page 1. getLists sends currentPage and pageSize, and its callback appends
 * the returned rows to mList, the list shared with the adapter, then turns pull-up loading on or
 * off. Pull-down resets to page 1, pull-up moves to the next page, and a failed request steps the
 * page back. A local ACTION_SELECT_CLASS broadcast swaps classId and reloads from page 1, and
 * tapping a row opens CampusListDetailActivity.
 */
package com.sydaria.guoguo.fragment.classgarden;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ExtraActivitiesListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课外活动的Fragment
 *
 */
public class ExtraActivitiesFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * One Intent is reused for every row tap; setClass and putExtra overwrite the same extras each
     * time.
     */
    private Intent intent = new Intent();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;
    /**
     * The same list object is handed to every adapter created here, so adding rows and calling
     * notifyDataSetChanged is enough to update the view.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private ExtraActivitiesListAdapter adapter;
    /**
     * 1-based number of the page asked for next, sent as pageNum; it is changed before the request
     * and rolled back on failure.
     */
    private int currentPage = 1;
    /**
     * Rows per page, sent to the server and also used to pick the scroll position and to guess
     * whether more pages exist.
     */
    private int pageSize = 15;
    private String classId;
    private String reqCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_garden_extra_activities, container, false);
    }

    protected void initView() {
        // Starting class comes from saved preferences; a class-select broadcast replaces it later.
        classId = PreferencesUtils.getString(getActivity(), "classId");
        reqCode = "ClassExtracurricularRecom";
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.class_garden_extra_activities_pull_refresh_list);
    }

    @Override
    protected void setUpView() {
        // setUpView uses mPullToRefreshListView, so initView must have run first; leftover rows
        // are dropped so page 1 is not shown twice.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        // BOTH allows pull-down and pull-up until a short page turns pull-up off.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(this);
        adapter = new ExtraActivitiesListAdapter(getActivity().getApplicationContext(),
                mList);
        actualListView.setAdapter(adapter);
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Pull-down restarts paging: rows are cleared, page goes back to 1 and a
                        // fresh adapter is bound over the same mList.
                        mList.clear();
                        currentPage = 1;
                        adapter = new ExtraActivitiesListAdapter(getActivity()
                                .getApplicationContext(), mList);
                        actualListView.setAdapter(adapter);
                        getLists();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // The page is advanced before the request so getLists sends the new
                        // pageNum; onFailure undoes this.
                        currentPage++;
                        getLists();
                    }
                });
        // Initial load of page 1.
        getLists();
    }

    /**
     * 获得列表
     */
    private void getLists() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("pageNum", currentPage + "");
        params.addBodyParameter("classId", classId);
        params.addBodyParameter("reqCode", reqCode);
        // Both fragments post to this same endpoint; only reqCode and classId choose which rows
        // come back.
        String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
                        String code = String.valueOf(resultMap.get("code"));
                        String msg = String.valueOf(resultMap.get("msg"));
                        // Only "0000" counts as success; any other code goes to the branch that
                        // shows msg.
                        if (code.equals("0000")) {
                            list = JSONUtil.getlistForJson(String
                                    .valueOf(resultMap.get("result")));
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                // Scrolls to the first row of the page just added, for example
                                // page 3 with 15 per page gives position 30.
                                actualListView
                                        .setSelection((currentPage - 1)
                                                * pageSize);
                                adapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                // A full page keeps pull-up on; for example, 30 rows after page 2
                                // keeps BOTH, while 37 rows means the last page was short and only
                                // pull-down stays.
                                if (mList.size() % pageSize == 0
                                        && list.size() != 0) {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } else {
                                // An empty first page clears the rows; an empty page from a
                                // pull-up keeps the rows already loaded. Either way loading from
                                // the end is turned off.
                                if (currentPage == 1 && mList != null && mList.size() > 0) {
                                    mList.clear();
                                }
                                mList.addAll(list);
                                adapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                if (mList.size() % pageSize != 0
                                        || list.size() == 0) {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        } else {
                            // Here list is still the empty list created above, so nothing is added
                            // back. The rows are kept and pull-up is turned off.
                            mList.addAll(list);
                            adapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete();
                            if (mList.size() % pageSize != 0
                                    || list.size() == 0) {
                                mPullToRefreshListView
                                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // The server's own msg text is shown to the user.
                            ToastUtils.showMessage(msg);
                        }
                    }

                    public void onStart() {
                        // stopProgressDialog is called when the request starts, not when it ends.
                        stopProgressDialog();
                    }

                    public void onFailure(HttpException error, String msg) {
                        // Ends the refresh spinner whether the failure came from pull-down or
                        // pull-up.
                        mPullToRefreshListView.onRefreshComplete();
                        // The page goes back one so the next pull-up asks for the same page again,
                        // for example a failed page 3 returns to 2; page 1 is never lowered.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // An exception code of 0 shows network_unavailable; any other code shows
                        // network_nodata.
                        if (error.getExceptionCode() == 0) {
                            ToastUtils.showMessage(R.string.network_unavailable);
                        } else {
                            ToastUtils.showMessage(R.string.network_nodata);
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The tapped position is used directly as an index into mList.
        Map<String, Object> item = mList.get(position);
        String title = String.valueOf(item.get("title"));
        String cId = String.valueOf(item.get("id"));
        intent.setClass(getActivity().getApplicationContext(),
                CampusListDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cId", cId);
        // The detail screen gets the row's title and id as "cId", along with this fragment's
        // reqCode.
        intent.putExtra("reqCode", reqCode);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroyView, so it only gets
        // broadcasts while the view exists.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ACTION_SELECT_CLASS);
        broadcastManager.registerReceiver(classReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classReceiver);
        super.onDestroyView();
    }

    /**
     * 广播接收者
     */
    BroadcastReceiver classReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The new classId replaces the stored one even when the extra is missing.
            classId = intent.getStringExtra("classId");
            // Paging restarts and old rows are cleared before any reload, so rows of the previous
            // class do not stay on screen.
            currentPage = 1;
            if (mList != null && mList.size() > 0) {
                mList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // With no usable classId the list stays empty and no request is sent.
            if (classId != null && !classId.equals("")) {
                getLists();
            }
        }
    };

}
