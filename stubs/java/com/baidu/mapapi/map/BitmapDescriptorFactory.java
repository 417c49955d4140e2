package com.baidu.mapapi.map;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt).
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
