/*
 * Presenter typed to a FragmentCallback view that adds no behaviour of its own to BasePresenter.
 */
package com.sydalix.qoocam.ui.presenter.fragment;

import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.FragmentCallback;

public class FragmentPresenter extends BasePresenter<FragmentCallback> {

}
