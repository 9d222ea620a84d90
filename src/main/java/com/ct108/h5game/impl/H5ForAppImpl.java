/*
 * Implements the JavaScript bridge handlers that a WVJBWebView page calls, routing each call into
 * the hosting H5GameActivity. Most handlers have empty bodies; the working ones parse
 * `params.toString()` as a JSON object and then close or refresh the activity, open a browser,
 * copy to the clipboard, broadcast a game notification, log in, or start an Alipay, WeChat or
 * channel payment. Payment failures found here are reported through `h5Game.onPayed` with result
 * -1 rather than through the bridge callback. Only `tcy_getChannelPayProxy` answers through the
 * callback. JSON parse errors are printed and mostly end the handler without any reply.
 */
package com.ct108.h5game.impl;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.ct108.h5game.H5GameActivity;
import com.ct108.h5game.utils.Utils;
import com.ct108.plugin.AppProtocol;
import com.ct108.plugin.TcyPlugin;
import com.ct108.plugin.callback.GamePayCallback;
import com.ct108.sdk.core.ChannelConfigHelper;
import com.ct108.sdk.pay.alipay.AlipayMethod;
import com.ct108.sdk.pay.wechat.WeChatPayMethod;
import com.cymevo.m.ctwebview.manager.H5ApiForAppListener;
import com.uc108.gamecenter.commonutils.utils.JsonUtil;
import com.uc108.gamecenter.commonutils.utils.PackageUtilsInCommon;
import com.uc108.mobile.api.apimanager.ApiManager;
import com.uc108.mobile.channelsdk.CtChannelInfoSDK;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class H5ForAppImpl implements H5ApiForAppListener {
    /**
     * Activity that hosts the page; it acts as the Context for intents, clipboard and broadcasts,
     * and receives finish, refresh, load and pay notifications.
     */
    private H5GameActivity h5Game;

    /**
     * Key looked up in the OrderInfo table in tcy_startChannelPay and saved as the last pay order.
     */
    private static final String KEY_PAY_ORDER_NO = "sys_order_no";
    /**
     * Key that the OrderInfo table in tcy_startChannelPay must contain; its value is saved as the
     * last client id.
     */
    private static final String KEY_PAY_CLIENT_ID = "sys_app_client_id";

    /**
     * Failure messages passed to h5Game.onPayed together with result -1.
     */
    private static final String MSG_PAYWAY_NOT_EXIT = "支付方式不存在";
    private static final String MSG_PARAMS_ERR = "支付参数不正确";
    private static final String MSG_WECHAT_NOT_INSTALLED = "未安装微信或版本过低";

    public H5ForAppImpl(H5GameActivity game) {
        this.h5Game = game;
    }

    @Override
    public void tcy_isLogined(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getUserId(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_setSignState(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getUserName(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_setPageTitle(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isInstalledGame(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isGameNeedUpdate(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_copyText(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_downloadGame(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openGame(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openDWCGame(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openDWC(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_location(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_showShareView(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openCamera(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openPhoto(Object params, WVJBWebView.WVJBResponseCallback callback) {


    }

    @Override
    public void tcy_getTcyVersion(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getTcyCode(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getFlower(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getGamePackageName(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isBindMobile(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openActivity(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_showWebErrorPage(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openChooseAreaPage(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getHeaderInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getCityNameById(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getProvinceNameById(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getdistrictNameById(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_payForProduct(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isPaySuccessed(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getNickName(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getSex(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getMobile(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getHidePhone(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getUserArea(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getPositionData(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getPortraitData(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isEmailBound(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isRealNameApprove(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_sendSmsCode(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_isMobileLoginEnbale(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openMobileLogin(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_queryThirdBindInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getQQAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getWechatAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_updateQQAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_updateWechatAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_bindQQAccount(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_bindWechatAccount(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_openWebPage(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_onActive(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_closeWebPage(Object params, WVJBWebView.WVJBResponseCallback callback) {
    }

    @Override
    public void tcy_getNetworkType(Object params, WVJBWebView.WVJBResponseCallback callback) {
    }

    @Override
    public void tcy_openFullWebPage(Object params, WVJBWebView.WVJBResponseCallback callback) {
    }

    @Override
    public void tcy_openSpecialPage(Object params, WVJBWebView.WVJBResponseCallback callback) {
    }

    @Override
    public void tcy_updateWealth(Object params, WVJBWebView.WVJBResponseCallback callback) {
    }

    @Override
    public void tcy_getH5ApiVersion(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getAndroidType(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_resumeGameDownload(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_pauseGameDownload(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_exit(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // Closes the hosting activity; the callback is never invoked.
        h5Game.finish();
    }

    @Override
    public void tcy_refresh(Object params, WVJBWebView.WVJBResponseCallback callback) {
        h5Game.refresh();
    }

    @Override
    public void tcy_openBrowser(Object params, WVJBWebView.WVJBResponseCallback callback) {
        String url = "";
        try {
            // If params is not valid JSON or has no "url", the exception is printed, url stays
            // empty and nothing is opened.
            JSONObject json = new JSONObject(params.toString());
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // Only http and https links leave the app; a "tel:" link, for example, has scheme
            // "tel" and is dropped here with no reply to the page.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // BROWSABLE limits the match to activities that accept links from a browser, and the
            // null component leaves the choice of app to the system resolver.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            h5Game.startActivity(intent);
        }
    }

    /**
     * The android.content.ClipboardManager type this uses needs API 11, which the annotation
     * records.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void tcy_copyToClipboard(Object params, WVJBWebView.WVJBResponseCallback wvjbResponseCallback) {
        String target = "";
        try {
            JSONObject jsonObject = new JSONObject(params.toString());
            // A missing "copyText" key or unparsable params is only printed, and the default value
            // is still written to the clipboard below.
            target = jsonObject.getString("copyText");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClipboardManager clipboard = (ClipboardManager) h5Game.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(target);
    }

    @Override
    public void tcy_openUrl(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // Runs only when Utils.isNotTcyApp() returns false; otherwise the call is ignored.
        if (!Utils.isNotTcyApp()) {
            String url = "";
            String title = "";
            try {
                JSONObject json = new JSONObject(params.toString());
                url = json.getString("url");
                // The title is optional (optString), while a missing "url" throws and leaves url
                // empty, so no page is shown.
                title = json.optString("title");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url)) {
                ApiManager.getGameApi().showEventWebActivity(h5Game, url, title);
            }
        }
    }

    @Override
    public void tcy_startDownloadGame(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // Sends status code 3 (STATUS_CODE_DOWNLOAD_OTHERGAME) with the page's msg and extra.
        sendBroadcast(STATUS_CODE_DOWNLOAD_OTHERGAME, params);
    }

    @Override
    public void tcy_stopDownloadGame(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // Sends status code 4 (STATUS_CODE_PAUSE_DOWNLOAD_GAME).
        sendBroadcast(STATUS_CODE_PAUSE_DOWNLOAD_GAME, params);
    }

    @Override
    public void tcy_startGame(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // Sends status code 5 (STATUS_CODE_START_OTHERGAME).
        sendBroadcast(STATUS_CODE_START_OTHERGAME, params);
    }

    //发送游戏通知的有序广播，携带状态码及页面传入的参数
    private void sendBroadcast(int status, Object params) {
        // Broadcasts only when Utils.isNotTcyApp() returns false. If params cannot be parsed, json
        // stays null and nothing is sent.
        if (!Utils.isNotTcyApp()) {
            JSONObject json = null;
            try {
                json = new JSONObject(params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {

                // optString returns an empty string for a missing key, so msg and extra are always
                // present in the intent.
                String msg = json.optString("msg");
                String extra = json.optString("extra");
                // The action is scoped to the host package; for package "a.b" it is
                // "a.b.gameNotification", so receivers must register for that exact string.
                String action = h5Game.getPackageName() + ".gameNotification";
                Intent intent = new Intent();
                intent.setAction(action);
                intent.putExtra("code", status);
                intent.putExtra("msg", msg);
                intent.putExtra("extra", extra);
                // Sent ordered and with no receiver permission (null), so receivers run one after
                // another and any of them may see it.
                h5Game.sendOrderedBroadcast(intent, null);
            }
        }
    }

    @Override
    public void tcy_startH5Game(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_loginH5Game(Object params, WVJBWebView.WVJBResponseCallback callback) {
        try {
            JSONObject json = new JSONObject(params.toString());
            // "appid" is required: a missing or non-integer value throws, skips the login and only
            // prints the error. "appcode" is optional and becomes the GameCode entry of the extra
            // info.
            int gameid = json.getInt("appid");
            String appcode = json.optString("appcode");
            AppProtocol.getInstance().login(gameid, getExtraInfo(appcode));
            // The game is added to the play list only after the login call, and only when
            // Utils.isTcyApp() returns true.
            if (Utils.isTcyApp()) {
                addGameToPlayList(gameid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void tcy_onLoadSuccess(Object params, WVJBWebView.WVJBResponseCallback callback) {
        h5Game.onLoadSuccess();
    }


    @Override
    public void tcy_payForProductForH5Game(Object params, WVJBWebView.WVJBResponseCallback callback) {
        // -1 is the fallback: if parsing fails or "payway" is missing, the value stays -1 and the
        // else branch reports MSG_PAYWAY_NOT_EXIT.
        int payway = -1;

        JSONObject json = null;
        try {
            json = new JSONObject(params.toString());
            payway = json.getInt("payway");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 1: 支付宝, 2: 微信
        if (payway == 1) {
            // json is not null here, because payway can only be 1 or 2 after a successful parse.
            doAliPay(json);
        } else if (payway == 2) {
            doWechatPay(json);
        } else {
            this.h5Game.onPayed(-1, MSG_PAYWAY_NOT_EXIT, null);
        }
    }

    private void doAliPay(JSONObject json) {
        // Holds only the three fields Alipay needs. JSONObject.get throws on the first missing
        // key, and the catch then reports MSG_PARAMS_ERR without starting payment.
        HashMap<String, Object> payInfo = new HashMap<String, Object>(8);
        try {
            payInfo.put("res_client_content", json.get("res_client_content"));
            payInfo.put("res_client_sign_type", json.get("res_client_sign_type"));
            payInfo.put("res_client_sign", json.get("res_client_sign"));

            // The activity is passed twice; AlipayMethod takes it both as the context and as the
            // result receiver, so the outcome reaches the activity's own callbacks.
            AlipayMethod aliPay = new AlipayMethod(this.h5Game, this.h5Game);

            aliPay.startPay(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            this.h5Game.onPayed(-1, MSG_PARAMS_ERR, null);
        }
    }

    private void doWechatPay(JSONObject json) {
        // Checked before any fields are read, so a device without a usable WeChat gets
        // MSG_WECHAT_NOT_INSTALLED even when the parameters are bad.
        if (!Utils.isWXAppInstalledAndSupported(h5Game)) {
            this.h5Game.onPayed(-1, MSG_WECHAT_NOT_INSTALLED, null);
            return;
        }

        // All eight keys must be present. get throws on the first missing one, so a partial map is
        // never passed to startPay.
        HashMap<String, Object> payInfo = new HashMap<String, Object>(8);
        try {
            payInfo.put("order_no", json.get("order_no"));
            payInfo.put("res_client_app_id", json.get("res_client_app_id"));
            payInfo.put("res_client_partner_id", json.get("res_client_partner_id"));
            payInfo.put("res_client_prepay_id", json.get("res_client_prepay_id"));
            payInfo.put("res_client_package", json.get("res_client_package"));
            payInfo.put("res_client_nonce_str", json.get("res_client_nonce_str"));
            payInfo.put("res_client_timestamp", json.get("res_client_timestamp"));
            payInfo.put("res_client_sign", json.get("res_client_sign"));

            WeChatPayMethod wxpay = new WeChatPayMethod(this.h5Game, this.h5Game);
            wxpay.startPay(payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            this.h5Game.onPayed(-1, MSG_PARAMS_ERR, null);
        }
    }

    @Override
    public void tcy_onActivityPaused(Object params,
                                     WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_hideTitleBar(Object params,
                                 WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void onActivityOnresume(Object params, WVJBWebView.WVJBResponseCallback callback) {

    }

    @Override
    public void tcy_getChannelPayProxy(Object object, WVJBWebView.WVJBResponseCallback callback) {
        // Defaults to 0 when "price" is missing or params is invalid; the plugin's pay parameters
        // are then built for price 0.
        int bdPrice = 0;
        try {
            JSONObject json = new JSONObject(object.toString());
            bdPrice = json.getInt("price");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response is sent even if one of the puts below throws, so the page may get an object
        // with only the fields that were set before the failure.
        JSONObject data = new JSONObject();
        try {
            // Falls back to "tcy" when the channel config has no pay proxy name; see
            // getPayProxyName.
            data.put("Payway", this.getPayProxyName());
            data.put("PaywayVersion",
                    TcyPlugin.getInstance().getPlugin().getPaywayVersion());
            data.put("Params", TcyPlugin.getInstance()
                    .getPlugin().getPayParms(bdPrice));
            data.put("AppVersion",
                    PackageUtilsInCommon.getGameVersionName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("thmtest_h5", data.toString());
        // The only handler that answers the page through the bridge callback.
        callback.onResult(data);
    }

    @Override
    public void tcy_startChannelPay(Object object,
                                    final WVJBWebView.WVJBResponseCallback callback) {
        JSONObject json = null;
        String orderInfo;
        try {
            json = new JSONObject(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unparsable input is reported through onPayed, not through the bridge callback.
        if (json == null) {
            h5Game.onPayed(-1, MSG_PARAMS_ERR, null);
            return;
        }

        Hashtable<String, String> info = null;
        try {
            // A missing "PayInfo" object makes optJSONObject return null, and optString then
            // throws a NullPointerException. The broad catch turns that, or an OrderInfo string
            // that is not valid JSON, into MSG_PARAMS_ERR.
            orderInfo = json.optJSONObject("PayInfo").optString("OrderInfo");
            JSONObject orderInfoJson = new JSONObject(orderInfo);
            info = JsonUtil.converToHashTable(orderInfoJson);
        } catch (Exception e) {
            h5Game.onPayed(-1, MSG_PARAMS_ERR, null);
            return;
        }

        // Requires the converted table and its client id entry; the order number is not checked
        // before it is stored.
        if (info == null || info.get(KEY_PAY_CLIENT_ID) == null || info.get(KEY_PAY_CLIENT_ID) == null) {
            h5Game.onPayed(-1, MSG_PARAMS_ERR, null);
            return;
        }
        // The client id and order number are saved on TcyPlugin before startChannelPay is called,
        // so they are already set when the plugin runs the payment.
        TcyPlugin.getInstance().setLastClientID(info.get(KEY_PAY_CLIENT_ID));
        TcyPlugin.getInstance().setLastPayOrder(info.get(KEY_PAY_ORDER_NO));
        // The whole parsed request, not just OrderInfo, goes to the channel plugin.
        TcyPlugin.getInstance().getPlugin().startChannelPay(json, new GamePayCallback() {
            @Override
            public void OnActionResult(int result, String desc,
                                       Hashtable<String, String> payinfo) {
                // The result goes first to TcyPlugin and then to the activity, using the
                // two-argument onPayed, not the three-argument form used for local failures.
                TcyPlugin.getInstance().onChannelPayed(result, desc, payinfo);
                h5Game.onPayed(result, desc);
            }
        });
    }

    /**
     * Returns the configured pay proxy name, or "tcy" when it is null or empty.
     */
    private String getPayProxyName() {
        String name = ChannelConfigHelper.getInstance().getPayProxyName();
        if (TextUtils.isEmpty(name)) {
            name = "tcy";
        }
        return name;
    }

    /**
     * Builds the three login extras: the promoter from CtChannelInfoSDK as RecommenderID, the
     * page-supplied game code, and the channel id.
     */
    private HashMap<String, Object> getExtraInfo(String gamecode) {
        HashMap<String, Object> param = new HashMap<String, Object>(3);
        param.put("RecommenderID", CtChannelInfoSDK.getInstance().getTcyPromoter());
        param.put("GameCode", gamecode);
        param.put("ChannelID", CtChannelInfoSDK.getInstance().getTcyChannel());
        return param;
    }

    private void addGameToPlayList(int appid) {
        // The numeric app id is passed as a decimal string, for example 123 becomes "123".
        ApiManager.getGameApi().openNewGameInH5(Integer.toString(appid));
    }


    /**
     * Status codes sent in the "code" extra of the game notification broadcast; only the
     * start-game code is public.
     */
    private static final int STATUS_CODE_DOWNLOAD_OTHERGAME = 3;
    private static final int STATUS_CODE_PAUSE_DOWNLOAD_GAME = 4;
    /**
     * 开游戏状态码
     */
    public static final  int STATUS_CODE_START_OTHERGAME = 5;
}
