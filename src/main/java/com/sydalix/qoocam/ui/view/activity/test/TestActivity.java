/*
 * Shows VlogSetFragment in its live UI mode inside the test_fragment container, with a
 * TestPresenter built in createPresenter. initView creates the fragment, gives it a VlogManager
 * built from null and passes it to showFragment; the remaining overrides do nothing.
 */
package com.sydalix.qoocam.ui.view.activity.test;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.vlog.VlogManager;
import com.sydalix.qoocam.ui.presenter.activity.test.TestPresenter;
import com.sydalix.qoocam.ui.presenter.callback.TestCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.fragment.VlogSetFragment;

public class TestActivity extends BaseActivity<TestCallBack, TestPresenter> implements TestCallBack {

  @Override
  protected void setListener() {

  }

  private VlogSetFragment mVlogSetFragment = null;

  @Override
  protected void initData() {
  }

  @Override
  protected void initView() {
    mVlogSetFragment = VlogSetFragment.newInstance(VlogSetFragment.VLOG_LIVE_UI);
    mVlogSetFragment.setVlogManager(new VlogManager(null));

    showFragment(mVlogSetFragment, R.id.test_fragment);
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_test;
  }

  @Override
  public void ChangeState(int state) {

  }

  @Override
  protected View getLayoutView() {
    return null;
  }

  @Override
  protected TestPresenter createPresenter() {
    return new TestPresenter(TestActivity.this);
  }

  private void showFragment(Fragment targetFragment, int containerViewId) {
    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
    // A fragment that is already added is only shown; otherwise it replaces whatever the container
    // holds, under the fragment's own tag.
    if (targetFragment.isAdded()) {
      fragmentTransaction.show(targetFragment);
    } else {
      fragmentTransaction.replace(containerViewId, targetFragment, targetFragment.getTag());
    }
    // commitAllowingStateLoss lets the commit go through even after the activity state has been
    // saved, at the cost of the change being lost if that state is restored.
    fragmentTransaction.commitAllowingStateLoss();
  }
}
