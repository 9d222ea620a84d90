package com.uc108.mobile.api.hallhome.bean;

/**
 * Values of the settings' aggregationType.
 */
public class AggregationType {
    public static final int GAME_AGGREGATION = 1;
    public static final int CHANNEL_AGGREGATION = 2;
}
