/*
 * Stand-in for the sign-in SDK's protocol. login signs nobody in; the user is UserDataCenter's.
 */
package com.ct108.plugin;

import android.util.Log;

import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.ctdatacenter.data.UserDataCenter;

import java.util.HashMap;

public class AppProtocol {
    private static final String TAG = "AppProtocol";
    private static AppProtocol instance = new AppProtocol();

    private AppProtocol() {
    }

    public static AppProtocol getInstance() {
        return instance;
    }

    public int getUserId() {
        return UserDataCenter.getInstance().getUserID();
    }

    public String getAccessToken() {
        return UserDataCenter.getInstance().getAccessToken();
    }

    public String getWechatAppid() {
        return AppDataCenter.getInstance().getConfig().optString("wechatAppId");
    }

    public void login(int gameId, HashMap<String, Object> extraInfo) {
        Log.d(TAG, "login " + gameId + " " + extraInfo + ": nobody signed in");
    }
}
