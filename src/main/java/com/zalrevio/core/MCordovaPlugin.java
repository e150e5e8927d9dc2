package com.zalrevio.core;

import com.zalrevio.core.base.CallbackWrapper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin base whose results are sent straight through the CallbackContext. Errors are
 * {"code": int, "message": String}; stage callbacks are [stage, args...].
 */
public abstract class MCordovaPlugin extends CordovaPlugin {
    protected final String TAG = getClass().getSimpleName();

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return onExecute(action, args, callbackContext);
    }

    protected abstract boolean onExecute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException;

    protected void success(CallbackContext callbackContext, JSONObject data) {
        callbackContext.success(data);
    }

    protected void error(CallbackContext callbackContext, String message) {
        callbackContext.error(getErrJson(message));
    }

    /**
     * Sends [stage, args...] to the same JS callback; keep holds the callback open for later stages.
     */
    protected void callback(int stage, CallbackContext callbackContext, boolean keep, Object... args) {
        JSONArray data = new JSONArray();
        data.put(stage);
        for (Object arg : args) {
            data.put(arg);
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, data);
        result.setKeepCallback(keep);
        callbackContext.sendPluginResult(result);
    }

    protected JSONObject getErrJson(String message) {
        return getErrJson(CallbackWrapper.CODE_DEF_ERROR, message);
    }

    protected JSONObject getErrJson(int code, String message) {
        return CallbackWrapper.errorJSON(code, message);
    }
}
