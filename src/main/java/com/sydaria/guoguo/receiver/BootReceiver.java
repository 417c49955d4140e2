/*
 * Starts a Baidu location request each time a broadcast arrives. When a fix comes back, it looks
 * up the reported city by name in the local City table. If a row matches, it saves that city's id
 * and name into preferences. onReceive sets the context and dbUtils fields, and the listener reads
 * them later when its callback fires.
 */
package com.sydaria.guoguo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.sydaria.guoguo.GGApplication;
import com.sydaria.guoguo.model.City;
import com.sydaria.guoguo.utils.PreferencesUtils;

/**
 * 开机启动广播接收器
 */

public class BootReceiver extends BroadcastReceiver {

    private Context context;
    DbUtils dbUtils;
    // 声明一个地图定位对象
    LocationClient mLocationClient;

    // 声明一个定位监听器
    MyLocationListener mMyLocationListener;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because the location callback runs after onReceive returns and still
        // needs a context to write preferences.
        this.context = context;
        // 获得系统DBUtils
        dbUtils = GGApplication.getDbUtils();

        Log.e("boot", "来了吗");
        mLocationClient = new LocationClient(context);
        // 注册定位监听
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        // Location results arrive asynchronously in MyLocationListener.onReceiveLocation, not
        // during this call.
        mLocationClient.start();
        // 获取广播携带的程序包名
        String packageName = intent.getDataString();
        System.out.println("安装了:" + packageName + "包名的程序");
    }

    /********************************
     * 以下为百度定位需要的一些操作 ****************************
     */

    // 地图定位监听SDK
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String cityName = bdLocation.getAddress().city;

            try {
                // findFirst returns null when no City row's name equals the reported city, and
                // then no preference is changed.
                City city = dbUtils.findFirst(Selector.from(City.class)
                        .where("name", "=", cityName));
                if (city != null) {
                    // home_city and city_name both receive the same city name.
                    PreferencesUtils.putString(context, "regionId", city.getId());
                    PreferencesUtils.putString(context, "home_city", city.getCityName());
                    PreferencesUtils.putString(context, "city_name", city.getCityName());
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
