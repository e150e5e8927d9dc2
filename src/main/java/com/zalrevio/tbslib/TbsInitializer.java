/*
 * Keeps one process-wide instance that sets up and starts the X5 web engine through QbSdk, then
 * passes the SDK's events on to listeners registered here. The first init call applies the
 * settings map and sends engine log output to Logcat. It then installs a TbsListener that forwards
 * download and install events to each CoreListener, and starts initX5Environment, whose callbacks
 * are forwarded to each TbsInitCallback. Later init calls start nothing: they only store the
 * callback and, if the core has already started, answer it at once. Listeners are told in the
 * order they were registered.
 */
package com.zalrevio.tbslib;

import android.Manifest;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.utils.TbsLogClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * TBS 内核初始化工具，内核的下载、加载等设置和交互。
 */
public class TbsInitializer {
    private static final String TAG = "TbsInitializer";

    /**
     * 内核下载、加载过程需要的权限，建议外边先申请，防止内核加载失败。
     */
    public static String[] MUST_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private TbsInitializer(){}

    /**
     * Holder class: the JVM initializes it, and so creates the instance, only on the first
     * getInstance call, and class initialization runs once even when several threads call at the
     * same time.
     */
    private static class Inner {
        private static final TbsInitializer instance = new TbsInitializer();
    }

    public static TbsInitializer getInstance() {
        return TbsInitializer.Inner.instance;
    }

    // X5内核下载等相关的监听器。
    private List<CoreListener> coreListeners;
    // 监听 TBS 引擎初始化状态的回调。
    private List<TbsInitCallback> initCallbacks = new ArrayList<>();

    /**
     * Set only at the end of the first full init. It stops the settings, listeners and
     * initX5Environment from being applied a second time.
     */
    private boolean isCallInitMethod = false;

    /**
     * A null callback is allowed and is simply not stored. The callback is added before the guard
     * below, so on a repeat call made while the core is still starting, the pending SDK callback
     * will reach it.
     */
    public void init(Application application, TbsInitCallback callback){
        if(callback != null){
            initCallbacks.add(callback);
        }

        if(isCallInitMethod){
            // The others were told when the core finished: only this caller's callback is told now.
            if(QbSdk.isTbsCoreInited()){
                // On this path isX5 is passed as true directly, not the value the SDK reported on
                // the first start.
                if(callback != null){
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(true);
                }
            }
            return;
        }

        // 在调用TBS初始化、创建WebView之前进行如下配置
        HashMap<String, Object> map = new HashMap<String, Object>() {{
            put("use_speedy_classloader", true);
            // The dexloader-service entry is set only on API 22 (LOLLIPOP_MR1) and above; below
            // that the map holds just the speedy-classloader entry.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
                put("use_dexloader_service", false);
            }
        }};
        // The map is an anonymous HashMap subclass filled by its instance initializer. It is
        // handed over before the listeners are set and before initX5Environment is called.
        QbSdk.initTbsSettings(map);

        // 允许在非wifi网络下下载内核
        QbSdk.setDownloadWithoutWifi(true);

