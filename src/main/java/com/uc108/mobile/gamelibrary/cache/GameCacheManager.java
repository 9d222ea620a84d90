/*
 * Looks up games in a JSON array loaded lazily from the assets, building a fresh AppBean from the
 * matching entry each time. Lookups by package name, app id or abbreviation all go through find,
 * which can also require the package to be installed, a classic mode, or appType 1. getMyGame
 * walks the whole array and keeps entries whose package the PackageManager knows and that pass the
 * mode check. Only getLibrary is synchronized; the other methods read the array it returns.
 */
package com.uc108.mobile.gamelibrary.cache;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;
import com.uc108.mobile.api.gamelibrary.bean.AppBean;
import com.uc108.mobile.api.gamelibrary.bean.AppBeanData;
import com.uc108.mobile.api.gamelibrary.bean.GameMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game library, read once from assets/game_library.json. Every lookup returns a new AppBean,
 * so callers may change what they get. My games are the library's games whose package is
 * installed.
 */
public class GameCacheManager {
    private static final String TAG = "GameCacheManager";
    private static final String LIBRARY_FILE = "game_library.json";
    private static GameCacheManager instance = new GameCacheManager();
    private JSONArray library;

    private GameCacheManager() {
    }

    public static GameCacheManager getInstance() {
        return instance;
    }

    public AppBean getAppCache(String packageName) {
        // No filters: the first entry with that package name is returned whatever its install
        // state.
        return find("gamePackageName", packageName, false, false, false);
    }

    /**
     * The game with the package name, if it can be played in the mode.
     */
    public AppBean getAppCache(String packageName, int mode) {
        AppBean appBean = getAppCache(packageName);
        // For MODE_CLASSIC the game needs a classicInfo block; any other mode passes.
        if (appBean == null || !hasMode(appBean, mode)) {
            return null;
        }
        return appBean;
    }

    /**
     * @param installedOnly only a game whose package is installed
     * @param classicOnly   only a game with a classic mode
     * @param appOnly       only a downloadable app (appType 1)
     */
    public AppBean getAppCacheById(String appId, boolean installedOnly, boolean classicOnly, boolean appOnly) {
        return find("appId", appId, installedOnly, classicOnly, appOnly);
    }

    public AppBean getAppCacheByAbbr(String abbreviation, boolean installedOnly, boolean classicOnly, boolean appOnly) {
        return find("gameAbbreviation", abbreviation, installedOnly, classicOnly, appOnly);
    }

    /**
     * The installed games of the library that have the mode, in library order.
     */
    public List<AppBean> getMyGame(int mode) {
        List<AppBean> result = new ArrayList<>();
        JSONArray games = getLibrary();
        for (int i = 0; i < games.length(); i++) {
            // Each entry builds a new bean before the checks, so the install check runs once per
            // library entry.
            AppBean appBean = toAppBean(games.optJSONObject(i));
            if (isInstalled(appBean.gamePackageName) && hasMode(appBean, mode)) {
                result.add(appBean);
            }
        }
        return result;
    }

    private AppBean find(String key, String value, boolean installedOnly, boolean classicOnly, boolean appOnly) {
        // Returns null for null or empty input, so entries whose field is missing (read as "") are
        // never matched this way.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        JSONArray games = getLibrary();
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.optJSONObject(i);
            // optString turns a missing key into "", which can't equal the nonempty value.
            if (!value.equals(game.optString(key))) {
                continue;
            }
            AppBean appBean = toAppBean(game);
            // Only the first entry whose field matches is considered: if it fails any requested
            // filter the result is null, and later entries with the same value are not tried.
            if ((installedOnly && !isInstalled(appBean.gamePackageName))
                    || (classicOnly && !hasMode(appBean, GameMode.MODE_CLASSIC))
                    || (appOnly && appBean.appType != 1)) {
                return null;
            }
            return appBean;
        }
        return null;
    }

    private boolean hasMode(AppBean appBean, int mode) {
        return mode != GameMode.MODE_CLASSIC || appBean.getClassicInfo() != null;
    }

    private boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which is how absence is detected; flags 0 asks for no extra data.
            CtGlobalDataCenter.applicationContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private AppBean toAppBean(JSONObject game) {
        AppBean appBean = new AppBean();
        appBean.appId = game.optString("appId");
        appBean.gameName = game.optString("gameName");
        appBean.gameAbbreviation = game.optString("gameAbbreviation");
        // Unlike the other strings, the package name defaults to null when missing, which
        // isInstalled treats as not installed.
        appBean.gamePackageName = game.optString("gamePackageName", null);
        appBean.appType = game.optInt("appType");
        appBean.iconUrl = game.optString("iconUrl");
        appBean.iconBg = game.optString("iconBg");
        // classicInfo stays unset when the entry has no object under classicInfo; hasMode relies
        // on that.
        JSONObject classic = game.optJSONObject("classicInfo");
        if (classic != null) {
            appBean.classicInfo = new AppBeanData.ClassicInfo();
            appBean.classicInfo.appIcon = classic.optString("appIcon");
            appBean.classicInfo.appIconV2 = classic.optString("appIconV2");
        }
        return appBean;
    }

    private synchronized JSONArray getLibrary() {
        // The array is stored only after a successful parse; on failure an empty array is returned
        // but not kept, so the next call reads the asset again.
        if (library == null) {
            try (InputStream in = CtGlobalDataCenter.applicationContext.getAssets().open(LIBRARY_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                library = new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "read " + LIBRARY_FILE + " failed", e);
                return new JSONArray();
            }
        }
        return library;
    }
}
