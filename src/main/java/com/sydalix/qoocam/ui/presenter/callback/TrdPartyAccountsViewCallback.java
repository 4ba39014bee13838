/*
 * View contract driven while binding and unbinding third-party accounts: dialogs, notices and
 * account list refreshes.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface TrdPartyAccountsViewCallback {
    void initLayout();

    void initLayoutFail();

    void notifyAccountsDataChanged();

    /**
     * TrdPartyAccountsPresenter passes 2 for errors and 3 for successes.
     */
    void showNotice(String notice, int state);

    void showLoadingDialog(String title);

    void dismissLoadingDialog();

    void showWarningDialog(String title);
}
