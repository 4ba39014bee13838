/*
 * Callback for a background encoder run, giving its state changes and its progress value.
 */
package com.sydalix.meidacore.converter;

/**
 * Progress and state of a background media task (an encoder run); object is the task.
 */
public interface AsyncTaskListener {
    enum STATE {
        IDLE, STARTED, FINISH, CANCEL, ERROR
    }

    void onStateChange(Object object, STATE state);

    void onProgressChange(Object object, float progress);
}
