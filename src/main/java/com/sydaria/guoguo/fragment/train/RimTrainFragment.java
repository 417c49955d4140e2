/*
 * Shows the nearby-training screen for one region: a banner slideshow, the user's followed
 * schools, recommended schools, and an inline region picker. Loading starts in initRimTrainData
 * and again in onHiddenChanged. For a logged-in user the region is first fetched from the server
 * (getChildSchoolRegionId); otherwise it comes from saved preferences (initCityName), and both
 * paths end in getRimTrainLists, which fills the shared lists and the banner. The field regionId
 * is the state every list request reads; it changes through the server lookup, the inline grid
 * picker and city events from CityListActivity delivered by EventBus. Follow actions from the list
 * adapters come back through doAttention and trigger a reload.
 */
package com.sydaria.guoguo.fragment.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.CityGridAdapter;
import com.sydaria.guoguo.adapter.TrainNewsListAdapter;
import com.sydaria.guoguo.fragment.base.GuoBaseFragment;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.ui.HtmlActivity;
import com.sydaria.guoguo.ui.home.CityListActivity;
import com.sydaria.guoguo.ui.train.RimSchoolActivity;
import com.sydaria.guoguo.ui.train.RimSchoolListActivity;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.LogUtils;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.view.MyListView;
import com.sydaria.guoguo.view.RoundImageView;
import com.sydaria.guoguo.view.SlideShowView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边培训fragment
 */
public class RimTrainFragment extends GuoBaseFragment implements View.OnClickListener, TrainNewsListAdapter.Invoke, SlideShowView.SlideShowItemClick {

    /**
     * Inflated root; every findViewById in this class goes through it, so it must be set in
     * onCreateView before initView runs.
     */
    private View view;
    private RoundImageView iv_mytrain_photo;
    private TextView tv_mytrain_title;
    private TextView tv_mytrain_content;
    private TextView tv_mytrain_attention_num;
    private LinearLayout layout_headmy;
    private TextView tv_moreatt;

    private TextView changeRigionCity;// 切换区域
    private ScrollView city_view;      //切换区域布局
    private Button switch_btn;
    private TextView currntCityName;   //当前城市
    private LinearLayout rim_train_layout_user;

    private MyListView myConcernListView;//我的关注 ListView
    private TrainNewsListAdapter myConcernAdapter;
    private MyListView goodtrainListView;
    private TrainNewsListAdapter goodTrainAdapter;

    private PullToRefreshScrollView pullToRefreshScrollView;
    private SlideShowView RimTrainView;
    private Activity mActivity;

    private TextView rim_train_tv_moreshool;
    /**
     * Logged-in user read from preferences; null means nobody is logged in, which hides the user
     * section and blocks follow actions.
     */
    private User user = null;

    /**
     * Sent as userId in each request; set to "0" when no user is logged in.
     */
    private String userid = "";

    private RelativeLayout invis;

    private RoundImageView iv_school1_photo;
    private RoundImageView iv_school2_photo;
    private RoundImageView iv_school3_photo;
    private RoundImageView iv_school4_photo;

    private TextView tv_school1_nick;
    private TextView tv_school2_nick;
    private TextView tv_school3_nick;
    private TextView tv_school4_nick;

    private LinearLayout layout_school1;
    private LinearLayout layout_school2;
    private LinearLayout layout_school3;
    private LinearLayout layout_school4;
    private LinearLayout layout_school;

    private TextView mTextView = null;

    /**
     * Region sent with every list request. It starts null and is set by the server lookup,
     * initCityName, the grid picker or a city event; getChildSchoolRegionId compares against it to
     * skip a reload.
     */
    private String regionId;            //切换的区域ID

    /**
     * Cleared and refilled on each successful load before being handed to setImageUrls.
     */
    private List<String> imageList = new ArrayList<String>();//轮播图片地址，以供SlideShowView使用
    /**
     * Both lists are owned here and passed to the adapters, so loads must clear and addAll into
     * these same instances rather than replace them.
     */
    private List<Map<String, Object>> myConcernList = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> recommendAttionList = new ArrayList<Map<String, Object>>();

