package com.zalrevio.core.utils;

import com.google.gson.Gson;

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
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            list.add(GSON.fromJson(String.valueOf(json.opt(i)), clazz));
        }
        return list;
    }

    public static JSONObject toJSONObject(Object object) throws JSONException {
        return new JSONObject(GSON.toJson(object));
    }

    public static JSONArray toJSONArray(Object object) throws JSONException {
        return new JSONArray(GSON.toJson(object));
    }
}
