package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): names the image of a marker.
 */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
