package com.baidu.location;

/**
 * A stand-in for the Baidu SDK interface (a host, not rebuilt).
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
