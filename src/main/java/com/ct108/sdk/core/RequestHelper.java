/*
 * Builds and sends the SDK's HTTP requests and holds the base URLs for one server environment.
 * configure picks a set of five base URLs by an environment code, and the getters hand them out;
 * until configure runs with one of the five known codes they return null. The send methods wrap
 * the caller's listener in a JsonListener, set the method, priority and headers, and pass the
 * request to RequestManager to be sent asynchronously. Two of them first swap the host for an
 * address from getIpUrl, keep the original name in a Host header, and clear that host's DNS cache
 * entry when the request fails.
 */
package com.ct108.sdk.core;

import android.text.TextUtils;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.payment.UrlEncodingRequest;
import com.ct108.sdk.profile.ProfileManager;
import com.cymevo.m.cthttp.RequestManager;
import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.listener.JsonListener;
import com.cymevo.m.cthttp.request.JsonRequest;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.uc108.httpdnsmodule.AliHttpDNSUtils;
import com.uc108.mobile.basicexperience.BasicEventUtil;
import com.uc108.mobile.basicexperience.CommonData;
import com.uc108.mobile.basicexperience.EventType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基础网络请求
 */
public class RequestHelper {

    /**
     * Environment codes accepted by configure; REALASE_URL is also compared with the
     * configurator's environment in getIpUrl to decide whether hosts are resolved to addresses.
     */
    public static final int REALASE_URL = 0;
    public static final int DEBUG_URL = 1;
    public static final int ADVANCE_URL = 2;
    public static final int DEBUG_URL_1506 = 3;
    public static final int DEBUG_URL_1507 = 4;

    /**
     * Created eagerly, so every getInstance call returns this one object and shares the URLs set
     * by configure.
     */
    private static RequestHelper only = new RequestHelper();
    private final String SDK_BASE_URL_DEV = "http://sdk.test-host.example:1505/";
    private final String SDK_BASE_URL_DEV_1506 = "http://sdk.test-host.example:1506/";
    private final String SDK_BASE_URL_DEV_1507 = "http://sdk.test-host.example:1507/";

    private final String SDK_BASE_URL_PROD = "http://sdk.prod-host.example/";
    private final String ADVANCE_BASE_URL_PROD = "http://sdk1.prod-host.example:2505/";

    private final String DEBUG_REALNAME_CONFIG_URL = "http://rnrconfigapi.test-host.example:1505/";
    private final String DEBUG_REALNAME_CONFIG_URL_1506 =
            "http://rnrconfigapi.test-host.example:1506/";
    private final String DEBUG_REALNAME_CONFIG_URL_1507 =
            "http://rnrconfigapi.test-host.example:1507/";
    private final String REALASE_REALNAME_CONFIG_URL = "http://rnrconfigapi.prod-host.example/";
    private final String ADVANCE_REALNAME_CONFIG_URL = "http://rnrconfigapi.prod-host.example/";

    private final String OAUTH_HOST_URL_DEV = "http://oauthlogin.test-auth.example:1505/";
    private final String OAUTH_HOST_URL_DEV_1506 = "http://oauthlogin.test-auth.example:1506/";
    private final String OAUTH_HOST_URL_DEV_1507 = "http://oauthlogin.test-auth.example:1507/";
    private final String OAUTH_HOST_URL_PROD = "http://oauthlogin.auth-host.example/";
    private final String ADVANCE_OAUTH_HOST_URL = "http://oauthlogin1.auth-host.example:2505/";

    private final String BIND_HARD_INFO_URL_DEV =
            "http://user.test-auth.example:1906/mobile/UserBindAuthMobile.aspx";
    private final String BIND_HARD_INFO_URL_PROD =
            "http://user.auth-host.example/mobile/UserBindAuthMobile.aspx";
    private final String ADVANCE_BIND_HARD_INFO_URL =
            "http://user.auth-host.example/mobile/UserBindAuthMobile.aspx";

    private final String PAYMENT_BASE_URL_DEV = "http://payproxy.test-host.example:1505/";
    private final String PAYMENT_BASE_URL_DEV_1506 = "http://payproxy.test-host.example:1506/";
    private final String PAYMENT_BASE_URL_DEV_1507 = "http://payproxy.test-host.example:1507/";
    private final String PAYMENT_BASE_URL_PROD = "http://payproxy.prod-host.example/";
    private final String ADVANCE_PAYMENT_BASE_URL = "http://payproxy.prod-host.example:2505/";

    /**
     * Written only by configure and null until a known code has been passed to it.
     */
    private String realNameConfigUrl;
    private String sdkBaseUrl;
    private String paymentBaseUrl;
    private String bindHardInfoUrl;
    private String oauthHost;

    private RequestHelper() {
    }

    public static RequestHelper getInstance() {
        return only;
    }

