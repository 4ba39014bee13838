/*
 * Base for commands that call methods on an AlbumPresenter passed in at construction.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;

public abstract class ProxyAlbumPresenter extends ProxyPresenter<AlbumPresenter> {

    public ProxyAlbumPresenter(AlbumPresenter presenter) {
        super(presenter);
    }

}
