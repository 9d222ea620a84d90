package com.uc108.gamecenter.commonutils.utils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * Each top-level key with its value as text. Hashtable takes no nulls, so JSON null is left out.
     */
    public static Hashtable<String, String> converToHashTable(JSONObject json) {
        Hashtable<String, String> table = new Hashtable<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                table.put(key, String.valueOf(json.opt(key)));
            }
        }
        return table;
    }
}
