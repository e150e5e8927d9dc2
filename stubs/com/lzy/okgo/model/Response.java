/*
 * Stand-in for OkGo's Response (OkGo is not served): a body or the exception that ended the call.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public Throwable getException() {
        return exception;
    }
}
