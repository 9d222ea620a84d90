package com.uc108.mobile.api.hallhome.bean;

import java.util.List;

/**
 * The game card of the home page: the chosen games, the local folder, the subscribed folders and
 * the switches for the find-game item and the my-games folder.
 */
public class HomePageCardItem {
    public List<App> apps;
    public String localFolderName;
    public List<App> localApps;
    public List<CollectionRecommend> collectionRecommends;
    public boolean hasMore;
    public boolean showMyGames;

    /**
     * One item: a game (contentType 0 or 1), a function (2) or a link (3) given by content.
     */
    public static class App {
        public String id;
        public String appCode;
        public String packageName;
        public boolean isInstalled;
        public int contentType;
        public Content content;
        public String iconUrl;
    }

    public static class Content {
        public String name;
        public String iconUrl;
        // 功能码或链接地址
        public String value;
        public String bgUrl;
    }

    /**
     * A subscribed folder of games.
     */
    public static class CollectionRecommend {
        public String folderName;
        public List<App> folderApps;
    }
}
