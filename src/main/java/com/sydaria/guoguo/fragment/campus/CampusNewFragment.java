/*
 * Shows one school's information page inside a pull-to-refresh scroll view: a banner slideshow,
 * notice, news and honor lists, scenery and teacher grids, a contact block and a questionnaire
 * list. Loading first picks a school and stores its id in schId. A logged-in user gets the first
 * school of their own list; otherwise the school is looked up by region. getAllList then fetches
 * every section in one request, and mHandler splits that reply by each item's roleCode into the
 * shared lists, refreshing adapters and grids. A school change from EventBus, an activity result
 * or a local broadcast reruns the same chain, and clicks open detail or list screens using ids
 * from the stored maps.
 */
package com.sydaria.guoguo.fragment.campus;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.ClassStyleGridAdapter;
import com.sydaria.guoguo.adapter.HonorAapter;
import com.sydaria.guoguo.adapter.SchoolNoticeAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.ui.campus.AskDetailsActivity;
import com.sydaria.guoguo.ui.campus.AskListActivity;
import com.sydaria.guoguo.ui.campus.CampusFengguangMoreActivity;
import com.sydaria.guoguo.ui.campus.CampusList1Activity;
import com.sydaria.guoguo.ui.campus.CampusListDetailActivity;
import com.sydaria.guoguo.ui.campus.CampusNewStyleMoreActivity;
import com.sydaria.guoguo.ui.campus.CampusNewsMoreActivity;
import com.sydaria.guoguo.ui.campus.SchoolListActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailsActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideGridView;
import com.sydaria.guoguo.view.SlideShowView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the title and "more" buttons, for slideshow image clicks
 * and for clicks in both sliding grids. It also receives EventBus events through
 * onEventMainThread. Throughout the class, a null user, inherited from the base fragment, is
 * treated as not logged in.
 */
