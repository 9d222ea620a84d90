// Stand-in for the analytics SDK that uploads precise events: it only logs each event's JSON.
package com.uc108.preciselogsdk;

import android.util.Log;

public class CtPreciseLogsdk {
    private static final String TAG = "CtPreciseLogsdk";

    public static void preciseEvent(PreciseDataBean bean) {
        Log.i(TAG, String.valueOf(bean.getEventJson()));
    }
}
