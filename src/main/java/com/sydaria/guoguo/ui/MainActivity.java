/*
 * Runs the main screen: four tab fragments share one container under a bottom bar, and a device
 * location client records the current city in preferences. onClick updates the tab icons through
 * changeMenu and then calls changeFragment, which creates each tab's fragment on first use and
 * reuses it later. switchFragment hides the fragment held in fragment_now and shows or adds the
 * target in a single transaction. onCreate registers with EventBus, loads the logged-in user,
 * shows the home tab, starts location updates and may start the update check. onActivityResult
 * reacts to the home fragment's location and city requests, and onDestroy undoes the EventBus and
 * location registrations.
 */
package com.sydaria.guoguo.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.model.Result;
import com.sydaria.guoguo.model.SortModel;
import com.sydaria.guoguo.model.User;
import com.sydaria.guoguo.receiver.BootReceiver;
import com.sydaria.guoguo.ui.base.BaseFragmentActivity;
import com.sydaria.guoguo.ui.buydevice.MapActivity;
import com.sydaria.guoguo.utils.CharacterParser;
import com.sydaria.guoguo.utils.Constant;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.SaveRegionUtil;
import com.sydaria.guoguo.utils.ToastUtils;
import com.sydaria.guoguo.utils.UpdateManager;
import com.sydaria.guoguo_new.fragment.CampusListFragment;
import com.sydaria.guoguo_new.fragment.CourseListFragment;
import com.sydaria.guoguo_new.fragment.HomeFragment;
import com.sydaria.guoguo_new.fragment.UserCenterFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描写叙述：主界面，底部四个Tab
 *
 */

public class MainActivity extends BaseFragmentActivity {
    /**
     * Assigned in init. switchFragment asks getSupportFragmentManager for its transactions
     * directly and does not read this field.
     */
    public FragmentManager fragmentManager = null;

    @BindView(R.id.tab_home_iv)
    ImageView homeIv;
    @BindView(R.id.tab_two_iv)
    ImageView twoIv;
    @BindView(R.id.tab_three_iv)
    ImageView threeIv;
    @BindView(R.id.tab_account_iv)
    ImageView accIv;
    @BindView(R.id.tab_home_tv)
    TextView homeTv;
    @BindView(R.id.tab_two_tv)
    TextView chatTv;
    @BindView(R.id.tab_three_tv)
    TextView locationTv;
    @BindView(R.id.tab_account_tv)
    TextView accTv;
    @BindView(R.id.tab_home_layout)
    RelativeLayout homeLayout;
    @BindView(R.id.tab_two_layout)
    RelativeLayout twoLayout;
    @BindView(R.id.tab_three_layout)
    RelativeLayout threeLayout;
    @BindView(R.id.tab_account_layout)
    RelativeLayout accountLayout;

    /**
     * Read from preferences only when the "IsLoginHome" flag is set, so it stays null for a
     * logged-out user.
     */
    private User user;
    /**
     * The four tab fragments are null until their tab is first selected, so every caller outside
     * changeFragment checks them for null.
     */
    private HomeFragment homeFragment;
    private CourseListFragment courseListFragment;
    private UserCenterFragment userCenterFragment;
    private CampusListFragment campusListFragment;

    private DbUtils dbUtils;
    private boolean IsLogin = false;

    private AbHttpUtil mAbHttpUtil;

    // 汉字转拼音
    private CharacterParser characterParser;
    private BootReceiver bootReceiver;
    /**
     * Time in ms of the last back press that showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long exitTime;
    /**
     * The fragment now visible in main_tab_content. It is null until the first switchFragment, and
     * that null makes the first switch add without hiding anything.
     */
    private Fragment fragment_now;

