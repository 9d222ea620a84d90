/*
 * Process-wide singleton, created eagerly, that owns one ChannelPlugin and remembers the client id
 * and the order of the most recent channel payment. Callers set those two values before a payment.
 * onChannelPayed only logs the result together with them, so setters called for a later payment
 * change what an earlier result's log line shows.
 */
package com.ct108.plugin;

import android.util.Log;

import java.util.Hashtable;

/**
 * Holds the channel plugin and the order of the last channel payment.
 */
public class TcyPlugin {
    private static final String TAG = "TcyPlugin";
    private static TcyPlugin instance = new TcyPlugin();
    private final ChannelPlugin plugin = new ChannelPlugin();
    private String lastClientID;
    private String lastPayOrder;

    private TcyPlugin() {
    }

    public static TcyPlugin getInstance() {
        return instance;
    }

    public ChannelPlugin getPlugin() {
        return plugin;
    }

    public void setLastClientID(String clientID) {
        lastClientID = clientID;
    }

    public void setLastPayOrder(String payOrder) {
        lastPayOrder = payOrder;
    }

    public void onChannelPayed(int result, String desc, Hashtable<String, String> payInfo) {
        Log.d(TAG, "channel pay result " + result + " " + desc + ", order " + lastPayOrder
                + ", client " + lastClientID + ", info " + payInfo);
    }
}
