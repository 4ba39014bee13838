/*
 * View contract that receives either a resolved effect path with its position, or a failure.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface SpecialEffectChoiceCallback extends BaseCallback {
    void effectSelected(String effectPath, int lastPosition);
    void loadingFail();
}
