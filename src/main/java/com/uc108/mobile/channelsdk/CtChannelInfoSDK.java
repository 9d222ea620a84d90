/*
 * Reads the channel and promoter from the tcyChannel and tcyPromoter keys of AppDataCenter's
 * config.
 */
package com.uc108.mobile.channelsdk;

import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

/**
 * The channel and promoter this package was built for.
 */
public class CtChannelInfoSDK {
    private static CtChannelInfoSDK instance = new CtChannelInfoSDK();

    private CtChannelInfoSDK() {
    }

    public static CtChannelInfoSDK getInstance() {
        return instance;
    }

    public String getTcyChannel() {
        // optString yields "" when the key is missing, so callers never get null.
        return AppDataCenter.getInstance().getConfig().optString("tcyChannel");
    }

    public String getTcyPromoter() {
        return AppDataCenter.getInstance().getConfig().optString("tcyPromoter");
    }
}
