/*
 * Edits the account username in a single text field. Filters reject emoji and other disallowed
 * characters with a toast and cap input at 20 characters, while a text watcher mirrors the text
 * into userName for the host, updates the counter and clear button, and reports whether save is
 * allowed. The field is prefilled with the account name after the watcher is attached, so the
 * prefill passes through the same watcher.
 */
package com.sydalix.qoocam.ui.view.fragment;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.databinding.FragmentChangeUsernameBinding;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.ui.presenter.activity.home.UserInfoEditPresenter;
import com.sydalix.qoocam.ui.presenter.callback.UserInfoEditCallback;
import com.sydalix.qoocam.ui.view.customview.textview.EmojiFilter;
import com.sydalix.qoocam.ui.view.customview.textview.UserNameFilter;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.listener.DefaultTextWatcher;

public class ChangeUserNameFragment
    extends BaseFragment<FragmentChangeUsernameBinding, UserInfoEditCallback, UserInfoEditPresenter> {

  private UserInfoEditCallback userInfoEditCallback;
  /**
   * Empty until the watcher first runs; read by the host through getUserName.
   */
  private String userName = "";

  public String getUserName() {
    return userName;
  }

  @Override
  protected FragmentChangeUsernameBinding getViewBinding(LayoutInflater inflater, ViewGroup viewGroup) {
    return FragmentChangeUsernameBinding.inflate(inflater, viewGroup, false);
  }

  @Override
  protected UserInfoEditPresenter createPresenter() {
    return null;
  }

  @Override
  protected void initView() {
    if (mBinding.getRoot().getContext() instanceof UserInfoEditCallback) {
      this.userInfoEditCallback = (UserInfoEditCallback) mBinding.getRoot().getContext();
    }
  }

  @Override
  protected void setListener() {
    // Filters apply in array order: emoji check, username character check, then the 20-character
    // cap; each rejection shows the same toast.
    mBinding.etUserName.setFilters(new InputFilter[]{
        new EmojiFilter() {
          @Override
          public void onUnsupportedEmoji(CharSequence source) {
            NewToast.showCenterToast(mBinding.etUserName.getContext(),
                getString(R.string.un_allowable_character));
          }
        },
        new UserNameFilter() {
          @Override
          public void onUnsupported(CharSequence source) {
            NewToast.showCenterToast(mBinding.etUserName.getContext(),
                getString(R.string.un_allowable_character));
          }
        }, new InputFilter.LengthFilter(20)
    }
    );
    mBinding.etUserName.addTextChangedListener(new DefaultTextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        userName = editable.toString();
        int length = editable.toString().length();
        mBinding.ivClearUsername.setVisibility(length > 0 ? View.VISIBLE : View.INVISIBLE);
        // For "abc" the counter reads "3 / 20"; length counts Java chars.
        mBinding.txUsernameLength.setText(String.format("%s / 20", length));
        if (userInfoEditCallback != null) {
          // Save is allowed for 1 to 20 characters; because the prefill also goes through here, a
          // non-empty account name enables save before any edit.
          userInfoEditCallback.enableSave(length > 0 && length <= 20);
        }
      }
    });

    // Clearing goes through the watcher, which hides the button, resets the counter and disables
    // save.
    mBinding.ivClearUsername.setOnClickListener(view -> mBinding.etUserName.setText(""));

    // Set after the watcher so the initial name updates the counter and clear button; an empty
    // account name leaves the field untouched.
    String username = KDAccountSingleton.getInstance().getUsername();
    if (!TextUtils.isEmpty(username)) {
      mBinding.etUserName.setText(username);
    }
  }

  @Override
  protected void initData() {

  }
}
