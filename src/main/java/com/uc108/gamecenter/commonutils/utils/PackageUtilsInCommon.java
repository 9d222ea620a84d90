package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class PackageUtilsInCommon {
    /**
     * The app's version name, "" when the package manager does not know it.
     */
    public static String getGameVersionName() {
        Context context = CtGlobalDataCenter.applicationContext;
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
