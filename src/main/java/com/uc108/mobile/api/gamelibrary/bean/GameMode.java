package com.uc108.mobile.api.gamelibrary.bean;

/**
 * Modes a game of the library can be played in.
 */
public class GameMode {
    // 经典模式
    public static final int MODE_CLASSIC = 1;
}
