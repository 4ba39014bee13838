/*
 * Single hook through which a view receives an integer state change.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface TestCallBack {
    void ChangeState(int state);
}
