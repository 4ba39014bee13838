package com.sydalix.qoocam.ui.presenter.activity.home;

import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.ChangeAvatarCallback;

/**
 * 改变头像
 */
public class ChangeAvatarPresenter extends BasePresenter<ChangeAvatarCallback> {

}
