package org.cocos2dx.plugin;

import android.app.Activity;
import android.util.Log;

/**
 * Friend plugin of the game runtime.
 */
public class TcyFriendSDK {
    private static final String TAG = "TcyFriendSDK";

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity);
    }
}
