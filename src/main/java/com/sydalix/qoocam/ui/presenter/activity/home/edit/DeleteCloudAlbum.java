/*
 * Command that stores a result consumer and album ids, then calls AlbumPresenter.deleteCloudAlbum
 * with both on execute.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;

import io.reactivex.functions.Consumer;

public class DeleteCloudAlbum extends ProxyAlbumPresenter {

    private Consumer<Integer> onNext;
    private String[] ids;

    public DeleteCloudAlbum(AlbumPresenter presenter) {
        super(presenter);
    }

    @Override
    public void execute() {
        mPresenter.deleteCloudAlbum(onNext, ids);
    }

    /**
     * The varargs ids arrive as an array that is kept by reference; a call with no ids stores an
     * empty array.
     */
    public void setParams(Consumer<Integer> onNext, String...ids){
        this.onNext = onNext;
        this.ids = ids;
    }

}