public class CampusNewFragment extends GuoBaseFragment implements
        View.OnClickListener, SlideShowView.SlideShowItemClick, SlideGridView.SlideGridViewItemClick {

    private View view;
    /**
     * Set in onAttach. It is used to start the school list screen, to convert dp in dp2px, and to
     * unregister the broadcast receiver in onDestroyView.
     */
    private Activity mActivity; // 当前界面所在的Activity对象
    /**
     * Starts GONE in initView and becomes visible only when mHandler processes a section list.
     * Each load path ends by calling onRefreshComplete on it so the pull indicator is released.
     */
    private PullToRefreshScrollView layout;

    private TextView titleView; // 标题标签
    private ImageView mImageView;
    private View backView; // 返回键
    private View rightView; // 右侧Element的父布局
    private SlideShowView slideShowView; // 轮播图控件
    private TextView telTextView, addressTextView; // 电话、地址对应的文本框
    private SlideGridView viewGridView, teacherGridView; // 风景、老师对应的自适应GridView
    private ListView noticeListView, honorListView; // 公告和荣誉对应的ListView

    private View phoneView, addressView;
    private View contactUsView; // 联系我们对应的父布局

    // 更多按钮
    private View noticeMore, newsMore, fengguangMore, honorMore, teacherMore,
            askMore;

    private SchoolNoticeAdapter askAdapter;
    private ListView askListView; // 问卷对应的ListView

    /**
     * Shared by every click handler, each of which replaces it with a new Intent before filling
     * extras.
     */
    private Intent intent; // 模式转换意图对象

    // 存储风景、教师数据、公告、荣誉、联系方式的集合
    private ArrayList<Map<String, Object>> veiwList, teacherList,
            noticeList, honorList, contactList;

    private ListView newsListView;
    /**
     * Holds the full image URLs for the slideshow. It is filled in the same loop as sliderList, so
     * index i in one matches index i in the other, and onImageClick relies on this to find the
     * clicked item's map.
     */
    private List<String> imageList;
    private ArrayList<Map<String, Object>> sliderList;
    private List<Map<String, Object>> askList;
    private HonorAapter newAdapter;
    private ArrayList<Map<String, Object>> newsList;

    private SchoolNoticeAdapter schoolNoticeAdapter;
    private HonorAapter honorAdapter;

    /**
     * url is the section endpoint built in initView and used by getAllList. getLoginSchool and
     * getUnLoginSchool declare their own local url and do not touch this field.
     */
    private String schoolName, schId, regionId, url;// 学校名称、学校id、地区id、请求地址
    /**
     * Rebuilt from the logged-in user's school list and passed to SchoolListActivity when the
     * title's right button is tapped.
     */
    private ArrayList<SchoolModel> schoolModels; // 学校数据集合
    private SchoolModel schoolModel;

    /**
     * The request code that onActivityResult checks before reading a chosen school.
     */
    public final static int RESULT_SCHOOL = 3004;
    private boolean isResult = false;

    /**
     * Decides whether getAllList hands its list to mHandler through a posted Runnable or directly.
     * initView resets it to true, and the first success response sets it to false.
     */
    private boolean isFirstLoad = true;// 是否是第一次加载

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_campus, container, false);
        // Publishes this instance through the static Constant.currFragment field each time the
        // view is inflated.
        Constant.currFragment = this;
        return view;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated can run again for the same instance when its view is recreated, and
        // EventBus rejects registering a subscriber twice. The check avoids that, and the matching
        // unregister happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
    }

    @Override
    protected void initView() {
        // initView runs on every view creation, so the first-load path in getAllList applies again
        // after the view is rebuilt.
        isFirstLoad = true;
        layout = (PullToRefreshScrollView) view
                .findViewById(R.id.garden_layout);
        // The content stays hidden until a section reply arrives. Pulling down works only from the
        // top edge.
        layout.setVisibility(View.GONE);
        layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull reloads the sections for the current schId only; the school itself is not
                // looked up again.
                startProgressDialog("正在加载");
                getAllList(schId);
            }
        });

        // New empty lists are created on each initView call, and the adapters and grids below are
        // then bound to these instances.
        imageList = new ArrayList<String>();
        sliderList = new ArrayList<Map<String, Object>>();
        noticeList = new ArrayList<Map<String, Object>>();
        newsList = new ArrayList<Map<String, Object>>();
        honorList = new ArrayList<Map<String, Object>>();
        teacherList = new ArrayList<Map<String, Object>>();
        contactList = new ArrayList<Map<String, Object>>();
        veiwList = new ArrayList<Map<String, Object>>();

        askList = new ArrayList<Map<String, Object>>();

        schoolNoticeAdapter = new SchoolNoticeAdapter(getActivity(), noticeList);
        honorAdapter = new HonorAapter(getActivity(), honorList);
        newAdapter = new HonorAapter(getActivity(), newsList);
        //问卷
        askAdapter = new SchoolNoticeAdapter(getActivity(), askList);

        slideShowView = (SlideShowView) view.findViewById(R.id.mSlideShowView);
        mImageView = (ImageView) view.findViewById(R.id.mImageView);
        // The banner height is 222/640 of the screen width, computed with integer division. For
        // example, a 1080-pixel-wide screen gives 1080*222/640 = 374 pixels. The placeholder image
        // and the slideshow share these layout params so they occupy the same box.
        int height = GGApplication.SCREEN_WIDTH * 222 / 640;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        mImageView.setLayoutParams(layoutParams);
        slideShowView.setLayoutParams(layoutParams);

        phoneView = view.findViewById(R.id.phone_layout);
        addressView = view.findViewById(R.id.address_layout);
        contactUsView = view.findViewById(R.id.contact_us);

        slideShowView.setPosition(5);

        // 以下是查看更多按钮对应的控件
        noticeMore = view.findViewById(R.id.notice_more);
        newsMore = view.findViewById(R.id.news_more);
        fengguangMore = view.findViewById(R.id.fengguang_more);
        honorMore = view.findViewById(R.id.honor_more);
        teacherMore = view.findViewById(R.id.teacher_more);
        askMore = view.findViewById(R.id.ask_more);

        noticeMore.setOnClickListener(this);
        newsMore.setOnClickListener(this);
        fengguangMore.setOnClickListener(this);
        honorMore.setOnClickListener(this);
        teacherMore.setOnClickListener(this);
        askMore.setOnClickListener(this);

        telTextView = (TextView) view.findViewById(R.id.campus_tel);
        addressTextView = (TextView) view.findViewById(R.id.campus_address);
        viewGridView = (SlideGridView) view
                .findViewById(R.id.campus_fengguang_grid);
        // The grids start bound to the empty lists. mHandler repeats this binding once the lists
        // hold data.
        viewGridView.removeAllViews();
        viewGridView.setSlideGridViewItemClick(this);
        viewGridView.setImageUrls(veiwList);
        viewGridView.setCurrentItem(0);

        teacherGridView = (SlideGridView) view
                .findViewById(R.id.campus_teacher_grid);
        teacherGridView.removeAllViews();
        teacherGridView.setSlideGridViewItemClick(this);
        teacherGridView.setImageUrls(teacherList);
        teacherGridView.setCurrentItem(0);

        noticeListView = (ListView) view.findViewById(R.id.campus_notice_list);
        // Opens the detail screen with the item's roleCode and id. The id goes through
        // String.valueOf, so a numeric id is sent as text, while roleCode must be present because
        // toString is called on it.
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent();
                Map<String, Object> map = noticeList.get(position);
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "最新公告");
                intent.setClass(getActivity(), CampusListDetailActivity.class);
                startActivity(intent);
            }

        });
        noticeListView.setAdapter(schoolNoticeAdapter);

        newsListView = (ListView) view.findViewById(R.id.campus_news_list);
        newsListView.setAdapter(newAdapter);
        // Same pattern as the notice list, with a fixed news title and the item taken from
        // newsList.
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {
                intent = new Intent();
                Map<String, Object> map = newsList.get(i);
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "校园新闻");
                intent.setClass(getActivity(), CampusListDetailActivity.class);
                startActivity(intent);
            }
        });

        honorListView = (ListView) view.findViewById(R.id.campus_honor_list);
        honorListView.setAdapter(honorAdapter);
        // Same pattern again for honor items, which are read from honorList.
        honorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent();
                Map<String, Object> map = honorList.get(position);
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "学校荣誉");
                intent.setClass(getActivity(), CampusListDetailActivity.class);
                startActivity(intent);
            }

        });

        askListView = (ListView) view.findViewById(R.id.campus_ask_list);
        askListView.setAdapter(askAdapter);
        askListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Questionnaire rows need a logged-in user. Type "1" is a survey that is blocked
                // once answered; type "2" gets a selection title; any other type opens with no
                // title extra. Every row that passes is opened with its id as baseId.
                if (user == null) {
                    ToastUtils.showMessage("请先登陆");
                } else {
                    intent = new Intent();
                    Map<String, Object> map = askList.get(position);
                    String type = String.valueOf(map.get("type"));
                    if ("1".equals(type)) {
                        intent.putExtra("title", "问卷调查");
                        //已答过的问卷不能再次进入
                        if (!"0".equals(String.valueOf(map.get("isAnswer")))) {
                            ToastUtils.showMessage(getString(R.string.msg_error_asked));
                            return;
                        }
                    } else if ("2".equals(type)) {
                        intent.putExtra("title", "评选");
                    }
                    intent.putExtra("baseId", String.valueOf(map.get("id")));
                    intent.putExtra("userId", user.getUserId());
                    intent.setClass(getActivity(), AskDetailsActivity.class);
                    startActivity(intent);
                }
            }
        });

        schoolModels = new ArrayList<SchoolModel>();
        titleView = (TextView) view.findViewById(R.id.include_common_title_tv);
        backView = view
                .findViewById(R.id.include_common_title_left_layout);
        rightView = view
                .findViewById(R.id.include_common_title_right_layout);

        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        // When no region is stored, this fixed region id is used for the not-logged-in school
        // lookup.
        regionId = PreferencesUtils.getString(getActivity(), "regionId");
        if (regionId == null) {
            regionId = "370100";
        }

        url = getString(R.string.baseUrl)
                + getString(R.string.url_campus_window);

        // The dialog opened here is closed by whichever request ends the chain: a school lookup
        // failure, getAllList's onFinish, or, for a logged-in user, getAskList's onFinish.
        startProgressDialog("正在加载");
        if (user != null) {
            getLoginSchool();
        } else {
            getUnLoginSchool();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the school is reloaded only if the stored region
        // differs from the one last used. The slideshow plays while the fragment is visible and
        // stops while it is hidden.
        if (!hidden) {
            // A null regionId becomes "" so that equals can be called on it. If the preference is
            // also null, "".equals(null) is false, regionId becomes null, and the school lookup is
            // sent with that null region.
            if (regionId == null) {
                regionId = "";
            }

            if (user == null) {
                if (!regionId.equals(PreferencesUtils.getString(getActivity(),
                        "regionId"))) {
                    regionId = PreferencesUtils
                            .getString(getActivity(), "regionId");
                    getUnLoginSchool();
                }
            } else {
                if (!regionId.equals(PreferencesUtils.getString(getActivity(),
                        "regionId"))) {
                    regionId = PreferencesUtils
                            .getString(getActivity(), "regionId");
                    getLoginSchool();
                }
            }
            slideShowView.startPlay();
        } else {
            // Hiding can occur before initView has created the slideshow, hence the null check on
            // this branch only.
            if (null != slideShowView) {
                slideShowView.stopPlay();
            }
        }
        super.onHiddenChanged(hidden);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered once the activity exists and is unregistered in
        // onDestroyView. The intent contents are ignored; only the action matters.
        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_CAMPUS_DATAREFRESH);
        lbm.registerReceiver(classRefreshReceiver, filter);
    }

    /**
     * A refresh broadcast reruns the school lookup for the current login state, which then reloads
     * all sections.
     */
    BroadcastReceiver classRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent received) {
            if (user != null) {
                getLoginSchool();
            } else {
                getUnLoginSchool();
            }
        }
    };

    /**
     * Each "more" button needs a non-empty section. Because a section list holds only items of one
     * roleCode, its first item supplies the roleCode and classifyId for the whole section, with
     * schId as siteId. An empty section shows a no-more-data toast instead.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.include_common_title_right_layout:
                intent = new Intent();
                // A user whose id is the empty string is treated like no user here, so the school
                // list extras are left out.
                if (user != null && !"".equals(user.getUserId())) {
                    intent.putExtra("userId", user.getUserId());
                    intent.putExtra("schoolModels", schoolModels);
                }
                intent.putExtra("regionId", regionId);
                intent.setClass(getActivity(), SchoolListActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.notice_more:
                if (noticeList.size() > 0) {
                    Map<String, Object> map = noticeList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    // The notice section uses a fixed title, while the news, scenery, honor and
                    // teacher sections take the first item's title field.
                    intent.putExtra("title", "最新公告");
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(getActivity(), CampusList1Activity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.news_more:
                if (newsList.size() > 0) {
                    Map<String, Object> map = newsList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(getActivity(), CampusNewsMoreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }

                break;
            case R.id.fengguang_more:
                if (veiwList.size() > 0) {
                    Map<String, Object> map = veiwList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(getActivity(), CampusNewStyleMoreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }

                break;
            case R.id.honor_more:
                if (honorList.size() > 0) {
                    Map<String, Object> map = honorList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(getActivity(), CampusNewsMoreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.teacher_more:
                if (teacherList.size() > 0) {
                    Map<String, Object> map = teacherList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    intent.putExtra("title", map.get("title").toString());
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(getActivity(), CampusFengguangMoreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.ask_more:
                // The question list opens only when it has rows and a user is logged in. It is
                // keyed by schId alone.
                if (askList.size() > 0) {
                    if (user == null) {
                        ToastUtils.showMessage("请先登录");
                        return;
                    }

                    intent = new Intent();
                    intent.putExtra("schId", schId);
                    intent.setClass(getActivity(), AskListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
        }

    }

    /**
     * 请求登录用户的学校列表
     */
    private void getLoginSchool() {
        // Requires a non-null user. On success code "0000" with a non-empty result array, the list
        // is copied into schoolModels and the first school becomes current, which starts
        // getAllList. A non-success code falls back to the region lookup.
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        String url = Constant.API_URL + "/guoguo/rest/mobileuser/schlist";
        AbHttpUtil.getInstance(getActivity()).post(url, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Map<String, Object> map = JSONUtil.getMapForJson(content);
                        String code = String.valueOf(map.get("code"));
                        String msg = String.valueOf(map.get("msg"));
                        if (code.equals("0000")) {
                            String ret = String.valueOf(map.get("result"));
                            List<Map<String, Object>> list = JSONUtil.getlistForJson(ret);
                            if (list != null && list.size() > 0) {
                                getSchoolModels(list);
                                Map<String, Object> data = list.get(0);
                                if (data != null && data.size() > 0) {
                                    schoolName = String.valueOf(data.get("name"));
                                    schId = String.valueOf(data.get("id"));
                                    titleView.setText(schoolName);
                                    getAllList(schId);
                                }
                            } else {
                                // An empty school list shows the server message and ends the
                                // loading state, and no section request is made.
                                ToastUtils.showMessage(msg);
                                stopProgressDialog();
                                layout.onRefreshComplete();
                            }
                        } else {
                            // This fallback keeps the progress dialog and pull state open until
                            // getUnLoginSchool finishes.
                            getUnLoginSchool();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // A network failure shows the error text and ends the loading state. No
                        // fallback lookup is made on failure.
                        ToastUtils.showMessage(error.getMessage());
                        stopProgressDialog();
                        layout.onRefreshComplete();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 获取问卷调查数据
     */
    private void getAskList(String schoolId) {
        // Requires a non-null user. It is called from mHandler after the sections are filled, and
        // its onFinish closes the progress dialog for the logged-in load chain.
        AbRequestParams params = new AbRequestParams();
        params.put("sourceId", schoolId);
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(getString(R.string.baseUrl) + getString(R.string.url_mobilequest_selectDefault), params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The whole body is inside a catch-all, so a malformed reply leaves askList empty
                // and only prints the stack trace.
                try {
                    // The old rows are removed and the adapter notified before parsing, so a
                    // failed reply never shows the previous school's questionnaires.
                    askList.clear();
                    askAdapter.notifyDataSetChanged();
                    //解决设置到顶部
                    titleView.setFocusable(true);
                    titleView.setFocusableInTouchMode(true);
                    titleView.requestFocus();
                    titleView.requestFocusFromTouch();

                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("msg");
                    if ("0000".equals(object.getString("code"))) {
                        String result = object.getString("result");
                        askList.addAll(JSONUtil.getlistForJson(result));
                        // Each map also gets the name value under "title" and the deployDate value
                        // under "deployTime", the keys notice items carry, so the same adapter
                        // type can show them.
                        for (Map<String, Object> map : askList) {
                            map.put("title", map.get("name"));
                            map.put("deployTime", map.get("deployDate"));
                        }
                        askAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
            }

            @Override
            public void onFinish() {
                stopProgressDialog();
            }
        });
    }

    /**
     * 获取所有数据
     */
    private void getAllList(final String schoolId) {
        // Sends the school id to the section endpoint. A success reply is handed to mHandler as a
        // single list of all items, and mHandler sorts it by roleCode.
        AbRequestParams params = new AbRequestParams();
        params.put("schId", schoolId);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // The lists are emptied before the code is checked, so an error reply leaves
                    // every section empty. Only the three list adapters are notified here; the
                    // grids and slideshow keep what they showed until mHandler runs again.
                    contactList.clear();
                    teacherList.clear();
                    newsList.clear();
                    noticeList.clear();
                    honorList.clear();
                    veiwList.clear();
                    imageList.clear();
                    sliderList.clear();
                    schoolNoticeAdapter.notifyDataSetChanged();
                    newAdapter.notifyDataSetChanged();
                    honorAdapter.notifyDataSetChanged();
                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("msg");
                    if ("0000".equals(object.getString("code"))) {
                        final String result = object.getString("result");
                        final List<Map<String, Object>> list = JSONUtil
                                .getlistForJson(result);

                        // 第一次进入校园之窗时通过postDelayed投递
                        if (isFirstLoad) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(0);
                                        Message message = new Message();
                                        message.obj = list;
                                        mHandler.sendMessage(message);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 0);
                        } else {
                            // 不是第一次以后就没延迟
                            Message message = new Message();
                            message.obj = list;
                            mHandler.sendMessage(message);
                        }
                        // The flag is cleared only after a success code, so a failed first load
                        // keeps the posted path for the next attempt.
                        isFirstLoad = false;
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // onFinish still runs afterwards and releases the pull-to-refresh indicator.
                ToastUtils.showMessage(error.getMessage());
                stopProgressDialog();
            }

            @Override
            public void onFinish() {
                // Closes the dialog and the pull indicator when the request ends, whatever the
                // outcome.
                stopProgressDialog();
                layout.onRefreshComplete();
            }
        });
    }

    /**
     * 把DP转换为 像素
     */
    public int dp2px(int dp) {
        // Scales by the display density and truncates the result. For example, 16 dp at density
        // 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, cast to 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, mActivity.getResources().getDisplayMetrics());
    }

    /**
     * 请求免登陆接口
     */
    private void getUnLoginSchool() {
        // Sends the stored region id. Here the result is a single school object, not a list. A
        // non-empty object becomes the current school and starts getAllList; an empty one hides
        // the content and restores the default title.
        AbRequestParams params = new AbRequestParams();
        params.put("regionId", regionId);
        String url = Constant.API_URL + "/guoguo/rest/mobileuser/schindex";
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                Map<String, Object> map = JSONUtil.getMapForJson(content);
                String code = String.valueOf(map.get("code"));
                String msg = String.valueOf(map.get("msg"));
                if (code.equals("0000")) {
                    String ret = String.valueOf(map.get("result"));
                    Map<String, Object> data = JSONUtil.getMapForJson(ret);
                    if (data != null && data.size() > 0) {
                        schoolName = String.valueOf(data.get("name"));
                        schId = String.valueOf(data.get("id"));
                        titleView.setText(schoolName);
                        getAllList(schId);
                    } else {
                        // With no school for the region, the page stays hidden and the loading
                        // state ends without any section request.
                        layout.setVisibility(View.GONE);
                        titleView.setText("校园之窗");
                        stopProgressDialog();
                        layout.onRefreshComplete();
                    }
                } else {
                    ToastUtils.showMessage(msg);
                    stopProgressDialog();
                    layout.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // Failure only ends the loading state; no message is shown.
                stopProgressDialog();
                layout.onRefreshComplete();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * 获取学校集合
     */
    private void getSchoolModels(List<Map<String, Object>> list) {
        // The list is rebuilt from scratch on every call; the size check only skips clearing an
        // empty list. Each name and id goes through String.valueOf, so a missing key becomes the
        // text "null".
        if (schoolModels != null && schoolModels.size() > 0) {
            schoolModels.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            SchoolModel schoolModel = new SchoolModel();
            schoolModel.setName(String.valueOf(map.get("name")));
            schoolModel.setId(String.valueOf(map.get("id")));
            schoolModels.add(schoolModel);
        }
    }

    /**
     * Created on the main thread at field initialization, so messages are handled there. The
     * message object is the full section list from getAllList, whose lists were already cleared
     * before the message was sent.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // For a logged-in user, the questionnaires are fetched alongside the sections.
            if (user != null) {
                getAskList(schId);
            }
            layout.setVisibility(View.VISIBLE);
            List<Map<String, Object>> list = (List<Map<String, Object>>) msg.obj;
            // Each item is compared against seven roleCodes and joins at most one list, since the
            // codes differ; items with any other code are dropped. Slideshow items add both a full
            // image URL and their map, keeping imageList and sliderList aligned.
            for (Map<String, Object> map : list) {
                if ("PicSilider".equals(map.get("roleCode"))) {
                    imageList.add(Constant.IMAGE_URL2 + map.get("coverImg").toString());
                    LogUtils.d(Constant.IMAGE_URL2 + map.get("coverImg").toString());
                    sliderList.add(map);
                }
                if ("RecentNews".equals(map.get("roleCode"))) {
                    noticeList.add(map);
                }
                if ("NewsOfSchool".equals(map.get("roleCode"))) {
                    newsList.add(map);
                }
                if ("ViewOfSchool".equals(map.get("roleCode"))) {
                    veiwList.add(map);
                }
                if ("SchoolHonors".equals(map.get("roleCode"))) {
                    honorList.add(map);
                }
                if ("TeacherShow".equals(map.get("roleCode"))) {
                    teacherList.add(map);
                }
                if ("TouchUs".equals(map.get("roleCode"))) {
                    contactList.add(map);
                }

            }
            // An empty grid is hidden rather than shown blank.
            if (veiwList.size() == 0) {
                viewGridView.setVisibility(View.GONE);
            } else {
                viewGridView.setVisibility(View.VISIBLE);
            }
            if (teacherList.size() == 0) {
                teacherGridView.setVisibility(View.GONE);
            } else {
                teacherGridView.setVisibility(View.VISIBLE);
            }

            // The slideshow's children are removed before refilling. It then shows either the real
            // images with this fragment as the click listener, or one placeholder image with the
            // listener cleared, so a tap never indexes into an empty sliderList.
            slideShowView.removeAllViews();

            if (imageList.size() > 0) {//轮播图
                slideShowView.setVisibility(View.VISIBLE);
                slideShowView.setImageUrls(imageList);
                slideShowView.setCurrentItem(0);
                // 轮播图监听
                slideShowView.setOnItemClick(CampusNewFragment.this);
                slideShowView.startPlay();
            } else {
                // The placeholder is a single inflated item whose image background is a fixed
                // campus drawable.
                View inflate = View.inflate(getActivity(), R.layout.play_view_item, null);
                ImageView imageView = (ImageView) inflate.findViewById(R.id.mPlayImage);
                imageView.setBackgroundResource(R.mipmap.bg_campus_slide);
                slideShowView.addView(inflate);
                slideShowView.setOnItemClick(null);
            }


            // 风景列表
            viewGridView.removeAllViews();
            viewGridView.setImageUrls(veiwList);
            viewGridView.setCurrentItem(0);
            viewGridView.setSlideGridViewItemClick(CampusNewFragment.this);

            // 教师风采
            teacherGridView.removeAllViews();
            teacherGridView.setImageUrls(teacherList);
            teacherGridView.setCurrentItem(0);
            teacherGridView.setSlideGridViewItemClick(CampusNewFragment.this);

            schoolNoticeAdapter.notifyDataSetChanged();
            newAdapter.notifyDataSetChanged();
            honorAdapter.notifyDataSetChanged();

            // Only the first contact item is used: its coverImg field is shown as the phone number
            // and its title as the address. If both are empty strings, the block is hidden. With
            // no contact item at all, the block is hidden and both texts are cleared.
            if (contactList.size() > 0) {
                Map<String, Object> map = contactList.get(0);
                if ("".equals(map.get("coverImg").toString()) && "".equals(map.get("title").toString())) {
                    contactUsView.setVisibility(View.GONE);
                } else {
                    contactUsView.setVisibility(View.VISIBLE);
                    telTextView.setText(map.get("coverImg").toString());
                    addressTextView.setText(map.get("title").toString());
                }
            } else {
                contactUsView.setVisibility(View.GONE);
                telTextView.setText("");
                addressTextView.setText("");
            }
        }

        ;
    };

    /**
     * Only RESULT_SCHOOL is handled. A returned school model becomes current and its sections are
     * reloaded, without opening the progress dialog first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_SCHOOL) {
            isResult = true;
            SchoolModel schoolModel = (SchoolModel) data
                    .getSerializableExtra("schoolModel");// 获取学校
            if (schoolModel != null) {
                schoolName = schoolModel.getName();
                schId = schoolModel.getId();
                titleView.setText(schoolName);
                getAllList(schId);
            }
        }
    }

    /**
     * The position is used to index sliderList, which stays aligned with the image URLs shown.
     */
    @Override
    public void onImageClick(int position, View view) {
        intent = new Intent();
        Map<String, Object> map = sliderList.get(position);
        intent.putExtra("reqCode", map.get("roleCode").toString());
        intent.putExtra("cId", String.valueOf(map.get("id")));
        intent.putExtra("title", map.get("title").toString());
        intent.setClass(getActivity(), CampusListDetailActivity.class);
        startActivity(intent);
    }

    /**
     * The item map comes from the grid's own adapter. imgType must unbox as an Integer; a missing
     * value or a non-Integer throws, and the exception is caught with type left at 0. Type 0 opens
     * the detail screen, titled by which grid was tapped; any other number loads a picture album.
     */
    @Override
    public void onItemClick(SlideGridView slideGridView, AdapterView<?> parent,
                            View view, int position) {
        ClassStyleGridAdapter mAdapter = (ClassStyleGridAdapter) parent
                .getAdapter();
        Map<String, Object> detailMap = mAdapter.getmDatas().get(position);
        int type = 0;
        try {
            type = (Integer) detailMap.get("imgType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type == 0) {
            intent = new Intent();
            intent.putExtra("reqCode", detailMap.get("roleCode").toString());
            intent.putExtra("cId", String.valueOf(detailMap.get("id")));
            if (slideGridView.getId() == R.id.campus_teacher_grid) {
                intent.putExtra("title", "名师风采");
            } else {
                intent.putExtra("title", "校园风采");
            }
            intent.setClass(getActivity(), CampusListDetailActivity.class);
            startActivity(intent);
        } else {
            // 图集
            getPicList(detailMap);
        }

    }

    /**
     * 获取图集详情
     */
    private void getPicList(final Map<String, Object> detailMap) {
        // Uses the application's shared HTTP client instead of mAbHttpUtil. A success reply is
        // turned into a map holding the item id, an empty deployId and a list of summary/imgUrl
        // pairs, which is opened in ClassStyleDetailsActivity marked as campus content.
        startProgressDialog("请稍后...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("cId", String.valueOf(detailMap.get("id")));
        GGApplication
                .getHttpUtils()
                .send(HttpRequest.HttpMethod.POST,
                        getString(R.string.baseUrl)
                                + getResources()
                                .getString(R.string.url_get_piclist),
                        params, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                try {
                                    // The dialog is closed before parsing, so a JSON error does
                                    // not leave it open.
                                    stopProgressDialog();
                                    JSONObject object = new JSONObject(
                                            responseInfo.result);
                                    String code = object.getString("code");
                                    String msg = object.getString("msg");
                                    if ("0000".equals(code)) {
                                        String result = object
                                                .getString("result");
                                        List<Map<String, Object>> list = JSONUtil
                                                .getlistForJson(result);
                                        List<Map<String, Object>> linkList = new ArrayList<Map<String, Object>>();
                                        for (Map<String, Object> map : list) {
                                            // Each entry keeps only its summary and imgUrl, both
                                            // converted to strings, so missing keys become "null".
                                            Map<String, Object> mMap = new HashMap<String, Object>();
                                            mMap.put("summary",
                                                    String.valueOf(map
                                                            .get("summary")));
                                            mMap.put("imgUrl",
                                                    String.valueOf(map
                                                            .get("imgUrl")));
                                            linkList.add(mMap);
                                        }
                                        HashMap<String, Object> mMap = new HashMap<String, Object>();
                                        mMap.put("id",
                                                String.valueOf(detailMap
                                                        .get("id")));
                                        mMap.put("deployId", "");
                                        mMap.put("list", linkList);
                                        Intent intent = new Intent(
                                                getActivity(),
                                                ClassStyleDetailsActivity.class);
                                        intent.putExtra("data", mMap);
                                        intent.putExtra("classRole", "");
                                        intent.putExtra("isCampus", true);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showMessage(msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                ToastUtils.showMessage("获取图集失败");
                                stopProgressDialog();
                            }
                        });

    }

    /**
     * Called by EventBus on the main thread for SchoolModel events. A model without an object
     * switches the current school and reloads its sections. A model whose object is a list
     * starting with "askcommit" marks the questionnaire whose id equals the second element as
     * answered. Any cast or lookup failure in that branch is swallowed.
     */
    public void onEventMainThread(SchoolModel model) {
        if (model != null) {
            if (model.getObject() == null) {
                schoolName = model.getName();
                schId = model.getId();
                titleView.setText(schoolName);
                startProgressDialog("正在加载");
                getAllList(schId);
            } else {
                try {
                    ArrayList<Object> obj = (ArrayList<Object>) model.getObject();
                    String eventType = (String) obj.get(0);
                    //修改问卷调查状态
                    if (eventType.equals("askcommit")) {
                        String baseId = (String) obj.get(1);
                        for (Map<String, Object> map : askList) {
                            if (((String) map.get("id")).equals(baseId))
                                map.put("isAnswer", "1");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, so each view lifetime registers the
        // receiver once.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(classRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in onViewCreated. EventBus stays registered across view
        // recreation until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
