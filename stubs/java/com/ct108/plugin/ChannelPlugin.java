/*
 * Stand-in for the channel's billing plugin. No payment is made: every order answers unpaid.
 */
package com.ct108.plugin;

import android.util.Log;

import com.ct108.plugin.callback.GamePayCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPlugin {
    private static final String TAG = "ChannelPlugin";
    private static final String PAYWAY_VERSION = "1.0";

    public String getPaywayVersion() {
        return PAYWAY_VERSION;
    }

    /**
     * The channel's parameters for a payment of the given price.
     */
    public JSONObject getPayParms(int price) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("price", price);
        return params;
    }

    public void startChannelPay(JSONObject payInfo, GamePayCallback callback) {
        Log.d(TAG, "startChannelPay " + payInfo);
        callback.OnActionResult(-1, "未支付", null);
    }
}
