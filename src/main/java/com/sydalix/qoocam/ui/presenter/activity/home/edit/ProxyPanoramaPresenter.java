/*
 * Base for commands that hold a PanoramaPresenter for their execute method to call.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.edit.PanoramaPresenter;

public abstract class ProxyPanoramaPresenter extends ProxyPresenter<PanoramaPresenter> {

    public ProxyPanoramaPresenter(PanoramaPresenter v) {
        super(v);
    }
}
