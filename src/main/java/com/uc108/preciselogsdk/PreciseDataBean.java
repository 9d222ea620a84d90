package com.uc108.preciselogsdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event of a session: which event, where it sits in the session, when, and how it
 * ended.
 */
public class PreciseDataBean {
    private static final String TAG = "PreciseDataBean";
    public String event;
    public String eventSessionId;
    public int eventSessionIndex;
    public long eventBeginTs;
    public long eventEndTs;
    public int code;
    /** The event this one follows; "0" for the first of a session. */
    public String fromEvent;
    public ExtData data;

    public static class ExtData {
        public String responseData;
        public String requestUri;
        public String addJsonObject;
        public String gameCode;
        public String gameVersion;
    }

    /**
     * The bean as JSON (null members left out); null if it can not be built.
     */
    public JSONObject getEventJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("event", event);
            object.put("eventSessionId", eventSessionId);
            object.put("eventSessionIndex", eventSessionIndex);
            object.put("eventBeginTs", eventBeginTs);
            object.put("eventEndTs", eventEndTs);
            object.put("code", code);
            object.put("fromEvent", fromEvent);
            if (data != null) {
                JSONObject ext = new JSONObject();
                ext.put("responseData", data.responseData);
                ext.put("requestUri", data.requestUri);
                ext.put("addJsonObject", data.addJsonObject);
                ext.put("gameCode", data.gameCode);
                ext.put("gameVersion", data.gameVersion);
                object.put("data", ext);
            }
            return object;
        } catch (JSONException e) {
            Log.e(TAG, "getEventJson", e);
            return null;
        }
    }
}
