/*
 * Stand-in for the WebViewJavascriptBridge library (wendu.webviewjavascriptbridge), which is not
 * served. Messages are JSON text:
 *   page -> app, through window.WVJBInterface.notice(message):
 *     {"handlerName": name, "data": data, "callbackId": id} calls a registered handler,
 *     {"responseId": id, "responseData": data} answers an earlier callHandler;
 *   app -> page, through evaluateJavascript("WVJBridge._handleMessageFromNative(message)"):
 *     {"responseId": callbackId, "responseData": data} answers a page's call,
 *     {"handlerName": name, "data": data, "callbackId": id} calls a page handler.
 */
package wendu.webviewjavascriptbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WVJBWebView extends WebView {
    private static final String TAG = "WVJBWebView";
    private static final String INTERFACE_NAME = "WVJBInterface";

    public interface WVJBResponseCallback {
        void onResult(Object data);
    }

    public interface WVJBHandler {
        void handler(Object data, WVJBResponseCallback callback);
    }

    private final Map<String, WVJBHandler> handlers = new HashMap<String, WVJBHandler>();
    private final Map<String, WVJBResponseCallback> responseCallbacks =
            new HashMap<String, WVJBResponseCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int uniqueId = 0;

    public WVJBWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Unlike the library, which injects its own bridge script into each loaded page, this stub
        // loads no script, so the page itself must define WVJBridge._handleMessageFromNative and
        // call window.WVJBInterface.notice.
        addJavascriptInterface(this, INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + handlerName, e);
            return;
        }
        send(message);
    }

    /**
     * The page's entry. Called off the main thread by the WebView, so the work is posted.
     */
    @JavascriptInterface
    public void notice(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(String text) {
        JSONObject message;
        try {
            message = new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "bad message " + text, e);
            return;
        }
        String responseId = message.optString("responseId");
        if (!responseId.isEmpty()) {
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.onResult(message.opt("responseData"));
            }
            return;
        }
        String handlerName = message.optString("handlerName");
        WVJBHandler handler = handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler " + handlerName);
            return;
        }
        // Data the page left out arrives as JSON null.
        Object data = message.has("data") ? message.opt("data") : JSONObject.NULL;
        final String callbackId = message.optString("callbackId");
        handler.handler(data, new WVJBResponseCallback() {
            @Override
            public void onResult(Object result) {
                if (callbackId.isEmpty()) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", result);
                } catch (JSONException e) {
                    Log.e(TAG, "response " + callbackId, e);
                    return;
                }
                send(response);
            }
        });
    }

    private void send(final JSONObject message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("WVJBridge._handleMessageFromNative(" + message + ");", null);
            }
        });
    }
}
