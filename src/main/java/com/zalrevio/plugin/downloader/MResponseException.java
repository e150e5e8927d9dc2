package com.zalrevio.plugin.downloader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server's error answer (a non-zero "code" in the data).
 */
public class MResponseException extends Exception {
    private final int code;

    public MResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
