/*
 * Converts between Gson-mapped beans and org.json values by going through their JSON text, using
 * one shared Gson instance.
 */
package com.zalrevio.core.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves beans to and from org.json through one Gson.
 */
public class GsonInit {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return GSON.fromJson(json.toString(), clazz);
    }

    public static <T> ArrayList<T> toList(JSONArray json, Class<T> clazz) {
        // TypeToken.getParameterized keeps the element class, so the list holds instances of clazz
        // and not Gson's generic maps.
        return GSON.fromJson(json.toString(), TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }

    public static JSONObject toJSONObject(Object object) throws JSONException {
        // Throws JSONException when the object serialises to something other than a JSON object,
        // such as an array or null.
        return new JSONObject(GSON.toJson(object));
    }

    public static JSONArray toJSONArray(Object object) throws JSONException {
        return new JSONArray(GSON.toJson(object));
    }
}
