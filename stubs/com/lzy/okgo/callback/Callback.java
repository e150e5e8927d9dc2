/*
 * Stand-in for OkGo's callback (OkGo is not served): convert runs on OkHttp's thread, the other
 * calls on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class Callback<T> {

    public abstract T convert(okhttp3.Response response) throws Exception;

    public void downloadProgress(Progress progress) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
