/*
 * Lets the user pick one of three gender codes, "M", "F" or "U", each shown as a selectable text
 * view. The starting choice is the account's gender, or the choice saved before recreation, and
 * getSelectGender lets the host read the current pick. Save is enabled only while the pick differs
 * from the account value.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalix.qoocam.databinding.FragmentChangeGenderBinding;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;

public class ChangeGenderFragment
    extends BaseFragment<FragmentChangeGenderBinding, UserInfoEditCallback, UserInfoEditPresenter> {

  /**
   * Bundle key for the pending pick.
   */
  private static final String KEY_SAVE_GENDER = "Gender";

  private UserInfoEditCallback userInfoEditCallback;
  private String selectGender;
  private String mGender;

  public String getSelectGender() {
    return selectGender;
  }

  @Override
  protected FragmentChangeGenderBinding getViewBinding(LayoutInflater layoutInflater,
                                                       ViewGroup container) {
    return FragmentChangeGenderBinding.inflate(layoutInflater, container, false);
  }

  @Override
  protected UserInfoEditPresenter createPresenter() {
    return null;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    initView(savedInstanceState);
    return view;
  }

  @Override
  protected void initData() {

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString(KEY_SAVE_GENDER, selectGender);
    super.onSaveInstanceState(outState);
  }

  private void initView(Bundle savedInstanceState) {
    mGender = KDAccountSingleton.getInstance().getGender();
    if (savedInstanceState == null) {
      selectGender = mGender;
    } else {
      // Falls back to the account gender when the key is missing or holds null.
      selectGender = savedInstanceState.getString(KEY_SAVE_GENDER, mGender);
    }
    // Any other value, including null, leaves no option selected.
    if ("M".equals(selectGender)) {
      mBinding.tvMan.setSelected(true);
    } else if ("F".equals(selectGender)) {
      mBinding.tvFemale.setSelected(true);
    } else if ("U".equals(selectGender)) {
      mBinding.tvSecrecy.setSelected(true);
    }
  }

  @Override
  protected void initView() {
    // The callback is set only when the host implements UserInfoEditCallback; without it save
    // state is never reported.
    if (mBinding.getRoot().getContext() instanceof UserInfoEditCallback) {
      this.userInfoEditCallback = (UserInfoEditCallback) mBinding.getRoot().getContext();
    }
  }

  @Override
  protected void setListener() {
    mBinding.tvMan.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        updateSaveEnable("M");
        checkSelect(mBinding.tvMan);
      }
    });

    mBinding.tvFemale.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        updateSaveEnable("F");
        checkSelect(mBinding.tvFemale);
      }
    });

    mBinding.tvSecrecy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        updateSaveEnable("U");
        checkSelect(mBinding.tvSecrecy);
      }
    });
  }

  private void updateSaveEnable(String gender) {
    selectGender = gender;
    if (userInfoEditCallback != null) {
      // A pick equal to the account value disables save: with account "F", tapping "F" disables
      // and "M" enables. A null account gender never equals a tapped code, so any tap enables
      // save.
      userInfoEditCallback.enableSave(!gender.equals(mGender));
    }
  }

  /**
   * Clears all three before selecting one so exactly one option shows as selected.
   */
  private void checkSelect(TextView tv) {
    mBinding.tvMan.setSelected(false);
    mBinding.tvFemale.setSelected(false);
    mBinding.tvSecrecy.setSelected(false);
    tv.setSelected(true);
  }
}
