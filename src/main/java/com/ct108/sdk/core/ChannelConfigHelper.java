/*
 * Reads the payment proxy name from the app's shared config through one eagerly built instance;
 * nothing is cached, so each call sees the current config.
 */
package com.ct108.sdk.core;

import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

/**
 * The channel's settings.
 */
public class ChannelConfigHelper {
    private static ChannelConfigHelper instance = new ChannelConfigHelper();

    private ChannelConfigHelper() {
    }

    public static ChannelConfigHelper getInstance() {
        return instance;
    }

    public String getPayProxyName() {
        return AppDataCenter.getInstance().getConfig().optString("payProxyName");
    }
}
