package com.uc108.mobile.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Hashtable;

/**
 * Base activity of the game runtime: loads the engine library and shows the loading dialog while
 * the game loads. The engine itself is not part of this build.
 */
public class AppActivity extends Activity {
    private static final String TAG = "AppActivity";
    private static final String ENGINE_LIBRARY = "cocos2dlua";

    /**
     * Launch details of the running game, added to crash reports.
     */
    private static Hashtable<String, String> crashExtraInfo = new Hashtable<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onLoadNativeLibraries() != 0) {
            Log.e(TAG, "load native libraries failed");
        }
        saveCrashExtraInfo(getIntent());
        showLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        destroyLoadingDialog();
        super.onDestroy();
    }

    private static void saveCrashExtraInfo(Intent intent) {
        crashExtraInfo.clear();
        if (intent == null) {
            return;
        }
        String[] keys = {"LaunchPath", "DynamicLibraryPath"};
        for (String key : keys) {
            String value = intent.getStringExtra(key);
            if (value != null) {
                crashExtraInfo.put(key, value);
            }
        }
    }

    public static Hashtable<String, String> getCrashExtraInfo() {
        return crashExtraInfo;
    }

    /**
     * Loads the engine library; 0 on success, 1 when it can't be loaded.
     */
    protected int onLoadNativeLibraries() {
        try {
            System.loadLibrary(ENGINE_LIBRARY);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "can not load " + ENGINE_LIBRARY + ": " + e.getMessage());
            return 1;
        }
        return 0;
    }

    /**
     * Subclasses supply the loading dialog.
     */
    public void showLoadingDialog() {
    }

    public void destroyLoadingDialog() {
    }

    /**
     * The game has ended: leave the runtime.
     */
    public void endCocos() {
        Log.d(TAG, "endCocos");
        finish();
    }

    public void destoryRuntime() {
        Log.d(TAG, "destoryRuntime");
        finish();
    }

    public Context getContext() {
        return this;
    }
}
