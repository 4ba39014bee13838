/*
 * Specializes EffectChoiceFragment so that choosing an effect asks SpecialEffectChoicePresenter to
 * load its source instead of applying it at once. The presenter reports back through
 * SpecialEffectChoiceCallback: loading state, toasts, failure, finishing the activity, and the
 * chosen effect. The presenter is attached in initData and detached in onDestroyView. The chosen
 * effect is forwarded to the host's mCallBack, which must implement the nested Callback.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.ui.presenter.callback.SpecialEffectChoiceCallback;
import com.sydalix.qoocam.ui.presenter.fragment.SpecialEffectChoicePresenter;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;

public class SpecialEffectChoiceFragment extends EffectChoiceFragment
        implements SpecialEffectChoiceCallback {

    private SpecialEffectChoicePresenter mPresenter;

    /**
     * The type is stored under "fragment_type" in the arguments, so it is kept when the fragment
     * is recreated.
     */
    public static SpecialEffectChoiceFragment newInstance(int type) {
        SpecialEffectChoiceFragment fragment = new SpecialEffectChoiceFragment();
        Bundle b = new Bundle();
        b.putInt("fragment_type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initData() {
        super.initData();
        mPresenter = new SpecialEffectChoicePresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    protected void onEffectChoice(int position) {
        // A tap is dropped when TimeTools.isFastClick(400) reports a fast click, before the
        // highlight or the load is touched.
        if (TimeTools.isFastClick(400)) {
            return;
        }
        // The highlight moves at once, before the presenter finishes loading.
        mFilerAdapter.setCurSelectPosition(position);
        mPresenter.loadEffectSource(position);
    }

    private SaveDialog mWaitingDialog;

    /**
     * One dialog is built lazily and reused. Consuming the back-key press stops the user from
     * dismissing it while loading runs.
     */
    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            if (mWaitingDialog == null) {
                mWaitingDialog = new SaveDialog.Builder(getActivity())
                        .create();
                mWaitingDialog.setMessage(getString(R.string.str_loading));
                mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                    }
                    return false;
                });
            }
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        }
    }

    @Override
    public void showToast(String text) {
        NewToast.showCenterToast(getActivity(), text);
    }

    @Override
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void effectSelected(String effect, int type) {
        // The loading dialog is hidden before the result is handed on.
        setLoading(false);
        if (mCallBack != null) {
            ((Callback) mCallBack).effectSelected(effect, type);
        }
    }

    @Override
    public void loadingFail() {
        showToast(getString(R.string.loading_fail));
    }

    public interface Callback extends FilterCallBack {

        /**
         * Empty default, so hosts of this fragment need only implement effectSelected.
         */
        @Override
        default void setEffectMode(int position, int val) {

        }

        void effectSelected(String effect, int type);
    }
}
