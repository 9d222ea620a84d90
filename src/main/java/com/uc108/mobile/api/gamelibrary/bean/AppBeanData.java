package com.uc108.mobile.api.gamelibrary.bean;

/**
 * Per-mode data of a game in the library.
 */
public class AppBeanData {

    /**
     * The classic mode of a game: its icons (appIconV2 is the newer art).
     */
    public static class ClassicInfo {
        public String appIcon;
        public String appIconV2;
    }
}
