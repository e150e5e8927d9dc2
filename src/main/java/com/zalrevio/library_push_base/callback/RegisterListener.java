/*
 * Callback for one channel's registration result: either a device token or an ErrorInfo.
 */
package com.zalrevio.library_push_base.callback;

import com.zalrevio.library_push_base.bean.ErrorInfo;
import com.zalrevio.library_push_base.bean.PushChannel;

public interface RegisterListener {
    void onSuccess(PushChannel pushChannel, String deviceToken);

    void onFail(PushChannel pushChannel, ErrorInfo errorInfo);
}
