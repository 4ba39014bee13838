/*
 * Command that stores an album type and a LoadAlbumCallback, then runs
 * AlbumPresenter.loadCloudAlbum with them; setParams takes the type first and the callback second,
 * matching that call.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;

public class LoadCloudAlbum extends ProxyAlbumPresenter {

    private AlbumPresenter.LoadAlbumCallback mCallback;
    private String mType;

    public LoadCloudAlbum(AlbumPresenter albumPresenter) {
        super(albumPresenter);
    }

    @Override
    public void execute() {
        mPresenter.loadCloudAlbum(mType, mCallback);
    }

    public void setParams(String type, AlbumPresenter.LoadAlbumCallback onNext){
        mType = type;
        mCallback = onNext;
    }

}
