/*
 * Callbacks that report an update's progress, transfer outcome and final success to a view.
 */
package com.sydalix.qoocam.model.camera.update;

public interface UpgradeViewCallBack {

    void updating();

    void transferComplete();

    void updateCompleteState(boolean isSuccess);

    void updateCurProgress(int progress, int max);

    void transferFailure(String errStr);
}
