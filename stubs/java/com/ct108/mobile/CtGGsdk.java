// Stand-in for the ads SDK (CtGGsdk), which can't be had here: it shows no ads and only
// logs the lifecycle it is given.
package com.ct108.mobile;

import android.app.Activity;
import android.util.Log;

public class CtGGsdk {
    private static final String TAG = "CtGGsdk";

    public static void onActivityStart(Activity activity) {
        Log.d(TAG, "onActivityStart " + activity);
    }

    public static void onActivityStop(Activity activity) {
        Log.d(TAG, "onActivityStop " + activity);
    }

    public static void onActivityDestory(Activity activity) {
        Log.d(TAG, "onActivityDestory " + activity);
    }

    public static void onExit() {
        Log.d(TAG, "onExit");
    }
}
