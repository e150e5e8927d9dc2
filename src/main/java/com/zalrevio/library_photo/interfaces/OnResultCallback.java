/*
 * Reports an outcome as a result, an error code, or cancel.
 */
package com.zalrevio.library_photo.interfaces;

public interface OnResultCallback<T> {
    void onResult(T result);

    void onError(int code, String message);

    void onCancel();
}
