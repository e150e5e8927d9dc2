/*
 * Runs blocking HTTP calls on one shared OkHttpClient with a 30 second connect timeout and a 60
 * second read timeout; get and post block the calling thread until the response headers arrive.
 * post builds its request with postRequest, which callers can also use to run the call themselves
 * through client().
 */
package com.zalrevio.core.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking requests through one OkHttpClient.
 */
public class OkHttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient client() {
        return CLIENT;
    }

    /**
     * The caller owns the returned Response and has to close it to free the connection.
     */
    public static Response get(String url) throws IOException {
        return CLIENT.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * Posts the body fields as a form, with the header fields as headers.
     */
    public static Response post(String url, Map<String, String> bodyFields, Map<String, String> headerFields) throws IOException {
        return CLIENT.newCall(postRequest(url, bodyFields, headerFields)).execute();
    }

    public static Request postRequest(String url, Map<String, String> bodyFields, Map<String, String> headerFields) {
        FormBody.Builder body = new FormBody.Builder();
        // Null maps are allowed: a null body gives an empty form, and null headers add nothing.
        if (bodyFields != null) {
            for (Map.Entry<String, String> field : bodyFields.entrySet()) {
                // String.valueOf turns a null value into the text "null" instead of throwing.
                body.add(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headerFields != null) {
            for (Map.Entry<String, String> field : headerFields.entrySet()) {
                // header() replaces any earlier value with the same name rather than adding a
                // second one.
                request.header(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        return request.build();
    }
}
