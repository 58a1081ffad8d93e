/*
 * Returns the screen width and height in pixels from the context's display metrics, which follow
 * the current configuration, including orientation.
 */
package com.dradetro.sale.utils;

import android.content.Context;

/**
 * 工具类
 */
public class Utils {

    //屏幕宽度
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕高度
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
