/*
 * Loads one grade's hard-pen and soft-pen calligraphy course lists from the server and shows one
 * list at a time, switched by a radio group. The first initData call stores grade and level,
 * registers a local pay-state receiver and starts the POST request; the receiver and an empty-list
 * pull-to-refresh repeat the same request later. Each successful, MD5-checked response refills
 * both lists in place and hands each adapter a row-flag array and the shared pay state. Row taps
 * toggle those flags, and switching tabs clears the last tapped row's flag. The adapters call back
 * through topay to open the pay dialog.
 */
package com.sydaria.guoguo.fragment.happywrite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CalligraphyClassAdapter_mb;
import com.sydaria.guoguo.adapter.CalligraphyClassAdapter_yb;
import com.sydaria.guoguo.fragment.base.BaseFragment;
import com.sydaria.guoguo.model.CalligraphyClassInfo;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.MD5Util;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CalligraphyClassFragment extends BaseFragment

        implements CalligraphyClassAdapter_yb.payListener, CalligraphyClassAdapter_mb.payListener {

    /**
     * Created only in initData, so it stays null on instances that never load; onDestroy relies on
     * that.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Set once by the first initData call and sent with every later request and the pay dialog.
     */
    private String grade;
    private String level;
    /**
     * Per-row flags for the hard and soft lists; after a load each is the same array object the
     * matching adapter holds, so toggling through the adapter changes these too.
     */
    private boolean[] listState1;
    private boolean[] listState2;

    private View view;

    private TextView tv_expaction;
    private RadioGroup radioGroup;
    private RadioButton radioButton1,radioButton2;

    /**
     * Captured in onAttach and used as the adapters' and the poem screen's context.
     */
    private Activity mActivity;

    private MyListView mlistView_yb,mlistView_mb;

    /**
     * 0 means the hard-pen list is showing, 1 the soft-pen list; it starts at 0 to match the radio
     * button checked in setUpView.
     */
    private int current;//当前页
    private ScrollView scrollView1;

    private PullToRefreshScrollView refreshScrollView;

    private CalligraphyClassAdapter_yb calligraphyClassAdapter_yb;
    private CalligraphyClassAdapter_mb calligraphyClassAdapter_mb;

    private List<CalligraphyClassInfo.CalligraphyybBean> dataList_yb = new ArrayList<>();
    private List<CalligraphyClassInfo.CalligraphymbBean> dataList_mb = new ArrayList<>();

    /**
     * Cleared by the first initData so later calls return early.
     */
    private boolean isFirstLoading = true;//是否第一次加载

    private int i = 1;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across view recreation; it must be detached from any earlier
        // parent before being returned, because a view can have only one parent.
        if (view == null) view = inflater.inflate(R.layout.fragment_hw_calligraphy_class, null);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);

        return view;
    }

    @Override
    protected void initView() {

        tv_expaction = (TextView) view.findViewById(R.id.tv_expaction);

        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_calligraphy_class);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.klxz_calligraphy_refreshScrollview);
        scrollView1 = refreshScrollView.getRefreshableView();    //ScrollView整体
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only refetches when the hard-pen list is empty; otherwise the spinner is simply
                // closed, so a pull never refreshes data that is already shown.
                if(dataList_yb.size() == 0) getAllCalligraphyCourse();
                else refreshScrollView.onRefreshComplete();
            }
        });

        radioButton1 = (RadioButton) view.findViewById(R.id.hand_pen_class);
        radioButton2 = (RadioButton) view.findViewById(R.id.soft_pen_class);

        mlistView_yb = (com.sydaria.guoguo.view.MyListView) view.findViewById(R.id.listView_clligraphyClass_yb);
        mlistView_mb = (com.sydaria.guoguo.view.MyListView) view.findViewById(R.id.listView_clligraphyClass_mb);

    }

    @Override
    protected void setUpView() {

        Log.e("CallClassFragment", "setUpView:同步课堂");

        // Checked before initListener attaches the change listener, so no callback runs for this
        // initial selection.
        radioButton1.setChecked(true);

        calligraphyClassAdapter_yb = new CalligraphyClassAdapter_yb(mActivity, dataList_yb, R.layout.fragment_hw_calligraphy_class_item, this);
        mlistView_yb.setAdapter(calligraphyClassAdapter_yb);

        calligraphyClassAdapter_mb = new CalligraphyClassAdapter_mb(mActivity, dataList_mb, R.layout.fragment_hw_calligraphy_class_item, this);
        mlistView_mb.setAdapter(calligraphyClassAdapter_mb);

        initListener();

    }

    /**
     * -1 means no row tapped on that list since the last tab switch or size change.
     */
    private int selectedPosition_yb = -1;
    private int selectedPosition_mb = -1;

    private void initListener(){

        mlistView_yb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips this row's flag in the adapter's array and redraws; only the latest row is
                // remembered, so tapping row 0 then row 2 leaves both flags true with
                // selectedPosition_yb at 2.
                calligraphyClassAdapter_yb.listState[position]= !calligraphyClassAdapter_yb.listState[position];

                selectedPosition_yb = position;
                calligraphyClassAdapter_yb.notifyDataSetChanged();

            }
        });

        mlistView_mb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                calligraphyClassAdapter_mb.listState[position] = !calligraphyClassAdapter_mb.listState[position];

                selectedPosition_mb = position;
                calligraphyClassAdapter_mb.notifyDataSetChanged();

            }
        });


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.hand_pen_class://硬笔

                        // Acts only on a real switch from the soft-pen tab; re-checking the
                        // current tab changes nothing here.
                        if (current != 0){

                            current = 0;

                            mlistView_yb.setVisibility(View.VISIBLE);
                            mlistView_mb.setVisibility(View.GONE);

                            // Resets only the last tapped row; in the row 0 then row 2 example,
                            // row 0 stays true after switching tabs.
                            if (selectedPosition_yb != -1)
                                calligraphyClassAdapter_yb.listState[selectedPosition_yb] = false;

                            // Scrolls to the top only when switching, whereas the soft-pen branch
                            // scrolls after its if block on every check.
                            scrollView1.scrollTo(0,0);
                            calligraphyClassAdapter_yb.notifyDataSetChanged();

                            selectedPosition_yb = -1;

                        }

                        break;

                    case R.id.soft_pen_class://软笔

                        if (current != 1){

                            current = 1;

                            mlistView_yb.setVisibility(View.GONE);
                            mlistView_mb.setVisibility(View.VISIBLE);

                            if (selectedPosition_mb != -1)
                                calligraphyClassAdapter_mb.listState[selectedPosition_mb] = false;

                            calligraphyClassAdapter_mb.notifyDataSetInvalidated();
                            selectedPosition_mb = -1;

                        }
                        scrollView1.scrollTo(0,0);

                        break;
                }
            }
        });

    }

    /**
     * Runs once per fragment instance: a second call with another grade or level is ignored, and
     * the receiver is registered only here.
     */
    public void initData(String grade,String level) {

        if (!isFirstLoading) return;
        isFirstLoading = false;

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_UPDATE_ORDER_PAY_STATE);
        broadcastManager.registerReceiver(payStateReceiver1, filter);

        this.grade = grade;
        this.level = level;

        getAllCalligraphyCourse();
    }

    /************************** 请求书法列表 ******************************/
    private void getAllCalligraphyCourse() {
        // The dialog is stopped on the HTTP failure path, on a JSONException, and after the code
        // check in onSuccess.
        startProgressDialog();
            RequestParams params = new RequestParams();
            params.addBodyParameter("userId", user.getUserId());
            params.addBodyParameter("grade", grade);
            params.addBodyParameter("level", level);
            // newest and ver are fixed for this request; only userId, grade and level vary.
            params.addBodyParameter("newest","0");
            params.addBodyParameter("ver","1");

        String url = getString(R.string.baseUrl) + getString(R.string.url_klxz_Calligraphy);

        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Ends the pull-to-refresh spinner before parsing, so it closes even when the body
                // is rejected.
                refreshScrollView.onRefreshComplete();

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject != null) {

                        // The code must arrive as the JSON string "200"; any other value shows the
                        // server's msg and leaves both lists unchanged.
                        String code = (String) jsonObject.get("code");
                        String msg = (String) jsonObject.get("msg");

                        if(code.equals("200")){

                            // A failed checksum leaves the previous lists and flags untouched and
                            // only shows a toast.
                            if (MD5Util.checkMd5(jsonObject.getString("rdk"),jsonObject.getString("m5"))) {

                                String info = jsonObject.get("info").toString();

                                Gson gson = new Gson();

                                CalligraphyClassInfo calligraphyClassInfo =  gson.fromJson(info, CalligraphyClassInfo.class);

                                // One pay state from the response is given to both adapters.
                                String paystate = calligraphyClassInfo.getPaystate();

                                // Cleared and refilled in place because the adapter was built on
                                // this same list object in setUpView.
                                dataList_yb.clear();
                                dataList_yb.addAll(calligraphyClassInfo.getCalligraphyyb());
                                // The flag array is created on the first successful load and
                                // reused while the list size stays the same. Row states therefore
                                // survive reloads that keep the list size.
                                if(listState1 == null || listState1.length != dataList_yb.size()){
                                    listState1 = new boolean[dataList_yb.size()];
                                    // Resets the selection along with the new array, since an old
                                    // index could lie past the new end; with 5 rows before and 3
                                    // now, index 4 would overrun the new array on the next tab
                                    // switch.
                                    selectedPosition_yb = -1;

                                    for (int i = 0; i< listState1.length; i++){
                                        listState1[i] = false;
                                    }
                                }
                                calligraphyClassAdapter_yb.listState = listState1;
                                calligraphyClassAdapter_yb.paystate = paystate;

                                calligraphyClassAdapter_yb.notifyDataSetChanged();

                                dataList_mb.clear();
                                dataList_mb.addAll(calligraphyClassInfo.getCalligraphymb());
                                // Same size check and reuse rule as the hard-pen array above.
                                if(listState2 == null || listState2.length != dataList_mb.size()){
                                    listState2 = new boolean[dataList_mb.size()];
                                    selectedPosition_mb = -1;

                                    for (int i = 0; i< listState2.length; i++){
                                        listState2[i] = false;
                                    }
                                }
                                calligraphyClassAdapter_mb.listState = listState2;
                                calligraphyClassAdapter_mb.paystate = paystate;
                                calligraphyClassAdapter_mb.notifyDataSetChanged();

                                // The tab selector is hidden when there are no soft-pen courses,
                                // and tv_expaction is shown when there are no hard-pen courses.
                                radioGroup.setVisibility(dataList_mb.size() == 0 ? View.GONE : View.VISIBLE);
                                tv_expaction.setVisibility(dataList_yb.size() == 0 ? View.VISIBLE : View.GONE);

                            }else{
                                ToastUtils.showMessage("MD5验证未通过");
                            }

                        }else{
                            ToastUtils.showMessage(msg);
                        }

                        stopProgressDialog();

                    }
                } catch (JSONException e) {
                    // Also covers a body that is not JSON and a missing rdk, m5 or info key, since
                    // getString and get throw JSONException for absent keys.
                    e.printStackTrace();
                    stopProgressDialog();
                    ToastUtils.showMessage("数据加载失败");
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                refreshScrollView.onRefreshComplete();
                e.printStackTrace();
                stopProgressDialog();
                ToastUtils.showMessage("数据加载失败");
            }
        });

    }

    @Override
    public void topay() {
        // Called by either adapter; uses the grade and level stored by initData, which are still
        // null if no load has started.
        showToPayDialog(grade,level);
    }

    @Override
    public void onDestroy() {
        // Guarded because broadcastManager exists only after initData has run.
        if (broadcastManager != null) broadcastManager.unregisterReceiver(payStateReceiver1);
        super.onDestroy();
    }

    /**
     * Reloads both lists whenever the pay-state action arrives, even when data is already shown,
     * unlike pull-to-refresh.
     */
    public BroadcastReceiver payStateReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("ClassFragment", "onReceive:书法课堂广播广播刷新");
            getAllCalligraphyCourse();
        }
    };

}
