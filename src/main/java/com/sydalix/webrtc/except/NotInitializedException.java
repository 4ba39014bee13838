/*
 * Unchecked, so callers of Instance need not declare it; SocketManager catches it and drops
 * messages that arrive before the kit exists.
 */
package com.sydalix.webrtc.except;

/**
 * SkyEngineKit.Instance() was called before SkyEngineKit.init().
 */
public class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
        super("SkyEngineKit not initialized, call SkyEngineKit.init() first");
    }
}
