/*
 * Keeps one id per install: the first getCuid call makes a random UUID and saves it in private
 * preferences, and later calls read the saved value back.
 */
package com.uc108.mobileccsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

import java.util.UUID;

/**
 * Keeps an id for this install.
 */
public class CCSDK {
    private static CCSDK instance = new CCSDK();

    private CCSDK() {
    }

    public static CCSDK getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two concurrent first calls cannot each store a different UUID; commit
     * writes the value before it is returned.
     */
    public synchronized String getCuid() {
        SharedPreferences sp = CtGlobalDataCenter.applicationContext.getSharedPreferences("ccsdk", Context.MODE_PRIVATE);
        String cuid = sp.getString("cuid", null);
        if (cuid == null) {
            cuid = UUID.randomUUID().toString();
            sp.edit().putString("cuid", cuid).commit();
        }
        return cuid;
    }
}
