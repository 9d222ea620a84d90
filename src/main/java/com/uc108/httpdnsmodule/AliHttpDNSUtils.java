/*
 * Resolves host names with the system resolver and keeps the first address for each host in a
 * static map. Both methods lock the class, so a slow lookup also holds up deleteCache and every
 * other lookup.
 */
package com.uc108.httpdnsmodule;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Host name to IP address, looked up once and kept until deleteCache drops it.
 */
public class AliHttpDNSUtils {
    private static final String TAG = "AliHttpDNSUtils";
    private static final Map<String, String> cache = new HashMap<>();

    public static synchronized String getIpByHostCT(String host) throws UnknownHostException {
        String ip = cache.get(host);
        if (ip == null) {
            // If resolution fails, UnknownHostException leaves nothing cached, so the next call
            // tries again.
            ip = InetAddress.getByName(host).getHostAddress();
            cache.put(host, ip);
            Log.d(TAG, host + " -> " + ip);
        }
        return ip;
    }

    public static synchronized void deleteCache(String host) {
        cache.remove(host);
    }
}
