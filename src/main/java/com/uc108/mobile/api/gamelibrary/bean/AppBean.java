package com.uc108.mobile.api.gamelibrary.bean;

import android.text.TextUtils;

import com.ct108.download.DownloadTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of the home page: a game of the library, or a folder (appType 100002, its games in
 * folder), the find-game item (100000), an empty slot (100001), a function (100003) or a link
 * (100004) item.
 */
public class AppBean {
    public String appId;
    public String gameName;
    public String gameAbbreviation;
    public String gamePackageName;
    public int appType;
    public String iconUrl;
    public String iconBg;
    public String linkUrl;
    public String functionCode;
    public List<AppBean> folder;
    public boolean isLocal;
    public AppBeanData.ClassicInfo classicInfo;
    // 文件夹内游戏的下载任务, key 为包名
    private Map<String, DownloadTask> floderDownloadTaskStatus = new HashMap<>();

    public Map<String, DownloadTask> getFloderDownloadTaskStatus() {
        return floderDownloadTaskStatus;
    }

    public AppBeanData.ClassicInfo getClassicInfo() {
        return classicInfo;
    }

    /**
     * Whether this folder holds a game with the package name.
     */
    public boolean containsApp(String packageName) {
        if (folder == null) {
            return false;
        }
        for (AppBean appBean : folder) {
            if (TextUtils.equals(appBean.gamePackageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Games are the same game when appId and package name match. Entries with neither (folders,
     * empty slots, function items) only equal themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppBean)) {
            return false;
        }
        if (TextUtils.isEmpty(appId) && TextUtils.isEmpty(gamePackageName)) {
            return false;
        }
        AppBean other = (AppBean) o;
        return TextUtils.equals(appId, other.appId) && TextUtils.equals(gamePackageName, other.gamePackageName);
    }

    @Override
    public int hashCode() {
        return (appId == null ? 0 : appId.hashCode()) * 31
                + (gamePackageName == null ? 0 : gamePackageName.hashCode());
    }
}
