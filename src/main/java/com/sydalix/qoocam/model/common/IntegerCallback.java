/*
 * Callback whose failure carries an Integer error code. Only onSuccess must be implemented: a
 * failure is logged, and start and progress are ignored.
 */
package com.sydalix.qoocam.model.common;

import com.sydalix.common.util.LogU;

public abstract class IntegerCallback extends AbsCallback<Integer> {

    @Override
    public abstract void onSuccess();

    @Override
    public void onFailed(Integer errCode) {
        LogU.e("ErrCode is -----> " + errCode);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(int percent) {

    }
}
