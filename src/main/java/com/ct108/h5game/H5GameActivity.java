/*
 * Builds a full-screen bridge web view with a centred spinner over it, registers every
 * H5ApiForAppListener method as a page handler served by one H5ForAppImpl, then loads the "url"
 * extra of the starting intent. The handlers are registered before loading, so they exist as soon
 * as the page's script runs. The spinner stays until onLoadSuccess hides it, and refresh shows it
 * again and reloads. As a PayResultListener, the activity passes each payment result back to the
 * page through the page's own tcy_onPayResult handler, as a JSON object with code and msg.
 */
package com.ct108.h5game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ct108.h5game.impl.H5ForAppImpl;
import com.ct108.sdk.pay.PayResultListener;
import com.cymevo.m.ctwebview.manager.H5ApiForAppListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Shows an H5 game page; the page's bridge calls go to H5ForAppImpl.
 */
public class H5GameActivity extends Activity implements PayResultListener {
    private static final String TAG = "H5GameActivity";
    /**
     * The page's handler that receives a payment result {code, msg}.
     */
    private static final String HANDLER_PAY_RESULT = "tcy_onPayResult";

    private WVJBWebView webView;
    private ProgressBar loadingView;
    private H5ForAppImpl h5ForApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        webView = new WVJBWebView(this);
        // DOM storage is off by default in WebView; pages that use localStorage or sessionStorage
        // need it on.
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes links load inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Shown until the page reports it has loaded.
        loadingView = new ProgressBar(this);
        root.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        h5ForApp = new H5ForAppImpl(this);
        registerHandlers();

        String url = getIntent().getStringExtra("url");
        Log.d(TAG, "load " + url);
        webView.loadUrl(url);
    }

    private void registerHandlers() {
        // The interface methods are read by reflection, so a method added there becomes a handler
        // with no change here. Each handler calls that method on h5ForApp with the page's data and
        // callback, so any answer goes back through the callback and not through a return value.
        for (final Method method : H5ApiForAppListener.class.getMethods()) {
            webView.registerHandler(method.getName(), new WVJBWebView.WVJBHandler() {
                @Override
                public void handler(Object data, WVJBWebView.WVJBResponseCallback callback) {
                    try {
                        method.invoke(h5ForApp, data, callback);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // Unwraps the implementation's exception and rethrows it unchecked, with
                        // the handler name as its message, so a failing handler is reported with
                        // the name the page used.
                        throw new IllegalStateException(method.getName(), e.getCause());
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    public void refresh() {
        loadingView.setVisibility(View.VISIBLE);
        webView.reload();
    }

    public void onLoadSuccess() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Same answer to the page as the three-argument form; the pay info is not sent in either case.
     */
    public void onPayed(int result, String msg) {
        onPayed(result, msg, null);
    }

    /**
     * Answers the page with the payment's code and message.
     */
    @Override
    public void onPayed(int result, String msg, Hashtable<String, String> payInfo) {
        Log.d(TAG, "onPayed " + result + " " + msg);
        JSONObject data = new JSONObject();
        try {
            data.put("code", result);
            data.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only code and msg reach the page; payInfo is neither logged nor sent.
        webView.callHandler(HANDLER_PAY_RESULT, data);
    }
}
