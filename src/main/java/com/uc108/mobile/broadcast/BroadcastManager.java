/*
 * Sends intents as broadcasts through the application context held by CtGlobalDataCenter, either
 * only within this process via LocalBroadcastManager or system-wide through the context.
 */
package com.uc108.mobile.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

/**
 * Local broadcasts stay in this process; global ones go through the system.
 */
public class BroadcastManager {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static BroadcastManager instance = new BroadcastManager();

    private BroadcastManager() {
    }

    public static BroadcastManager getInstance() {
        return instance;
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(CtGlobalDataCenter.applicationContext).sendBroadcast(intent);
    }

    public void sendGlobalBroadcast(Intent intent) {
        CtGlobalDataCenter.applicationContext.sendBroadcast(intent);
    }
}
