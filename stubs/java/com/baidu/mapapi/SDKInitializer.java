package com.baidu.mapapi;

import android.content.Context;

/**
 * A stand-in for the Baidu SDK class (a host, not rebuilt): there is nothing to initialise.
 */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
