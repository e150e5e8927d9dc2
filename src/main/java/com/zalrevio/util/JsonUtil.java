/*
 * Builds the JSON reply objects that carry a numeric code, a message and optional data. The
 * two-argument form passes null data, so its reply has no data key.
 */
package com.zalrevio.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONObject generateReturnObject(int code, String message) {
        return generateReturnObject(code, message, null);
    }

    /**
     * {"code": code, "message": message, "data": data}; data is left out when null.
     */
    public static JSONObject generateReturnObject(int code, String message, Object data) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("message", message);
            // putOpt skips a null value, so the data key is left out instead of being set to JSON
            // null.
            object.putOpt("data", data);
        } catch (JSONException e) {
            // On a JSONException the object is still returned, with whatever keys were already
            // put.
            e.printStackTrace();
        }
        return object;
    }
}
