/*
 * Loads assets/config.json into a JSONObject on first request and serves it, with the app id and
 * debug flag read from it, from then on. getConfig is synchronized so the first read happens once;
 * later calls return the stored object.
 */
package com.uc108.mobile.ctdatacenter.data;

import android.util.Log;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * App settings, read once from assets/config.json.
 */
public class AppDataCenter {
    private static final String TAG = "AppDataCenter";
    private static AppDataCenter instance = new AppDataCenter();
    private JSONObject config;

    private AppDataCenter() {
    }

    public static AppDataCenter getInstance() {
        return instance;
    }

    /**
     * The parsed settings file; an empty object when it can not be read.
     */
    public synchronized JSONObject getConfig() {
        // Only the first call reads the asset; a failed read stores an empty object, so the read
        // is not retried.
        if (config == null) {
            try {
                InputStream in = CtGlobalDataCenter.applicationContext.getAssets().open("config.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Copies the stream in 4096-byte chunks until read returns -1 at the end.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                config = new JSONObject(out.toString("UTF-8"));
            } catch (Exception e) {
                Log.e(TAG, "config.json not read", e);
                config = new JSONObject();
            }
        }
        return config;
    }

    public String getAppID() {
        return getConfig().optString("appId");
    }

    public boolean isDebug() {
        // A missing key gives false.
        return getConfig().optBoolean("debug");
    }
}
