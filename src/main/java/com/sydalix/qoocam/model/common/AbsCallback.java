/*
 * Generic callback for an operation's start, percent progress and success, and for a failure that
 * carries a T.
 */
package com.sydalix.qoocam.model.common;

public abstract class AbsCallback<T> {

    public abstract void onSuccess();

    public abstract void onStart();

    public abstract void onProgress(int percent);

    public abstract void onFailed(T t);
}
