/*
 * Implements every PushCallback method by logging its arguments under one tag, with no other
 * effect. OppoPushClient subclasses it anonymously and overrides only onRegister. That override
 * calls super first, so the registration log line is written before the result is posted to
 * RegisterMgr. Any other callback the SDK delivers ends here and is only logged.
 */
package com.zalrevio.push_oppo;

import android.util.Log;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

/**
 * OppoPush回调接口实现类
 */
public class PushCallbackImpl implements PushCallback {

    private static final String TAG = "PushCallbackImpl";

    /**
     * ==========================操作结果的回调===============================
     * responseCode为返回码.
     * 当执行操作成功(包括注册,反注册,打开推送,关闭推送,获取notification状态,获取push状态)时,
     * 返回码为0;当执行失败时,返回码为非0,失败原因请注意错误码的说明
     * s用于描述失败的原因
     *
     * 注册成功,则后台会返回此设备的注册码用于标识设备,该注册码具有全局唯一性,返回码为0,则注册成功
     */

    @Override
    public void onRegister(int responseCode, String registerID) {
        // Both arguments go straight into the log, so a failed registration shows its nonzero code
        // next to whatever text the SDK passed.
        Log.d(TAG, "onRegister: responseCode = " + responseCode + ", registerID = " + registerID);
    }

    /**
     * 注销成功或者失败
     */
    @Override
    public void onUnRegister(int responseCode) {
        Log.d(TAG, "onUnRegister: responseCode = " + responseCode);
    }

    /**
     * 设置推送时间成功或者失败
     */
    @Override
    public void onSetPushTime(int responseCode, String s) {
        // Nothing here checks the code, so a failed push-time change leaves only this log line
        // behind.
        Log.d(TAG, "onSetPushTime: code = " + responseCode + ", s = " + s);
    }

    /**
     * 获取当前的推送状态,状态见具体的返回码
     */
    @Override
    public void onGetPushStatus(int responseCode, int status) {
        // The status is logged as a raw integer; no mapping to named states is done here.
        Log.d(TAG, "onGetPushStatus: responseCode = " + responseCode + ", status = " + status);
    }

    /**
     * 获取当前通知栏的状态,返回码见具体的错误码
     */
    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        // The notification status is likewise logged unmapped.
        Log.d(TAG, "onGetNotificationStatus: responseCode = " + responseCode + ", status = " + status);
    }

    /**
     * 获取别名回调函数
     */
    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> alias) {
        // toString is called on the list, so this callback relies on the SDK passing a non-null
        // list; the same precondition holds for every list callback below.
        Log.d(TAG, "onGetAliases: responseCode = " + responseCode + ", alias = " + alias.toString());
    }

    /**
     * 设置别名回调函数
     */
    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> alias) {
        Log.d(TAG, "onSetAliases: responseCode = " + responseCode + ", alias = " + alias.toString());
    }

    /**
     * 取消设置别名回调函数
     */
    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> alias) {
        Log.d(TAG, "onUnsetAliases: responseCode = " + responseCode + ", alias = " + alias.toString());
    }

    /**
     * 设置账号回调函数
     */
    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
        // Account results are logged only and not passed to RegisterMgr.
        Log.d(TAG, "onSetUserAccounts: responseCode = " + responseCode + ", accounts = " + accounts.toString());
    }

    /**
     * 取消设置帐号回调函数
     */
    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
        Log.d(TAG, "onUnsetUserAccounts: responseCode = " + responseCode + ", accounts = " + accounts.toString());
    }

    /**
     * 获取账号回调函数
     */
    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> accounts) {
        Log.d(TAG, "onGetUserAccounts: responseCode = " + responseCode + ", accounts = " + accounts.toString());
    }

    /**
     * 设置标签回调函数
     */
    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> tags) {
        // Tag results get the same treatment: the whole list is rendered through its toString.
        Log.d(TAG, "onSetTags: responseCode = " + responseCode + ", tags = " + tags.toString());
    }

    /**
     * 取消设置标签回调函数
     */
    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> tags) {
        Log.d(TAG, "onUnsetTags: responseCode = " + responseCode + ", tags = " + tags.toString());
    }

    /**
     * 获取标签回调函数
     */
    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> tags) {
        // Like all the callbacks here, this one returns nothing to the SDK and keeps no state.
        Log.d(TAG, "onGetTags: responseCode = " + responseCode + ", tags = " + tags.toString());
    }

}
