/*
 * Static accessors that return one shared GameApi and one shared GameAggregationApi, both created
 * when the class loads.
 */
package com.uc108.mobile.api.apimanager;

/**
 * Hands out the hall's apis.
 */
public class ApiManager {
    private static final GameApi gameApi = new GameApi();
    private static final GameAggregationApi gameAggregationApi = new GameAggregationApi();

    public static GameApi getGameApi() {
        return gameApi;
    }

    public static GameAggregationApi getGameAggregationApi() {
        return gameAggregationApi;
    }
}