    /**
     * Keys are full image URLs, which onImageClick reads back from the clicked view's tag.
     */
    private HashMap<String, Object> adDataMap = new HashMap<String, Object>();  //轮播图片地址对应的数据，从服务端获取

    /**
     * Filled by changeCity and read by the grid's click listener, so a clicked position indexes
     * the list built for the grid now on screen.
     */
    ArrayList<City> cityList;
    DbUtils dbUtils = GGApplication.getDbUtils();

    /**
     * Name of the city whose child regions the picker lists; passed to changeCity when the region
     * label is tapped.
     */
    private String parentCityName;    //上级区域

    @Override
    public void onAttach(Activity activity) {
        // Saved before super so mActivity is ready for initView, which runs later in onCreateView.
        this.mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView reads the user that initRimTrainData then uses to choose the
        // first load, and EventBus registration here pairs with unregister in onDestroy.
        view = inflater.inflate(R.layout.fragment_rim_train, container, false);
        initView();
        setUpView();
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void initView() {
        mTextView = (TextView) view.findViewById(R.id.textView);

        user = (User) PreferencesUtils.getObject(mActivity, "user");
        if (user != null) {
            userid = user.getUserId();
        } else {
            userid = "0";
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before the
     * cast: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dip2px(float f) {
        // 获取屏幕像素密度
        float scale = this.getResources().getDisplayMetrics().density;
        return (int) (f * scale + 0.5f);
    }

    protected void setUpView() {
        initRimTrainData();
        //界面生成后,自动联网获取网络数据
    }

    /**
     * 当fragment第一次生成显示界面时，在这里init控件初始值
     */
    private void initRimTrainData() {
        city_view = (ScrollView) view.findViewById(R.id.city_view);
        changeRigionCity = (TextView) view.findViewById(R.id.changeRigionCity);
        currntCityName = (TextView) view.findViewById(R.id.cityName);
        switch_btn = (Button) view.findViewById(R.id.switch_btn);
        changeRigionCity.setOnClickListener(this);
        switch_btn.setOnClickListener(this);

        rim_train_layout_user = (LinearLayout) view.findViewById(R.id.rim_train_layout_user);
        pullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.rim_train_scrollview);

        RimTrainView = (SlideShowView) view.findViewById(R.id.rim_train_showview);

        iv_mytrain_photo = (RoundImageView) view.findViewById(R.id.iv_mytrain_photo);

        tv_moreatt = (TextView) view.findViewById(R.id.rim_train_tv_moreatt);

        rim_train_tv_moreshool = (TextView) view.findViewById(R.id.rim_train_tv_moreshool);
        myConcernListView = (MyListView) view.findViewById(R.id.rim_train_listview_myconcern);
        goodtrainListView = (MyListView) view.findViewById(R.id.rim_train_listview_rimtrain);
        // Only pulling down from the top triggers a refresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        invis = (RelativeLayout) view.findViewById(R.id.rim_train_invis);
        // Both lists use the same adapter class; the third argument distinguishes the followed
        // list (0) from the recommended list (1), and both adapters report actions back to this
        // fragment through setInvokeListener.
        myConcernAdapter = new TrainNewsListAdapter(this, myConcernList, 0);
        myConcernAdapter.setInvokeListener(this);
        myConcernListView.setAdapter(myConcernAdapter);
        myConcernListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {

                // Each row is a map parsed from the server JSON; its "id" value is passed as
                // schId, and String.valueOf turns a missing id into the text "null".
                Map<String, Object> schoolid = (Map<String, Object>) myConcernListView
                        .getAdapter().getItem(position);
                Intent intent = new Intent(mActivity, RimSchoolActivity.class);
                intent.putExtra("schId", String.valueOf(schoolid.get("id")));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        goodTrainAdapter = new TrainNewsListAdapter(this, recommendAttionList, 1);
        goodtrainListView.setAdapter(goodTrainAdapter);
        goodTrainAdapter.setInvokeListener(this);
        goodtrainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                Map<String, Object> schoolid = (Map<String, Object>) goodtrainListView
                        .getAdapter().getItem(position);
                Intent intent = new Intent(mActivity, RimSchoolActivity.class);
                intent.putExtra("schId", String.valueOf(schoolid.get("id")));
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

        // A refresh reloads the lists for the current regionId without re-querying the user's
        // region; both callbacks call onRefreshComplete to end the pull animation.
        pullToRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        getRimTrainLists();
                    }
                });

        tv_moreatt.setOnClickListener(this);
        rim_train_tv_moreshool.setOnClickListener(this);

        // The dialog is closed by whichever network callback ends the load chain, not here.
        startProgressDialog("正在加载");

        // A logged-in user gets the region from the server first; guests use the saved region
        // straight away.
        if (user != null) {
            getChildSchoolRegionId();
        } else {
            initCityName();
            getRimTrainLists();
        }
    }

