/*
 * Writes warning messages to the Android log under the fixed tag CT108SDK.
 */
package com.ct108.sdk.core;

import android.util.Log;

public class SDKLogger {
    private static final String TAG = "CT108SDK";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