    /**
     * Each known code sets all five URLs, and the codes are distinct, so at most one branch runs.
     * DEBUG_URL_1506 and DEBUG_URL_1507 reuse BIND_HARD_INFO_URL_DEV. An unknown code matches no
     * branch and leaves the previous values in place.
     */
    public void configure(int urlType) {
        if (urlType == DEBUG_URL) {
            realNameConfigUrl = DEBUG_REALNAME_CONFIG_URL;
            sdkBaseUrl = SDK_BASE_URL_DEV;
            paymentBaseUrl = PAYMENT_BASE_URL_DEV;
            bindHardInfoUrl = BIND_HARD_INFO_URL_DEV;
            oauthHost = OAUTH_HOST_URL_DEV;
        }
        if (urlType == REALASE_URL) {
            realNameConfigUrl = REALASE_REALNAME_CONFIG_URL;
            sdkBaseUrl = SDK_BASE_URL_PROD;
            paymentBaseUrl = PAYMENT_BASE_URL_PROD;
            bindHardInfoUrl = BIND_HARD_INFO_URL_PROD;
            oauthHost = OAUTH_HOST_URL_PROD;
        }
        if (urlType == ADVANCE_URL) {
            realNameConfigUrl = ADVANCE_REALNAME_CONFIG_URL;
            sdkBaseUrl = ADVANCE_BASE_URL_PROD;
            paymentBaseUrl = ADVANCE_PAYMENT_BASE_URL;
            bindHardInfoUrl = ADVANCE_BIND_HARD_INFO_URL;
            oauthHost = ADVANCE_OAUTH_HOST_URL;
        }
        if (urlType == DEBUG_URL_1506) {
            realNameConfigUrl = DEBUG_REALNAME_CONFIG_URL_1506;
            sdkBaseUrl = SDK_BASE_URL_DEV_1506;
            paymentBaseUrl = PAYMENT_BASE_URL_DEV_1506;
            bindHardInfoUrl = BIND_HARD_INFO_URL_DEV;
            oauthHost = OAUTH_HOST_URL_DEV_1506;
        }
        if (urlType == DEBUG_URL_1507) {
            realNameConfigUrl = DEBUG_REALNAME_CONFIG_URL_1507;
            sdkBaseUrl = SDK_BASE_URL_DEV_1507;
            paymentBaseUrl = PAYMENT_BASE_URL_DEV_1507;
            bindHardInfoUrl = BIND_HARD_INFO_URL_DEV;
            oauthHost = OAUTH_HOST_URL_DEV_1507;
        }
    }

