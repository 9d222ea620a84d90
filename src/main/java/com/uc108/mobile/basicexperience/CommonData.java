package com.uc108.mobile.basicexperience;

import java.util.Map;

/**
 * What a caller tells BasicEventUtil about one event.
 */
public class CommonData {
    public String resultMsg;
    public int resultCode;
    public String requestUrl;
    public String packageName;
    /** Sent only when nonzero. */
    public long speed;
    /** "gameAbbr" and "gameVer" are read from it. */
    public Map<String, String> extraMap;
    /** When set, its message replaces resultMsg. */
    public CommonResultMsg commonResultMsg;

    public interface CommonResultMsg {
        String getResultMsg();
    }
}
