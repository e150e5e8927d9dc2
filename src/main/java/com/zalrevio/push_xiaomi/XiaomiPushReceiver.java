/*
 * Receives MiPush SDK broadcasts. Arrived and clicked notification messages are first handed to
 * VdsAgent and then logged, while pass-through messages are only logged. Register command results
 * are reported to RegisterMgr under PushChannel.xiaomi. Permission requests from the SDK open
 * PermissionActivity, which calls XiaomiPushClient.reInit once anything is granted.
 */
package com.zalrevio.push_xiaomi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.utils.RegisterMgr;
import com.zalrevio.push_xiaomi.activity.PermissionActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送SDK需要的Receiver
 */
public class XiaomiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "XiaomiPushReceiver";

    /**
     * 接收透传消息
     *
     * @param context 上下文对象
     * @param message 消息的内容
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "透传消息: " + message.toString());
    }

    /**
     * 接收通知栏消息，该函数每次接收通知消息时都回调
     * 消息数据结构MiPushMessage结构体
     *
     * @param context 上下文对象
     * @param message 消息的内容
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // VdsAgent is called before logging, receiving the receiver itself along with the context
        // and message.
        VdsAgent.onXiaoMiMessageArrived(this, context, message);
        Log.d(TAG, "通知消息: " + message.toString());
    }

    /**
     * 点击通知栏消息时回调
     *
     * @param context 上下文对象
     * @param message 消息的内容
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        VdsAgent.onXiaoMiMessageClick(this, context, message);
        Log.d(TAG, "onNotificationMessageClicked:" + message.toString());
    }

    /**
     * 接收命令执行结果
     *
     * @param context 上下文对象
     * @param message 存储命令执行结果的消息对象
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Only the "register" command is acted on; results for every other command are dropped
        // without logging.
        String cmd = message.getCommand();

        List<String> arguments = message.getCommandArguments();

        if ("register".equals(cmd)) {
            // for the register command the first argument is the regId
            String regId = null;
            // With no arguments regId stays null, and a success is still posted with that null id.
            if (arguments != null && arguments.size() > 0) {
                regId = arguments.get(0);
            }
            // Result code 0 means success; otherwise the code is posted as a string together with
            // the SDK's reason.
            if (0 == message.getResultCode()) {
                Log.d(TAG, "onReceiveRegisterResult:注册成功,regId:" + regId);
                RegisterMgr.postSuccess(context, PushChannel.xiaomi, regId);

            } else {
                Log.d(TAG, "onReceiveRegisterResult:注册失败,message:" + message.toString());
                RegisterMgr.postFail(context, PushChannel.xiaomi, String.valueOf(message.getResultCode()), message.getReason());
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // On API levels below M the request is ignored, since PermissionActivity relies on runtime
        // permission calls that start at M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionActivity.start(context, permissions);
        }
    }

}
