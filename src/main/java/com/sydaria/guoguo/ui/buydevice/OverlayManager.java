/*
 * Keeps the overlays that one subclass puts on a Baidu map, so they can be replaced, removed and
 * framed as a group. addToMap asks getOverlayOptions for options, adds each to the map and stores
 * the returned Overlay handles; removeFromMap and zoomToSpan work only from those stored handles.
 * zoomToSpan therefore changes the map only after addToMap has added markers or polylines.
 */
package com.sydaria.guoguo.ui.buydevice;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物管理：子类给出要画的覆盖物，addToMap 把它们加到地图上，zoomToSpan 让地图把它们全部显示出来。
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    protected BaiduMap mBaiduMap;
    /**
     * Handles of the overlays this manager added; only these are removed, so overlays added by
     * other code stay on the map.
     */
    private final List<Overlay> mOverlayList = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /**
     * 要添加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * 将覆盖物添加到地图上（先移除本管理器之前添加的）
     */
    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        // Clearing first makes repeated calls replace the overlays instead of stacking them.
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        // A null options list leaves none of this manager's overlays on the map.
        if (options != null) {
            for (OverlayOptions option : options) {
                mOverlayList.add(mBaiduMap.addOverlay(option));
            }
        }
    }

    /**
     * 将本管理器添加的覆盖物从地图上移除
     */
    public final void removeFromMap() {
        // Works even when mBaiduMap is null, since it only uses the stored handles.
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * 缩放地图，使所有覆盖物都在视野内：中心取覆盖范围的中点，跨度越大级别越小
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (Overlay overlay : mOverlayList) {
            // Only Marker and Polyline positions count; other overlay types do not widen the
            // framed area.
            if (overlay instanceof Marker) {
                points.add(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                points.addAll(((Polyline) overlay).getPoints());
            }
        }
        if (points.isEmpty()) {
            return;
        }
        double minLat = points.get(0).latitude, maxLat = minLat;
        double minLng = points.get(0).longitude, maxLng = minLng;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        // The larger of the latitude and longitude extents decides the zoom level.
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        float zoom = 18;
        if (span > 0) {
            // zoom = floor(log2(360 / span)), clamped to 3..18: span 0.1 gives log2(3600) ≈ 11.8,
            // so zoom 11; span 1 gives log2(360) ≈ 8.5, so zoom 8. A single point, with span 0,
            // keeps 18.
            zoom = (float) Math.floor(Math.log(360 / span) / Math.log(2));
            zoom = Math.max(3, Math.min(18, zoom));
        }
        // The centre is the midpoint of the bounding box of all collected points.
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(center).zoom(zoom).build()));
    }
}
