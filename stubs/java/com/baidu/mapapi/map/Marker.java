package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a point marker on the map.
 */
public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
