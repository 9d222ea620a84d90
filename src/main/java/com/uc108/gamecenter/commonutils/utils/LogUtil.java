/*
 * Writes debug messages to the Android log under one shared tag.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "HallLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
