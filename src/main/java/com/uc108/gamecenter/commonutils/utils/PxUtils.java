/*
 * Converts dp to whole pixels, rounding: 6dp at density 2.75 gives 17.
 */
package com.uc108.gamecenter.commonutils.utils;

public class PxUtils {
    public static int dip2px(float dp) {
        return (int) (dp * Utils.displayMetrics().density + 0.5f);
    }
}
