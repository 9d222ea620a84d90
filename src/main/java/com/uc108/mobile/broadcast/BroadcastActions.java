/*
 * Action strings of the in-app broadcasts, each prefixed with this package's name.
 */
package com.uc108.mobile.broadcast;

public class BroadcastActions {
    public static final String TAG_GAME_ENTER_PLAYTOGETHERROOM = "com.uc108.mobile.broadcast.GAME_ENTER_PLAYTOGETHERROOM";
    public static final String TAG_SETGAME_QUIT = "com.uc108.mobile.broadcast.SETGAME_QUIT";
}
