/*
 * Callbacks through which an upgrade reports transfer progress, transfer failure or completion,
 * the upgrading phase and the final result.
 */
package com.sydalix.qoocam.module.update;

public interface UpgradeViewCallBack {
    public void updateCurProgress(int progress, int tag);

    public void transferFailure(String Errorinfo);

    public void updateCompleteState(boolean sataus);

    public void updating();

    public void transferComplete();
}
