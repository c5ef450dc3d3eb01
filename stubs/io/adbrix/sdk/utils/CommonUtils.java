/*
 * Stand-in for the core library's utilities (io.adbrix.sdk), which can't be had here.
 * Only the members that this library calls.
 */
package io.adbrix.sdk.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public enum FixType { PREFIX }

    private CommonUtils() {}

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static Object replaceWithJSONNull(Object o) {
        return o == null ? JSONObject.NULL : o;
    }

    /**
     * Writes each value's data type in front of it, as "string:abc", "long:3", "double:2700.0" or
     * "boolean:true". JSON null, objects and arrays pass through unchanged.
     */
    public static JSONObject parseValueWithDataType(JSONObject source, FixType fixType) {
        if (source == null) {
            return null;
        }
        JSONObject result = new JSONObject();
        try {
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = source.get(key);
                String type = null;
                if (value instanceof String) {
                    type = "string";
                } else if (value instanceof Integer || value instanceof Long) {
                    type = "long";
                } else if (value instanceof Float || value instanceof Double) {
                    type = "double";
                } else if (value instanceof Boolean) {
                    type = "boolean";
                }
                result.put(key, type == null ? value : type + ":" + value);
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }
}
