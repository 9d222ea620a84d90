/*
 * Builds a launch URL for an H5 game and opens it in H5GameActivity. A lazily created singleton
 * starts the X5 web environment only when not running inside the host app. startH5Game reads
 * appid, url, appcode and open_now from the map and splits the url at its first "?". It inserts
 * common query parameters right after the "?", then appends the original query. The common
 * parameters are SDK version, device, user credentials, URL-encoded client-data JSON, and extra
 * aggregation fields when aggregation is on.
 */
package com.ct108.h5game;

import android.content.Intent;

import com.ct108.h5game.utils.Utils;
import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.profile.ProfileManager;
import com.tencent.smtt.sdk.QbSdk;
import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.channelsdk.CtChannelInfoSDK;
import com.uc108.mobile.tcy.userlibrary.UserUtils;
import com.uc108.mobileccsdk.CCSDK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5游戏
 */
public class H5GameSdk {
    /**
     * Sent as gamesdkvers in every launch URL through getSdkVersion.
     */
    private static final String SDK_VERSION = "1.4.0";
    private static H5GameSdk h5GameSdk;

    /**
     * Both callbacks are empty, so nothing waits for X5 to finish before a game is started.
     */
    private H5GameSdk() {
        if (Utils.isNotTcyApp()) {
            QbSdk.initX5Environment(CtGlobalDataCenter.applicationContext, new QbSdk.PreInitCallback() {

                @Override
                public void onViewInitFinished(boolean b) {

                }

                @Override
                public void onCoreInitFinished() {
                }
            });
        }
    }

