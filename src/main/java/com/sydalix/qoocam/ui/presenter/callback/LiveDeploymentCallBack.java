/*
 * View contract for setting up a live stream: binding state, push URL and code name, saved
 * parameters, errors and the chosen platform. Its two String getters let the presenter read the
 * selected platform and another platform's push URL back from the screen.
 */
package com.sydalix.qoocam.ui.presenter.callback;

public interface LiveDeploymentCallBack {
    void showWaitDialog();

    void showNotBind();

    void faceBookNotBind();

    void refreshLiveConfig(String pushURL, String codeName);

    void saveLiveParameterState(boolean isSuccess);

    void getLiveUserNameSuccess(String name);

    /**
     * Opens a settings screen with a type, a header, a checked index and the items that index
     * refers to.
     */
    void startCameraParamsSettingActivity(int type, String headName, int checkPosition, String[] items);

    void unBindSuccess(boolean isSuccess);

    void getLivePathError(int errorCode);

    void getLivePathErrorMessage(String url);

    void showLiveDescription(String description);

    void initLayout();

    void notifyDataSetChanged();

    String getSelectedPlatform();

    void dismissWaitDialog();

    String getOtherPlatformPushUrl();
}
