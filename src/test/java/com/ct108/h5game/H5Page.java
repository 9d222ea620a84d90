package com.ct108.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** A running H5GameActivity driven the way its page drives it. */
public class H5Page {
    public static final String URL = "http://h5.example/g?a=1";
    /** A game of the library that is not installed. */
    public static final int GAME_ID = 1004;
    private static final Map<String, Object> OLD = new HashMap<>();
    public final H5GameActivity activity;
    public final WVJBWebView web;
    public final View loading;

    public H5Page() {
        activity = Robolectric.buildActivity(H5GameActivity.class,
                new Intent().putExtra("url", URL)).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        web = (WVJBWebView) root.getChildAt(0);
        loading = root.getChildAt(1);
    }

    /** Calls a handler through the bridge; returns the message sent back to the page, or null. */
    public JSONObject call(String handler, Object data) throws JSONException {
        web.evaluateJavascript("", null);
        JSONObject m = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb");
        ((WVJBWebView) shadowOf(web).getJavascriptInterface("WVJBInterface")).notice(m.toString());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js.isEmpty() ? null : new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    /** The payment result {code, msg} the page got, as "code msg". */
    public String pay(String handler, Object data) throws JSONException {
        JSONObject d = call(handler, data).getJSONObject("data");
        return d.getInt("code") + " " + d.getString("msg");
    }

    /** Whether my games hold GAME_ID; takes it out again for the next test. */
    public static boolean inMyGames() {
        return HomeShowLogic.getInstance().getMyGames().remove(
                GameCacheManager.getInstance().getAppCacheById(String.valueOf(GAME_ID), false, false, false));
    }

    /** Changes a setting until restore(). */
    public static void set(String key, Object value) throws JSONException {
        JSONObject config = AppDataCenter.getInstance().getConfig();
        if (!OLD.containsKey(key)) {
            OLD.put(key, config.get(key));
        }
        config.put(key, value);
    }

    public static void restore() throws JSONException {
        for (Map.Entry<String, Object> e : OLD.entrySet()) {
            AppDataCenter.getInstance().getConfig().put(e.getKey(), e.getValue());
        }
        OLD.clear();
    }
}
