package com.cymevo.m.hallhomemodule.util;

/**
 * Background art of the home page, as the home page data gives it.
 */
public class HomePageBgManager {
    private static HomePageBgManager instance = new HomePageBgManager();
    // 游戏图标背景
    private String gameIconBgUrl;

    private HomePageBgManager() {
    }

    public static HomePageBgManager getInstance() {
        return instance;
    }

    public String getGameIconBgUrl() {
        return gameIconBgUrl;
    }

    public void setGameIconBgUrl(String gameIconBgUrl) {
        this.gameIconBgUrl = gameIconBgUrl;
    }
}
