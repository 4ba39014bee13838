/*
 * Base fragment that fixes the setup order for its subclasses. `onCreate` makes the presenter and
 * then calls `initData`. `onCreateView` inflates the binding, calls `initView` and then
 * `setListener`, and finally attaches the presenter with the fragment itself as its view. The
 * binding lives only between `onCreateView` and `onDestroyView`. The presenter is detached only in
 * `onDestroy`.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;

public abstract class BaseFragment<T extends ViewBinding, U, V extends BasePresenter<U>> extends Fragment {

    protected T mBinding;
    protected V mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists before `initData` runs, so subclasses can use it there, but the
        // binding does not exist yet at that point.
        mPresenter = createPresenter();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogU.d("onCreateView");
        mBinding = getViewBinding(inflater, container);
        // The root consumes every touch that reaches it, so taps on empty areas do not fall
        // through to views under this fragment.
        mBinding.getRoot().setClickable(true);
        mBinding.getRoot().setOnTouchListener((v, event) -> true);
        initView();
        setListener();
        if (mPresenter != null) {
            // Unchecked cast: the subclass must implement `U`, or the presenter fails when it uses
            // its view.
            mPresenter.attachView((U) this);
        }
        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    protected abstract V createPresenter();

    protected abstract T getViewBinding(LayoutInflater inflater, ViewGroup container);

    protected abstract void initView();

    protected abstract void setListener();

    protected abstract void initData();
}
