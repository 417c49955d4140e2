package com.baidu.mapapi.search.geocode;

/**
 * A stand-in for the Baidu SDK interface (a host, not rebuilt).
 */
public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
