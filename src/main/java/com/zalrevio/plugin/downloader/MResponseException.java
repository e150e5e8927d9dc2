package com.zalrevio.plugin.downloader;

import com.zalrevio.core.base.CallbackWrapper;

import org.json.JSONObject;

/**
 * A server's error answer (a non-zero "code" in the data).
 */
public class MResponseException extends Exception {
    private final int code;

    public MResponseException(int code, String message) {
        super(message);
        this.code = code;
    }

    public JSONObject toJson() {
        return CallbackWrapper.errorJSON(code, getMessage());
    }
}
