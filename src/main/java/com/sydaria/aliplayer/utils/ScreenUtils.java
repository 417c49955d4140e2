/*
 * Static helper returning the display's current width in pixels from a context's resources.
 */
package com.sydaria.aliplayer.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
