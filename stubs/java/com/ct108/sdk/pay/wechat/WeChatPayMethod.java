/*
 * Stand-in for the billing SDK's WeChat payment. No payment is made: every order answers unpaid.
 */
package com.ct108.sdk.pay.wechat;

import android.content.Context;
import android.util.Log;

import com.ct108.sdk.pay.PayResultListener;

import java.util.HashMap;

public class WeChatPayMethod {
    private static final String TAG = "WeChatPayMethod";
    private final PayResultListener listener;

    public WeChatPayMethod(Context context, PayResultListener listener) {
        this.listener = listener;
    }

    public void startPay(HashMap<String, Object> payInfo) {
        Log.d(TAG, "startPay " + payInfo);
        listener.onPayed(-1, "未支付", null);
    }
}
