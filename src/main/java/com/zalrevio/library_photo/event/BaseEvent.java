package com.zalrevio.library_photo.event;

/**
 * A picker result posted on EventBus: code 0 is success, CODE_CANCEL a cancel, others errors.
 */
public class BaseEvent<T> {
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = -1;
    public static final int CODE_CANCEL = -2;

    private final int code;
    private final String message;
    private final T result;

    public BaseEvent(int code, String message, T result) {
        this.code = code;
        this.message = message;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
