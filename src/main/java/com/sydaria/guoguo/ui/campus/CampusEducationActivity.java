/*
 * Shows one school's campus information screen. A single POST with the school id returns a flat
 * list of items tagged by roleCode, and processData sorts them into per-section lists. Those lists
 * back a slideshow, two sliding image grids and several list views. Both the first load and
 * pull-to-refresh go through getAllList, whose onFinish closes the progress dialog and ends the
 * refresh. Tapping an item opens a detail screen with its roleCode and id. "More" buttons pass the
 * first item's classifyId. Grid items with a nonzero imgType first fetch a picture set through a
 * second HTTP client. initView must run before initData because it sets url, titleView and the
 * adapters.
 */
package com.sydaria.guoguo.ui.campus;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.ui.classgarden.ClassStyleDetailsActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.SlideGridView;
import com.sydaria.guoguo.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusEducationActivity extends GuoBaseFragmentActivity implements View.OnClickListener,
        SlideShowView.SlideShowItemClick, SlideGridView.SlideGridViewItemClick {

    /**
     * Reused by every click handler; each handler assigns a fresh Intent before filling extras, so
     * no extras leak from one navigation to the next.
     */
    private Intent intent;
    private List<Map<String, Object>> askList;
    private PullToRefreshScrollView layout;
    /**
     * schId comes from the launching intent; it is sent as the request parameter and forwarded to
     * the "more" screens as siteId.
     */
    private String schoolName, schId;
    /**
     * Holds full image URLs (Constant.IMAGE_URL2 plus coverImg), appended in the same loop step as
     * sliderList, so slideshow position n always matches sliderList entry n.
     */
    private List<String> imageList;
    /**
     * Per-section buckets filled by processData. The adapters and grids hold these same instances,
     * so they are cleared and refilled in place rather than reassigned.
     */
    private ArrayList<Map<String, Object>> sliderList, noticeList, newsList, teacherList, veiwList, contactList, honorList;
    private SchoolNoticeAdapter askAdapter, schoolNoticeAdapter;
    private HonorAapter newAdapter, honorAdapter;
    private SlideShowView slideShowView;
    private SlideGridView viewGridView, teacherGridView;
    private ListView noticeListView, newsListView, honorListView, askListView;
    private View phoneView, addressView, noticeMore, newsMore, fengguangMore, honorMore, teacherMore, askMore, contactUsView;
    private ImageView mImageView;
    private TextView telTextView, addressTextView, titleView;
    private View backView, rightView;
    /**
     * Built once in initView from two string resources and reused for every refresh.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be inflated before initView looks up views, and initView before initData,
        // which uses titleView and url.
        setContentView(R.layout.fragment_new_campus);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        layout = (PullToRefreshScrollView) findViewById(R.id.garden_layout);
        // Stays hidden until the first successful response reaches processData; a failed or
        // non-"0000" first load leaves the screen empty apart from the title bar.
        layout.setVisibility(View.GONE);
        layout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refresh repeats the full load with the same schId; onFinish in getAllList calls
                // onRefreshComplete to release the pull state.
                startProgressDialog("正在加载");
                getAllList(schId);
            }
        });
        // Lists are created before the adapters because each adapter wraps the list instance
        // passed here; later mutation plus notifyDataSetChanged is how content reaches the views.
        imageList = new ArrayList<>();
        sliderList = new ArrayList<>();
        noticeList = new ArrayList<>();
        newsList = new ArrayList<>();
        honorList = new ArrayList<>();
        teacherList = new ArrayList<>();
        contactList = new ArrayList<>();
        veiwList = new ArrayList<>();
        askList = new ArrayList<>();
        schoolNoticeAdapter = new SchoolNoticeAdapter(this, noticeList);
        honorAdapter = new HonorAapter(this, honorList);
        newAdapter = new HonorAapter(this, newsList);
        askAdapter = new SchoolNoticeAdapter(this, askList);
        slideShowView = (SlideShowView) findViewById(R.id.mSlideShowView);
        mImageView = (ImageView) findViewById(R.id.mImageView);
        // Keeps a 640:222 aspect ratio from the screen width with integer division, e.g. a 720 px
        // wide screen gives 720*222/640 = 249 px; the same params object sizes both the
        // placeholder image and the slideshow.
        int height = GGApplication.SCREEN_WIDTH * 222 / 640;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
        mImageView.setLayoutParams(params);
        slideShowView.setLayoutParams(params);
        phoneView = findViewById(R.id.phone_layout);
        addressView = findViewById(R.id.address_layout);
        contactUsView = findViewById(R.id.contact_us);
        slideShowView.setPosition(5);
        noticeMore = findViewById(R.id.notice_more);
        newsMore = findViewById(R.id.news_more);
        fengguangMore = findViewById(R.id.fengguang_more);
        honorMore = findViewById(R.id.honor_more);
        teacherMore = findViewById(R.id.teacher_more);
        askMore = findViewById(R.id.ask_more);
        noticeMore.setOnClickListener(this);
        newsMore.setOnClickListener(this);
        fengguangMore.setOnClickListener(this);
        honorMore.setOnClickListener(this);
        teacherMore.setOnClickListener(this);
        askMore.setOnClickListener(this);
        // 联系我们
        telTextView = (TextView) findViewById(R.id.campus_tel);
        addressTextView = (TextView) findViewById(R.id.campus_address);
        // 校园风采
        viewGridView = (SlideGridView) findViewById(R.id.campus_fengguang_grid);
        // Grids start bound to empty lists; processData rebinds them with the same list objects
        // once data arrives.
        viewGridView.removeAllViews();
        viewGridView.setSlideGridViewItemClick(this);
        viewGridView.setImageUrls(veiwList);
        viewGridView.setCurrentItem(0);
        // 名师风采
        teacherGridView = (SlideGridView) findViewById(R.id.campus_teacher_grid);
        teacherGridView.removeAllViews();
        teacherGridView.setSlideGridViewItemClick(this);
        teacherGridView.setImageUrls(teacherList);
        teacherGridView.setCurrentItem(0);
        // 校园公告
        noticeListView = (ListView) findViewById(R.id.campus_notice_list);
        // Position indexes noticeList directly, which works because the adapter renders that same
        // list in order.
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                Map<String, Object> map = noticeList.get(position);
                // The detail screen identifies content by the item's roleCode and id; the title is
                // a fixed section label rather than the item's own title.
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "最新公告");
                intent.setClass(CampusEducationActivity.this, CampusListDetailActivity.class);
                startActivity(intent);
            }
        });

        noticeListView.setAdapter(schoolNoticeAdapter);
        newsListView = (ListView) findViewById(R.id.campus_news_list);
        newsListView.setAdapter(newAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                Map<String, Object> map = newsList.get(position);
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "校园新闻");
                intent.setClass(CampusEducationActivity.this, CampusListDetailActivity.class);
                startActivity(intent);
            }
        });
        // Honors and news both use HonorAapter, each over its own list.
        honorListView = (ListView) findViewById(R.id.campus_honor_list);
        honorListView.setAdapter(honorAdapter);
        honorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                Map<String, Object> map = honorList.get(position);
                intent.putExtra("reqCode", map.get("roleCode").toString());
                intent.putExtra("cId", String.valueOf(map.get("id")));
                intent.putExtra("title", "学校荣誉");
                intent.setClass(CampusEducationActivity.this, CampusListDetailActivity.class);
                startActivity(intent);
            }
        });
        askListView = (ListView) findViewById(R.id.campus_ask_list);
        askListView.setAdapter(askAdapter);
        askListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // user is inherited from the base activity; without it the tap only shows a login
                // prompt.
                if (null == user) {
                    ToastUtils.showMessage("请先登陆");
                } else {
                    intent = new Intent();
                    Map<String, Object> map = askList.get(position);
                    // type "1" is a questionnaire and "2" a selection; any other type opens
                    // AskDetailsActivity with no title extra.
                    String type = String.valueOf(map.get("type"));
                    if ("1".equals(type)) {
                        intent.putExtra("title", "问卷调查");
                        // String.valueOf turns a missing isAnswer into "null", which is not "0",
                        // so such an item is treated as already answered and blocked.
                        String isAnswer = String.valueOf(map.get("isAnswer"));
                        if (!"0".equals(isAnswer)) {
                            ToastUtils.showMessage(getString(R.string.msg_error_asked));
                            return;
                        }
                    } else if ("2".equals(type)) {
                        intent.putExtra("title", "评选");
                    }
                    intent.putExtra("baseId", String.valueOf(map.get("id")));
                    intent.putExtra("userId", user.getUserId());
                    intent.setClass(CampusEducationActivity.this, AskDetailsActivity.class);
                    startActivity(intent);
                }

            }
        });
        titleView = (TextView) findViewById(R.id.include_common_title_tv);
        backView = findViewById(R.id.include_common_title_left_layout);
        rightView = findViewById(R.id.include_common_title_right_layout);
        // The right title button is hidden, so its click reaches the default branch of onClick and
        // does nothing.
        rightView.setVisibility(View.GONE);
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        url = getString(R.string.baseUrl) + getString(R.string.url_campus_window);
    }

    @Override
    protected void initData() {
        schoolName = getIntent().getStringExtra("schoolName");
        // Read only here; a refresh reuses the stored value.
        schId = getIntent().getStringExtra("schId");
        titleView.setText(schoolName);
        startProgressDialog("正在加载");
        getAllList(schId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Activity lifecycle is mapped onto the fragment-style onHiddenChanged so the slideshow
        // only plays while the screen is in the foreground.
        onHiddenChanged(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        onHiddenChanged(true);
    }

    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // No null check is needed here because initView assigns slideShowView before the first
            // onResume.
            slideShowView.startPlay();
        } else {
            if (null != slideShowView) {
                slideShowView.stopPlay();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each "more" case opens its section list using the first loaded item of that section; an
        // empty section only shows a "no more data" toast.
        switch (v.getId()) {
            case R.id.include_common_title_left_layout:
                this.finish();
                break;
            case R.id.notice_more:
                if (noticeList.size() > 0) {
                    Map<String, Object> map = noticeList.get(0);
                    intent = new Intent();
                    intent.putExtra("reqCode", map.get("roleCode").toString());
                    // The notice section uses a fixed title, while the other sections pass the
                    // first item's own title.
                    intent.putExtra("title", "最新公告");
                    intent.putExtra("classifyId", map.get("classifyId").toString());
                    intent.putExtra("siteId", schId);
                    intent.setClass(CampusEducationActivity.this, CampusList1Activity.class);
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
                    // News and honors both open CampusNewsMoreActivity and differ only in the
                    // classifyId and title passed.
                    intent.setClass(CampusEducationActivity.this, CampusNewsMoreActivity.class);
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
                    // The campus-view grid opens CampusNewStyleMoreActivity, while the teacher
                    // grid's "more" opens CampusFengguangMoreActivity.
                    intent.setClass(CampusEducationActivity.this, CampusNewStyleMoreActivity.class);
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
                    intent.setClass(CampusEducationActivity.this, CampusNewsMoreActivity.class);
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
                    intent.setClass(CampusEducationActivity.this, CampusFengguangMoreActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            case R.id.ask_more:
                // The empty-list check comes before the login check, so a logged-out user on an
                // empty section sees "no more data" instead of the login prompt.
                if (askList.size() > 0) {
                    if (null == user) {
                        ToastUtils.showMessage("请先登录");
                        return;
                    }
                    intent = new Intent();
                    intent.putExtra("schId", schId);
                    intent.setClass(CampusEducationActivity.this, AskListActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showMessage("没有更多数据");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求校园资讯页面栏目数据
     */
    private void getAllList(String schId) {
        // The request carries only schId. The response's result field is a JSON array of items
        // from all sections, told apart by roleCode.
        AbRequestParams params = new AbRequestParams();
        params.put("schId", schId);
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                // The dialog is also stopped in onFinish, so stopping it here a second time is
                // harmless.
                ToastUtils.showMessage(error.getMessage());
                stopProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // Lists are cleared before parsing so a refresh replaces rather than appends.
                    // Adapters are notified at once so list views never hold stale positions into
                    // the emptied lists. After a JSON error or a non-"0000" code the sections stay
                    // empty.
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
                    JSONObject json = new JSONObject(content);
                    String msg = json.getString("msg");
                    String code = json.getString("code");
                    // "0000" is the success code; any other code shows the server's msg and skips
                    // processData.
                    if ("0000".equals(code)) {
                        List<Map<String, Object>> list = JSONUtil.getlistForJson(json.getString("result"));
                        processData(list);
                    } else {
                        ToastUtils.showMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the dialog and the pull-to-refresh indicator
                // are always released.
                stopProgressDialog();
                layout.onRefreshComplete();

            }
        });
    }

    /**
     * Matches each item's roleCode against fixed section tags. A single roleCode value can equal
     * at most one tag, so an item lands in at most one bucket, and items with an unknown tag are
     * dropped. For example, three items tagged PicSilider, RecentNews and Other give one slide,
     * one notice and nothing else.
     */
    private void processData(List<Map<String, Object>> list) {
        layout.setVisibility(View.VISIBLE);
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
        // Empty grids are hidden instead of showing blank space; the "more" buttons stay visible
        // and handle the empty case with a toast.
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
        // Old slides are removed first. When there are no PicSilider items, a single placeholder
        // background is shown. Its click listener is cleared so onImageClick is never called with
        // an index into the empty sliderList.
        slideShowView.removeAllViews();
        if (imageList.size() > 0) {
            slideShowView.setVisibility(View.VISIBLE);
            slideShowView.setImageUrls(imageList);
            slideShowView.setCurrentItem(0);
            slideShowView.setOnItemClick(this);
            slideShowView.startPlay();
        } else {
            View view = View.inflate(this, R.layout.play_view_item, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.mPlayImage);
            imageView.setBackgroundResource(R.mipmap.bg_campus_slide);
            slideShowView.addView(view);
            slideShowView.setOnItemClick(null);
        }

        // Grids are rebuilt from scratch after each load because their pages are generated from
        // the list contents at setImageUrls time.
        viewGridView.removeAllViews();
        viewGridView.setImageUrls(veiwList);
        viewGridView.setCurrentItem(0);
        viewGridView.setSlideGridViewItemClick(this);
        teacherGridView.removeAllViews();
        teacherGridView.setImageUrls(teacherList);
        teacherGridView.setCurrentItem(0);
        teacherGridView.setSlideGridViewItemClick(this);
        schoolNoticeAdapter.notifyDataSetChanged();
        newAdapter.notifyDataSetChanged();
        honorAdapter.notifyDataSetChanged();
        // Only the first TouchUs item is used; its coverImg field carries the phone number and its
        // title the address. The block is hidden when both are empty strings.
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
            // Texts are cleared as well so a refresh that drops the contact item leaves no old
            // values behind.
            telTextView.setText("");
            addressTextView.setText("");
        }
    }

    public int dp2px(int dpVal) {
        // Converts density-independent pixels with the device's display metrics, e.g. 10 dp on a
        // density-2.0 screen gives 20 px, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    @Override
    public void onImageClick(int position, View view) {
        intent = new Intent();
        Map<String, Object> map = sliderList.get(position);
        intent.putExtra("reqCode", map.get("roleCode").toString());
        intent.putExtra("cId", String.valueOf(map.get("id")));
        intent.putExtra("title", map.get("title").toString());
        intent.setClass(CampusEducationActivity.this, CampusListDetailActivity.class);
        startActivity(intent);
    }

    @Override
    public void onItemClick(SlideGridView slideGridView, AdapterView<?> parent, View view, int position) {
        ClassStyleGridAdapter adapter = (ClassStyleGridAdapter) parent.getAdapter();
        Map<String, Object> map = adapter.getmDatas().get(position);
        int imgType = 0;
        try {
            imgType = (int) map.get("imgType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imgType == 0) {
            intent = new Intent();
            intent.putExtra("reqCode", map.get("roleCode").toString());
            intent.putExtra("cId", String.valueOf(map.get("id")));
            if (slideGridView.getId() == R.id.campus_teacher_grid) {
                intent.putExtra("title", "名师风采");
            } else {
                intent.putExtra("title", "校园风采");
            }
            intent.setClass(CampusEducationActivity.this, CampusListDetailActivity.class);
            startActivity(intent);
        } else {
            getPicList(map);
        }
    }

    /**
     * 获取图集
     */
    private void getPicList(final Map<String, Object> map){
        // Uses the application's xUtils HttpUtils instead of mAbHttpUtil. The picture set is
        // copied into String-only maps with summary and imgUrl, and a missing field becomes the
        // text "null". The maps are wrapped with the item id and an empty deployId into a HashMap
        // passed as the "data" extra, which works as an Intent extra because HashMap is
        // Serializable.
        startProgressDialog("请稍后...");
        RequestParams params = new RequestParams();
        params.addBodyParameter("cId", String.valueOf(map.get("id")));
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, getString(R.string.baseUrl) + getResources().getString(R.string.url_get_piclist), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Dismissed before parsing so the dialog closes even if the response is not
                    // valid JSON.
                    stopProgressDialog();
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("code");
                    String message = json.getString("msg");
                    if ("0000".equals(code)) {
                        String picStr = json.getString("result");
                        List<Map<String, Object>> picList = JSONUtil.getlistForJson(picStr);
                        ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (Map<String, Object> pmap : picList) {
                            Map<String, String> pMap = new HashMap<String, String>();
                            pMap.put("summary", String.valueOf(pmap.get("summary")));
                            pMap.put("imgUrl", String.valueOf(pmap.get("imgUrl")));
                            list.add(pMap);
                        }
                        HashMap<String, Object> pMap = new HashMap<String, Object>();
                        pMap.put("id", String.valueOf(map.get("id")));
                        pMap.put("deployId", "");
                        pMap.put("list", list);
                        Intent intent = new Intent(CampusEducationActivity.this, ClassStyleDetailsActivity.class);
                        intent.putExtra("data", pMap);
                        intent.putExtra("classRole", "");
                        // isCampus together with the empty classRole marks the gallery as opened
                        // from the campus screen rather than a class page.
                        intent.putExtra("isCampus", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failure shows a fixed message instead of the error text, then closes the
                // dialog opened at the start of getPicList.
                ToastUtils.showMessage("获取图集失败");
                stopProgressDialog();
            }
        });
    }

}