    /**
     * Creates the instance on the first call, which is also when the X5 init in the constructor
     * runs.
     */
    public static H5GameSdk getInstance() {
        if (null == h5GameSdk) {
            h5GameSdk = new H5GameSdk();
        }

        return h5GameSdk;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * 启动H5游戏
     *
     * @param params 游戏信息参数
     *               必填
     *               int appid 游戏编号
     *               string url 游戏地址
     *               string appcode 游戏编码 可以为空
     *               <p>
     *               选填
     *               string appvers 游戏版本
     *               string recome_appid 推荐游戏编号
     *               string recome_appcode 推荐游戏编码
     *               string recome_appvers 推荐游戏版本
     *               bool open_now 是否需要立即跳转H5游戏,不需要操作没有传
     */
    public void startH5Game(Map<String, Object> params) {
        // Defaults used when a key is absent: appid 0, empty url, empty appcode, open_now false.
        int appid = 0;
        String url = "";
        String appcode = "";
        boolean open_now = false;
        if (params.containsKey("appid")) {
            try {
                // A value that is not an Integer, such as the String "12", fails the cast here and
                // leaves appid at 0. The casts for url, appcode and open_now have no catch, so a
                // wrong type throws ClassCastException out of the method.
                appid = (int) params.get("appid");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (params.containsKey("url")) {
            url = (String) params.get("url");
        }
        if (params.containsKey("appcode")) {
            appcode = (String) params.get("appcode");
        }
        if (params.containsKey("open_now")) {
            open_now = (boolean) params.get("open_now");
        }

        int index = url.indexOf("?");
        if (index < 0) {
            url = url + "?";
            index = url.length() - 1;
        }
        // index is never negative by this point, so this branch always runs.
        if (index >= 0) {
            String prefix = url.substring(0, index + 1);
            String suffix = url.substring(index + 1);
            // The common parameters end with "&", so the original query, or the gameid fields, can
            // follow directly.
            url = prefix + getCommonParams(params);

            // Only the other branch adds gameid and gamecode and notifies the game API when inside
            // the host app.
            if (open_now) {
                url = url + suffix;
                Intent intent = new Intent(CtGlobalDataCenter.applicationContext, H5GameActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("appid", appid);
                intent.putExtra("appcode", appcode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CT108SDKManager.getInstance().getTopContext().startActivity(intent);
            } else {
                // Example: appid 12, appcode "ab" and suffix "a=1" give
                // "...&gameid=12&gamecode=ab&a=1". An empty suffix leaves a trailing "&".
                url = url + "gameid=" + appid + "&gamecode=" + appcode + "&" + suffix;
                Intent intent = new Intent(CtGlobalDataCenter.applicationContext, H5GameActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("appid", appid);
                intent.putExtra("appcode", appcode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Utils.isTcyApp()) {
                    ApiManager.getGameApi().openNewGameInH5(Integer.toString(appid));
                }
                CT108SDKManager.getInstance().getTopContext().startActivity(intent);
            }
        }
    }

    /**
     * Fields are joined with "&" and the result always ends with "&". Only GsClientData is
     * URL-encoded; the other values are appended as they are.
     */
    private String getCommonParams(Map<String, Object> params) {
        StringBuffer tempStr = new StringBuffer("");
        boolean isCombopack = ApiManager.getGameAggregationApi().isOpenGameAggregation();

        tempStr.append("gamesdkvers=").append(getSdkVersion()).append("&");
        tempStr.append("imei=").append(UserUtils.getImei()).append("&");
        tempStr.append("os=").append("1").append("&");
        tempStr.append("maincode=").append(ProfileManager.getInstance().getAppInfo().getGameAggregationCode()).append("&");
        tempStr.append("combopack=").append(isCombopack).append("&");
        tempStr.append("userid=").append(AppProtocol.getInstance().getUserId()).append("&");
        tempStr.append("accesstoken=").append(AppProtocol.getInstance().getAccessToken()).append("&");
        tempStr.append("GsClientData").append("=").append(getGsClientData(params));

        // Adds combopack a second time, here always true, followed by channel and client
        // identifiers.
        if (isCombopack) {
            tempStr.append(getCombopackPack());
        }

        tempStr.append("&");

        return tempStr.toString();
    }

    /**
     * Starts with "&" because it follows GsClientData, and ends without one, since getCommonParams
     * appends the final "&".
     */
    private String getCombopackPack() {
        String combopackStr = "";
        combopackStr += "&combopack=" + true;
        combopackStr += "&refgameid=0&" ;
        combopackStr += "refgamecode=&";
        combopackStr += "tcychannelid=" + CtChannelInfoSDK.getInstance().getTcyChannel() + "&";
        combopackStr += "parterappid=" + AppProtocol.getInstance().getWechatAppid() + "&";
        combopackStr += "appclientid=" + CT108SDKManager.getInstance().getConfigurator().getPayAppClientId() + "&";
        combopackStr += "cooperateid=" + "100002";

        return combopackStr;
    }

    /**
     * Absent keys give null from params.get, and JSONObject.put with a null value removes the key,
     * so missing optional fields are left out of the JSON.
     */
    private String getGsClientData(Map<String, Object> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("GameId", params.get("appid"));
            jsonObject.put("GameCode", params.get("appcode"));
            jsonObject.put("GameVers", params.get("appvers"));
            jsonObject.put("RecomGameId", params.get("recome_appid"));
            jsonObject.put("RecomGameCode", params.get("recome_appcode"));
            jsonObject.put("RecomGameVers", params.get("recome_appvers"));
            jsonObject.put("GroupId", ProfileManager.getInstance().getAppInfo().getGroupId());
            jsonObject.put("Channel", CtChannelInfoSDK.getInstance().getTcyChannel());
            jsonObject.put("HardId", UserUtils.getHardID());
            jsonObject.put("MobileHardInfo", Utils.getMobileHardinfo());
            jsonObject.put("PkgType", Integer.toString(CT108SDKManager.getInstance().getAppInfo().getPackageType()));
            jsonObject.put("UnionMiniGameId", "0");
            if (Utils.isTcyApp()) {
                jsonObject.put("cuid", CCSDK.getInstance().getCuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = "";
        try {
            // Encoding keeps the JSON's quotes, braces and ampersands from breaking the query
            // string. If encoding fails, the parameter is sent empty.
            str = URLEncoder.encode(jsonObject.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
}
