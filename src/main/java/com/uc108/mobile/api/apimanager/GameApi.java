/*
 * Game actions for other modules: openNewGameInH5 looks the app id up in the game cache and hands
 * the bean to HomeShowLogic.addItem, while showEventWebActivity starts EventWebActivity with the
 * url and title extras.
 */
package com.uc108.mobile.api.apimanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cymevo.m.hallhomemodule.ui.aggregation.HomeShowLogic;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.gamelibrary.cache.GameCacheManager;

public class GameApi {
    private static final String TAG = "GameApi";

    /**
     * Puts the H5 game into my games, when the game library knows it.
     */
    public void openNewGameInH5(String appid) {
        AppBean bean = GameCacheManager.getInstance().getAppCacheById(appid, false, false, false);
        if (bean == null) {
            Log.w(TAG, "no game " + appid);
            return;
        }
        HomeShowLogic.getInstance().addItem(bean);
    }

    /**
     * Opens a page showing url under title.
     */
    public void showEventWebActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, EventWebActivity.class);
        intent.putExtra(EventWebActivity.EXTRA_URL, url);
        intent.putExtra(EventWebActivity.EXTRA_TITLE, title);
        // Callers should pass an activity context: the intent carries no NEW_TASK flag, which
        // starting an activity from other contexts needs.
        context.startActivity(intent);
    }
}
