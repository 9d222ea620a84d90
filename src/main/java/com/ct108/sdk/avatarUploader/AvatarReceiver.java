/*
 * Delivers an avatar upload result, sent as a broadcast with the action held in Action, to the
 * callback stored in the static field: a non-empty url extra means success, and anything else is a
 * failure reported with the error1 and error2 extras.
 */
package com.ct108.sdk.avatarUploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AvatarReceiver extends BroadcastReceiver {
    public static String Action = "avatarUploadCallBack";
    public static AvatarUploader.Callback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null || !intent.getAction().equals(Action)) {
            return;
        }
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            try {
                String error1 = intent.getStringExtra("error1");
                String error2 = intent.getStringExtra("error2");
                callback.onFailure(error1, error2);
            } catch (Exception e) {
                callback.onFailure("upload error", "upload error");
            }
        } else {
            callback.onSuccess(url, intent.getStringExtra("localPath"));
        }
        // Clearing the callback means each stored callback is called at most once, and later
        // broadcasts return at the null check.
        callback = null;
    }
}