        // 设置X5日志拦截器，将X5内核产生的日志输出到Logcat
        QbSdk.setTbsLogClient(new TbsLogClient(application) {
            @Override
            public void i(String tagName, String message) {
                // Each level puts the SDK's own tag in front of the message and logs under this
                // class's TAG, so all engine output can be filtered by one tag.
                Log.i(TAG, tagName + " --> " + message);
            }

            @Override
            public void e(String tagName, String message) {
                Log.e(TAG, tagName + " --> " + message);
            }

            @Override
            public void w(String tagName, String message) {
                Log.e(TAG, tagName + " --> " + message);
            }

            @Override
            public void d(String tagName, String message) {
                Log.e(TAG, tagName + " --> " + message);
            }

            @Override
            public void v(String tagName, String message) {
                Log.e(TAG, tagName + " --> " + message);
            }
        });
        // Installed before initX5Environment is called. Each method reads coreListeners when the
        // event arrives, so listeners registered after init still get later events. While none has
        // ever been registered the list is null and events are only logged.
        QbSdk.setTbsListener(new TbsListener() {
            /**
             * 内核下载完成
             * @param i 错误码
             **/
            @Override
            public void onDownloadFinish(int i) {
                //tbs内核下载完成回调
                Log.d(TAG, "onDownloadFinish: progress = " + i);
                // Null entries, which registerCoreListener accepts, are skipped.
                if (coreListeners != null) {
                    for (CoreListener coreListener : coreListeners) {
                        if (coreListener != null) {
                            coreListener.onDownloadFinish(i);
                        }
                    }
                }
            }

            /**
             * 安装tbs内核完成
             * @param i 错误码
             **/
            @Override
            public void onInstallFinish(int i) {
                // tbs内核安装完成回调
                Log.d(TAG, "onInstallFinish: progress = " + i);
                if (coreListeners != null) {
                    for (CoreListener coreListener : coreListeners) {
                        if (coreListener != null) {
                            coreListener.onInstallFinish(i);
                        }
                    }
                }
            }

            /**
             * 下载进度监听
             * @param i 下载进度
             **/
            @Override
            public void onDownloadProgress(int i) {
                Log.d(TAG, "onDownloadProgress: progress = " + i);
                if (coreListeners != null) {
                    for (CoreListener coreListener : coreListeners) {
                        if (coreListener != null) {
                            coreListener.onDownloadProgress(i);
                        }
                    }
                }
            }
        });

        // 初始化X5内核环境，结果通过回调通知
        QbSdk.initX5Environment(application, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, "onCoreInitFinished");
                // initCallbacks is created with the field and never set to null. Null entries
                // added through registerInitCallback are skipped.
                if (initCallbacks != null) {
                    for (TbsInitCallback initCallback : initCallbacks) {
                        if (initCallback != null) {
                            initCallback.onCoreInitFinished();
                        }
                    }
                }
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                //x5内核初始化完成回调
                Log.d(TAG, "onViewInitFinished: isX5Core = " + isX5);
                if (initCallbacks != null) {
                    for (TbsInitCallback initCallback : initCallbacks) {
                        if (initCallback != null) {
                            initCallback.onViewInitFinished(isX5);
                        }
                    }
                }
            }
        });

        // Set only after all the calls above return. If any of them throws, the flag stays false
        // and a later init starts over from the beginning.
        isCallInitMethod = true;
    }

    /**
     * Creates the list on first use. Duplicates are kept, so a listener added twice is notified
     * twice. Returns this so registrations can be chained.
     */
    public TbsInitializer registerCoreListener(CoreListener coreListener){
        if(coreListeners == null){
            coreListeners = new ArrayList<>();
        }
        coreListeners.add(coreListener);

        return this;
    }

    /**
     * Removes one entry that matches by equals. An unknown listener, or a list that was never
     * created, leaves things unchanged.
     */
    public TbsInitializer unregisterCoreListener(CoreListener coreListener){
        if(coreListeners != null){
            coreListeners.remove(coreListener);
        }

        return this;
    }

    /**
     * Unlike init, this accepts null and does not answer a start that has already finished; a
     * callback added after the SDK has reported gets nothing from this call.
     */
    public TbsInitializer registerInitCallback(TbsInitCallback initCallback){
        initCallbacks.add(initCallback);

        return this;
    }

    public TbsInitializer unregisterInitCallback(TbsInitCallback initCallback){
        if(initCallbacks != null){
            initCallbacks.remove(initCallback);
        }

        return this;
    }

    /**
     * 监听 TBS 内核下载、安装过程中状态的回调
     */
    public interface CoreListener{
        /**
         * {@linkplain com.tencent.smtt.sdk.TbsListener}（内核下载结果监听）组件中{@linkplain com.tencent.smtt.sdk.TbsListener#onDownloadFinish(int)}的回调。
         * @param i 错误码
         */
        void onDownloadFinish(int i);

        /**
         * {@linkplain com.tencent.smtt.sdk.TbsListener}(内核安装结果监听)组件中{@linkplain com.tencent.smtt.sdk.TbsListener#onInstallFinish(int)}的回调。
         * @param i 错误码
         */
        void onInstallFinish(int i);

        /**
         * TBS内核下载进度监听{@linkplain com.tencent.smtt.sdk.TbsListener#onDownloadProgress(int)}
         * @param i 下载进度
         */
        void onDownloadProgress(int i);
    }
}
