/*
 * Keeps one static reference to the host activity. init stores it, onResume replaces it whenever
 * the context is an Activity, and onDestroy clears it only when the destroyed context is that same
 * activity. So an older activity destroyed after a newer one resumed leaves the newer one in
 * place. onPause and onActivityResult only log.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Hashtable;

/**
 * Joins the game's plugins to the activity that hosts the game: keeps that activity while it
 * lives and follows its lifecycle.
 */
public class TcyPluginWrapper {
    private static final String TAG = "TcyPluginWrapper";

    private static Activity sActivity;

    public static void init(Activity activity, Hashtable<String, String> devInfo) {
        Log.d(TAG, "init " + activity + " devInfo " + devInfo);
        sActivity = activity;
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context);
        if (context instanceof Activity) {
            sActivity = (Activity) context;
        }
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context);
    }

    public static void onDestroy(Context context) {
        Log.d(TAG, "onDestroy " + context);
        if (sActivity == context) {
            sActivity = null;
        }
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + context + " request " + requestCode + " result " + resultCode);
    }
}
