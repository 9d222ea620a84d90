/*
 * H5GameActivity reads these methods by reflection in onCreate, before the page loads, and
 * registers each under its exact Java name. Each registered handler calls the method on an
 * H5ForAppImpl with the page's data and its response callback. So adding a method here adds a
 * handler the page can call, and renaming or removing one changes or removes the name the page
 * must use. An exception from an implementation comes back as an IllegalStateException whose
 * message is the handler name. Payment results go the other way: the activity calls the page's
 * tcy_onPayResult, which is not declared here.
 */
package com.cymevo.m.ctwebview.manager;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Calls an H5 page makes to the app. Each method is a bridge handler of the same name; params is
 * the data the page sent.
 */
public interface H5ApiForAppListener {
    /**
     * Like every method here it returns void; the reflective call drops any return value, so
     * answers must go through callback.
     */
    void tcy_isLogined(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getUserId(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_setSignState(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getUserName(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_setPageTitle(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isInstalledGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isGameNeedUpdate(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_copyText(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_downloadGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openDWCGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openDWC(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_location(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_showShareView(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openCamera(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openPhoto(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getTcyVersion(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getTcyCode(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getFlower(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getGamePackageName(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isBindMobile(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openActivity(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_showWebErrorPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openChooseAreaPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getHeaderInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getCityNameById(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getProvinceNameById(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * Spelled with a lower-case d, unlike the city and province handlers above; the page must call
     * it with exactly this spelling.
     */
    void tcy_getdistrictNameById(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * One of several payment entry points here, next to tcy_payForProductForH5Game and
     * tcy_startChannelPay; each is a separate handler name the page picks.
     */
    void tcy_payForProduct(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isPaySuccessed(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getNickName(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getSex(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getMobile(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getHidePhone(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getUserArea(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getPositionData(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getPortraitData(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isEmailBound(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_isRealNameApprove(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_sendSmsCode(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * The handler name is this exact spelling; changing it here changes the name the page has to
     * call.
     */
    void tcy_isMobileLoginEnbale(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openMobileLogin(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_queryThirdBindInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getQQAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getWechatAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_updateQQAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_updateWechatAccountInfo(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_bindQQAccount(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_bindWechatAccount(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openWebPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_onActive(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_closeWebPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getNetworkType(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openFullWebPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openSpecialPage(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_updateWealth(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getH5ApiVersion(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getAndroidType(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_resumeGameDownload(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_pauseGameDownload(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_exit(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_refresh(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openBrowser(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_copyToClipboard(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_openUrl(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_startDownloadGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_stopDownloadGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_startGame(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_startH5Game(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_loginH5Game(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * Bridge handler name only; the activity's own onLoadSuccess, which hides the spinner, is a
     * separate Java method.
     */
    void tcy_onLoadSuccess(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_payForProductForH5Game(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_onActivityPaused(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_hideTitleBar(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * The only method without the tcy_ prefix; it is still registered, under exactly this name.
     */
    void onActivityOnresume(Object params, WVJBWebView.WVJBResponseCallback callback);

    void tcy_getChannelPayProxy(Object params, WVJBWebView.WVJBResponseCallback callback);

    /**
     * As with every other entry, the callback passed here is the one the bridge hands over for
     * this single call from the page.
     */
    void tcy_startChannelPay(Object params, WVJBWebView.WVJBResponseCallback callback);
}
