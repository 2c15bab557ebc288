package com.bridatec.datasdk.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    /**
     * Converts a JSONObject to nested Maps and Lists, recursing into child objects and arrays;
     * other values are stored as returned by get.
     */
    public static Map<String, Object> json2Map(JSONObject json)
            throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();

        Iterator<?> keys_all = json.keys();
        while (keys_all.hasNext()) {
            String key = keys_all.next().toString();
            Object value = json.get(key);

            if (value instanceof JSONArray) {
                retMap.put(key, json2Map((JSONArray) value));
            } else if (value instanceof JSONObject) {
                retMap.put(key, json2Map((JSONObject) value));
            } else {
                retMap.put(key, value);
            }

        }
        return retMap;
    }

    /**
     * Array overload of the same conversion; element order is kept, and an empty array gives an
     * empty list.
     */
    public static List<Object> json2Map(JSONArray json) throws JSONException {
        List<Object> retMap = new ArrayList<Object>();

        for (int index = 0; index < json.length(); index++) {
            Object value = json.get(index);

            if (value instanceof JSONArray) {
                retMap.add(json2Map((JSONArray) value));
            } else if (value instanceof JSONObject) {
                retMap.add(json2Map((JSONObject) value));
            } else {
                retMap.add(value);
            }

        }

        return retMap;
    }
}
