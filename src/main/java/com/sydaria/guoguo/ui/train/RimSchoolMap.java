/*
 * Shows one location on a Baidu map, taking the coordinates from the "latitude" and "longitude"
 * extras with fixed fallbacks when they are absent. initData reverse-geocodes them, and the result
 * handler clears the map, shows the address in an info window, drops a marker and centres the map
 * there at zoom 15. The MapView and GeoCoder are tied to the activity lifecycle, and the back icon
 * closes the screen.
 */
package com.sydaria.guoguo.ui.train;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbViewUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.sydaria.guoguo.R;
import com.sydaria.guoguo.ui.base.BaseActivity;

public	class RimSchoolMap extends BaseActivity implements View.OnClickListener{

	
	private MapView mMapView = null; 
	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	private ImageView back_bt;
	private double latitude;
	private double longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rim_school_map);
		mMapView =(MapView) findViewById(R.id.mapView);
		back_bt=(ImageView) findViewById(R.id.include_title_head_back);
		back_bt.setOnClickListener(this);
		mBaiduMap=mMapView.getMap();
		// These defaults are used only when the intent carries no coordinate.
		latitude=getIntent().getDoubleExtra("latitude", 39.91101012309198);
		longitude=getIntent().getDoubleExtra("longitude", 116.41354898533693);
		
		initData();
	}
	protected void initData() {
		mSearch = GeoCoder.newInstance();
		LatLng newLatLng=new LatLng(latitude, longitude);
		// The answer arrives asynchronously in onGetReverseGeoCodeResult below.
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(newLatLng));
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) { //经纬度转成文字
				// On a null or failed result only a toast is shown and the map is left as it was.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					//详细地址没有检索到
					Toast.makeText(RimSchoolMap.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
					return;
				}
				// Removes earlier markers and overlays so only this result is drawn.
				mBaiduMap.clear();//清除所有图层
				TextView textView = new TextView(RimSchoolMap.this);  
        		textView.setGravity(Gravity.CENTER); 
        		textView.setText(result.getAddress().trim());  
        		textView.setPadding(10, 10, 10, 20);
        		textView.setBackgroundResource(R.drawable.map_word);
        		
        		 // The info window sits at the geocoder's location, with -35 dp converted to
        		 // pixels for the current screen density as its vertical offset.
        		 InfoWindow infoWindowObj = new InfoWindow(textView, result.getLocation(),((new Float(AbViewUtil.dip2px(RimSchoolMap.this, -35)).intValue())));
        		 mBaiduMap.showInfoWindow(infoWindowObj);
        		
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.map_location);
				OverlayOptions option = new MarkerOptions().position(result.getLocation()).icon(bitmap);
				mBaiduMap.addOverlay(option);
				// Zoom level 15 centred on the found location, not on the raw input coordinates.
				MapStatus mMapStatus = new MapStatus.Builder().target(result.getLocation()).zoom(15).build();
				try {
					MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
					mBaiduMap.setMapStatus(mMapStatusUpdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs the activity's resume, pause and destroy events forwarded to it.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The geocoder is released before the map view, and only if initData created it.
		if (mSearch != null) {
			mSearch.destroy();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.include_title_head_back){
			finish();
		}
	}


}
