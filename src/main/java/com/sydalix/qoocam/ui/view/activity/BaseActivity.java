/*
 * Base class for screens that pair with a presenter. onCreate first requests portrait or reverse
 * portrait depending on whether the connected camera's type is 260. It then builds the content
 * either from a layout resource or, in immersive fullscreen, from a view the subclass supplies.
 * After that it creates the presenter, initializes views, attaches the presenter, loads data and
 * wires listeners, in that order; onDestroy detaches the presenter. onResume and onPause report
 * page start and end to MobclickAgent analytics under the local class name.
 */
package com.sydalix.qoocam.ui.view.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Activity的基类 提供自定义一些规范
 *
 */

public abstract class BaseActivity<V, T extends BasePresenter<V>> extends FragmentActivity {

    /**
     * Created in onCreate by createPresenter and attached to this activity as its V view; may be
     * null.
     */
    protected T mPresenter;
    protected View mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Rhino camera连接时，设置反向竖屏显示
        if (CameraManager.getInstance().checkCameraConnect()
                && CameraManager.getInstance().getCameraType() == 260) {
            processRhinoCameraConnected(true);
        } else {
            processRhinoCameraConnected(false);
        }
        // The orientation request above is made before the superclass onCreate runs;
        // checkScreenOrientation below is an empty hook here that subclasses may fill in.
        super.onCreate(savedInstanceState);
        checkScreenOrientation();
        int id = getLayoutResourceId();
        // A layout id of -1 means the subclass builds its own view through getLayoutView; on that
        // path mRootView is not set here, so getRootView returns null unless the subclass assigns
        // it.
        if (id == -1) {
            setImmersiveSticky();
            // When the system clears the fullscreen flag, for example after the user swipes the
            // bars into view, the listener reapplies the immersive flags so the screen returns to
            // fullscreen.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    (visibility) -> {
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setImmersiveSticky();
                        }
                    });
            setContentView(getLayoutView());
        } else {
            LayoutInflater mInflater = getLayoutInflater();
            // Inflated with a null parent and attached afterwards by setContentView, so the root
            // is not added to any container during inflation.
            mRootView = mInflater.inflate(id, null, false);
            setContentView(mRootView);
            changeStatusBarStatus();
        }
        // The presenter is created before initView but attached only after it, so initView must
        // not depend on the presenter having its view; initData and setListener run after
        // attachment.
        mPresenter = createPresenter();
        initView();
        if (mPresenter != null) {
            // Unchecked cast: a subclass must implement V itself, otherwise the mismatch surfaces
            // later wherever the presenter uses its view.
            mPresenter.attachView((V) this);
        }
        initData();
        setListener();
    }

    /**
     * Returning null is allowed; onCreate then skips attachView.
     */
    protected abstract T createPresenter();

    /**
     * Return -1 to use getLayoutView instead of inflating a resource.
     */
    protected abstract int getLayoutResourceId();

    protected abstract View getLayoutView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected void checkScreenOrientation() {
    }

    /**
     * The activityOnX helpers call the FragmentActivity lifecycle methods directly, so a subclass
     * calling, say, activityOnResume bypasses this class's overrides, including the analytics
     * calls.
     */
    protected void activityOnCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void activityOnStart() {
        super.onStart();
    }

    protected void activityOnResume() {
        super.onResume();
    }

    protected void activityOnPause() {
        super.onPause();
    }

    protected void activityOnStop() {
        super.onStop();
    }

    protected void activityOnDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visible period is reported under
        // the same page name.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getLocalClassName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in onCreate, mPresenter may be null when createPresenter returns null.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 确定系统状态栏和底部导航栏的时候用。
     */
    protected void setImmersiveSticky() {
        // Lays out behind the status and navigation bars, hides both, and lets them reappear only
        // briefly after a swipe.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.white, true);
    }

    protected void showLossConnectDialog() {

    }

    /**
     * true gives an upside-down portrait screen, false a normal portrait one.
     */
    protected void processRhinoCameraConnected(boolean isConnected) {
        if (isConnected) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected View getRootView() {
        return mRootView;
    }
}
