/*
 * Declares callbacks for a failed connection attempt and for an error.
 */
package com.sydalix.unicorn.communicate.base;

public interface OnStateChangeListener {
    void onConnectFailed();

    void onError(Exception exception);
}
