/*
 * Keeps a presenter of type T in mPresenter for subclasses' execute to use.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

public abstract class ProxyPresenter<T> implements AccountCommand{

    protected T mPresenter;

    public ProxyPresenter(T v) {
        mPresenter = v;
    }

}
