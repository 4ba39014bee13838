/*
 * Screen for setting an account password, hosting a SetPwdFragment in bind mode and passing the
 * password it reports to SetPwdPresenter.bindPwd. The presenter toggles the waiting dialog through
 * setLoading, shows messages through showToast and calls setPwdSuccess when binding works. On
 * success the screen closes and, when it was opened from AccountActivity, continues to
 * UserInfoActivity. The back key is ignored, so the screen can only be left through skip or
 * success.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.ui.presenter.activity.home.SetPwdPresenter;
import com.sydalix.qoocam.ui.presenter.callback.SetPwdCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.dialog.BaseCenterRoundDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.SetPwdFragment;

import java.util.Map;

public class SetPwdActivity extends BaseActivity<SetPwdCallback, SetPwdPresenter> implements SetPwdCallback {
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    private WaitingDialog mWaitingDialog;
    /**
     * The extra holds the launching activity's class name, and setPwdSuccess compares it with
     * AccountActivity's.
     */
    public static final String KEY_FROM = "key_from";
    private String mFromActivity;
    @Override
    protected void initView() {
        Util.changeStatusBar(this, android.R.color.white, true);

        SetPwdFragment fragment = SetPwdFragment.newInstance(SetPwdFragment.Operation.BIND_PWD);
        // commitAllowingStateLoss lets the transaction go through even after the state has been
        // saved, at the cost of it being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mFromActivity = intent.getStringExtra(KEY_FROM);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip prompt appears until the user confirms it with its checkbox ticked;
                // after that, skip closes the screen immediately.
                if (SharedPreferencesUtils.getBoolean(SetPwdActivity.this, "s_key_pwd_show_skip", true)) {
                    showSkipDialog();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected SetPwdPresenter createPresenter() {
        return new SetPwdPresenter(this);
    }

    @Override
    public void onEvent(int event) {
        // A one-argument event is forwarded with null args, so the null check below always drops
        // it.
        onEvent(event, null);
    }

    @Override
    public void onEvent(int event, Map<String, String> args) {
        if(args == null) {
            return;
        }
        // 10: password entered in the fragment
        if(event == 10) {
            mPresenter.bindPwd(args.get("pwd"));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if(loading) {
            if(mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog(this, true);
            }
            mWaitingDialog.show();
        } else {
            if(mWaitingDialog != null) {
                mWaitingDialog.dismiss();
            }
        }
    }

    @Override
    public void showToast(String string) {
        NewToast.showCenterToast(this, string);
    }

    @Override
    public void setPwdSuccess() {
        // finish runs first; the follow-up screen opens only when KEY_FROM equals
        // AccountActivity's fully qualified class name.
        finish();
        if(!TextUtils.isEmpty(mFromActivity)) {
            if(mFromActivity.equals(AccountActivity.class.getName())) {
                startActivity(new Intent(this, UserInfoActivity.class));
            }
        }
    }

    private BaseCenterRoundDialog<CheckBox> mSkipDialog;

    private void showSkipDialog() {
        if (mSkipDialog == null) {
            // The anonymous subclass supplies the dialog's centre layout and returns its checkbox
            // as the handle view that the OK handler reads.
            mSkipDialog = new BaseCenterRoundDialog<CheckBox>(this) {

                @Override
                protected int getCenterLayoutResource() {
                    return R.layout.layout_has_no_prompt_tips;
                }

                @Override
                protected CheckBox initHandleView(View view) {
                    return (CheckBox) view.findViewById(R.id.box_not_again);
                }
            };
            mSkipDialog.setShowTitle(false);
            mSkipDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking the checkbox stores false under the skip-prompt key, so later skips
                    // close the screen without this dialog.
                    if (mSkipDialog.handleView().isChecked()) {
                        SharedPreferencesUtils.putBoolean(SetPwdActivity.this, "s_key_pwd_show_skip", false);
                    }
                    finish();
                }
            });
            mSkipDialog.setOkMsg(getString(R.string.skip));
            // Only the OK action is wired here; the cancel button just carries the settings label.
            mSkipDialog.setCancelMsg(getString(R.string.settings));
        }
        mSkipDialog.show();
    }
}
