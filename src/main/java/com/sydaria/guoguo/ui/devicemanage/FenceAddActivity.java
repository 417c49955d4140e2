/*
 * Lets the user create or edit a circular fence for a device on a Baidu map, then posts it to the
 * fence endpoint. When a fenceModel extra is present, the screen opens in edit mode: the center,
 * type and radius come from that model and the location client is not started. Otherwise a
 * location fix supplies the first center to reverse-geocode. A successful reverse geocode fills
 * the address text, moves the camera and installs the map click handler. Map clicks and marker
 * drags then set latLng and redraw the circle and marker. The seek bar sets the radius, and the OK
 * button sends latLng, the address, the type index and the radius, and finishes with RESULT_OK on
 * success.
 */
package com.sydaria.guoguo.ui.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.model.DeviceModel;
import com.sydaria.guoguo.model.FenceModel;
import com.sydaria.guoguo.model.Postion;
import com.sydaria.guoguo.ui.base.GuoBaseActivity;
import com.sydaria.guoguo.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FenceAddActivity extends GuoBaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, SeekBar.OnSeekBarChangeListener, BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerDragListener {
    private Button backBtn;
    private Button okBtn;
    private TextView addressText;
    private TextView rangeView;
    private SeekBar seekBar;
    private View OkLayout;
    private Spinner spinnerTitle;
    private ArrayAdapter<String> titleAdapter;
    private List<String> titleList;
    private DeviceModel deviceModel;
    private FenceModel fenceModel;

    private Postion postion;
    private String url;

    /**
     * Step between radii: seek bar progress p maps to a radius of (p+1)*100.
     */
    private final int baseRaduis = 100;
    /**
     * Radius of the last drawn circle, parsed back from rangeView's text.
     */
    private int currentRaduis = baseRaduis;
    /**
     * Spinner index sent as esType: 0 for the first entry, 1 for the second.
     */
    private int SelectTitle = 0;

    GeoCoder mSearch = null;
    BaiduMap mBaiduMap = null;
    MapView mMapView = null;
    /**
     * Fence center, sent as esX (latitude) and esY (longitude); it stays null in add mode until
     * the user clicks the map.
     */
    private LatLng latLng;// 中心点
    /**
     * Stays 0 until the map reports a status change; 0 is treated as "use zoom 15".
     */
    private float zoom;
    private double Latitude;
    private double Longitude;
    private LocationClient locationClient;

    LatLng ptCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence_add);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        spinnerTitle = (Spinner) findViewById(R.id.sipnner_title);
        titleList = new ArrayList<String>();
        titleList.add("安全区域");
        titleList.add("危险区域");
        titleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, titleList);
        titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTitle.setAdapter(titleAdapter);
        spinnerTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectTitle = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        okBtn = (Button) findViewById(R.id.okBtn);
        okBtn.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.address);
        OkLayout = findViewById(R.id.ok_layout);
        OkLayout.setVisibility(View.GONE);
        rangeView = (TextView) findViewById(R.id.range);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress 0..19 gives radii of 100..2000 in steps of 100.
        seekBar.setMax(19);
        seekBar.setOnSeekBarChangeListener(this);
        backBtn = (Button) findViewById(R.id.include_title_head_back);
        backBtn.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
    }

    @Override
    protected void initData() {
        url = getString(R.string.baseUrl) + getString(R.string.url_fence_add);
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("deviceModel");
        fenceModel = (FenceModel) getIntent().getSerializableExtra("fenceModel");
        if(fenceModel != null) {
            // esX is read as latitude and esY as longitude, the same order doAdd uses to write
            // them.
            latLng = new LatLng(Double.parseDouble(fenceModel.getEsX()), Double.parseDouble(fenceModel.getEsY()));
            SelectTitle = Integer.parseInt(fenceModel.getEsType());
            // Inverts the radius mapping. For example, esR "500" gives 500/100-1 = 4, and
            // onProgressChanged turns 4 back into (4+1)*100 = 500.
            seekBar.setProgress(Integer.parseInt(fenceModel.getEsR())/100-1);
            // Called explicitly because SeekBar only reports changes; with esR 100 the progress
            // stays 0, and without this call no label or circle would be drawn.
            onProgressChanged(seekBar, seekBar.getProgress(), false);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            spinnerTitle.setSelection(SelectTitle);
            // latLng is already set at this point, so the OK layout can be shown.
            OkLayout.setVisibility(View.VISIBLE);
        }

        initBaiduMap();
    }

    // 初始化百度地图
    private void initBaiduMap() {
        mBaiduMap.setOnMapStatusChangeListener(this);
        mBaiduMap.setOnMarkerDragListener(this);
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll asks for coordinates in the system the Baidu map uses, so fixes can be fed
        // straight to the geocoder and the map.
        option.setCoorType("bd09ll");
        option.setPriority(1);
        locationClient.setLocOption(option);
        if(fenceModel == null) {
            // Only add mode needs a location fix; in edit mode the center comes from fenceModel.
            locationClient.start();
        }
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                Latitude = location.getLatitude();
                Longitude = location.getLongitude();
                ptCenter = new LatLng(Latitude, Longitude);
                // Every fix starts a reverse geocode, whose result recenters the map and installs
                // the click handler.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.include_title_head_back:
                onBackPressed();
                break;
            case R.id.okBtn:
                doAdd(v);
                break;
        }
    }

    /**
     * latLng must be non-null here; OkLayout is shown only once latLng has a value, either in edit
     * mode or after a map click.
     */
    private void doAdd(View v) {
        AbRequestParams params = new AbRequestParams();
        params.put("createUser",user.getUserId());
        params.put("esAddress",addressText.getText().toString());
        params.put("esX",String.valueOf(latLng.latitude));
        params.put("esY",String.valueOf(latLng.longitude));
        params.put("eiImei",deviceModel.getEqId());
        params.put("esType",String.valueOf(SelectTitle));
        // Sends the radius label, which holds (progress+1)*100.
        params.put("esR",rangeView.getText().toString());
        // Sending the fence id together with updateUser marks this as an update instead of a new
        // fence.
        if(fenceModel != null) {
            params.put("id",fenceModel.getId());
            params.put("updateUser",user.getUserId());
        }

        mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String result = json.getString("result");
                    String msg = json.getString("msg");
                    // This endpoint signals success with result "success", not with the "0000"
                    // code used by the device list.
                    if("success".equals(result)) {
                        Intent intent = new Intent();
                        // Reports completion to the calling activity through setResult, then
                        // closes the screen.
                        intent.putExtra("RESULT", "Add");
                        setResult(RESULT_OK, intent);
                        finish();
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
        });
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On failure, no click handler is installed, so in add mode map clicks do nothing until
        // some reverse geocode succeeds.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            return;
        }
        addressText.setText(result.getAddress());
        // 获取反地理编码结果
        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(result.getLocation()).zoom(zoom == 0 ? 15 : zoom).build());
        mBaiduMap.setMapStatus(u);
        // Set again on each successful result, replacing the earlier handler with an identical
        // one.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                if (zoom == 0) {
                    zoom = 15;
                }
                OkLayout.setVisibility(View.VISIBLE);
                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(point).zoom(zoom).build());
                mBaiduMap.setMapStatus(u);
                // Clearing removes the old circle and marker before the new pair is drawn at the
                // clicked point.
                mBaiduMap.clear();
                latLng = point;
                currentRaduis = Integer.parseInt(rangeView.getText().toString());
                // 0xAABFBFBF is ARGB: a gray fill with alpha 0xAA, so the map shows through the
                // circle.
                mBaiduMap.addOverlay(new CircleOptions().center(point).radius(currentRaduis)
                        .fillColor(0xAABFBFBF));

                Marker m = (Marker) mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.ic_main_location_pressed)).zIndex(9).draggable(true));
                // Looks up the address of the new center, and the result recenters the map on it.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 3 gives (3+1)*100 = 400, and that value is shown as the radius
        // label.
        int range = (progress + 1) * 100;
        rangeView.setText(String.valueOf(range));
        // The label updates even without a center, but the circle is redrawn only once latLng
        // exists; until then a toast asks the user to pick a center first.
        if (latLng != null) {
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new CircleOptions().center(latLng).radius(range).fillColor(0xAABFBFBF));

            mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_main_location_pressed)).zIndex(9).draggable(true));
        } else {
            ToastUtils.showMessage("请先选择中心点");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // Records the user's zoom so that later recenters keep it instead of jumping back to 15.
        zoom = mapStatus.zoom;

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The dragged marker's position becomes the new fence center and is reverse-geocoded for
        // the address.
        latLng = marker.getPosition();
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        // Clears the map and redraws the marker and a circle of the current radius at the new
        // center.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_main_location_pressed)).draggable(true));

        currentRaduis = Integer.parseInt(rangeView.getText().toString());
        mBaiduMap.addOverlay(new CircleOptions().center(latLng).radius(currentRaduis)
                .fillColor(0xAABFBFBF));
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    protected void onDestroy() {
        // locationClient is created in initBaiduMap, so it is stopped only if that has run.
        if (locationClient != null) locationClient.stop();
        mSearch.destroy();
        // MapView needs its destroy lifecycle forwarded from the activity.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
