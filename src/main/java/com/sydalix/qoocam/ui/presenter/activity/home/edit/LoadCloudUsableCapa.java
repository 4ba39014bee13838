/*
 * Parameterless command that calls AlbumPresenter.loadCloudUsableCapa each time execute runs.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;

public class LoadCloudUsableCapa extends ProxyAlbumPresenter {

    public LoadCloudUsableCapa(AlbumPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.loadCloudUsableCapa();
    }

}
