/*
 * Static helpers that tell whether the configured profile marks this app as the TCY hall, build a
 * JSON snapshot of device identifiers, model and OS release, and check whether WeChat is
 * installed.
 */
package com.ct108.h5game.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ct108.sdk.profile.ProfileManager;
import com.uc108.mobile.tcy.userlibrary.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static boolean isTcyApp() {
        return ProfileManager.getInstance().isTcyApp();
    }

    public static boolean isNotTcyApp() {
        return !isTcyApp();
    }

    /**
     * The device's ids and model.
     */
    public static JSONObject getMobileHardinfo() {
        JSONObject info = new JSONObject();
        try {
            // If a put throws, the keys after it are skipped and the object comes back partly
            // filled rather than null.
            info.put("Imei", UserUtils.getImei());
            info.put("Imsi", UserUtils.getImsi());
            info.put("SimSerialNumber", UserUtils.getSimSerialNumber());
            info.put("SystemId", UserUtils.getSystemId());
            info.put("Mac", UserUtils.getWifi());
            info.put("Model", Build.MODEL);
            info.put("OsVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static boolean isWXAppInstalledAndSupported(Context context) {
        try {
            // Only whether the package is installed is tested; flags 0 asks for no extra package
            // details, and any installed version counts.
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