    /**
     * Posts requestParams as the JSON body at priority 3 without adding any headers.
     */
    public void sendPriorityPostJsonRequest(JSONObject requestParams, String url, BaseListener.Listener<JSONObject> listener) {
        JsonRequest<JSONObject> request = new JsonRequest<>(
                url,
                new JsonListener(listener));
        request.setRequestData(requestParams);
        request.setRequestMethod("POST");
        request.setPriority(3);
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    /**
     * Same as the three-argument overload, plus an event header whose value comes from eventType.
     */
    public void sendPriorityPostJsonRequest(JSONObject requestParams, String url,
                                            BaseListener.Listener<JSONObject> listener, EventType eventType) {
        JsonRequest<JSONObject> request = new JsonRequest<>(
                url,
                new JsonListener(listener));
        request.setRequestData(requestParams);

        // The event header is added only when ProfileManager reports the Tcy app; otherwise the
        // request is identical to the plain overload.
        if (ProfileManager.getInstance().isTcyApp()) {
            request.addRequestHeader(BasicEventUtil.getHeaderKey(), BasicEventUtil.getHeaderValue(eventType).toString());
        }
        request.setRequestMethod("POST");
        request.setPriority(3);
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    /**
     * Posts requestParams as a form-encoded body at priority 3, with the host resolved through
     * getIpUrl and PAY_CREATE_ORDER as the event header.
     */
    public void sendPriorityURLEncodedRequest(Map<String, Object> requestParams, String url, BaseListener.Listener<JSONObject> listener) throws UnsupportedEncodingException {
        String gsClientData = "";
        // GsClientData is sent as a header rather than in the body, so it is removed from the
        // caller's own map before encoding, and that map stays changed after the call.
        if (requestParams.containsKey("GsClientData")) {
            gsClientData = (String) requestParams.get("GsClientData");
            requestParams.remove("GsClientData");
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> askeys = requestParams.keySet().iterator();
        while (askeys.hasNext()) {
            String key = askeys.next();
            Object obNext = requestParams.get(key);
            // A null value is reported as a CREATE_ORDER_PARAMS event and its key is left out of
            // the body, so the order request still goes out.
            if (obNext == null) {
                CommonData data = new CommonData();
                data.resultMsg = String.format("支付参数为空 : %s", key);
                data.resultCode = BasicEventUtil.EXTERNAL_ERROE;
                BasicEventUtil.onPoint(EventType.CREATE_ORDER_PARAMS, data);
                continue;
            }
            // Values are encoded with URLEncoder, so a value of "b c" under key a becomes "a=b+c".
            // Pairs follow the map's iteration order.
            String value = URLEncoder.encode(obNext.toString(), "UTF-8");
            sb.append(key + "=" + value);
            if (askeys.hasNext())
                sb.append("&");
        }
        // A malformed URL leaves host null. In that case getIpUrl also fails and no Host header is
        // set.
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // If parsing or the address lookup throws, url keeps its original host and the request is
        // still sent.
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalHost = host;
        UrlEncodingRequest request = new UrlEncodingRequest(
                url,
                new JsonListener(listener)) {
            @Override
            public void onError(int reqId, Exception exception, BaseResponse response) {
                super.onError(reqId, exception, response);
                AliHttpDNSUtils.deleteCache(finalHost);
            }
        };
        if (ProfileManager.getInstance().isTcyApp()) {
            request.addRequestHeader(BasicEventUtil.getHeaderKey(), BasicEventUtil.getHeaderValue(EventType.PAY_CREATE_ORDER).toString());
        }
        // The header is set only when the map held a non-empty GsClientData value.
        if (!TextUtils.isEmpty(gsClientData)) {
            request.addRequestHeader("GsClientData", gsClientData);
        }
        String requestData = sb.toString();
        // A trailing separator is left behind when the last key's value is null: for a=1 followed
        // by a null key, the builder holds "a=1&", which is trimmed to "a=1".
        if(requestData.endsWith("&")){
            requestData = requestData.substring(0,requestData.length() - 1);
        }
        request.setRequestData(requestData);
        request.setRequestMethod("POST");
        request.setContentType("application/x-www-form-urlencoded");
        request.setPriority(3);
        // When getIpUrl has put an address into the URL, this header keeps the original host name
        // on the request.
        if (host != null) {
            request.addRequestHeader("Host", host);
        }
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    /**
     * Appends requestParams to url as a query string and sends a GET request at the request's
     * default priority. A null map sends url unchanged.
     */
    public void sendGetJsonRequest(Map<String, Object> requestParams, String url, BaseListener.Listener<JSONObject> listener) {
        try {
            if (requestParams != null) {
                StringBuilder sb = new StringBuilder();
                for (Iterator<String> askeys = requestParams.keySet().iterator(); askeys.hasNext(); ) {
                    String key = askeys.next();
                    // A null value throws here. The catch below reports it to the listener as
                    // error -1003 and no request is sent.
                    String value = URLEncoder.encode(requestParams.get(key).toString(), "UTF-8");
                    sb.append(key + "=" + value);
                    if (askeys.hasNext())
                        sb.append("&");
                }
                // An empty map still appends a bare "?" to the URL.
                url += "?" + sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLogger.warn("sendGetJsonRequest failed");
            listener.onError(-1003, e, null);
            return;
        }

        JsonRequest<JSONObject> request = new JsonRequest<>(
                url,
                new JsonListener(listener));
        request.setRequestMethod("GET");
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    /**
     * GET counterpart of the form-encoded sender. It resolves the host through getIpUrl, keeps the
     * name in a Host header, sets priority 3, and clears the DNS cache for the host on error.
     */
    public void sendPriorityGetJsonRequest(String url, BaseListener.Listener<JSONObject> listener) {
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            url = getIpUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalHost = host;
        // An anonymous subclass is used so that the error callback can reach finalHost and delete
        // its cache entry after the normal error handling runs.
        JsonRequest<JSONObject> request = new JsonRequest<JSONObject>(
                url,
                new JsonListener(listener)) {
            @Override
            public void onError(int reqId, Exception exception, BaseResponse response) {
                super.onError(reqId, exception, response);
                AliHttpDNSUtils.deleteCache(finalHost);
            }
        };
        request.setRequestMethod("GET");
        request.setPriority(3);
        if (host != null) {
            request.addRequestHeader("Host", host);
        }
        RequestManager.getInstance().sendAsyncRequest(request);
    }

    /**
     * Only in the release environment, replaces the first match of the URL's host with the address
     * from getIpByHostCT, keeping the scheme, port and path. Other environments return url
     * unchanged. Parse and lookup errors are thrown to the caller, and both send methods catch
     * them.
     */
    public String getIpUrl(String url) throws Exception {
        if (CT108SDKManager.getInstance().getConfigurator().getEnvironment() == REALASE_URL) {
            URL requestUrl = new URL(url);
            String host = requestUrl.getHost();
            String ip = AliHttpDNSUtils.getIpByHostCT(host);
            url = url.replaceFirst(host, ip);
        }
        return url;
    }

    /**
     * This getter and the four below return whatever configure last set, or null if it was never
     * called with a known code.
     */
    public String getSdkBaseUrl() {
        return sdkBaseUrl;
    }

    public String getRealNameConfigUrl() {
        return realNameConfigUrl;
    }

    public String getOauthHostUrl() {
        return oauthHost;
    }

    public String getBindHardInfoUrl() {
        return bindHardInfoUrl;
    }

    public String getPaymentBaseUrl() {
        return paymentBaseUrl;
    }
}
