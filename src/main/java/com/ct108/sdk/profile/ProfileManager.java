package com.ct108.sdk.profile;

import com.uc108.mobile.ctdatacenter.data.AppDataCenter;

/**
 * The app's profile from the settings.
 */
public class ProfileManager {
    private static ProfileManager instance = new ProfileManager();
    private final AppInfo appInfo = new AppInfo();

    private ProfileManager() {
    }

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * True when this app is the TCY hall itself rather than a single game.
     */
    public boolean isTcyApp() {
        return AppDataCenter.getInstance().getConfig().optBoolean("tcyApp");
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public static class AppInfo {
        public String getGameAggregationCode() {
            return AppDataCenter.getInstance().getConfig().optString("gameAggregationCode");
        }

        public int getGroupId() {
            return AppDataCenter.getInstance().getConfig().optInt("groupId");
        }
    }
}
