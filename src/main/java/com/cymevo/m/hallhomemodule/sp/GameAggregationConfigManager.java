/*
 * Keeps the aggregation card's string-set and boolean settings in one private SharedPreferences
 * file, reached through a single instance created when the class loads. Each setter writes with
 * apply(), which queues the write and returns at once. Each getter opens the file again through
 * the application context.
 */
package com.cymevo.m.hallhomemodule.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings of the game aggregation card, kept in SharedPreferences.
 */
public class GameAggregationConfigManager {
    private static final String SP_NAME = "game_aggregation_config";
    private static GameAggregationConfigManager instance = new GameAggregationConfigManager();

    private GameAggregationConfigManager() {
    }

    public static GameAggregationConfigManager getInstance() {
        return instance;
    }

    private SharedPreferences getSp() {
        // Reads CtGlobalDataCenter.applicationContext on every call, so that field must be set
        // before any getter or setter here runs.
        return CtGlobalDataCenter.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void setStringSetValue(String key, Set<String> value) {
        getSp().edit().putStringSet(key, value).apply();
    }

    /**
     * A copy of the stored set, which callers may change; null when none is stored.
     */
    public Set<String> getSetStringValue(String key) {
        Set<String> value = getSp().getStringSet(key, null);
        // The set returned by SharedPreferences must not be modified, so callers get a HashSet
        // copy instead of the stored instance.
        return value == null ? null : new HashSet<>(value);
    }

    public void setBooleanValue(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        // A key that was never written reads as false.
        return getSp().getBoolean(key, false);
    }
}
