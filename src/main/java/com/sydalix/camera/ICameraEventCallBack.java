package com.sydalix.camera;

/**
 * The interface of the callback for camera event notify.
 */
public interface ICameraEventCallBack {

    /**
     * This will be called when events have been arrived in the camera.
     *
     * @param event The definition of the event is located in {@link KDEvent}
     * @param arg  This parameter is related to the event.
     */
    void eventNotify(int event, Object arg);
}
