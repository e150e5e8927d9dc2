package com.zalrevio.callback;

import org.json.JSONObject;

public interface UserCallBack {
    /**
     * The result of AppIntegrate.getUserInfo: {"code", "message", "data"}.
     */
    void onResult(JSONObject result);
}
