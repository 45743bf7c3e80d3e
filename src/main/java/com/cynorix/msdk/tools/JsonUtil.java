/*
 * Flattens one JSON level into a map.
 */
package com.cynorix.msdk.tools;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * The object's top-level keys and values; nested objects stay JSONObject values.
     */
    public static HashMap<String, Object> jsonToHashMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        // A null object gives an empty map rather than null.
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns the stored value as it is, so arrays stay JSONArray and a JSON null
                // stays JSONObject.NULL.
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
