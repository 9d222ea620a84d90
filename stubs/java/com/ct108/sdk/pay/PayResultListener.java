/*
 * Stand-in for the billing SDK's pay result listener (the Alipay and WeChat pay methods answer
 * through it).
 */
package com.ct108.sdk.pay;

import java.util.Hashtable;

public interface PayResultListener {
    void onPayed(int result, String msg, Hashtable<String, String> payInfo);
}
