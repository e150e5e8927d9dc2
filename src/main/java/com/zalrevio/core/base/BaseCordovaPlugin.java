/*
 * Gives the app's Cordova plugins a shared frame. Each execute call wraps its CallbackContext in a
 * CallbackWrapper, stores it in callback and passes it to onExecute, which subclasses override.
 * Runtime permissions go through requestPermission, which keeps one pending callback and wrapper
 * until Cordova calls onRequestPermissionResult, so only one request at a time is tracked. State
 * saving goes through the Bundle-taking hooks. A restore after an activity result rebuilds
 * callback from the new CallbackContext before onRestoreInstanceState runs.
 */
package com.zalrevio.core.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zalrevio.core.utils.PermissionRequester;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the app's plugins: each call's CallbackContext is wrapped and kept in {@link #callback}
 * (the latest call's), then handed to {@link #onExecute}.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {
    public static final int CODE_PERMISSION_DENIED = 1100;
    /**
     * Request code matched in onRequestPermissionResult, so that results for requests this class
     * did not make are ignored.
     */
    private static final int PERMISSION_REQUEST = 0x100;

    protected Activity activity;
    /**
     * Overwritten by every execute and by onRestoreStateForActivityResult, so it only points at
     * the most recent call's JS callback. The wrapper passed to onExecute stays tied to its own
     * call.
     */
    protected CallbackWrapper callback;

    /**
     * The pending request's success callback and error wrapper, held between requestPermission and
     * onRequestPermissionResult; a second request before the answer overwrites both.
     */
    private PermissionRequester.Callback permissionCallback;
    private CallbackWrapper permissionWrapper;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.activity = cordova.getActivity();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        callback = new CallbackWrapper(callbackContext);
        return onExecute(action, args, callback);
    }

    /**
     * The default returns false, which Cordova treats as an unknown action.
     */
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        return false;
    }

    protected void requestPermission(PermissionRequester.Callback permissionCallback, String... permissions) {
        requestPermission(null, permissionCallback, permissions);
    }

    /**
     * Calls granted() at once when every permission is held, else asks Cordova for them; a denial
     * is answered on the wrapper (when given) with code 1100 and the denied permission, a cancelled
     * request with code 1100 too.
     */
    protected void requestPermission(CallbackWrapper wrapper, PermissionRequester.Callback permissionCallback, String... permissions) {
        // Stops at the first permission not held and asks for the whole list again, not only the
        // missing ones. With an empty list the loop is skipped and granted() runs at once.
        for (String permission : permissions) {
            if (!cordova.hasPermission(permission)) {
                this.permissionWrapper = wrapper;
                this.permissionCallback = permissionCallback;
                cordova.requestPermissions(this, PERMISSION_REQUEST, permissions);
                return;
            }
        }
        permissionCallback.granted();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Drops results for other request codes and results that arrive with nothing pending.
        if (requestCode != PERMISSION_REQUEST || permissionCallback == null) return;
        // The pending fields are cleared before calling out, so a callback that starts a new
        // request does not have its state wiped afterwards.
        PermissionRequester.Callback granted = permissionCallback;
        CallbackWrapper wrapper = permissionWrapper;
        permissionCallback = null;
        permissionWrapper = null;
        // No results: the request was cancelled (one was already open), so nothing was granted.
        if (grantResults.length == 0) {
            if (wrapper != null) wrapper.error(CODE_PERMISSION_DENIED, "权限请求已取消");
            return;
        }
        // Only the first refused permission is reported. For example, camera granted and
        // microphone refused answers with code 1100 and the microphone permission name; granted()
        // runs only when every result is granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (wrapper != null) wrapper.error(CODE_PERMISSION_DENIED, permissions[i]);
                return;
            }
        }
        granted.granted();
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Cordova expects a Bundle back; subclasses fill it through the protected hook below.
        Bundle state = new Bundle();
        onSaveInstanceState(state);
        return state;
    }

    @Override
    public void onRestoreStateForActivityResult(Bundle state, CallbackContext callbackContext) {
        // A restored plugin gets a new CallbackContext, so the wrapper is rebuilt before
        // subclasses restore their state and possibly answer on it.
        callback = new CallbackWrapper(callbackContext);
        onRestoreInstanceState(state);
    }

    /**
     * Empty hooks for subclasses; the Bundle passed here is the one returned to Cordova.
     */
    protected void onSaveInstanceState(Bundle outState) {
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Observer whose error arrives as its message.
     */
    public abstract static class LoadObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onError(Throwable e) {
            // Subclasses receive only the message, which is null for throwables created without
            // one.
            onError(e.getMessage());
        }

        @Override
        public void onComplete() {
        }

        public abstract void onError(String msg);
    }
}
