package com.zalrevio.tbslib;

/**
 * TBS 初始化回调接口。
 */
public interface TbsInitCallback {
    /**
     * X5内核初始化完成的回调。
     */
    void onCoreInitFinished();

    /**
     * WebView内核初始化完成的回调。
     *
     * @param isX5 true表示已经切换到x5内核，false表示依然使用系统内核。
     */
    void onViewInitFinished(boolean isX5);
}
