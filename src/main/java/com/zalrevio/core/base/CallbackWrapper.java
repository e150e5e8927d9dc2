/*
 * Sends every result of one Cordova call through a single CallbackContext in fixed JSON shapes:
 * success code 0, error codes from the constants below. Every success and error helper funnels
 * into send, which applies the current keep flag, so keep(true) has to come before any result
 * meant to leave the callback open.
 */
package com.zalrevio.core.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a Cordova CallbackContext with one result shape: a success is {"code": 0, "data": ...}
 * (plus "status" when given); an error is {"code": int, "message": String}.
 */
public class CallbackWrapper {
    public static final int CODE_OK = 0;
    public static final int CODE_DEF_ERROR = -1;
    public static final int CODE_CANCEL = -2;
    public static final int CODE_PARAMS_ERROR = 1001;

    private final CallbackContext callbackContext;
    /**
     * False by default, so the first result closes the JS callback unless keep(true) was called.
     */
    private boolean keep;

    public CallbackWrapper(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Keeps the JS callback open (or not) for the results sent after this call.
     */
    public CallbackWrapper keep(boolean keep) {
        this.keep = keep;
        return this;
    }

    public void success() {
        // With no data the JSON still carries "data", set to JSON null.
        send(PluginResult.Status.OK, result(null, null));
    }

    public void success(Object data) {
        send(PluginResult.Status.OK, result(null, data));
    }

    public void success(int status, Object data) {
        send(PluginResult.Status.OK, result(status, data));
    }

    public void error(int code, String message) {
        send(PluginResult.Status.ERROR, errorJSON(code, message));
    }

    public void defError(String message) {
        error(CODE_DEF_ERROR, message);
    }

    public void paramsError(String message) {
        error(CODE_PARAMS_ERROR, message);
    }

    public void cancel(String message) {
        error(CODE_CANCEL, message);
    }

    /**
     * Static so that code without a wrapper can build the same error shape; a JSONException is
     * only printed, and whatever fields were already set are returned.
     */
    public static JSONObject errorJSON(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject result(Integer status, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", CODE_OK);
            // status appears only through success(int, Object); e.g. success(2, x) sends
            // {"code":0,"status":2,"data":x}.
            if (status != null) json.put("status", status);
            // JSONObject.put removes the key when given a Java null, so JSONObject.NULL is used to
            // keep "data" present.
            json.put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void send(PluginResult.Status status, JSONObject message) {
        PluginResult result = new PluginResult(status, message);
        // Read at send time, so a keep(true) called after a result has no effect on that result.
        result.setKeepCallback(keep);
        callbackContext.sendPluginResult(result);
    }
}
