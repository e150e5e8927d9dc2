/*
 * Cordova plugin that exposes MMKV key-value storage to JavaScript, storing and returning values
 * as strings. initialize points MMKV at an mmkv folder under the app's files directory, loads its
 * native library through ReLinker, and creates mmkvPool, which holds each opened instance under
 * its id. The first argument of every call names the instance, falling back to DEF_KEY. mmkvWithID
 * must open an id before any other action can use it, and close removes it from the pool again.
 */
package com.zalrevio.plugin;

import com.getkeepsafe.relinker.ReLinker;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.StrUtils;
import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * MMKVPlugin - mmkv 插件
 */
public class MMKVPlugin extends BaseCordovaPlugin {

    /**
     * Id used when the first argument is missing or empty; it maps to MMKV's default instance
     * rather than a named one.
     */
    private final static String DEF_KEY = "373ce126-bff1-5f71-9adf-f9ebb02dbf8a";

    /**
     * Created in initialize, so it is null until then; an id is present only between its
     * mmkvWithID and close calls.
     */
    private Map<String, MMKV> mmkvPool;


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Must run before any MMKV instance is obtained; ReLinker loads the native library in
        // place of MMKV's own loader.
        MMKV.initialize(activity.getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(activity, libName);
            }
        });
        mmkvPool = new ConcurrentHashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * An absent first argument and an empty one both become DEF_KEY, so they share one instance.
     */
    private String obtainMmapID(JSONArray args) {
        String mmapID = args.optString(0, DEF_KEY);
        if (StrUtils.isEmpty(mmapID)) {
            mmapID = DEF_KEY;
        }
        return mmapID;
    }

    /**
     * Returns null when the id was never opened or has been closed; onExecute relies on this for
     * its open check.
     */
    private MMKV obtainMMKV(JSONArray args) {
        String mmapID = obtainMmapID(args);
        return mmkvPool.get(mmapID);
    }

    /**
     * Constant names must match the JS action strings exactly, since valueOf resolves them by
     * name.
     */
    private enum Action {
        mmkvWithID,
        setValue,
        getValueForKey,
        removeValueForKey,
        removeValuesForKeys,
        enumerateAll,
        clearAll,
        close
    }

    /**
     * An unknown name makes valueOf throw, and returning false tells Cordova the action is not
     * handled. Because of the open check below, every case other than mmkvWithID can use
     * obtainMMKV without a null check.
     */
    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackWrapper) throws JSONException {
        Action actionParam;
        try {
            actionParam = Action.valueOf(action);
        } catch (IllegalArgumentException e) {
            return false;
        }
        // Every action but mmkvWithID needs an id opened by it and not closed since.
        if (actionParam != Action.mmkvWithID && obtainMMKV(args) == null) {
            callbackWrapper.defError("mmkv未打开，请先调用mmkvWithID");
            return true;
        }

        switch (actionParam) {
            case mmkvWithID:
                String mmapID = obtainMmapID(args);
                // Calling mmkvWithID again for an id that is already open reuses the pooled
                // instance and still succeeds.
                if (!mmkvPool.containsKey(mmapID)) {
                    MMKV mmkv = DEF_KEY.equals(mmapID) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(mmapID);
                    mmkvPool.put(mmapID, mmkv);
                }
                callbackWrapper.success();
                break;
            case setValue:
                String key = args.optString(1);
                if (StrUtils.isEmpty(key)) {
                    callbackWrapper.paramsError("key不能为空");
                    return true;
                }
                String value = args.optString(2);
                // optString gives an empty string when the value is missing, so an empty value
                // cannot be stored.
                if (StrUtils.isEmpty(value)) {
                    callbackWrapper.paramsError("value不能为空");
                    return true;
                }
                MMKV mmkv = obtainMMKV(args);
                if (mmkv.encode(key, value)) {
                    callbackWrapper.success();
                } else {
                    callbackWrapper.defError("存入失败");
                }
                break;
            case getValueForKey:
                key = args.optString(1);
                if (StrUtils.isEmpty(key)) {
                    callbackWrapper.paramsError("key不能为空");
                    return true;
                }
                mmkv = obtainMMKV(args);
                callbackWrapper.success(mmkv.decodeString(key));
                break;
            case removeValueForKey:
                key = args.optString(1);
                if (StrUtils.isEmpty(key)) {
                    callbackWrapper.paramsError("key不能为空");
                    return true;
                }
                obtainMMKV(args).removeValueForKey(key);
                callbackWrapper.success();
                break;
            case removeValuesForKeys:
                JSONArray keysJsonArr = args.optJSONArray(1);
                if (keysJsonArr == null || keysJsonArr.length() == 0) {
                    callbackWrapper.paramsError("keys不能为空");
                    return true;
                }
                mmkv = obtainMMKV(args);
                String[] keys = new String[keysJsonArr.length()];
                for (int i = 0; i < keysJsonArr.length(); i++) {
                    // A non-string entry is coerced to a string by optString, and a missing one
                    // becomes empty.
                    keys[i] = keysJsonArr.optString(i);
                }
                mmkv.removeValuesForKeys(keys);
                callbackWrapper.success();
                break;
            case enumerateAll:
                mmkv = obtainMMKV(args);
                String[] allKeys = mmkv.allKeys();
                JSONObject jsonObject = new JSONObject();
                // If allKeys returns null, an empty object is sent. A key whose decodeString gives
                // null is left out, because JSONObject.put with a null value removes the name.
                if (allKeys != null) {
                    for (String allKey : allKeys) {
                        jsonObject.put(allKey, mmkv.decodeString(allKey));
                    }
                }
                callbackWrapper.success(jsonObject);
                break;
            case clearAll:
                mmkv = obtainMMKV(args);
                mmkv.clearAll();
                callbackWrapper.success();
                break;
            case close:
                obtainMMKV(args).close();
                // Removing the id after close makes later calls for it fail the open check until
                // mmkvWithID runs again.
                mmkvPool.remove(obtainMmapID(args));
                callbackWrapper.success();
                break;
        }
        return true;
    }
}
