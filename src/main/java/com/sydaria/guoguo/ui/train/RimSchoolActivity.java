/*
 * Shows the detail page of one training institution chosen by a school id, filling a slideshow,
 * two image grids and several lists from a single POST response. onCreate loads the saved user,
 * opens a progress dialog, registers on the event bus and calls initView. initView binds every
 * section's adapter or grid to a shared list and fires getAllList, which clears those lists and
 * refills them in place from the response's section keys. Pull-to-refresh reloads the current
 * schId, while an event-bus SchoolModel or a RESULT_SCHOOL activity result first switches schId
 * and then reloads. Clicks build intents carrying reqCode, cId, classifyId and siteId for detail
 * or list screens, and the address row opens an installed map app or falls back to a keyword
 * suggestion search.
 */
package com.sydaria.guoguo.ui.train;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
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
import com.sydaria.guoguo.model.SchoolModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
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
 * 周边学校详情activity
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class RimSchoolActivity extends BaseFragmentActivity implements View.OnClickListener,
        SlideShowView.SlideShowItemClick, SlideGridView.SlideGridViewItemClick {

    // Request code that onActivityResult checks before it reads a "schoolModel" extra from the
    // returned intent and reloads the page for that school.
    public static final int RESULT_SCHOOL = 3004;
    // Root pull-to-refresh container. Its refresh listener calls getAllList, and that request's
    // onFinish calls onRefreshComplete to close the spinner, so every refresh ends once the
    // request finishes.
    private PullToRefreshScrollView layout;
    private View view;

    private SlideShowView slideShowView; // 轮播广告
    private ImageView mImageView;
    private View fengguangMore; // 校园风采更多
    private View noticeMore; // 学校公告更多
    private View newsMore; // 学校新闻更多
    private View honorMore; // 学校荣誉更多
    private View teacherMore; // 名师更多
    private View askMore; // 问卷调查更多
    private LinearLayout train_phone_layout;//打电话
    private TextView telTextView; // 电话
    private LinearLayout train_address_layout;//根据学校名搜索出地图位置
    private TextView addressTextView; // 地址
    private SlideGridView viewGridView; // 学校风采
    private SlideGridView teacherGridView; // 名师风采
    private ListView noticeListView; // 学校公告
    private ListView newsListView; // 学校新闻
    private ListView honorListView; // 学校荣誉
    private ListView askListView; // 问卷调查列表
    // Each section list below is created once in initView and handed to its adapter or grid there.
    // getAllList clears and refills these same instances instead of assigning new ones, so the
    // views and the click handlers index the same data.
    private ArrayList<Map<String, Object>> newsList; // 学校新闻
    private ArrayList<Map<String, Object>> noticeList; // 学校公告
    private ArrayList<Map<String, Object>> honorList; // 学校荣誉
    // Filled from the "ViewOfSchoolTR" key. The first entry's classifyId and title drive the
    // "more" screen for this section.
    private ArrayList<Map<String, Object>> veiwList; // 学校风采
    private ArrayList<Map<String, Object>> teacherList; // 名师风采
    // Holds at most one map, parsed from the "TouchUsTR" object. Its first entry supplies the
    // phone, address and page title.
    private ArrayList<Map<String, Object>> contactList; // 联系我们
    // Filled by getSchoolModels from the mySchool response. It goes to the school list screen only
    // when a user with a non-empty userId is present.
    private ArrayList<SchoolModel> schoolModels; // 申请培训/学校学校列表及ID
    private HonorAapter newAdapter; // 学校新闻适配器
    private SchoolNoticeAdapter schoolNoticeAdapter; // 学校公告适配器
    private HonorAapter honorAdapter; // 学校荣誉适配器
    private SchoolNoticeAdapter askAdapter; // 问卷调查适配器
    // Full image URLs built from sliderList in the same order, so a slideshow position is also a
    // valid index into sliderList in onImageClick.
    private List<String> imageList; // 轮播图片list
    private ArrayList<Map<String, Object>> sliderList; // 轮播
    private TextView titleView; // 标题栏标题
    private View backView; // 返回箭头
    private View rightView; // 标题栏右侧箭头
    private View phoneView; // 电话
    private View addressView; // 地址
    private View contactUsView; // 联系我们
    // Detail endpoint, built in initView from two string resources. getAllList posts to it;
    // getLoginSchool uses its own local url instead.
    private String url; // 请求路由
    private String schoolName; // 标题栏学校名称
    // Starts as the "schId" extra of the launching intent and is replaced when another school is
    // picked by event or activity result.
    private String schId; // 当前学校ID
    // One field reused by every click handler. Each handler assigns a fresh Intent before it adds
    // extras, so no extras carry over between clicks.
    private Intent intent;
    // Read once from preferences in onCreate. Null means no login: survey clicks are refused and
    // getLoginSchool is not called.
    private User user;
    private String regionId; // 地区ID

    private boolean isResult = false;
    private boolean isFirstLoad = true;

    // Runs the startup sequence. The user is loaded before initView because initView decides
    // whether to call getLoginSchool from it.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rim_school_avtivity);
        user = (User) PreferencesUtils.getObject(this, "user");
        // The dialog opens before any request starts; each request's completion callbacks close
        // it.
        startProgressDialog("正在加载");
        // Registration makes onEventMainThread receive SchoolModel events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * 接收学校选择的参数，重组界面，更新问卷调查数据
     */
    public void onEventMainThread(SchoolModel schoolModel) {
        // A SchoolModel whose object is null means "switch school": name and id are taken, the
        // title is set and all sections reload. A non-null object is read as a list of strings.
        // When its first item is "askcommit", the second item is a survey id. For example
        // ["askcommit", "12"] sets isAnswer to "1" on the askList entry whose id is "12", so a
        // later click on it shows the already-answered message.
        if (schoolModel != null) {
            if (schoolModel.getObject() == null) {
                this.schoolName = schoolModel.getName();
                this.schId = schoolModel.getId();
                titleView.setText(schoolName);
                getAllList(schId);
            } else {
                // A failing cast, a list shorter than two items or a non-String id throws here.
                // The empty catch ignores it, and no other state is touched.
                try {
                    ArrayList<String> list = (ArrayList<String>) schoolModel
                            .getObject();
                    if (list.get(0).equals("askcommit")) { // 当回调函数caller是askcommit时，更新问卷调查状态
                        String askid = list.get(1);
                        for (Map<String, Object> mapobj : askList) { // 更新对应调查问卷的状态
                            if (((String) mapobj.get("id")).equals(askid))
                                mapobj.put("isAnswer", "1");
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 初始化界面
     */
    protected void initView() {
        // Builds every view, adapter and listener and starts the first load. The lists must exist
        // before the adapters and grids that receive them, and url and schId must be set before
        // getAllList runs at the end.
        isFirstLoad = true;
        LogUtils.d("没加上....");
        layout = (PullToRefreshScrollView) findViewById(R.id.train_garden_layout);
        LogUtils.d("加上了......");
        // Only pulling down from the top triggers a refresh.
        layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refresh reloads whatever school is current, including one switched to after
                // startup.
                getAllList(schId);
            }
        });
        imageList = new ArrayList<>();
        sliderList = new ArrayList<>();
        noticeList = new ArrayList<>();
        newsList = new ArrayList<>();
        honorList = new ArrayList<>();
        teacherList = new ArrayList<>();
        contactList = new ArrayList<>();
        veiwList = new ArrayList<>();
        // askList is declared further down the class. It starts empty here and is changed only by
        // survey events.
        askList = new ArrayList<>();
        schoolNoticeAdapter = new SchoolNoticeAdapter(RimSchoolActivity.this,
                noticeList, true);
        honorAdapter = new HonorAapter(RimSchoolActivity.this, honorList, true);
        newAdapter = new HonorAapter(RimSchoolActivity.this, newsList, true);
        askAdapter = new SchoolNoticeAdapter(this, askList);
        slideShowView = (SlideShowView) findViewById(R.id.train_mSlideShowView);
        mImageView = (ImageView) findViewById(R.id.train_mImageView);
        // The banner height keeps a 222:640 ratio to the screen width. Multiplying before dividing
        // keeps integer precision: a width of 1080 gives 222 * 1080 = 239760, and 239760 / 640 =
        // 374 after truncation.
        int height = 222 * GGApplication.SCREEN_WIDTH / 640;
        // The same params go to the placeholder image and the slideshow, so both take the same
        // size.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);//截取图片比例
        mImageView.setLayoutParams(params);
        slideShowView.setLayoutParams(params);
        phoneView = findViewById(R.id.train_phone_layout);
        addressView = findViewById(R.id.train_address_layout);
        contactUsView = findViewById(R.id.train_contact_us);
        slideShowView.setPosition(5);

        noticeMore = findViewById(R.id.train_notice_more);
        newsMore = findViewById(R.id.train_news_more);
        fengguangMore = findViewById(R.id.train_fengguang_more);
        honorMore = findViewById(R.id.train_honor_more);
        teacherMore = findViewById(R.id.train_teacher_more);
        askMore = findViewById(R.id.train_ask_more);
        noticeMore.setOnClickListener(this);
        newsMore.setOnClickListener(this);
        fengguangMore.setOnClickListener(this);
        honorMore.setOnClickListener(this);
        teacherMore.setOnClickListener(this);
        askMore.setOnClickListener(this);

        train_phone_layout = (LinearLayout) findViewById(R.id.train_phone_layout);
        telTextView = (TextView) findViewById(R.id.train_campus_tel);
        train_address_layout = (LinearLayout) findViewById(R.id.train_address_layout);
        addressTextView = (TextView) findViewById(R.id.train_campus_address);
        train_phone_layout.setOnClickListener(this);
        train_address_layout.setOnClickListener(this);

        viewGridView = (SlideGridView) findViewById(R.id.train_campus_fengguang_grid);
        // Both grids are bound here to still-empty lists. getAllList clears and rebinds them after
        // the data arrives.
        viewGridView.removeAllViews();
        viewGridView.setSlideGridViewItemClick(this);
        viewGridView.setImageUrls(veiwList);
        viewGridView.setCurrentItem(0);
        teacherGridView = (SlideGridView) findViewById(R.id.train_campus_teacher_grid);
        teacherGridView.removeAllViews();
        teacherGridView.setSlideGridViewItemClick(this);
        teacherGridView.setImageUrls(teacherList);
        teacherGridView.setCurrentItem(0);

        noticeListView = (ListView) findViewById(R.id.train_campus_notice_list);
        noticeListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // position indexes noticeList directly. The detail screen gets reqCode
                        // "RecentNewsTR" and the item's id as cId, converted with String.valueOf,
                        // so a missing id becomes the text "null".
                        intent = new Intent();
                        Map<String, Object> item = noticeList.get(position);
                        intent.putExtra("reqCode", "RecentNewsTR");
                        intent.putExtra("cId", String.valueOf(item.get("id")));
                        intent.putExtra("title", "最新公告");
                        intent.setClass(RimSchoolActivity.this,
                                CampusListDetailActivity.class);
                        startActivity(intent);
                    }
                });
        noticeListView.setAdapter(schoolNoticeAdapter);

        newsListView = (ListView) findViewById(R.id.train_campus_news_list);
        // newsList holds the "SpecialCoursTR" section, so its detail request uses that reqCode.
        newsListView.setAdapter(newAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent();
                Map<String, Object> item = newsList.get(position);
                intent.putExtra("reqCode", "SpecialCoursTR");
                intent.putExtra("cId", String.valueOf(item.get("id")));
                intent.putExtra("title", "特色课程");
                intent.setClass(RimSchoolActivity.this,
                        CampusListDetailActivity.class);
                startActivity(intent);
            }
        });

        honorListView = (ListView) findViewById(R.id.train_campus_honor_list);
        honorListView.setAdapter(honorAdapter);
        honorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                intent = new Intent();
                // Honor rows open the same detail screen with reqCode "SchoolHonorsTR".
                Map<String, Object> item = honorList.get(position);
                intent.putExtra("reqCode", "SchoolHonorsTR");
                intent.putExtra("cId", String.valueOf(item.get("id")));
                intent.putExtra("title", "机构荣誉");
                intent.setClass(RimSchoolActivity.this,
                        CampusListDetailActivity.class);
                startActivity(intent);
            }
        });

        askListView = (ListView) findViewById(R.id.train_campus_ask_list);
        askListView.setAdapter(askAdapter);
        askListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Survey detail needs a userId, so a click without a logged-in user only shows a
                // toast.
                if (user == null) {
                    ToastUtils.showMessage("请先登陆");
                    return;
                }
                intent = new Intent();
                Map<String, Object> item = askList.get(position);
                // Type "1" is a survey and type "2" a vote. Other types open the detail screen
                // with no title extra. For type "1", any isAnswer other than "0" blocks the click.
                // A missing value becomes "null" through String.valueOf and is blocked too.
                String type = String.valueOf(item.get("type"));
                if ("1".equals(type)) {
                    intent.putExtra("title", "问卷调查");
                    String isAnswer = String.valueOf(item.get("isAnswer"));
                    if (!"0".equals(isAnswer)) {
                        ToastUtils.showMessage(getString(R.string.msg_error_asked));
                        return;
                    }
                } else if ("2".equals(type)) {
                    intent.putExtra("title", "评选");
                }
                intent.putExtra("baseId", String.valueOf(item.get("id")));
                intent.putExtra("userId", user.getUserId());
                intent.setClass(RimSchoolActivity.this,
                        AskDetailsActivity.class);
                startActivity(intent);
            }
        });

        // Created here so the getLoginSchool callback has a list to fill.
        schoolModels = new ArrayList<>();
        // 标题
        titleView = (TextView) findViewById(R.id.include_common_title_tv);
        titleView.setText("");
        backView = findViewById(R.id.include_common_title_left_layout);
        rightView = findViewById(R.id.include_common_title_right_layout);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        // When no region is stored, a fixed default id is used so the school list screen always
        // receives a regionId.
        this.regionId = PreferencesUtils.getString(this, "regionId");
        if (this.regionId == null) {
            regionId = "370100";
        }
        this.url = getString(R.string.baseUrl)
                + getString(R.string.url_tr_school_detial);
        // May be null when the launching intent has no "schId" extra; it is posted as is.
        this.schId = getIntent().getStringExtra("schId");
        getAllList(schId);
        // Both this request and getAllList close the progress dialog when they finish.
        if (user != null) {
            getLoginSchool();
        }
    }

    // Resumes slideshow autoplay. slideShowView was assigned in initView during onCreate, which
    // always runs before onResume.
    @Override
    protected void onResume() {
        onHiddenChanged(false);

        super.onResume();
    }

    // Stops slideshow autoplay whenever the screen is no longer visible.
    @Override
    protected void onStop() {
        onHiddenChanged(true);
        super.onStop();
    }

    // Called directly from onResume and onStop. false starts the slideshow and true stops it, with
    // a null check only on the stop path.
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            slideShowView.startPlay();
        } else {
            if (slideShowView != null)
                slideShowView.stopPlay();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Every "more" case uses its section's first loaded
        // item for classifyId and title. With an empty section there is nothing to read them from,
        // so a toast is shown instead.
        switch (v.getId()) {
            case R.id.include_common_title_left_layout: // 返回
                finish();
                onBackPressed();
                break;
            case R.id.train_notice_more: // 更多学校公告
                if (noticeList.size() > 0) {
                    Map<String, Object> item = noticeList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", "RecentNewsTR");
                    intent.putExtra("title", "最新公告");
                    intent.putExtra("classifyId", item.get("classifyId")
                            .toString());
                    intent.putExtra("siteId", schId);
                    // siteId and the rimSchool flag tell the target screen which institution's
                    // list to load.
                    intent.putExtra("rimSchool", true);
                    intent.setClass(RimSchoolActivity.this,
                            CampusList1Activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.train_news_more: // 更多学校新闻
                if (newsList.size() > 0) {
                    Map<String, Object> item = newsList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", "SpecialCoursTR");
                    // The list screen is titled with the first item's title. A missing title or
                    // classifyId would throw on toString here.
                    intent.putExtra("title", item.get("title").toString());
                    intent.putExtra("classifyId", item.get("classifyId")
                            .toString());
                    intent.putExtra("siteId", schId);
                    intent.putExtra("rimSchool", true);
                    intent.setClass(RimSchoolActivity.this,
                            CampusNewsMoreActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            // Uses the first "ViewOfSchoolTR" entry to open the picture-style more screen.
            case R.id.train_fengguang_more: // 更多学校风采
                if (veiwList.size() > 0) {
                    Map<String, Object> item = veiwList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", "ViewOfSchoolTR");
                    intent.putExtra("title",
                            String.valueOf(item.get("title").toString()));
                    intent.putExtra("classifyId", item.get("classifyId")
                            .toString());
                    intent.putExtra("siteId", schId);
                    intent.putExtra("rimSchool", true);
                    intent.setClass(RimSchoolActivity.this,
                            CampusNewStyleMoreActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            // Teacher entries go to the same picture-style more screen as the school-view grid but
            // with reqCode "TeacherShowTR".
            case R.id.train_teacher_more: // 更多名师风采
                if (teacherList.size() > 0) {
                    Map<String, Object> item = teacherList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", "TeacherShowTR");
                    intent.putExtra("title", item.get(
                            "title").toString());
                    intent.putExtra("classifyId", item.get("classifyId")
                            .toString());
                    intent.putExtra("siteId", schId);
                    intent.putExtra("rimSchool", true);
                    intent.setClass(RimSchoolActivity.this,
                            CampusFengguangMoreActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            // Honors open the same more screen as the news section, only with their own reqCode.
            case R.id.train_honor_more: // 更多机构荣誉
                if (honorList.size() > 0) {
                    Map<String, Object> item = honorList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", "SchoolHonorsTR");
                    intent.putExtra("title",
                            String.valueOf(item.get("title").toString()));
                    intent.putExtra("classifyId", item.get("classifyId")
                            .toString());
                    intent.putExtra("siteId", schId);
                    intent.putExtra("rimSchool", true);
                    intent.setClass(RimSchoolActivity.this,
                            CampusNewsMoreActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.train_ask_more: // 更多问卷调查
                // The emptiness check comes before the login check, so with no surveys a
                // logged-out user sees the no-data toast and not the login prompt.
                if (askList.size() > 0) {
                    if (user == null) {
                        ToastUtils.showMessage("请先登录");
                        return;
                    }
                    intent = new Intent();
                    intent.putExtra("schId", schId);
                    intent.setClass(this, AskListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.include_common_title_right_layout: // 右上角
                intent = new Intent();
                // userId and the user's schools are added only for a logged-in user with a
                // non-empty userId. regionId and rimSchool are always sent.
                if (user != null) {
                    if (!"".equals(user.getUserId())) {
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("schoolModels", schoolModels);
                    }
                }
                intent.putExtra("regionId", regionId);
                intent.putExtra("rimSchool", true);
                intent.setClass(this, SchoolListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.train_phone_layout: // 拨打电话
                // The number is whatever getAllList last put into the text view. Empty text does
                // nothing. ACTION_CALL dials at once and needs the platform's phone-call
                // permission.
                String tel = telTextView.getText().toString();
                if (!TextUtils.isEmpty(tel)) {
                    intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
                break;
            case R.id.train_address_layout: // 查看地址
                // The address is kept in the keyword field because the suggestion fallback
                // shortens that field step by step.
                String s = addressTextView.getText().toString();
                if (TextUtils.isEmpty(s)) return;
                this.keyword = s;
                //判断是否安装百度地图
                if (isApplicationAvilible(this, "com.baidu.BaiduMap")) {
                    //已安装百度地图，用百度地图打开
                    ToastUtils.showMessage("即将用百度地图打开");
                    // The Baidu map app gets a geocoder URI with the address URI-encoded, so
                    // spaces and non-ASCII text survive.
                    Uri uri = Uri.parse("baidumap://map/geocoder?src=openApiDemo&address=" + Uri.encode(keyword));
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    // When the first map package is missing, a second map package is tried. This
                    // block uses a local intent that shadows the field, and setPackage limits the
                    // intent to that package.
                    if (isApplicationAvilible(this, "com.autonavi.minimap")) {
                        ToastUtils.showMessage("即将用高德地图打开");
                        String amapUri = "androidamap://keywordNavi?sourceApplication=softname" + "&keyword="
                                + Uri.encode(keyword) + "&style=" + "2";
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(amapUri));
                        intent.setPackage("com.autonavi.minimap");
                        startActivity(intent);
                    } else {
                        // When neither map app is installed, the in-app suggestion search runs.
                        // Each of its end paths closes this dialog.
                        startProgressDialog("努力搜索中...");
                        suggestionSearch();
                    }
                }
                break;
        }
    }

    // Walks the installed package list fetched with flags 0 and returns true on the first exact
    // name match, false when nothing matches or the list is null.
    public static boolean isApplicationAvilible(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (appPackageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Searches suggestions for keyword and shortens it on each miss. For example, "ABCD" with no
    // results becomes "ABC", then "AB", then "A", and at one character the search stops with a
    // not-found toast. Each round creates its own SuggestionSearch and destroys it in the
    // callback.
    private void suggestionSearch() {
        if (keyword == null) {
            stopProgressDialog();
            Toast.makeText(this, "未找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        final SuggestionSearch mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                .city("").keyword(keyword));
        mSuggestionSearch.setOnGetSuggestionResultListener(
                new OnGetSuggestionResultListener() {
                    @Override
                    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                        final List<SuggestionResult.SuggestionInfo> list = suggestionResult.getAllSuggestions();
                        // Destroyed as soon as results are read, since a retry builds a new
                        // instance and nothing reuses this one.
                        mSuggestionSearch.destroy();
                        // Only a null list triggers the trim-and-retry. A non-null empty list goes
                        // on to show a dialog with no rows.
                        if (list == null) { // 如果结果为空，移除尾字继续搜索，直到只剩一个字停止搜索
                            if (keyword.length() <= 1) {
                                stopProgressDialog();
                                Toast.makeText(RimSchoolActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
                                return;
                            }
                            keyword = keyword.substring(0, keyword.length() - 1);
                            suggestionSearch();
                            return;
                        }
                        AlertDialog.Builder alert = new AlertDialog.Builder(RimSchoolActivity.this);
                        String[] results = new String[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            SuggestionResult.SuggestionInfo info = list.get(i);
                            // Each row joins whichever of city and district exist in front of the
                            // key. For city "X", null district and key "K" the row reads "XK";
                            // with both null it is just "K".
                            if (info.city == null && info.district == null) {
                                results[i] = info.key;
                            } else if (info.city == null && info.district != null) {
                                results[i] = info.district + info.key;
                            } else if (info.city != null && info.district == null) {
                                results[i] = info.city + info.key;
                            } else {
                                results[i] = info.city + info.district + info.key;
                            }
                        }
                        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.popupwindow_view_rimschoolmap, null);
                        ImageView canle = (ImageView) root.findViewById(R.id.dialog_dismiss);
                        ListView lv = (ListView) root.findViewById(R.id.lv);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(RimSchoolActivity.this, android.R.layout.simple_list_item_1, results);
                        lv.setAdapter(adapter);
                        // Not cancelable, so only the close icon or picking a row dismisses the
                        // dialog.
                        final AlertDialog dialog = alert.setView(root).show();
                        dialog.setCancelable(false);
                        canle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //传递坐标到地图页面上显示
                                intent = new Intent(RimSchoolActivity.this, RimSchoolMap.class);
                                // The picked suggestion's coordinates go to the map screen. The
                                // list is final so this listener can index it by the clicked
                                // position.
                                intent.putExtra("latitude", list.get(position).pt.latitude);
                                intent.putExtra("longitude", list.get(position).pt.longitude);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        // The progress dialog closes only after the result dialog is built and
                        // shown.
                        stopProgressDialog();
                    }
                });
    }

    // Posts the userId to the mySchool endpoint. On code "0000" with a non-empty result, the
    // returned schools replace schoolModels for the school list screen. Another code shows the
    // server msg. onFinish closes the progress dialog.
    private void getLoginSchool() {
        AbRequestParams params = new AbRequestParams();
        params.put("userId", user.getUserId());
        String url = Constant.API_URL + "/guoguo/rest/mobileforum/org/mySchool";
        AbHttpUtil.getInstance(RimSchoolActivity.this).post(url, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        Map<String, Object> map = JSONUtil.getMapForJson(result);
                        // String.valueOf turns a missing code into "null", which fails the "0000"
                        // check and shows msg.
                        String code = String.valueOf(map.get("code"));
                        String msg = String.valueOf(map.get("msg"));
                        if (code.equals("0000")) {
                            List<Map<String, Object>> itemList2 = JSONUtil
                                    .getlistForJson(String.valueOf(map
                                            .get("result")));
                            if (itemList2 != null && itemList2.size() > 0) {
                                getSchoolModels(itemList2);
                            }
                        } else {
                            ToastUtils.showMessage(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        stopProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // On failure only the error message is shown; schoolModels keeps its
                        // previous content.
                        ToastUtils.showMessage(error.getMessage());
                    }
                });
    }

    // Survey rows shown by askAdapter. Created in initView; entries change only through askcommit
    // events in onEventMainThread.
    private List<Map<String, Object>> askList;

    // Loads every section for schId in one POST. Success clears all lists and, on code "0000",
    // refills them from the result map's section keys, then rebinds the slideshow, grids, adapters
    // and contact fields. onFinish closes the dialog and the refresh spinner.
    private void getAllList(final String schId) {
        AbRequestParams params = new AbRequestParams();
        params.put("schId", schId);
        AbHttpUtil.getInstance(RimSchoolActivity.this).post(url, params,
                new AbStringHttpResponseListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            // Clearing and notifying before parsing removes the previous school's
                            // rows. A non-"0000" code then leaves every section empty and shows
                            // only the server msg.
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

                            JSONObject obj = new JSONObject(content);
                            final String msg = obj.getString("msg");
                            String code = obj.getString("code");
                            if ("0000".equals(code)) {
                                Map<String, Object> itemMap = JSONUtil
                                        .getMapForJson(obj.getString("result"));
                                // Every section key is optional; a missing key leaves that section
                                // empty.
                                if (itemMap.get("PicSiliderTR") != null) {
                                    sliderList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("PicSiliderTR"))));
                                    // Each slider entry's coverImg is appended to the image base,
                                    // so coverImg "a.jpg" becomes IMAGE_URL2 + "a.jpg". Order is
                                    // kept, which keeps imageList aligned with sliderList.
                                    for (int i = 0; i < sliderList.size(); i++) {
                                        imageList.add(Constant.IMAGE_URL2
                                                + sliderList.get(i).get("coverImg")
                                                .toString());
                                    }
                                }
                                if (itemMap.get("RecentNewsTR") != null) {
                                    noticeList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("RecentNewsTR"))));
                                }
                                if (itemMap.get("SpecialCoursTR") != null) {
                                    newsList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("SpecialCoursTR"))));
                                }
                                if (itemMap.get("ViewOfSchoolTR") != null) {
                                    veiwList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("ViewOfSchoolTR"))));
                                }
                                if (itemMap.get("SchoolHonorsTR") != null) {
                                    honorList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("SchoolHonorsTR"))));
                                }
                                if (itemMap.get("TeacherShowTR") != null) {
                                    teacherList
                                            .addAll(JSONUtil
                                                    .getlistForJson(String
                                                            .valueOf(itemMap
                                                                    .get("TeacherShowTR"))));
                                }
                                // "TouchUsTR" is a single object, not a list, so it is parsed as a
                                // map and added as the only entry.
                                if (itemMap.get("TouchUsTR") != null) {
                                    contactList.add(JSONUtil
                                            .getMapForJson(String.valueOf(itemMap
                                                    .get("TouchUsTR"))));
                                }
                                // A grid with no entries is hidden rather than shown empty.
                                if (veiwList.size() == 0) { // 如果返回集合为空则不显示空视图
                                    viewGridView.setVisibility(View.GONE);
                                } else {
                                    viewGridView.setVisibility(View.VISIBLE);
                                }
                                if (teacherList.size() == 0) { // 如果返回集合为空则不显示空视图
                                    teacherGridView.setVisibility(View.GONE);
                                } else {
                                    teacherGridView.setVisibility(View.VISIBLE);
                                }
                                // The old slides are removed first. Real images get autoplay and a
                                // click handler. With no images a single default picture is added
                                // and clicks are turned off, since onImageClick would index an
                                // empty sliderList.
                                slideShowView.removeAllViews();
                                if (imageList.size() > 0) {
                                    slideShowView.setVisibility(View.VISIBLE);
                                    slideShowView.setImageUrls(imageList);
                                    slideShowView.setCurrentItem(0);
                                    slideShowView.setOnItemClick(RimSchoolActivity.this);
                                    slideShowView.startPlay();
                                } else { // 没有广告图片时显示默认图片，禁止点击
                                    View view = View.inflate(RimSchoolActivity.this, R.layout.play_view_item, null);
                                    ImageView playImageImageView = (ImageView) view.findViewById(R.id.mPlayImage);
                                    playImageImageView.setBackgroundResource(R.mipmap.bg_campus_slide);
                                    slideShowView.addView(view);
                                    slideShowView.setOnItemClick(null);
                                }
                                // Grids are rebuilt only now, after their lists were refilled, and
                                // the click callback is bound again.
                                viewGridView.removeAllViews();
                                viewGridView.setImageUrls(veiwList);
                                viewGridView.setCurrentItem(0);
                                viewGridView.setSlideGridViewItemClick(RimSchoolActivity.this);
                                teacherGridView.removeAllViews();
                                teacherGridView.setImageUrls(teacherList);
                                teacherGridView.setCurrentItem(0);
                                teacherGridView.setSlideGridViewItemClick(RimSchoolActivity.this);
                                schoolNoticeAdapter.notifyDataSetChanged();
                                newAdapter.notifyDataSetChanged();
                                honorAdapter.notifyDataSetChanged();
                                // The contact block is hidden only when both the phone and the
                                // address are empty strings. The title comes from "name" only when
                                // the block is visible. With no TouchUsTR at all, both fields are
                                // blanked and a fixed title is shown.
                                if (contactList.size() > 0) {
                                    Map<String, Object> tmp = contactList.get(0);
                                    if ("".equals(tmp.get("schoolTel").toString())
                                            && "".equals(tmp.get("address").toString())) {
                                        contactUsView.setVisibility(View.GONE);
                                    } else {
                                        contactUsView.setVisibility(View.VISIBLE);
                                        telTextView.setText(tmp.get("schoolTel")
                                                .toString());
                                        addressTextView.setText(tmp.get("address")
                                                .toString());
                                        titleView.setText(tmp.get("name").toString());
                                    }
                                } else {
                                    contactUsView.setVisibility(View.GONE);
                                    telTextView.setText("");
                                    addressTextView.setText("");
                                    titleView.setText("培训机构");
                                }
                                // The page becomes visible only after a successful "0000"
                                // response.
                                layout.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtils.showMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Closes the progress dialog and ends the pull-to-refresh spinner after the
                    // request ends.
                    @Override
                    public void onFinish() {
                        stopProgressDialog();
                        layout.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // Failure shows the error message; the lists keep their previous rows
                        // because clearing happens only on success.
                        stopProgressDialog();
                        ToastUtils.showMessage(error.getMessage());
                    }
                });
    }

    // Replaces the school list with one model per result item. Name and id pass through
    // String.valueOf, so a missing field is stored as "null".
    private void getSchoolModels(List<Map<String, Object>> itemList) {
        if (schoolModels != null && schoolModels.size() > 0)
            schoolModels.clear();
        for (int i = 0; i < itemList.size(); i++) {
            Map<String, Object> item = itemList.get(i);
            SchoolModel model = new SchoolModel();
            model.setName(String.valueOf(item.get("name")));
            model.setId(String.valueOf(item.get("id")));
            schoolModels.add(model);
        }
    }

    private void getAskList(String schId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_SCHOOL) {
            isResult = true;
            SchoolModel model = (SchoolModel) data
                    .getSerializableExtra("schoolModel");
            if (model != null) {
                schoolName = model.getName();
                schId = model.getId();
                titleView.setText(schoolName);
                getAllList(schId);
            }
        }
    }


    // Reads the tapped item from the grid adapter's own data. An imgType of 0, or one missing or
    // not an Integer (the catch keeps the default 0), opens an article detail. Any other value,
    // for example 1, fetches a picture set through getPicList.
    @Override
    public void onItemClick(SlideGridView slideGridView, AdapterView<?> view, final View convertView, int position) {
        final Map<String, Object> item = ((ClassStyleGridAdapter) view
                .getAdapter()).getmDatas().get(position);
        int dataType = 0;
        try {
            dataType = (Integer) item.get("imgType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dataType == 0) {
            intent = new Intent();
            intent.putExtra("cId", String.valueOf(item.get("id")));
            // The grid's view id decides the section: the teacher grid opens teacher detail, and
            // any other grid opens the school-view detail.
            if (slideGridView.getId() == R.id.train_campus_teacher_grid) { // 名师风采直接进详情
                intent.putExtra("title", "名师风采");
                intent.putExtra("reqCode", "TeacherShowTR");
            } else {
                intent.putExtra("title", "机构风采");
                intent.putExtra("reqCode", "ViewOfSchoolTR");
            }
            intent.setClass(RimSchoolActivity.this,
                    CampusListDetailActivity.class);
            startActivity(intent);
        } else { // 图集
            getPicList(item);
        }
    }


    /**
     * 获取图集并打开图集详情
     */
    private void getPicList(final Map<String, Object> item) {
        startProgressDialog("请稍后...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("cId",String.valueOf(item.get("id")));
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                getString(R.string.baseUrl) + "rest/mobilecms/org/piclist", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        try {
                            JSONObject obj = new JSONObject(result.result);
                            String code = obj.getString("code");
                            String msg = obj.getString("msg");
                            if ("0000".equals(code)) {
                                String photoList = obj.getString("result");
                                List<Map<String, Object>> slideList = JSONUtil.getlistForJson(photoList);
                                List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
                                Map<String, Object> tmp;
                                // Each photo keeps only summary and imgUrl, both as strings via
                                // String.valueOf, so the extra holds only String values and nested
                                // HashMaps inside an ArrayList.
                                for(Map<String, Object> bean:slideList){
                                    tmp = new HashMap<String, Object>();
                                    tmp.put("summary", String.valueOf(bean.get("summary")));
                                    tmp.put("imgUrl",String.valueOf(bean.get("imgUrl")));
                                    tmpList.add(tmp);
                                }
                                tmp = new HashMap<String, Object>();
                                tmp.put("id", String.valueOf(item.get("id")));
                                tmp.put("deployId", "");
                                tmp.put("list", tmpList);
                                Intent intent = new Intent(RimSchoolActivity.this, ClassStyleDetailsActivity.class);
                                intent.putExtra("data", (HashMap<String, Object>) tmp);
                                intent.putExtra("classRole","");
                                intent.putExtra("isCampus", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                            } else {
                                ToastUtils.showMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after both the success path and the JSON error path, so the dialog
                        // closes either way.
                        stopProgressDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtils.showMessage("获取图集失败");
                        stopProgressDialog();
                    }
                });
    }

    // Slideshow click opens the slide's article. position indexes sliderList, which stays aligned
    // with the imageList shown.
    @Override
    public void onImageClick(int position, View imageView) {
        intent = new Intent();
        Map<String, Object> item = sliderList.get(position);
        intent.putExtra("reqCode", "PicSiliderTR");
        intent.putExtra("cId", String.valueOf(item.get("id")));
        intent.putExtra("title", item.get("title").toString());
        intent.setClass(this, CampusListDetailActivity.class);
        startActivity(intent);
    }


    // Unregisters from the event bus, which pairs with the registration in onCreate.
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Address text being searched. The address click sets it, and suggestionSearch cuts one
    // trailing character per empty result.
    private String keyword = "";
}
