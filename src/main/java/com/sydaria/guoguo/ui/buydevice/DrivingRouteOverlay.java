/*
 * Turns one driving route into map overlay options: a polyline through the waypoints of all its
 * steps, plus optional start and end markers. OverlayManager.addToMap calls getOverlayOptions, so
 * setData must come before addToMap, and calling addToMap again after a new setData redraws the
 * new route.
 */
package com.sydaria.guoguo.ui.buydevice;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物：一条经过路线所有途经点的折线，起点、终点各一个标记（子类给出图标，没有图标则不画）。
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * Null until setData is called; getOverlayOptions then returns an empty list and nothing is
     * drawn.
     */
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置路线数据
     */
    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    /**
     * Declared final, so a subclass changes only the marker icons, by overriding getStartMarker
     * and getTerminalMarker.
     */
    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<>();
        if (mRouteLine == null) {
            return options;
        }
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            for (LatLng p : step.getWayPoints()) {
                // A point equal to the one just kept is skipped, such as the shared end and start
                // of two steps: steps [A,B] and [B,C] give A,B,C.
                LatLng last = points.isEmpty() ? null : points.get(points.size() - 1);
                if (last == null || last.latitude != p.latitude || last.longitude != p.longitude) {
                    points.add(p);
                }
            }
        }
        if (points.isEmpty()) {
            return options;
        }
        // A polyline needs two points, so a route that collapses to one point gets only markers.
        if (points.size() > 1) {
            options.add(new PolylineOptions().points(points).zIndex(10));
        }
        // Markers sit on the first and last kept points; both icon getters return null here, so
        // without an override no marker is drawn.
        BitmapDescriptor start = getStartMarker();
        if (start != null) {
            options.add(new MarkerOptions().position(points.get(0)).icon(start).zIndex(10));
        }
        BitmapDescriptor terminal = getTerminalMarker();
        if (terminal != null) {
            options.add(new MarkerOptions().position(points.get(points.size() - 1)).icon(terminal).zIndex(10));
        }
        return options;
    }

    /**
     * 起点图标，null 表示不画起点
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * 终点图标，null 表示不画终点
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /**
     * 路线上的标记点击后没有要显示的内容
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
