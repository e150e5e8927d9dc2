/*
 * Lets plugin subclasses end their RxJava streams when Cordova destroys the plugin.
 * bindToLifecycle returns a transformer that completes a stream once onDestroy emits the destroy
 * event on the subject.
 */
package com.zalrevio.core.rxlifecycle_cordova;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.zalrevio.core.base.BaseCordovaPlugin;

import io.reactivex.subjects.BehaviorSubject;

/**
 * A plugin whose streams end when it is destroyed.
 */
public abstract class RxBaseCordovaPlugin extends BaseCordovaPlugin {
    private static final String DESTROY = "destroy";
    private final BehaviorSubject<String> lifecycle = BehaviorSubject.create();

    protected <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bindUntilEvent(lifecycle, DESTROY);
    }

    @Override
    public void onDestroy() {
        // Emitted before the superclass teardown, so bound streams stop first.
        lifecycle.onNext(DESTROY);
        super.onDestroy();
    }
}
