package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): a filled circle on the map.
 */
public class Circle extends Overlay {
    LatLng center;
    int radius;
    int fillColor;

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public int getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }
}
