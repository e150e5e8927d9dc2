/*
 * Forwards manually tracked events from JavaScript to the GrowingIO SDK.
 */
package com.zalrevio.plugin;

import com.growingio.android.sdk.collection.GrowingIO;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * GrowingIO插件
 * 目前仅支持手动上报
 */
public class GrowingIoPlugin extends BaseCordovaPlugin {
    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        if ("track".equals(action)) {
            try {
                // Expects an event name at index 0 and a JSON object at index 1; a missing or
                // mistyped entry throws JSONException and is reported as an error instead of being
                // tracked.
                String eventName = args.getString(0);
                GrowingIO.getInstance().track(eventName, args.getJSONObject(1));
                callback.success();
            } catch (JSONException e) {
                callback.error(CallbackWrapper.CODE_DEF_ERROR, "发送埋点事件失败:" + e.getMessage());
            }
            return true;
        }
        return false;
    }
}
