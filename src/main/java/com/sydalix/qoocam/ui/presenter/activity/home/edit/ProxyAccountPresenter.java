/*
 * Base for commands that call methods on an AccountPresenter passed in at construction.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.home.AccountPresenter;

public abstract class ProxyAccountPresenter extends ProxyPresenter<AccountPresenter> {

    public ProxyAccountPresenter(AccountPresenter presenter) {
        super(presenter);
    }
}
