/*
 * Flattens one level of a JSONObject into a map of strings.
 */
package com.privotix.unityplugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    /** The object's members with each value as its string form, as the callers read them. */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays become their JSON text, e.g. {"a":[1,2]} maps a to
            // "[1,2]", and a JSON null becomes "null".
            map.put(key, json.opt(key) == null ? null : json.opt(key).toString());
        }
        return map;
    }
}
