/*
 * Adds only a password set success report to the account event contract.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface SetPwdCallback extends AccountEventCallback {
    void setPwdSuccess();


}
