/*
 * Reads aggregation switches from AppDataCenter's config JSON on every call, so a changed config
 * is seen at once; an absent key reads as false or 0.
 */
package com.uc108.mobile.api.apimanager;

import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

/**
 * The game aggregation settings.
 */
public class GameAggregationApi {

    public boolean isOpenGameAggregation() {
        return AppDataCenter.getInstance().getConfig().optBoolean("openGameAggregation");
    }

    /**
     * One of AggregationType's values.
     */
    public int getAggregationType() {
        // An absent key gives 0, which matches neither AggregationType value.
        return AppDataCenter.getInstance().getConfig().optInt("aggregationType");
    }

    public boolean isUseChannelChargeRatio() {
        return AppDataCenter.getInstance().getConfig().optBoolean("useChannelChargeRatio");
    }
}
