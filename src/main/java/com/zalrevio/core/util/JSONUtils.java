/*
 * Flattens a JSONObject into a mutable string map, with optString turning values of any type into
 * text, so nested objects and arrays arrive as their JSON text.
 */
package com.zalrevio.core.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {
    /**
     * The object's fields as strings; an empty map for null.
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
