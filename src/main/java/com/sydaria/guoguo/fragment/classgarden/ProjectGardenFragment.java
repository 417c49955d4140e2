/*
 * Shows a paged, pull-to-refresh list of class items of type "ReadersWrite" from the same
 * classnewslist endpoint, with rows shown by ClassStudentListAdapter. setUpView binds mList to the
 * adapter, installs the pull callbacks and loads page 1. getLists posts pageNum, pageSize, classId
 * and reqCode; its callback appends rows to mList and sets whether pull-up may load more.
 * Pull-down resets to page 1, pull-up advances the page, and failure steps it back. A local
 * ACTION_SELECT_CLASS broadcast with a non-empty classId clears the rows and reloads, and a row
 * tap opens CampusListDetailActivity with that row's id.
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
import com.sydaria.guoguo.adapter.ClassStudentListAdapter;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectGardenFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {

    /**
     * A single Intent is reused for every tap, and its extras are overwritten each time.
     */
    private Intent intent = new Intent();
    private Bundle bundle = new Bundle();
    private PullToRefreshListView mPullToRefreshListView;
    private ListView actualListView;
    /**
     * Shared with every adapter built here, so appending to it and notifying the adapter refreshes
     * the rows.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
    private ClassStudentListAdapter adapter;
    /**
     * 1-based page sent as pageNum; it is raised before a pull-up request and lowered again if
     * that request fails.
     */
    private int currentPage = 1;
    /**
     * Rows per page, used in the request, in the scroll target and in the more-pages check.
     */
    private static final int pageSize = 15;
    private String title;
    private String classId;
    private String reqCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_garden_project_garden, container, false);
    }

    protected void initView() {
        // Initial class comes from preferences; the broadcast receiver can replace it.
        classId = PreferencesUtils.getString(getActivity(), "classId");
        reqCode = "ReadersWrite";
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.class_garden_project_garden_pull_refresh_list);
    }

    protected void setUpView() {
        // setUpView depends on initView having set mPullToRefreshListView; stale rows are cleared
        // before page 1 loads.
        if (mList != null && mList.size() > 0) {
            mList.clear();
        }
        // Both pull directions are allowed until a short or empty page turns pull-up off.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        actualListView = mPullToRefreshListView.getRefreshableView();
        actualListView.setOnItemClickListener(this);
        adapter = new ClassStudentListAdapter(getActivity().getApplicationContext(),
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
                        // Pull-down starts over at page 1 with an empty list and a new adapter
                        // bound to the same mList.
                        mList.clear();
                        currentPage = 1;
                        adapter = new ClassStudentListAdapter(getActivity()
                                .getApplicationContext(), mList);
                        actualListView.setAdapter(adapter);
                        getLists();
                    }

                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(getActivity()
                                        .getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Raised first so the request carries the next pageNum.
                        currentPage++;
                        getLists();
                    }
                });
        // First load of page 1.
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
        String url = Constant.API_URL + "/guoguo/rest/mobilecms/classnewslist";
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url,
                params, new RequestCallBack<String>() {

                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // stopProgressDialog runs on each progress callback as well as at request
                        // start.
                        stopProgressDialog();
                    }

                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        Map<String, Object> resultMap = JSONUtil.getMapForJson(result);
                        String code = String.valueOf(resultMap.get("code"));
                        String msg = String.valueOf(resultMap.get("msg"));
                        // Only the code "0000" counts as success. Any other code keeps the list
                        // and shows the server's msg.
                        if (code.equals("0000")) {
                            list = JSONUtil.getlistForJson(String
                                    .valueOf(resultMap.get("result")));
                            if (list != null && list.size() > 0) {
                                mList.addAll(list);
                                // Scrolls to the first new row, for example page 2 gives position
                                // 15.
                                actualListView
                                        .setSelection((currentPage - 1)
                                                * pageSize);
                                adapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                // Pull-up stays on only while the total is a multiple of pageSize;
                                // for example, 45 rows keep BOTH, while 52 rows switch to
                                // PULL_FROM_START.
                                if (mList.size() % pageSize == 0
                                        && list.size() != 0) {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            } else {
                                // An empty first page clears the rows; after a pull-up the rows
                                // loaded so far are kept and nothing is appended. Pull-up is
                                // turned off.
                                if (currentPage == 1 && mList != null && mList.size() > 0) {
                                    mList.clear();
                                }
                                adapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                                if (mList.size() % pageSize != 0
                                        || list.size() == 0) {
                                    mPullToRefreshListView
                                            .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }
                        } else {
                            // On an error code the rows are kept and pull-up is turned off,
                            // because list is still the empty list created above.
                            adapter.notifyDataSetChanged();
                            mPullToRefreshListView.onRefreshComplete();
                            if (mList.size() % pageSize != 0
                                    || list.size() == 0) {
                                mPullToRefreshListView
                                        .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // The server's msg is shown as a toast.
                            ToastUtils.showMessage(msg);
                        }
                    }

                    public void onStart() {
                        stopProgressDialog();
                    }

                    public void onFailure(HttpException error, String msg) {
                        // Steps back a failed pull-up so the same page is asked for next time;
                        // page 1 stays at 1.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        // Stops the refresh spinner for either pull direction.
                        mPullToRefreshListView.onRefreshComplete();
                        // Exception code 0 shows network_unavailable; every other code shows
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
        // The tap position indexes mList directly to find the row's title and id.
        Map<String, Object> item = mList.get(position);
        String title = String.valueOf(item.get("title"));
        String cId = String.valueOf(item.get("id"));
        intent.setClass(getActivity().getApplicationContext(),
                CampusListDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("cId", cId);
        // The detail screen receives the title, the row id as "cId" and this fragment's reqCode.
        intent.putExtra("reqCode", reqCode);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, matching the lifetime of the view.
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
            // classId is replaced even when the extra is missing or empty, but only a non-empty
            // value triggers a reload.
            classId = intent.getStringExtra("classId");
            if (classId != null && !classId.equals("")) {
                // Old rows are cleared and paging restarts before the new class is fetched.
                if (mList != null && mList.size() > 0) {
                    mList.clear();
                    adapter.notifyDataSetChanged();
                }
                currentPage = 1;
                getLists();
            }
        }

    };

}
