package com.zalrevio.library_push_base.callback;

import com.zalrevio.library_push_base.bean.BindInfo;
import com.zalrevio.library_push_base.bean.ErrorInfo;

import java.util.Map;

public interface OnBindInfoCallback {
    void onResult(BindInfo bindInfo);

    /**
     * The errors by push channel, when not every channel bound in time.
     */
    void onError(Map<String, ErrorInfo> errors);
}
