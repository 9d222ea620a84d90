package com.ct108.plugin.callback;

import java.util.Hashtable;

/**
 * The result of a channel payment.
 */
public interface GamePayCallback {
    void OnActionResult(int result, String desc, Hashtable<String, String> payInfo);
}
