/*
 * Stand-in for OkGo's GetRequest (OkGo is not served): runs the GET on OkHttp and answers the
 * callback on the main thread; a cancelled call answers nothing.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void execute(final Callback<T> callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).tag(tag).build();
        } catch (IllegalArgumentException e) {
            callback.onError(new Response<T>(null, e));
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(call, () -> callback.onError(new Response<T>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    T body = callback.convert(response);
                    post(call, () -> callback.onSuccess(new Response<>(body, null)));
                } catch (Exception e) {
                    post(call, () -> callback.onError(new Response<T>(null, e)));
                } finally {
                    response.close();
                }
            }

            private void post(Call call, Runnable runnable) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!call.isCanceled()) runnable.run();
                });
            }
        });
    }
}