    /**
     * Fragment容器调用hide 或 show方法会导致 Fragment强迫执行 onHiddenChanged方法，hidden为TRUE表示不显示 hidden为FALSE表示显示
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the tab is shown it resumes the banner, closes an open region picker and
        // re-queries the user's region, which reloads the lists only when the server reports a
        // different region or none.
        if (!hidden) {
            Constant.currFragment = this;
            RimTrainView.startPlay();
            if (city_view.getVisibility() == View.VISIBLE) {
                pullToRefreshScrollView.setVisibility(View.VISIBLE);
                city_view.setVisibility(View.GONE);
            }
            //获取用户的regionId
            startProgressDialog("正在加载");
            getChildSchoolRegionId();
        } else if (RimTrainView != null) {
            RimTrainView.stopPlay();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * 获取用户孩子学校所在的区域ID
     */
    private void getChildSchoolRegionId() {
        // Posts the user id and expects code, msg and a result array whose first element is the
        // region id. A code other than "0000" shows msg and ends the chain; JSON errors, including
        // a missing result array, close the dialog without loading.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        String cityUrl = getString(R.string.baseUrl) + "rest/mobileforum/org/nearby";

        HttpUtils httpUtils = GGApplication.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, cityUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    if (jsonObject != null) {
                        String resultCode = (String) jsonObject.get("code");
                        String msg = (String) jsonObject.get("msg");
                        JSONArray ja = jsonObject.getJSONArray("result");
                        if (resultCode.equals("0000")) {
                            if (ja.length() > 0) {
                                // Same region as already shown: the lists are current, so only the
                                // dialog is closed. On the first call regionId is null, so this
                                // never matches and the load proceeds.
                                if (ja.get(0).equals(regionId)) {
                                    stopProgressDialog();
                                    return;
                                } else {
                                    regionId = (String) ja.get(0);
                                }
                                try {
                                    // Label and picker parent come from the local City table: a
                                    // level "3" region is itself the picker parent, while any
                                    // other level uses its parent's name so the picker lists the
                                    // region's siblings.
                                    City city = GGApplication.getDbUtils().findFirst(Selector.from(City.class).where("id", "=", regionId));
                                    changeRigionCity.setText(city.getCityName());
                                    if ("3".equals(city.getLevel())) {
                                        parentCityName = city.getCityName();
                                    } else {
                                        City pCity = GGApplication.getDbUtils().findFirst(Selector.from(City.class).where("id", "=", city.getPid()));
                                        parentCityName = pCity.getCityName();
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else{
                                // No region on the server: fall back to the saved or default
                                // region.
                                initCityName();
                            }
                            getRimTrainLists();
                        } else {
                            stopProgressDialog();
                            ToastUtils.showMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stopProgressDialog();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                stopProgressDialog();
                ToastUtils.showMessage(msg);
            }
        });

    }

    public void initCityName() {
        // Both names fall back to the same fixed city name when nothing is saved; home_city feeds
        // the label, city_name the picker parent.
        String homeCity = PreferencesUtils.getString(getActivity(), "home_city", "济南市");
        parentCityName = PreferencesUtils.getString(getActivity(), "city_name", "济南市");
        String sregionId = PreferencesUtils.getString(mActivity, "regionId");
        Log.e("RimTrainFragment","initCityName:"+sregionId);
        // When the saved region already matches, the method returns before touching the label,
        // keeping whatever was last picked. Otherwise regionId becomes the saved id or, when none
        // is saved, a fixed default code.
        if (sregionId != null
                && sregionId.equals(regionId)) {
            return;
        } else {
            regionId = sregionId == null ? "370100" : sregionId;
        }

        changeRigionCity.setText(homeCity);
    }

    /**
     * 获取界面需要显示的数据
     */
    private void getRimTrainLists() {
        // The followed-schools section needs a user, so it is hidden for guests.
        if (user == null) {
            rim_train_layout_user.setVisibility(View.GONE);
        } else {
            rim_train_layout_user.setVisibility(View.VISIBLE);
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", userid);
        params.addBodyParameter("regionId", regionId);

        String url = getString(R.string.baseUrl)
                + "rest/mobileforum/org/index";

        HttpUtils httpUtils = GGApplication.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The callback arrives after the request ends; once the fragment is no longer
                // attached, its views and resources must not be touched.
                if (!isAdded() || isDetached()) {
                    return;
                }
                pullToRefreshScrollView.onRefreshComplete();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    if (jsonObject == null) {
                        return;
                    }
                    try {
                        String resultCode = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");

                        // On "0000" the result object holds three arrays, recommendList,
                        // schoolList and pcList; any other code only shows msg.
                        if ("0000".equals(resultCode)) {
                            String result = jsonObject.getString("result");
                            Map<String, Object> mapResult = JSONUtil.getMapForJson(result);
                            String recommendList = mapResult.get("recommendList").toString();
                            List<Map<String, Object>> goodtrainList = JSONUtil.getlistForJson(recommendList);
                            // Clear and addAll keep the adapter's list reference valid; assigning
                            // a new list would leave the adapter showing old rows.
                            recommendAttionList.clear();
                            recommendAttionList.addAll(goodtrainList);
                            goodTrainAdapter.notifyDataSetChanged();

                            String mylist = mapResult.get("schoolList").toString();
                            List<Map<String, Object>> mylists = JSONUtil.getlistForJson(mylist);
                            myConcernList.clear();
                            myConcernList.addAll(mylists);
                            myConcernAdapter.notifyDataSetChanged();

                            RimTrainView.setVisibility(View.VISIBLE);
                            String pcList = mapResult.get("pcList").toString();
                            List<Map<String, Object>> pcLists = JSONUtil.getlistForJson(pcList);

                            RimTrainView.removeAllViews();
                            //初始化轮播广告
                            int height = GGApplication.SCREEN_WIDTH * 222 / 640;
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, height);
                            RimTrainView.setLayoutParams(lp);
                            RimTrainView.setPosition(5);
                            RimTrainView.setOnItemClick(RimTrainFragment.this);

                            imageList.clear();
                            if (pcLists != null && pcLists.size() > 0) {
                                for (int i = 0; i < pcLists.size(); i++) {
                                    // Each banner URL is the image base plus picUrl; the same
                                    // string keys adDataMap so a tap can find that banner's data.
                                    String picUrl = Constant.IMAGE_URL + pcLists.get(i).get("picUrl").toString();
                                    adDataMap.put(picUrl, pcLists.get(i));  //便于点击事件查找
                                    imageList.add(picUrl);
                                }
                            }
                            RimTrainView.setImageUrls(imageList);
                            // With no banner images the slideshow is hidden rather than left
                            // empty.
                            if (pcLists != null && pcLists.size() > 0) {
                                RimTrainView.setCurrentItem(0);
                                RimTrainView.startPlay();//图片开始滚动
                            } else {
                                RimTrainView.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showMessage(msg);
                        }

                    } catch (JSONException jsonex) {
                        jsonex.printStackTrace();
                        RimTrainView.setVisibility(View.GONE);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                stopProgressDialog();
            }


            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isAdded() || isDetached()) {
                    return;
                }
                pullToRefreshScrollView.onRefreshComplete();
                // Exception code 0 is treated as no connection; any other code as no data.
                if (error.getExceptionCode() == 0) {
                    //没有连接网络
                    ToastUtils.showMessage(R.string.network_unavailable);
                } else {
                    ToastUtils.showMessage(R.string.network_nodata);
                }
                stopProgressDialog();
                //没有数据时始终有个默认图片显示在界面
                View convertView = View.inflate(getActivity(), R.layout.play_view_item, null);
                ImageView im = (ImageView) convertView.findViewById(R.id.mPlayImage);
                im.setBackgroundResource(R.mipmap.bg_campus_slide);
                RimTrainView.removeAllViews();
                RimTrainView.addView(convertView);
                RimTrainView.setOnItemClick(null);
            }
        });
    }

    /**
     * 添加或者取消关注
     */
    private void addORcancelAttention(String userId, int flag) {
        // Following needs a login; guests get a prompt and no request is sent.
        if (user == null) {
            ToastUtils.showMessage("请先登录");
            return;
        }
        startProgressDialog("正在加载");
        RequestParams params = new RequestParams();
        // uId carries the id passed from the adapter, fId the current user's id; flag is forwarded
        // unchanged as text.
        params.addBodyParameter("uId", userId);
        params.addBodyParameter("fId", userid);
        params.addBodyParameter("flag", String.valueOf(flag));

        String url = getString(R.string.baseUrl) + getString(R.string.url_tr_school_doconcern);

        HttpUtils httpUtils = GGApplication.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String s = responseInfo.result;

                Map<String, Object> map = JSONUtil.getMapForJson(s);
                // A success reloads both lists so follow states are redrawn from the server.
                if (String.valueOf(map.get("code")).equals("0000")) {
                    getRimTrainLists();
                } else {
                    ToastUtils.showMessage(String.valueOf(map.get("msg")));
                }
                stopProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                stopProgressDialog();
                ToastUtils.showMessage("操作失败");
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Tapping the region label toggles the inline picker for the current parent city.
            case R.id.changeRigionCity:
                changeCity(parentCityName);
                break;
            case R.id.rim_train_tv_moreatt:
                Intent schintent = new Intent(mActivity, RimSchoolListActivity.class);
                schintent.putExtra("type", "我的关注");
                startActivity(schintent);
                break;
            case R.id.rim_train_tv_moreshool:
                Intent intent = new Intent(mActivity, RimSchoolListActivity.class);
                intent.putExtra("type", "推荐关注");
                // Recommended schools depend on the region, so its id travels with the intent; the
                // followed list is opened without one.
                intent.putExtra("regionId", regionId);
                startActivity(intent);
                break;
            case R.id.switch_btn:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), CityListActivity.class);
                // The flag marks the choice as meant for this fragment; onEventMainThread ignores
                // events without it. An open inline picker is closed, since the choice now comes
                // from the other screen.
                intent2.putExtra("isRimTainFragment", true);
                getActivity().startActivity(intent2);
                if (city_view.getVisibility() == View.VISIBLE) {
                    pullToRefreshScrollView.setVisibility(View.VISIBLE);
                    city_view.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, which is what makes the view updates here allowed. Only events
     * flagged for this fragment change the label and regionId and reload the lists.
     */
    public void onEventMainThread(CityListActivity.CityNameEvent event) {
        if (event.isRimTainFragment()) {
            // Without a parent, the chosen city itself becomes the picker's parent; with one, the
            // label shows the chosen city while the picker keeps listing its parent's children.
            if (event.getParentCityName() == null) {
                parentCityName = event.getCityName();
                changeRigionCity.setText(parentCityName);
            } else {
                parentCityName = event.getParentCityName();
                changeRigionCity.setText(event.getCityName());
            }
            regionId = event.getCityId();
            getRimTrainLists();
        }
    }

    /**
     * 切换区域
     *
     */
    private void changeCity(String currentCityName) {

        // Acts as a toggle: an open picker is closed and nothing is rebuilt; a closed one is
        // opened and rebuilt from the database every time.
        if (city_view.getVisibility() == View.VISIBLE) {
            pullToRefreshScrollView.setVisibility(View.VISIBLE);
            city_view.setVisibility(View.GONE);
            return;
        } else if (city_view.getVisibility() == View.GONE) {
            pullToRefreshScrollView.setVisibility(View.GONE);
            city_view.setVisibility(View.VISIBLE);
        }

        GridView cityGrid = (GridView) view.findViewById(R.id.city_grid);
        View no_data = view.findViewById(R.id.no_data);
        // A null parent falls back to the saved city name, with a fixed default.
        if (currentCityName == null) {
            currentCityName = PreferencesUtils.getString(getActivity(), "city_name", "济南市");
        }
        currntCityName.setText(currentCityName);
        try {
            cityList = new ArrayList<City>();
            // Finds the parent by name, then its direct children. Grouping children named 市辖区 or 县
            // are replaced by their own children, so the grid shows one flat list of regions.
            City city = dbUtils.findFirst(Selector.from(City.class).where(WhereBuilder.b("name", "=", currentCityName)));
            List<City> cities = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", city.getId())));
            for (City c : cities) {
                if ("市辖区".equals(c.getCityName())) {
                    List<City> temp = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", c.getId())));
                    if (temp != null) {
                        cityList.addAll(temp);
                    }
                } else if ("县".equals(c.getCityName())) {
                    List<City> temp = dbUtils.findAll(Selector.from(City.class).where(WhereBuilder.b("parent_id", "=", c.getId())));
                    if (temp != null) {
                        cityList.addAll(temp);
                    }
                } else {
                    cityList.add(c);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }

        // An empty list shows the no-data view instead of the grid.
        if (cityList.size() == 0) {
            cityGrid.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        } else {
            cityGrid.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        }

        cityGrid.setAdapter(new CityGridAdapter(getActivity(), cityList,
                changeRigionCity.getText().toString()));
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a region updates regionId and the label but not parentCityName, so
                // reopening the picker lists the same siblings.
                String t = cityList.get(position).getCityName();
                String cityId = cityList.get(position).getId();
                regionId = cityId;
                changeRigionCity.setText(t);
                getRimTrainLists();
                if (city_view.getVisibility() == View.VISIBLE) {
                    pullToRefreshScrollView.setVisibility(View.VISIBLE);
                    city_view.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void doAttention(String id, int flag) {
        addORcancelAttention(id, flag);
    }

    @Override
    public void doPhoto(String photo) {
    }

    @Override
    public void onImageClick(int position, View view) {
        // The clicked view's tag holds the image URL used as the adDataMap key; the banner's
        // picJumpurl and id then build the page URL as base + path + "?id=" + id.
        String imgUrl = String.valueOf(view.getTag());
        Map<String, Object> map = (Map<String, Object>) adDataMap.get(imgUrl);
        String url = getString(R.string.Url) + map.get("picJumpurl").toString() + "?id=" + map.get("id").toString();
        String title = "";
        // String.valueOf yields "null" rather than throwing when the banner has no title.
        try {
            title = String.valueOf(map.get("title"));
        } catch (Exception e) {
        }

        Intent intent = new Intent(mActivity, HtmlActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        LogUtils.d(url);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreateView so no city events reach a
        // destroyed fragment.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
