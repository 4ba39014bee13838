/*
 * Declares four effect operations: init, an isInit readiness query, onDraw and release.
 */
package com.sydalix.meidacore.renderer;

public interface IEffect {
    void init();

    boolean isInit();

    void onDraw();

    void release();
}
