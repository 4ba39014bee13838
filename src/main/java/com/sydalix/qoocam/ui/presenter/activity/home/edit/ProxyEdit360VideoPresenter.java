/*
 * Base for commands that hold an Edit360VideoPresenter for their execute method to call.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

import com.sydalix.qoocam.ui.presenter.activity.edit.Edit360VideoPresenter;

public abstract class ProxyEdit360VideoPresenter extends ProxyPresenter<Edit360VideoPresenter> {

    public ProxyEdit360VideoPresenter(Edit360VideoPresenter presenter) {
        super(presenter);
    }
}
