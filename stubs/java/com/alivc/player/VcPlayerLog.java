package com.alivc.player;

import android.util.Log;

/**
 * A stand-in for the AliVc player SDK class (a host, not rebuilt): writes to the Android log.
 */
public class VcPlayerLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
