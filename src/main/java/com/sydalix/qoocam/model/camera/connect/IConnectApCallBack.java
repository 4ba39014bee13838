/*
 * Receives the outcome of an access-point connection attempt from ConnectApService.
 */
package com.sydalix.qoocam.model.camera.connect;

/**
 * connect ap callBack
 *
 */
public interface IConnectApCallBack {
    void onSuccess();

    void onFailure();

    void onLost();
}
