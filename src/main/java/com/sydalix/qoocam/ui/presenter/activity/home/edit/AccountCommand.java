/*
 * Single action that UserInfoPresenter.updateToken runs after storing a refreshed token.
 */
package com.sydalix.qoocam.ui.presenter.activity.home.edit;

public interface AccountCommand {

    void execute();

}
