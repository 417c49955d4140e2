/*
 * Shows the position of a user's tracked device on a Baidu map and offers four modes chosen by the
 * buttons: show the point, drive a route from the phone to the device, send track commands, and
 * replay a past trail. onCreate creates the geocoder and route search and binds the views.
 * initData then loads the user's devices into the title spinner, and picking a device fetches its
 * position. The field status records the current mode, and the network, location, geocode and
 * route callbacks all read it to decide what to do next. Replay and track routes are split into
 * dense points that an AsyncTask moves a marker along.
 */
package com.sydaria.guoguo.ui.buydevice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.wheel.AbWheelView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.adapter.DeviceArrayAdapter;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.Postion;
import com.sydaria.guoguo.model.ReShowModel;
import com.sydaria.guoguo.ui.base.GuoBaseFragmentActivity;
import com.sydaria.guoguo.utils.DateWheelUtil;
import com.sydaria.guoguo.utils.JSONUtil;
import com.sydaria.guoguo.utils.PreferencesUtils;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图页面
 */
public class MapActivity extends GuoBaseFragmentActivity implements
        OnGetGeoCoderResultListener, View.OnClickListener,
        OnGetRoutePlanResultListener, DateWheelUtil.Invoke {
    private View view;
    /**
     * Reverse geocoder. Its only results arrive in onGetReverseGeoCodeResult, which draws the
     * address label and marker. It is destroyed in onDestroy.
     */
    private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
    /**
     * Driving route search used for both navigation and history replay. Results arrive in
     * onGetDrivingRouteResult.
     */
    private RoutePlanSearch mRoutePlanSearch = null; // 搜索模块，也可去掉地图模块独立使用
    private RelativeLayout layoutHeadView;
    private View sexView, timeLayout;
    private AbWheelView sexWheelView;
    private AbWheelView yearWheelView, monthWheelView, dayWheelView;
    /**
     * The phone's own position, updated on every location fix in initBaiduMap. deGetNav refuses to
     * plan a route while it is null.
     */
    LatLng LocalPoint;// 当前位置

    List<LatLng> latLngList;
    BaiduMap mBaiduMap = null;
    MapView mMapView = null;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    /**
     * Stays false in this class, so MyDrivingRouteOverlay hands null start and end icons to its
     * base class.
     */
    boolean useDefaultIcon = false;
    private Button btnDate, btnTime;
    private ImageView btnPoint, btnTrack, btnNavigation, btnReshow;
    private Spinner titleSpinner;
    /**
     * Backing list shared with deviceArrayAdapter, so a spinner position indexes straight into it.
     * Each element's eqId holds the device serial number that the server requests send.
     */
    List<DeviceModel> itemList;
    private DeviceArrayAdapter deviceArrayAdapter;
    private Postion postion;

    private boolean isPanoViewMap = false;
    private String urlMapShow;// 地图显示
    private String urlMapReShow;// 历史轨迹查询
    private String urlMapTrack;// 动态追踪
    private String url;
    private AbWheelView EndHHWheelView;
    private AbWheelView EndmmWheelView;
    private AbWheelView HHWheelView;
    private AbWheelView mmWheelView;
    private View btnsView;
    private TextView titleView;
    // 位置纬度
    private double Latitude;
    // 位置经度
    private double Longitude;
    /**
     * 0 until the first button press, then one of MAP_POINT, MAP_NAV, MAP_TRACK or MAP_RESHOW. The
     * asynchronous callbacks read it to pick their next step.
     */
    private int status = 0;
    private final int MAP_POINT = 1;
    private final int MAP_NAV = 2;
    private final int MAP_TRACK = 3;
    private final int MAP_RESHOW = 4;
    /**
     * Counts the track commands sent by taskTrack. onClick resets it to 0 before each new tracking
     * run.
     */
    private int CYCLE_TIME = 0;
    private LocationClient locationClient;
    private View ymdView;
    private View timeView;
    private LatLng mStartPt;
    /**
     * Published as the final step of the animation task. drawStep only removes the moving marker
     * when it receives null.
     */
    private LatLng mEndPt;
    /**
     * The single moving marker of the animation, replaced on every step.
     */
    private Marker mRunPosMarker;
    private BitmapDescriptor bd;
    /**
     * Densified route points consumed in order by the animation task. It is rebuilt from scratch
     * for each non-navigation route.
     */
    private ArrayList<LatLng> myAllStep = new ArrayList<>();
    /**
     * Read by the animation task before every step. Setting it to false makes doInBackground break
     * out of its loop.
     */
    private boolean SetStop = true;

    private ImageView backView;

    List<ReShowModel> reShowList;
    /**
     * Last known device position, set by doGetPoint. It is the route end in deGetNav.
     */
    LatLng ptCenter;
    //导航
    LatLng navPoint;

    /**
     * Created on the main thread with the activity, so taskTrack and its network calls run on the
     * main thread.
     */
    private Handler handler = new Handler();

    // 动态追踪：每秒下发一次追踪指令，共5次
    private Runnable taskTrack = new Runnable() {
        @Override
        public void run() {
            // Each run sends one command for the device selected right now and reschedules itself.
            // With CYCLE_TIME starting at 0, commands go out at about 0, 1, 2, 3 and 4 seconds.
            // The sixth run sees 5 and only closes the progress dialog.
            if (CYCLE_TIME < 5) {
                doTrack(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                CYCLE_TIME++;
                handler.postDelayed(this, 1000L);
            } else {
                stopProgressDialog();
            }
        }
    };

    /**
     * Returns true if either the GPS provider or the network provider is enabled, and false only
     * when both are off.
     */
    public static final boolean isOPen(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Builds an explicit broadcast to a component of the system settings app and sends it through
     * a PendingIntent. A cancelled intent is only printed, so the caller goes on either way.
     */
    public static final void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings",
                "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initData sets the adapter on titleSpinner,
        // which initView looks up.
        setContentView(R.layout.activity_map);
        if (!isOPen(this)) {
            openGPS(this);
        }
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // 初始化搜索模块，注册事件监听
        mRoutePlanSearch = RoutePlanSearch.newInstance();
        mRoutePlanSearch.setOnGetRoutePlanResultListener(this);
        IntentFilter filter = new IntentFilter();
        // The receiver listens for this action, but its onReceive is empty, so the registration
        // has no visible effect here.
        filter.addAction("com.jiacheng.guoguo.service.MapGetNavService");
        registerReceiver(broadcastReceiver, filter);
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Lists are created before the adapter because the adapter is given itemList itself, and
        // later changes to it show after notifyDataSetChanged.
        reShowList = new ArrayList<>();
        latLngList = new ArrayList<>();
        itemList = new ArrayList<>();
        deviceArrayAdapter = new DeviceArrayAdapter(MapActivity.this, R.layout.guo_spinner_title_item,
                itemList);
        // Each endpoint is the shared base URL resource followed by its own path resource: device
        // list, current position, history and track.
        url = getString(R.string.baseUrl) + getString(R.string.url_device_list);
        urlMapShow = getString(R.string.baseUrl) + getString(R.string.url_map_show);
        urlMapReShow = getString(R.string.baseUrl) + getString(R.string.url_map_reshow);
        urlMapTrack = getString(R.string.baseUrl) + getString(R.string.url_map_track);
        titleSpinner.setAdapter(deviceArrayAdapter);
        deviceArrayAdapter
                .setDropDownViewResource(R.layout.guo_spinner_dropdown_item);
        // Every selection, including a change of device, requests that device's position through
        // doGetPoint. The result goes to either routing or reverse geocoding depending on status.
        titleSpinner.setOnItemSelectedListener(new SpinnerSelectedListener());
        titleSpinner.setVisibility(View.VISIBLE);
        doRefreshData();
    }

    class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
            // position comes from the adapter built on itemList, so it is a valid index into the
            // same list.
            doGetPoint(itemList.get(position).getEqId());
        }

        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * 选择日期
     *
     * @param view
     */
    public void choiceDate(View view) {
        initDate();
    }

    /**
     * 选择时间
     *
     * @param view
     */
    public void choiceTime(View view) {
        initTime();
    }

    /**
     * 选择日期
     */
    private void initDate() {
        // A new picker view is inflated on every call. The wheels start on today's date and allow
        // years 1900 to 2025.
        ymdView = getLayoutInflater().inflate(R.layout.choose_three, null);
        yearWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView1);
        monthWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView2);
        dayWheelView = (AbWheelView) ymdView.findViewById(R.id.wheelView3);
        Button okBtn = (Button) ymdView.findViewById(R.id.okBtn);
        Button cancelBtn = (Button) ymdView.findViewById(R.id.cancelBtn);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added; for example, March comes back as 2 and is
        // passed as 3.
        DateWheelUtil.initWheelDatePicker(this, btnDate, yearWheelView, monthWheelView, dayWheelView, okBtn, cancelBtn,
                year, (month + 1), day, 1900, 2025,
                true);
        AbDialogUtil.showDialog(ymdView, Gravity.BOTTOM);
    }

    /**
     * 选择时间
     */
    private void initTime() {
        // Four wheels select a start hour and minute and an end hour and minute. All four default
        // to the current time.
        timeView = getLayoutInflater().inflate(R.layout.choose_four, null);
        HHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView1);
        mmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView2);
        EndHHWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView3);
        EndmmWheelView = (AbWheelView) timeView.findViewById(R.id.wheelView4);
        Button okBtn = (Button) timeView.findViewById(R.id.okBtn);
        Button cancelBtn = (Button) timeView.findViewById(R.id.cancelBtn);
        Calendar calendar = Calendar.getInstance();
        int mm = calendar.get(Calendar.MINUTE);
        int HH = calendar.get(Calendar.HOUR_OF_DAY);
        int EndHH = calendar.get(Calendar.HOUR_OF_DAY);
        int Endmm = calendar.get(Calendar.MINUTE);
        // When btnTime already shows a range such as 08:30-10:15, the wheels reopen on it. The
        // text is split at the hyphen, then each half at the colon, giving HH=8, mm=30, EndHH=10
        // and Endmm=15.
        if (!"".equals(btnTime.getText().toString().trim())) {
            String times[] = btnTime.getText().toString().trim().split("-");
            String startTime[] = times[0].split(":");
            String endTime[] = times[1].split(":");
            mm = Integer.parseInt(startTime[1]);
            HH = Integer.parseInt(startTime[0]);
            EndHH = Integer.parseInt(endTime[0]);
            Endmm = Integer.parseInt(endTime[1]);
        }
       DateWheelUtil.initWheelTimePicker3(this, btnTime, HHWheelView, mmWheelView, EndHHWheelView,
                EndmmWheelView, okBtn, cancelBtn, HH, mm, EndHH, Endmm, false);
        AbDialogUtil.showDialog(timeView, Gravity.BOTTOM);
    }

    /**
     * 进入界面刷新数据
     */
    private void doRefreshData() {
        // Without a logged-in user there is no device to ask for, so only phone location starts
        // and the map shows the phone's address.
        if (user == null) {
            initBaiduMap();
            return;
        }
        AbRequestParams params = new AbRequestParams();
        // Posts only the user id. A code of "0000" means success, and result then holds the device
        // array.
        params.put("userId", user.getUserId());
        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("result");
                    String code = object.getString("code");
                    if ("0000".equals(code)) {
                        itemList.clear();
                        List<Map> list = JSONUtil.getlistForJson(result);
                        for (Map m : list) {
                            DeviceModel deviceModel = new DeviceModel();
                            // The server key serialNum becomes eqId, the value sent as eiImei in
                            // every later request, while the server's eqId goes into id.
                            deviceModel.setName(m.get("useName").toString());
                            deviceModel.setEqId(m.get("serialNum").toString());
                            deviceModel.setId(m.get("eqId").toString());
                            deviceModel.setUseId(m.get("useId").toString());
                            itemList.add(deviceModel);
                        }
                        // With no devices, phone location starts, the plain title shows and the
                        // mode buttons stay hidden. Every onClick branch indexes itemList by the
                        // spinner position, and a list with at least one device is the case that
                        // shows the buttons.
                        if (itemList.size() == 0) {
                            initBaiduMap();
                            titleView.setVisibility(View.VISIBLE);
                            btnsView.setVisibility(View.GONE);
                        } else {
                            titleView.setVisibility(View.GONE);
                            btnsView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnsView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // Bad JSON, or a device entry missing a key, ends here: phone location starts
                    // and the buttons are hidden.
                    e.printStackTrace();
                    ToastUtils.showMessage("查询失败");
                    initBaiduMap();
                    btnsView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ToastUtils.showMessage(error.getMessage());
                initBaiduMap();
                btnsView.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, so the spinner reflects whatever itemList now holds.
                deviceArrayAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        /*
         * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
         */
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Keeps the map view's lifecycle in step with the activity, as for onResume above.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        if (null != locationClient) {
            // Teardown comes before super.onDestroy. It stops location fixes, drops any pending
            // track run and stops the animation, so no callback touches the map after it is
            // destroyed.
            locationClient.stop();
        }
        handler.removeCallbacks(taskTrack);
        if (task != null) {
            SetStop = false;
            // SetStop is cleared before cancel so that doInBackground also leaves its loop through
            // the flag at its next step.
            task.cancel(true);
        }
        mSearch.destroy();
        mRoutePlanSearch.destroy();
        mMapView.onDestroy();
        if (broadcastReceiver != null) {
            // The field is initialized where it is declared and registered in onCreate, so it is
            // unregistered here.
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * The running route animation. It stays null until a route is drawn outside navigation mode.
     */
    AsyncTask<Void, LatLng, String> task;

    /**
     * Clears the flag, then sleeps on the calling thread up to three times for 500 ms each. That
     * is at most 1.5 seconds, spent waiting for the animation task to report FINISHED. It returns
     * at once when there is no task.
     */
    private void stopTask() {
        SetStop = false;
        for (int i = 0; i < 3 && task != null && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every mode first stops any running animation. The track, point and reshow branches, and
        // the position fetch that navigation triggers later, read the selected device out of
        // itemList.
        switch (v.getId()) {
            case R.id.map_btn_point://定位
                startProgressDialog("正在加载");
                status = MAP_POINT;
                stopTask();// 停止导航
                // The chain continues in doGetPoint and then onGetReverseGeoCodeResult, which
                // closes this dialog.
                doGetPoint(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                break;
            case R.id.map_btn_navigation://导航
                startProgressDialog("正在加载");
                status = MAP_NAV;
                timeLayout.setVisibility(View.GONE);
                stopTask();// 停止导航
                // Navigation starts from a fresh phone fix. With status set to MAP_NAV, the
                // location listener calls doGetPoint, which calls deGetNav, whose route result
                // closes the dialog.
                initBaiduMap();
                break;
            case R.id.map_btn_track://动态追踪
                CYCLE_TIME = 0;
                startProgressDialog("正在追踪");
                status = MAP_TRACK;
                timeLayout.setVisibility(View.GONE);
                stopTask();// 停止导航
                // The pending run is removed before posting so that only one chain of taskTrack
                // runs at a time, even after repeated taps.
                handler.removeCallbacks(taskTrack);
                handler.post(taskTrack);
                doGetPoint(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                break;
            case R.id.map_btn_reshow://历史轨迹
                startProgressDialog("正在加载");
                status = MAP_RESHOW;
                timeLayout.setVisibility(View.VISIBLE);
                stopTask();// 停止导航
                // History needs both a date and a time range. Without them the dialog closes at
                // once and nothing is requested.
                if ("".equals(btnDate.getText().toString().trim())
                        || "".equals(btnTime.getText().toString().trim())) {
                    ToastUtils.showMessage("请选择时间和日期");
                    stopProgressDialog();
                    return;
                }
                doGetReshow(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                break;
            case R.id.include_title_head_back://返回
                timeLayout.setVisibility(View.GONE);
                onBackPressed();
                break;

            default:
                break;
        }

    }

    /**
     * 跟踪
     */
    private void doTrack(String eqId) {
        // 请求参数
        final AbRequestParams params = new AbRequestParams();
        // Sends the device serial and user id. The server message is shown as a toast whether
        // result is success or not, and bad JSON is only printed.
        params.put("eiImei", eqId);
        params.put("createUser", user.getUserId());
        mAbHttpUtil.post(urlMapTrack, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String result = object.getString("result");
                            String msg = object.getString("msg");
                            if ("success".equals(result)) {
                                ToastUtils.showMessage(msg);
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
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 历史轨迹
     */
    private void doGetReshow(String eqId) {
        // 请求参数
        final AbRequestParams params = new AbRequestParams();
        String date = btnDate.getText().toString().trim();
        // The picker label is in Chinese year, month and day form. Replacing 年 and 月 with hyphens
        // and dropping 日 gives year-month-day joined by hyphens for the server.
        date = date.replace("年", "-").replace("月", "-").replace("日", "");
        String times[] = btnTime.getText().toString().trim().split("-");
        String startTime = times[0];
        String endTime = times[1];
        // The check is a plain string comparison, which orders times correctly when both are
        // zero-padded HH:mm. For example, 10:30 against 09:00 is positive and is rejected, and
        // equal times are rejected too.
        int startSize = startTime.compareTo(endTime);
        if (startSize >= 0) {
            ToastUtils.showMessage("开始时间不能大于或等于结束时间");
            stopProgressDialog();
            return;
        }
        params.put("eiImei", eqId);
        params.put("createUser", user.getUserId());
        // Seconds are appended, so a start of 08:30 is sent as the date, a space, then 08:30:00.
        params.put("searchStartDateStr", date + " " + startTime + ":00");
        params.put("searchEndDateStr", date + " " + endTime + ":00");
        mAbHttpUtil.post(urlMapReShow, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String result = object.getString("result");
                            String msg = object.getString("msg");
                            // dataList is read before result is checked. A reply without that key
                            // therefore raises JSONException and ends in the failure branch.
                            String dataList = object.getString("dataList");
                            if ("success".equals(result)) {
                                reShowList.clear();
                                List<Map> list = JSONUtil.getlistForJson(dataList);
                                for (Map m : list) {
                                    ReShowModel mModel = new ReShowModel();
                                    mModel.setTime(m.get("elTime").toString());
                                    String elX = m.get("elX").toString();
                                    String elY = m.get("elY").toString();
                                    // elY is the latitude and elX the longitude of each history
                                    // point.
                                    LatLng latLng = new LatLng(Double.parseDouble(elY), Double.parseDouble(elX));
                                    mModel.setLatLng(latLng);
                                    reShowList.add(mModel);
                                }
                                if (reShowList != null && reShowList.size() > 0) {

                                    // Every history point becomes a pass-by node, and the first
                                    // and last also serve as start and end. The driving search
                                    // then returns one road route through them, and
                                    // onGetDrivingRouteResult animates it.
                                    List<PlanNode> pl = new ArrayList<>();
                                    for (int i = 0; i < reShowList.size(); i++) {
                                        pl.add(PlanNode.withLocation(reShowList.get(i).getLatLng()));
                                    }
                                    mBaiduMap.clear();
                                    PlanNode stNode = PlanNode.withLocation(reShowList.get(0).getLatLng());
                                    PlanNode enNode = PlanNode.withLocation(reShowList.get(reShowList.size() - 1).getLatLng());
                                    mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode).passBy(pl));
                                } else {
                                    ToastUtils.showMessage("当前时间没有历史轨迹");
                                    stopProgressDialog();
                                }
                            } else {
                                ToastUtils.showMessage(msg);
                                stopProgressDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showMessage("查询失败");
                            stopProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        ToastUtils.showMessage(error.getMessage());
                        stopProgressDialog();
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * 导航
     */
    private void deGetNav(String eqId) {
        // The phone position is required as the route start. Without a fix the request stops with
        // a toast, and the progress dialog is not closed here.
        if (LocalPoint == null) {
            ToastUtils.showMessage("无法获取当前位置");
            return;
        }
        if (ptCenter == null) {
            ToastUtils.showMessage("无法获取设备位置,请稍候重试");
            // With status at MAP_NAV, doGetPoint calls back into this method once the device
            // position arrives. eqId is used only for that retry.
            doGetPoint(eqId);
            return;
        }
        mBaiduMap.clear();
        // 获得开始地点的经纬度
        PlanNode stNode = PlanNode.withLocation(LocalPoint);
        // 获得结束地点的经纬度
        PlanNode enNode = PlanNode.withLocation(ptCenter);
        // Only start and end are given. Because status is MAP_NAV, the route handler draws this
        // route and returns before building any animation.
        mRoutePlanSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(stNode).to(enNode));

    }

    /**
     * 导航信息(导航时使用)
     */
    private void doGetPointForNav(String eqId) {
        // 请求参数
        final AbRequestParams params = new AbRequestParams();
        // Same request as doGetPoint, but on success it only stores ptCenter and the shared
        // coordinates. It neither draws anything nor closes the progress dialog.
        params.put("eiImei", eqId);
        params.put("createUser", user.getUserId());
        mAbHttpUtil.post(urlMapShow, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String result = object.getString("result");
                            String dataObj = object.getString("dataObj");
                            if ("success".equals(result)) {
                                Map m = JSONUtil.getMapForJson(dataObj);
                                String elX = m.get("elX").toString();
                                String elY = m.get("elY").toString();
                                Latitude = (Double.parseDouble(elX));
                                Longitude = (Double.parseDouble(elY));
                                ptCenter = new LatLng(Latitude, Longitude);
                            } else {
                                ToastUtils.showMessage("查询失败");
                            }
                        } catch (JSONException e) {
                            ToastUtils.showMessage("查询不到设备数据");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        ToastUtils.showMessage(error.getMessage());
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 定位
     */
    private void doGetPoint(String eqId) {
        // 请求参数
        final AbRequestParams params = new AbRequestParams();
        // Fetches the device's latest reported position. Every failure path closes the progress
        // dialog.
        params.put("eiImei", eqId);
        params.put("createUser", user.getUserId());
        mAbHttpUtil.post(urlMapShow, params,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject object = new JSONObject(content);
                            String result = object.getString("result");
                            String dataObj = object.getString("dataObj");
                            if ("success".equals(result)) {
                                Map m = JSONUtil.getMapForJson(dataObj);
                                String elX = m.get("elX").toString();
                                String elY = m.get("elY").toString();
                                // elY is stored as the latitude and elX as the longitude.
                                Latitude = (Double.parseDouble(elY));
                                Longitude = (Double.parseDouble(elX));
                                ptCenter = new LatLng(Latitude, Longitude);
                                // 2 equals MAP_NAV, so navigation goes on to plan a route. Every
                                // other mode reverse geocodes the point to draw its address
                                // marker.
                                if (status == 2) {
                                    deGetNav(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                                } else {
                                    mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                                            .location(ptCenter));
                                }
                            } else {
                                ToastUtils.showMessage("查询失败");
                                stopProgressDialog();
                            }
                        } catch (JSONException e) {
                            ToastUtils.showMessage("查询不到设备数据");
                            stopProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        ToastUtils.showMessage(error.getMessage());
                        stopProgressDialog();
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * 计算两个经纬度之间的距离（以经纬度差值计）
     */
    public double getDistance(LatLng ll1, LatLng ll2) {
        // Returns a flat Euclidean distance in degrees, not in metres. For example, points 0.00003
        // apart in latitude and 0.00004 apart in longitude give 0.00005.
        double radLat1 = ll1.latitude;
        double radLat2 = ll2.latitude;

        double radLng1 = ll1.longitude;
        double radLng2 = ll2.longitude;

        // 纬度差
        double a = radLat1 - radLat2;
        // 经度差
        double b = radLng1 - radLng2;
        // 距离
        double distance = Math.sqrt(a * a + b * b);
        return distance;
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        // A null result or any error ends here with a toast and a closed dialog, so the two checks
        // that follow only ever see NO_ERROR.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            stopProgressDialog();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            nodeIndex = -1;
            // Only the first route line returned is drawn and used for the animation.
            route = result.getRouteLines().get(0);
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            // The overlay also becomes the map's marker click listener, replacing any earlier one.
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            overlay.zoomToSpan();
            if (status == MAP_NAV) {//导航
                stopProgressDialog();
                return;
            }
            LatLng mLatLngTemp = null;
            // Rebuilt for every animated route so that points from an earlier route never mix in.
            myAllStep.clear();
            for (int i = 0; i < route.getAllStep().size(); i++) {
                for (LatLng mLatLng : ((DrivingRouteLine.DrivingStep) route.getAllStep().get(i)).getWayPoints()) {
                    // 开始判断距离
                    if (mLatLngTemp != null) {
                        double distance = getDistance(mLatLng, mLatLngTemp);
                        // Consecutive way points more than 0.00009 degrees apart are filled with
                        // evenly spaced points. A gap of 0.00045 gives addCount 5: each coordinate
                        // difference is divided by 5, and j from 1 to 4 adds four points 0.00009
                        // apart. The far point itself is not added in that branch. Closer points
                        // are added as they are.
                        if (distance > 0.000090) {
                            int addCount = (int) (distance / 0.000090);
                            double changeLon = mLatLng.latitude
                                    - mLatLngTemp.latitude;
                            double changeLat = mLatLng.longitude
                                    - mLatLngTemp.longitude;
                            double changeLonJuli = changeLon / addCount;
                            double changeLatJuli = changeLat / addCount;
                            // 添加到集合
                            for (int j = 1; j < addCount; j++) {
                                LatLng m = new LatLng(mLatLngTemp.latitude
                                        + (changeLonJuli * j),
                                        mLatLngTemp.longitude
                                                + (changeLatJuli * j));
                                myAllStep.add(m);
                            }
                        } else {
                            myAllStep.add(mLatLng);
                        }
                    } else {
                        myAllStep.add(mLatLng);
                    }
                    // Each way point becomes the base for measuring the next one, including across
                    // step boundaries.
                    mLatLngTemp = mLatLng;
                }
            }
            stopProgressDialog();
            // The dialog closes before the animation starts, because the animation runs on in the
            // background.
            startMuniRun();
        }
    }

    // 横向模拟运动
    private void startMuniRun() {
        // The flag is set to true before the task starts, which undoes any earlier stopTask.
        // Without that, the new animation would exit at once.
        SetStop = true;
        task = new AsyncTask<Void, LatLng, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs on a background thread. It publishes each point and then sleeps 50 ms, so
                // 200 points take about 10 seconds. An interrupted sleep is swallowed, and the
                // loop moves on to the next point.
                for (int j = 0; j < myAllStep.size(); j++) {
                    try {
                        if (SetStop) {
                            publishProgress(myAllStep.get(j));
                            Thread.sleep(50);
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                    }
                }
                publishProgress(mEndPt);
                return null;
            }

            @Override
            protected void onProgressUpdate(LatLng... values) {
                // Progress updates arrive on the main thread, so drawing a map overlay is allowed
                // here.
                drawStep(values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }

        };
        task.execute();
    }

    // 画车动画

    public void drawStep(LatLng latlng) {
        // Only one moving marker exists at a time. The previous one is removed before each new
        // position is drawn.
        if (mRunPosMarker != null) {
            mRunPosMarker.remove();
            mRunPosMarker = null;
        }
        if (latlng != null) {
            OverlayOptions mOverlayOptions = new MarkerOptions()
                    .position(latlng).icon(bd).zIndex(16).draggable(false);
            // The bd icon is created once in initView and reused for every step. zIndex 16 draws
            // it above the route overlay.
            mRunPosMarker = (Marker) mBaiduMap.addOverlay(mOverlayOptions);
        }
    }

    /**
     * 时间选择，点击确定
     */
    @Override
    public void doSomething() {
        // Called by DateWheelUtil when a picker is confirmed. Once both date and time are filled
        // in, the history is queried again without pressing the replay button.
        if (!"".equals(btnDate.getText().toString().trim())
                && !"".equals(btnTime.getText().toString().trim())) {
            startProgressDialog("正在加载");
            stopTask();// 停止导航
            doGetReshow(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.include_title_text);
        btnsView = findViewById(R.id.layout_map_btns);
        // The mode buttons stay hidden until doRefreshData finds at least one device.
        btnsView.setVisibility(View.GONE);
        timeLayout = findViewById(R.id.time_layout);
        bd = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_main_location_pressed);
        btnDate = (Button) findViewById(R.id.btn_date);
        btnTime = (Button) findViewById(R.id.btn_time);
        btnPoint = (ImageView) findViewById(R.id.map_btn_point);
        btnNavigation = (ImageView) findViewById(R.id.map_btn_navigation);
        btnTrack = (ImageView) findViewById(R.id.map_btn_track);
        btnReshow = (ImageView) findViewById(R.id.map_btn_reshow);
        btnPoint.setOnClickListener(this);
        btnNavigation.setOnClickListener(this);
        btnTrack.setOnClickListener(this);
        btnReshow.setOnClickListener(this);
        backView = (ImageView) findViewById(R.id.include_title_head_back);
        backView.setOnClickListener(this);
        // 获取地图控件引用
        mMapView = (MapView) findViewById(R.id.bmapView);
        // 去掉放大缩小按钮
        mMapView.showZoomControls(false);
        // All overlays, info windows and location data in this class go through this BaiduMap.
        mBaiduMap = mMapView.getMap();
        titleSpinner = (Spinner) findViewById(R.id.include_title);
        layoutHeadView = (RelativeLayout) findViewById(R.id.layout_head);
        layoutHeadView.setVisibility(View.VISIBLE);

    }

    /**
     * 百度地图初始化
     */
    private void initBaiduMap() {
        // 定位初始化
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(this);
        // 设置定位的相关配置
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setOpenGps(true);// 打开gps
        // Fixes come in Baidu's bd09ll coordinates, so they can be placed directly on this map.
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度，默认值gcj02
        option.setPriority(1);

        locationClient.setLocOption(option);

        // 开始定位
        locationClient.start();

        // The listener is registered after start and handles every fix. It updates the blue
        // location layer, the shared coordinates and LocalPoint.
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius()).direction(0)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);// 设置定位数据
                mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
                Latitude = location.getLatitude();
                Longitude = location.getLongitude();
                LatLng point = new LatLng(Latitude, Longitude);
                LocalPoint = point;
                // Before any mode is chosen, the phone's address is shown through reverse
                // geocoding. In navigation mode, each fix fetches the device position again, which
                // leads to a new route.
                if (status == 0) {
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                } else if (status == MAP_NAV) {
                    doGetPoint(itemList.get(titleSpinner.getSelectedItemPosition()).getEqId());
                }
            }
        });
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure the dialog is closed only for point and track, the modes that wait on this
        // callback.
        if (result == null
                || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            if (status == MAP_POINT
                    || status == MAP_TRACK) {
                stopProgressDialog();
            }
            return;
        }
        // A successful result replaces everything drawn on the map, including any route overlay,
        // with the new address marker.
        mBaiduMap.clear();
        // The geocoded location is saved under the preference key "pt".
        PreferencesUtils.saveObject(this, "pt", result.getLocation());
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(result.getAddress().trim());
        tv.setPadding(10, 10, 10, 20);
        tv.setBackgroundResource(R.drawable.map_word);
        int dip = -35;
        // -35 dp is converted to pixels and used as the info window's vertical offset from the
        // point.
        InfoWindow mInfoWindow = new InfoWindow(tv, result.getLocation(), new Float(AbViewUtil.dip2px(this, dip)).intValue());
        mBaiduMap.showInfoWindow(mInfoWindow);
        mBaiduMap
                .addOverlay(new MarkerOptions()
                        .position(result.getLocation())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.mipmap.map_location))
                );
        // Centers the map on the geocoded point at zoom level 15. A failure to apply it is only
        // printed.
        MapStatus mMapStatus = new MapStatus.Builder().target(result.getLocation()).zoom(15).build();
        try {  MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (status == MAP_POINT
                || status == MAP_TRACK) {
            stopProgressDialog();
        }
    }

    int nodeIndex = -1;

    /**
     * Required by the listener interfaces. This class only sends reverse geocode and driving
     * requests, so this callback and the route callbacks below do nothing.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult result) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult result) {

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {


    }

    /**
     * Draws driving routes with DrivingRouteOverlay. The start and end icons are returned only
     * when useDefaultIcon is true.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_en);
            }
            return null;
        }
    }

    /**
     * Registered in onCreate for the service action and unregistered in onDestroy. onReceive
     * ignores every broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };
}
