/*
 * Reports the outcome of ICamera.connect: either success, or failure with a message.
 */
package com.sydalix.camera;

public interface ICameraConnectCallBack {
    void cameraConnectSuccess();
    void cameraConnectFailure(String msg);
}
