/*
 * Hosts one of three profile editors (nickname, gender or region), chosen by an intent extra,
 * inside the fl_content container. The title-bar right button acts as Save: it reads the current
 * value from whichever fragment is shown and passes it to UserInfoEditPresenter. The presenter
 * reports back through the UserInfoEditCallback methods here, which toggle a waiting dialog,
 * enable or disable Save, retitle the screen and show toasts. After recreation, the existing
 * fragment is looked up instead of being added again.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.ActivityUserInfoEditBinding;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.ChangeAddressFragment;
import com.sydalix.qoocam.ui.view.fragment.ChangeGenderFragment;
import com.sydalix.qoocam.ui.view.fragment.ChangeUserNameFragment;

public class UserInfoEditActivity extends BaseActivity<UserInfoEditCallback, UserInfoEditPresenter> implements UserInfoEditCallback {
    private ActivityUserInfoEditBinding mBinding;

    /**
     * Intent key for an int choosing which editor to show; its value should be one of the PURPOSE_
     * constants.
     */
    public static final String EXTRA_PURPOSE = "extra_purpose";

    /**
     * 用户设置昵称
     */
    public static final int PURPOSE_CHANGE_NICKNAME = 1;

    /**
     * 用户选择性别
     */
    public static final int PURPOSE_CHANGE_GENDER = 2;


    /**
     * 用户编辑地址
     */
    public static final int PURPOSE_CHANGE_ADDRESS = 3;


    /**
     * Only the field matching purpose is ever assigned, so at most one of these three fragment
     * references is non-null.
     */
    private ChangeGenderFragment changeGenderFragment;

    private ChangeUserNameFragment changeUserNameFragment;

    private ChangeAddressFragment changeAddressFragment;

    /**
     * Read from the intent once in initData and then consulted by the Save click handler, so both
     * agree on which fragment to query.
     */
    private int purpose;


    /**
     * Created lazily on the first loading request and reused afterwards.
     */
    private WaitingDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This overload uses mBinding, so initView must already have bound the layout before this
        // call.
        initData(savedInstanceState);
    }

    @Override
    protected void initView() {
        this.mBinding = ActivityUserInfoEditBinding.bind(getRootView());
        Util.changeStatusBar(this, android.R.color.white, true);
        mBinding.titleBar.tvBtnRight.setVisibility(View.VISIBLE);
        mBinding.titleBar.tvBtnRight.setTextColor(getColorStateList(R.color.selector_color_user_info_edit_sava));
        mBinding.titleBar.tvBtnRight.setText(R.string.save);
    }

    @Override
    protected void initData() {

    }

    protected void initData(Bundle savedInstanceState) {
        AccountErrorCodeManager.getInstance().initErrMessages();
        Intent intent = getIntent();
        // A missing extra falls back to the nickname editor; a value outside 1 to 3 matches no
        // case, so no fragment is added and Save does nothing.
        purpose = intent.getIntExtra(EXTRA_PURPOSE, PURPOSE_CHANGE_NICKNAME);
        FragmentManager fm = getSupportFragmentManager();
        // On a fresh start the fragment is created and Save starts disabled until the presenter
        // calls enableSave(true).
        if (savedInstanceState == null) {
            switch (purpose) {

                case PURPOSE_CHANGE_NICKNAME: {
                    mBinding.titleBar.tvTitle.setText(R.string.change_username);
                    mBinding.titleBar.tvBtnRight.setEnabled(false);
                    changeUserNameFragment = new ChangeUserNameFragment();
                    fm.beginTransaction().replace(R.id.fl_content, changeUserNameFragment).commitAllowingStateLoss();
                }
                break;
                case PURPOSE_CHANGE_GENDER: {
                    mBinding.titleBar.tvTitle.setText(R.string.choose_gender);
                    mBinding.titleBar.tvBtnRight.setEnabled(false);
                    changeGenderFragment = new ChangeGenderFragment();
                    fm.beginTransaction().replace(R.id.fl_content, changeGenderFragment).commitAllowingStateLoss();
                }
                break;
                case PURPOSE_CHANGE_ADDRESS: {
                    mBinding.titleBar.tvTitle.setText(R.string.choose_region);
                    mBinding.titleBar.tvBtnRight.setEnabled(false);
                    changeAddressFragment = new ChangeAddressFragment();
                    fm.beginTransaction().replace(R.id.fl_content, changeAddressFragment).commitAllowingStateLoss();
                }
                break;
            }
        } else {
            // On recreation the fragment manager has already restored the fragment in fl_content,
            // so it is only fetched and cast to the type that purpose implies, rather than being
            // replaced by a fresh one.
            switch (purpose) {

                case PURPOSE_CHANGE_NICKNAME: {
                    mBinding.titleBar.tvTitle.setText(R.string.change_username);
                    changeUserNameFragment = (ChangeUserNameFragment) fm.findFragmentById(R.id.fl_content);
                }
                break;
                case PURPOSE_CHANGE_GENDER: {
                    mBinding.titleBar.tvTitle.setText(R.string.choose_gender);
                    changeGenderFragment = (ChangeGenderFragment) fm.findFragmentById(R.id.fl_content);
                }
                break;
                case PURPOSE_CHANGE_ADDRESS: {
                    mBinding.titleBar.tvTitle.setText(R.string.choose_region);
                    changeAddressFragment = (ChangeAddressFragment) fm.findFragmentById(R.id.fl_content);
                }
                break;
            }
        }
    }

    @Override
    protected void setListener() {
        mBinding.titleBar.titleBack.setOnClickListener(v -> onBackPressed());
        mBinding.titleBar.tvBtnRight.setOnClickListener(v -> {
            // Each branch skips a null fragment and a null or empty value (TextUtils.isEmpty
            // covers both), so the presenter only receives non-empty strings.
            switch (purpose) {

                case PURPOSE_CHANGE_NICKNAME: {
                    if (changeUserNameFragment != null) {
                        String userName = changeUserNameFragment.getUserName();
                        if(!TextUtils.isEmpty(userName)){
                            mPresenter.changeUserName(userName);
                        }
                    }
                }
                break;
                case PURPOSE_CHANGE_GENDER: {
                    if (changeGenderFragment != null) {
                        String gender = changeGenderFragment.getSelectGender();
                        if(!TextUtils.isEmpty(gender)){
                            mPresenter.changeGender(gender);
                        }

                    }
                }
                break;
                case PURPOSE_CHANGE_ADDRESS: {
                    if (changeAddressFragment != null) {
                        String address = changeAddressFragment.getAddress();
                        if(!TextUtils.isEmpty(address)){
                            mPresenter.changeAddress(address);
                        }
                    }
                }
                break;
            }
        });
    }

    @Override
    protected UserInfoEditPresenter createPresenter() {
        return new UserInfoEditPresenter();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Showing builds the dialog only if needed; hiding before any dialog exists does nothing.
        if (isLoading) {
            if (mWaitingDialog == null)
                mWaitingDialog = new WaitingDialog(this, true);
            mWaitingDialog.show();
        } else {
            if (mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        }
    }

    @Override
    public void enableSave(boolean isEnable) {
        // The presenter drives this, typically once the fragment input becomes valid, since
        // initData leaves Save disabled on a fresh start.
        mBinding.titleBar.tvBtnRight.setEnabled(isEnable);
    }

    @Override
    public void changeTitle(String title) {
        mBinding.titleBar.tvTitle.setText(title);
    }

    @Override
    public void showToast(String msg) {
        NewToast.showCenterToast(this, msg);
    }

    @Override
    public void onBackPressed() {
        // The address editor gets the first say: the activity only closes when its onBackPressed
        // returns true, otherwise the fragment handles the press itself. The title back arrow
        // routes through this method too.
        if (changeAddressFragment != null) {
            if (changeAddressFragment.onBackPressed())
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_user_info_edit;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }
}