    /* 程序入口 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注册事件
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);

        // Binds the tab views and click handlers before any code touches homeIv and the others.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        // Sets up dbUtils before the location client starts, because the location callback queries
        // it.
        init();
        //百度定位
        initLocationOption();
        // The update check, once per launch (until GGApplication.update is cleared): at once when
        // storage writing is granted, else after the permission request is answered.
        if (GGApplication.update) {
            if (hasWriteExtralStoragePermission()) {
                getUrlVersionInfoANDcheckUpdate();
            } else {
                // The check then continues in onRequestPermissionsResult, but only if the user
                // grants the permission.
                applyPermission();
            }
        }
    }

    /* 检查版本号，发送广播或清除本地数据后重新打开主界面 */
    private void checkLogin() {
        int versionCode = PreferencesUtils.getInt(getApplicationContext(), "versionCode", 0);
        int currentVersionCode = getVersionCode(this);
        if (user != null && versionCode == 0) {

            Intent intent = new Intent();
            intent.setAction(Constant.ACTION_MOVEALL_MYRECIVER);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        } else if (currentVersionCode > versionCode) {
            Intent intent = new Intent();
            intent.setAction(Constant.ACTION_MOVEALL_MYRECIVER);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {

            // 保存用户选择的城市
            SaveRegionUtil.getInstance().getRegion();
            // 清除用户信息
            PreferencesUtils.clear(MainActivity.this);
            SaveRegionUtil.getInstance().saveRegion();

            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        PreferencesUtils.putInt(getApplicationContext(), "versionCode", currentVersionCode);

    }

    /* 初始化首页数据，切换首页Fragment */
    private void init() {

        // Shared database handle used by the location listener and by the city lookup in
        // onActivityResult.
        dbUtils = GGApplication.getDbUtils();

        // 网络请求工具
        mAbHttpUtil = AbHttpUtil.getInstance(this);

        /* 判断当前登录状态 */
        if (PreferencesUtils.getBoolean(this, "IsLoginHome")) {
            user = (User) PreferencesUtils.getObject(this, "user");
        }

        fragmentManager = getSupportFragmentManager();
        // The first switch runs with fragment_now null, so the home fragment is added and shown
        // without a hide.
        changeFragment(R.id.tab_home_layout);
    }

    @OnClick({R.id.tab_home_layout, R.id.tab_two_layout, R.id.tab_three_layout, R.id.tab_account_layout})
    public void onClick(View v) {
        // Icons change first and content second. Index 0 to 3 in changeMenu matches the order of
        // the four tab layouts.
        switch (v.getId()) {
            case R.id.tab_home_layout:
                changeMenu(0);
                changeFragment(R.id.tab_home_layout);
                break;
            case R.id.tab_two_layout:
                changeMenu(1);
                changeFragment(R.id.tab_two_layout);
                break;
            case R.id.tab_three_layout:
                changeMenu(2);
                changeFragment(R.id.tab_three_layout);
                break;
            case R.id.tab_account_layout:
                changeMenu(3);
                changeFragment(R.id.tab_account_layout);
                break;
        }
    }

    /**
     * 修改底部标签的图标为选中状态
     *
     * @param index 标签的位置
     */
    public void changeMenu(int index) {
        // The chosen index gets its plain drawable and the other three get the "_01" drawables.
        // Any other index leaves the icons unchanged.
        switch (index) {
            case 0:
                homeIv.setImageResource(R.drawable.menu_one);
                twoIv.setImageResource(R.drawable.menu_two_01);
                threeIv.setImageResource(R.drawable.menu_three_01);
                accIv.setImageResource(R.drawable.menu_four_01);
                break;
            case 1:
                homeIv.setImageResource(R.drawable.menu_one_01);
                twoIv.setImageResource(R.drawable.menu_two);
                threeIv.setImageResource(R.drawable.menu_three_01);
                accIv.setImageResource(R.drawable.menu_four_01);
                break;
            case 2:
                homeIv.setImageResource(R.drawable.menu_one_01);
                twoIv.setImageResource(R.drawable.menu_two_01);
                threeIv.setImageResource(R.drawable.menu_three);
                accIv.setImageResource(R.drawable.menu_four_01);
                break;
            case 3:
                homeIv.setImageResource(R.drawable.menu_one_01);
                twoIv.setImageResource(R.drawable.menu_two_01);
                threeIv.setImageResource(R.drawable.menu_three_01);
                accIv.setImageResource(R.drawable.menu_four);
                break;
        }
    }

    /**
     * 切换Fragment
     *
     * @param id 标签布局的ID
     */
    private void changeFragment(int id) {
        // Each case creates its fragment once, caches it in its field and reuses that instance
        // later. An id outside the four cases does nothing.
        Fragment fragment = null;
        switch (id) {
            case R.id.tab_home_layout:
                if (homeFragment == null) {
                    fragment = HomeFragment.newInstance();
                    homeFragment = (HomeFragment) fragment;
                } else {
                    fragment = homeFragment;
                }
                switchFragment(fragment_now, fragment);
                break;
            case R.id.tab_two_layout:
                if (courseListFragment == null) {
                    fragment = CourseListFragment.newInstance();
                    courseListFragment = (CourseListFragment) fragment;
                } else {
                    fragment = courseListFragment;
                }
                switchFragment(fragment_now, fragment);
                break;
            case R.id.tab_three_layout:
                if (campusListFragment == null) {
                    fragment = CampusListFragment.newInstance();
                    campusListFragment = (CampusListFragment) fragment;
                } else {
                    fragment = campusListFragment;
                }
                switchFragment(fragment_now, fragment);
                break;
            case R.id.tab_account_layout:
                if (userCenterFragment == null) {
                    fragment = UserCenterFragment.newInstance();
                    userCenterFragment = (UserCenterFragment) fragment;
                } else {
                    fragment = userCenterFragment;
                }
                switchFragment(fragment_now, fragment);
                break;
        }
    }

    public void switchFragment(Fragment fragment_from, Fragment fragment_to) {

        // A null target returns before any transaction is started, and fragment_now is left as it
        // was.
        if (fragment_to == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment already added is only shown. Otherwise it is added, and the current fragment
        // is hidden first if one exists.
        if (!fragment_to.isAdded()) {
            if (fragment_from == null) {
                // First switch of the activity: nothing to hide, so the fragment is added and
                // shown.
                transaction.add(R.id.main_tab_content, fragment_to).show(fragment_to).commit();
            } else {
                // A new tab while another is visible. commitAllowingStateLoss lets the commit go
                // through even after the activity's state has been saved.
                transaction.hide(fragment_from).add(R.id.main_tab_content, fragment_to)
                        .commitAllowingStateLoss();
            }
        } else {
            // Both fragments are already added. Re-selecting the current tab hides and shows the
            // same fragment in one transaction, and it stays visible.
            transaction.hide(fragment_from).show(fragment_to).commit();
        }
        // Recorded after the commit call so the next switch hides this fragment.
        fragment_now = fragment_to;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back is handled here. Every other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at t shows the hint and stores t. A second press at t+1500 gives
            // 1500, which is not over 2000, so the app leaves. A second press at t+2500 shows the
            // hint again instead.
            if (System.currentTimeMillis() - exitTime > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
                ToastUtils.showMessage(R.string.backExit);
                exitTime = System.currentTimeMillis();
            } else {
                // Brings up the launcher with a HOME intent and then finishes this activity, so
                // this task goes to the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                finish();
            }
            // Returning true consumes the Back event, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取level为3的城市列表，过滤市辖区、县等名称
     */
    private List<City> getCitysFromDB() {
        List<City> citys = null;
        try {

            while (citys == null) {
                citys = dbUtils.findAll(Selector.from(City.class)
                        .where("level", "=", "3"));
            }

            for (int i = 0; i < citys.size(); i++) {
                String name = citys.get(i).getCityName();

                if (name.equals("市辖区") || name.equals("县")
                        || name.equals("省直辖县级行政区划")
                        || name.equals("自治区直辖县级行政区划")) {
                    citys.remove(i);
                    i--;
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return citys;
    }

    /**
     * 获取所有的城市列表,过滤中国、县、晋城市市辖区
     */
    private List<City> getCitysAndHomeCityFromDB() {
        List<City> citys = null;
        try {

            while (citys == null) {
                citys = dbUtils.findAll(Selector.from(City.class));
            }

            for (int i = 0; i < citys.size(); i++) {
                String name = citys.get(i).getCityName();

                if (name.equals("中国") || name.equals("县")
                        || name.equals("晋城市市辖区") || name.equals("市辖区")
                        || name.equals("省直辖县级行政区划")
                        || name.equals("自治区直辖县级行政区划")) {
                    citys.remove(i);
                    i--;
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return citys;
    }

    private List<SortModel> filledData(List<City> date) {
        List<SortModel> mSortList = new ArrayList<>();

        if (date == null) {
            ToastUtils.showMessage("城市数据加载失败，请重新打开该页面");
            return mSortList;
        }

        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            City area = date.get(i);

            sortModel.setName(area.getCityName());
            sortModel.setId(area.getId());
            sortModel.setPid(area.getPid());
            sortModel.setLevel(area.getLevel());

            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i)
                    .getCityName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * Posts the field mobiletype=A to baseUrl plus url_update_apk. The reply is JSON with code,
     * msg and an info object.
     */
    private void getUrlVersionInfoANDcheckUpdate() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobiletype", "A");
        String url = getString(R.string.baseUrl) + getString(R.string.url_update_apk);
        GGApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    if (null != object) {
                        String returnCode = (String) object.get("code");
                        String returnMsg = (String) object.get("msg");
                        // Only code "200" reaches UpdateManager. Any other code shows the server's
                        // msg text.
                        if (returnCode.equals("200"))//信息下载成功
                        {
                            JSONObject info = (JSONObject) object.get("info");

                            // vercode comes as a string and is parsed to an int here.
                            int vercode = Integer.parseInt((String) info.get("vercode"));
                            String versiondesc = (String) info.get("versiondesc");
                            String url = (String) info.get("url");
                            String isforce = (String) info.get("isforce");

                            // UpdateManager gets the server's version, description, download url
                            // and isforce, and checkUpdate decides what to show.
                            UpdateManager updateManager = new UpdateManager(MainActivity.this);
                            updateManager.setData(vercode, versiondesc, url, isforce);
                            updateManager.checkUpdate();
                            // Cleared only on this path. A non-200 reply, a JSON error or a
                            // network failure leaves GGApplication.update set, so the next
                            // onCreate checks again.
                            GGApplication.update = false;
                        } else {
                            ToastUtils.showMessage(returnMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Failures only log and show a toast. Nothing is retried within this launch.
                error.printStackTrace();
                ToastUtils.showMessage("数据加载失败");
            }

        });

    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 当前应用的版本号
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo("com.jiacheng.guoguo", 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 6.0 系统动态申请权限
     */
    private void applyPermission() {
        // Request code 100 must match the value tested in onRequestPermissionsResult, or the
        // answer is ignored.
        int REQUEST_CODE_CONTACT = 100;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE}; //要申请的权限
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_CONTACT);
    }

    /*
     * 判断是否有写外部存储的权限
     */
    private boolean hasWriteExtralStoragePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Answers carrying other request codes are ignored here.
        if (requestCode == 100) {
            // grantResults can be empty when the permission dialog is interrupted. That case is
            // treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getUrlVersionInfoANDcheckUpdate();
            } else {
                ToastUtils.showMessage("写入权限被拒绝");
            }

        }
    }

    /**
     * With this EventBus, a method named onEventMainThread receives events on the main thread.
     * Only code 1 is handled: it reloads the user center if that tab exists.
     */
    public void onEventMainThread(Result event) {
        Log.e("sss", "ssss");
        switch (event.getCode()) {
            case 1:
                if (userCenterFragment != null) {
                    userCenterFragment.initData();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first onResume after onCreate, and
        // refreshes only the tab fragments created so far.
        if (userCenterFragment != null) {
            userCenterFragment.initData();
        }
        if (homeFragment != null) {
            homeFragment.getAllVersion(null, false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /* 已登录时打开地图页面 */
        if (requestCode == HomeFragment.RESULT_LOCATION) {
            if (PreferencesUtils.getBoolean(MainActivity.this, "IsLoginHome")) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MapActivity.class);
                startActivity(intent);
            }
        }

        // homeFragment is taken again from the fragment manager's list instead of relying only on
        // the cached field.
        if (requestCode == HomeFragment.RESULT_CITY) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    homeFragment = (HomeFragment) fragment;

                    // 更新顶部城市信息
                    TextView cityAddress = (TextView) homeFragment.getView()
                            .findViewById(R.id.city_address);
                    // With no result data, such as a cancelled pick, nothing changes.
                    if (data != null) {
                        String city = data.getStringExtra("city");
                        String parentCityId = data.getStringExtra("parentCityId");
                        try {
                            // The city is looked up by exact name, and its parent by the id passed
                            // in the intent.
                            City cityTemp = (City) dbUtils.findFirst(Selector.from(City.class).where(
                                    "name", "=", city));
                            City parentCity = dbUtils.findById(City.class, parentCityId);
                            if (cityTemp != null) {
                                // 存储城市Id等
                                PreferencesUtils.putString(MainActivity.this, "regionId", cityTemp
                                        .getId());
                                PreferencesUtils.putString(MainActivity.this, "home_city", cityTemp
                                        .getCityName());
                                // city_name first holds the chosen city. It is overwritten with
                                // the parent's name when a parent row exists. Example: a district
                                // whose parent is city P gives home_city = the district and
                                // city_name = P.
                                PreferencesUtils.putString(MainActivity.this, "city_name", cityTemp.getCityName());
                                if (parentCity != null) {
                                    PreferencesUtils.putString(MainActivity.this, "city_name", parentCity
                                            .getCityName());
                                }

                                // The header text changes only when the chosen name exists in the
                                // City table.
                                cityAddress.setText(cityTemp.getCityName());
                            }
                            // Runs whether or not the name matched. Without a parent row, the raw
                            // name from the intent is passed on.
                            if (parentCity != null) {
                                homeFragment.updateReginEducationName(parentCity.getCityName());
                            } else {
                                homeFragment.updateReginEducationName(city);
                            }

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the EventBus subscription made in onCreate.
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            // The same listener instance that was registered is removed before the client stops.
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            mLocationClient.stop();
        }
    }

    private void doGetTotalNum() {
        String url = getString(R.string.baseUrl) + getString(R.string.url_apply_total_count);
        if (user != null && "teacher".equals(user.getRoleCode())) {
            AbRequestParams bodyParams = new AbRequestParams();
            bodyParams.put("userId", user.getUserId());

            mAbHttpUtil.post(url, bodyParams, new AbStringHttpResponseListener() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    try {
                        JSONObject object = new JSONObject(content);
                        object.getString("count");
                        String returnCode = object.getString("code");
                        String returnMsg = object.getString("msg");
                        if (!"0000".equals(returnCode)) {
                            ToastUtils.showMessage(returnMsg);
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

                }

                @Override
                public void onFailure(int statusCode, String content, Throwable error) {

                }
            });
        }

    }

    LocationClient mLocationClient;
    MyLocationListener mMyLocationListener;

    //百度定位
    private void initLocationOption() {
        //定位服务的客户端
        mLocationClient = new LocationClient(getApplicationContext());
        //声明LocationClient类实例并配置定位参数
        LocationClientOption locationOption = new LocationClientOption();
        // Kept in a field so onDestroy can unregister this exact instance.
        mMyLocationListener = new MyLocationListener();
        //注册监听函数
        mLocationClient.registerLocationListener(mMyLocationListener);
        //设置定位模式
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //设置返回经纬度坐标类型
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        locationOption.setCoorType("gcj02");

        //设置发起定位请求的间隔，单位ms
        locationOption.setScanSpan(1000);

        //需要地址信息
        locationOption.setIsNeedAddress(true);
        //需要位置描述
        locationOption.setIsNeedLocationDescribe(true);
        //不需要设备方向
        locationOption.setNeedDeviceDirect(false);
        //GPS有效时输出GPS结果
        locationOption.setLocationNotify(true);
        //stop时不杀死定位进程
        locationOption.setIgnoreKillProcess(true);
        locationOption.setIsNeedLocationDescribe(true);
        //需要周边POI列表
        locationOption.setIsNeedLocationPoiList(true);
        locationOption.SetIgnoreCacheException(false);
        //使用gps
        locationOption.setOpenGps(true);
        //不需要海拔信息
        locationOption.setIsNeedAltitude(false);
        //开启自动回调位置模式
        locationOption.setOpenAutoNotifyMode();
        locationOption.setOpenAutoNotifyMode(3000, 1, 1);
        // The options must be set before start, or the client starts without them.
        mLocationClient.setLocOption(locationOption);
        // Starts periodic callbacks to MyLocationListener, which can keep rewriting the region
        // preferences while this activity is alive.
        mLocationClient.start();

    }

    //定位的监听
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only the city name is used. It must equal a City row's "name" exactly, or the
            // preferences stay as they are.
            String province = location.getAddress().province;
            String city = location.getAddress().city;
            String district = location.getAddress().district;

            try {

                City mcity = (City) dbUtils.findFirst(Selector.from(City.class).where("name", "=", city));
                if (mcity != null) {
                    // Writes the same three keys as a manual city pick in onActivityResult, so a
                    // later fix whose city matches a row replaces that pick.
                    PreferencesUtils.putString(MainActivity.this, "regionId", mcity.getId());
                    PreferencesUtils.putString(MainActivity.this, "home_city", mcity
                            .getCityName());
                    PreferencesUtils.putString(MainActivity.this, "city_name", mcity.getCityName());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }

    }

    private void initCitList() {
    }

}
