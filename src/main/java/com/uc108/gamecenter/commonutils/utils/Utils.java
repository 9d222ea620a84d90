/*
 * Screen size helpers: displayMetrics reads the process-wide context, so it works only after
 * CtGlobalDataCenter.applicationContext has been set, while getRealHeight measures the default
 * display through the caller's context.
 */
package com.uc108.gamecenter.commonutils.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.uc108.gamecenter.commondata.CtGlobalDataCenter;

public class Utils {
    public static DisplayMetrics displayMetrics() {
        return CtGlobalDataCenter.applicationContext.getResources().getDisplayMetrics();
    }

    /**
     * The full screen height in pixels, system bars included.
     */
    public static float getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the areas taken by system bars, which the resource metrics can
        // leave out.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
