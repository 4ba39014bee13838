/*
 * Callback for one async result; only onSuccess must be overridden.
 */
package com.sydalix.common.io;

public abstract class ResultCallBack<T> {
    public void onBefore() {
    }

    public abstract void onSuccess(T object);

    public void onError() {

    }
}
