/*
 * Acts as one process-wide push front end. init works out the device maker from Build fields,
 * starts listening for registration broadcasts, and starts the Xiaomi client plus at most one
 * maker-specific client, each loaded by class name. Each client's outcome arrives through
 * RegisterMgr broadcasts and lands in the static pushChannels map (tokens) or the pushErrors map,
 * both keyed by channel name. getBindInfo polls these maps once a second until every client has a
 * token, or gives up after fifteen ticks and passes on the errors. init must run before connect
 * and getBindInfo, because both read the client list that init fills.
 */
package com.zalrevio.library_push_base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.library_push_base.base.IPushClient;
import com.zalrevio.library_push_base.bean.BindInfo;
import com.zalrevio.library_push_base.bean.ErrorInfo;
import com.zalrevio.library_push_base.bean.Manufacturer;
import com.zalrevio.library_push_base.bean.PushChannel;
import com.zalrevio.library_push_base.callback.OnBindInfoCallback;
import com.zalrevio.library_push_base.callback.RegisterListener;
import com.zalrevio.library_push_base.utils.RegisterMgr;
import com.zalrevio.library_push_base.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class Push implements IPushClient {
    private static final String TAG = "Push";
    /**
     * Holds the clients that were created and initialised; its size is the number of tokens
     * getBindInfo waits for.
     */
    private static final List<IPushClient> pushClients = new ArrayList<>();
    /**
     * Device tokens keyed by channel name. The broadcast listener writes them and the polling
     * thread reads them, which is why this is a concurrent map.
     */
    private static final Map<String, String> pushChannels = new ConcurrentHashMap<>();
    //以pushChannel为key，errorInfo为value
    private static final Map<String, ErrorInfo> pushErrors = new ConcurrentHashMap<>();
    /**
     * Subscription of the running getBindInfo poll, kept so that a new poll or destroy can cancel
     * it.
     */
    private Disposable mDisposable;
    private Manufacturer manufacturer;

    private Push() {
    }

    public static Push getInstance() {
        return SingletonHolder.sPush;
    }

    @Override
    public void init(Application application) {
        // Returns without touching any state when Utils.shouldInit rejects this application.
        if (!Utils.shouldInit(application)) {
            return;
        }

        // Drops the results of any earlier init, so getBindInfo compares only this run's clients
        // with this run's tokens.
        pushClients.clear();
        pushChannels.clear();
        pushErrors.clear();

        // Uses the manufacturer, falls back to the model, then to "other". Lower-casing matches
        // the enum constant names: for example, "Vivo " becomes "vivo" and selects
        // Manufacturer.vivo.
        String manufacturerKey;
        if (!TextUtils.isEmpty(Build.MANUFACTURER)) {
            manufacturerKey = Build.MANUFACTURER.trim().toLowerCase();
        } else if (!TextUtils.isEmpty(Build.MODEL)) {
            manufacturerKey = Build.MODEL.trim().toLowerCase();
        } else {
            manufacturerKey = "other";
        }

        try {
            this.manufacturer = Manufacturer.valueOf(manufacturerKey);
        } catch (IllegalArgumentException e) {
            // No constant matched, for example "samsung": falls back to other and stores the raw
            // key in real, which getBindInfo reports.
            this.manufacturer = Manufacturer.other;
            this.manufacturer.real = manufacturerKey;
        }

        // Each registration result is put into one of the two maps by channel name; a repeated
        // success for the same channel overwrites the earlier token.
        RegisterMgr.register(application, new RegisterListener() {
            @Override
            public void onSuccess(PushChannel pushChannel, String deviceToken) {
                pushChannels.put(pushChannel.name(), deviceToken);
            }

            @Override
            public void onFail(PushChannel pushChannel, ErrorInfo errorInfo) {
                pushErrors.put(pushChannel.name(), errorInfo);
            }
        });

        // The Xiaomi client is tried on every device and added without an isSupport check; if
        // generateInstance yields null, it is left out.
        IPushClient miPushClient = (IPushClient) Utils.generateInstance("com.zalrevio.push_xiaomi.XiaomiPushClient");
        if (miPushClient != null) {
            miPushClient.init(application);
            pushClients.add(miPushClient);
        }

        // Only the four makers below get a vendor client, and it is added only when its isSupport
        // returns true.
        IPushClient vendorPushClient = null;
        switch (manufacturer) {
            case vivo:
                vendorPushClient = (IPushClient) Utils.generateInstance("com.zalrevio.push_vivo.VivoPushClient");
                break;
            case huawei:
                vendorPushClient = (IPushClient) Utils.generateInstance("push.HuaweiPushClient");
                break;
            case meizu:
                vendorPushClient = (IPushClient) Utils.generateInstance("com.zalrevio.push_meizu.MeizuPushClient");
                break;
            case oppo:
                vendorPushClient = (IPushClient) Utils.generateInstance("com.zalrevio.push_oppo.OppoPushClient");
                break;
        }
        if (vendorPushClient != null && vendorPushClient.isSupport(application)) {
            vendorPushClient.init(application);
            pushClients.add(vendorPushClient);
        }
        Utils.createNotificationChannel(application);
    }

    @Override
    public boolean isSupport(Application application) {
        return true;
    }

    @Override
    public void connect(Activity activity) {
        if (pushClients != null && !pushClients.isEmpty()) {
            for (IPushClient pushClient : pushClients) {
                pushClient.connect(activity);
            }
        }
    }

    @Override
    public void destroy() {
        if (pushClients != null && !pushClients.isEmpty()) {
            for (IPushClient pushClient : pushClients) {
                pushClient.destroy();
            }
        }

        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    public void getBindInfo(final Context context, @NonNull final OnBindInfoCallback onBindInfoCallback) {
        // With no clients nothing could ever report, so the method logs and returns without
        // calling the callback.
        if (pushClients.size() <= 0) {
            Log.e(TAG, "请检查配置");
            return;
        }

        // Emits 0 through 14, one per second, on RxJava's default computation scheduler, so the
        // callback runs off the main thread.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(15)
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Cancels any earlier poll, so at most one poll is running at a time.
                        if (mDisposable != null) {
                            mDisposable.dispose();
                        }
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        Log.d(TAG, "count: " + value + ", pushChannels: " + pushChannels.toString());
                        // A failed channel adds to pushErrors, not pushChannels. So with two
                        // clients and one failure the sizes stay at 2 and 1 until the last tick,
                        // and then onComplete reports the errors. A match disposes here, so
                        // onComplete never runs and onResult and onError do not both fire.
                        if (pushClients.size() == pushChannels.size()) {
                            BindInfo bindInfo = new BindInfo();
                            bindInfo.setApplicationId(context.getPackageName());
                            bindInfo.setManufacturer(manufacturer.getReal());
                            bindInfo.setPushChannel(pushChannels);
                            onBindInfoCallback.onResult(bindInfo);
                            mDisposable.dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Reached only after all 15 ticks pass without a match.
                        onBindInfoCallback.onError(pushErrors);
                    }
                });

    }

    private static class SingletonHolder {
        private static final Push sPush = new Push();
    }


}
