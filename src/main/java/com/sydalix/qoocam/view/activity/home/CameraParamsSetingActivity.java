/*
 * Shows the options of one camera parameter as a list, lets the user pick one, and returns the
 * picked index as the result code when the back button is tapped. initData reads the parameter's
 * item index, title, current selection and option strings from the launching Intent, then hands
 * the options and item index to the presenter. Each list tap updates the local index, the adapter
 * and the presenter position together. The presenter calls back into the cache-path methods, which
 * ask for confirmation, start the move behind a progress dialog, update it and close it.
 */
package com.sydalix.qoocam.view.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.home.CameraParamsSetingPresenter;
import com.sydalix.qoocam.presenter.callback.CameraParamsSetingCallBack;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.adapter.ParamsSettingAdapter;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;

/**
 * 相机参数设置界面
 */
public class CameraParamsSetingActivity extends BaseActivity<CameraParamsSetingCallBack,CameraParamsSetingPresenter>
                                            implements CameraParamsSetingCallBack{

    private ListView mLvParams = null;//参数列表
    private TextView mTitltName = null;//参数列表名字
    private Button mBtnBack = null;//返回按钮

    /**
     * Starts from the Intent's "current_select_index" (0 if absent) and is overwritten on every
     * list tap, so it always holds the last choice.
     */
    private int mCurSelectIndex = 0;//参数当前选择的index
    private String mTitle = "";//参数名字
    private String[] mData = null;//参数内容
    private ParamsSettingAdapter mAdapter = null;
    private int mCurItemIndex = 0;//拍摄参数设置点击进来的就有index
    private StyleDialog mChangeCachePathConfirmDialog = null;//更改缓存路径的提示框
    private ProgressDialog mMoveProgressDialog = null;//移动缓存路径的进度条
    /**
     * Holds the index from the most recent showChangeCachePathConfirmDialog call; the dialog and
     * its callback are built once and reused, so the OK handler must read this field rather than a
     * value captured when the callback was first made.
     */
    private int mTempCachePathIndex = 0;


    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_params;
    }

    @Override
    protected void initView() {
        mLvParams = (ListView)findViewById(R.id.list_params);
        mTitltName = (TextView)findViewById(R.id.set_title_value);
        mBtnBack = (Button)findViewById(R.id.set_title_back);
    }

    @Override
    protected void initData() {
        Intent tmpIntent = getIntent();
        // Missing int extras fall back to 0, while missing string extras leave mTitle and mData
        // null.
        mCurItemIndex = tmpIntent.getIntExtra("item_index",0);
        mTitle = tmpIntent.getStringExtra("item_title");
        mCurSelectIndex = tmpIntent.getIntExtra("current_select_index",0);
        mData = tmpIntent.getStringArrayExtra("arry_data");

        // The same mData array goes to both the adapter and the presenter, so list positions and
        // presenter positions refer to the same entries.
        mAdapter = new ParamsSettingAdapter(this, mData, mCurSelectIndex);
        mLvParams.setAdapter(mAdapter);

        mTitltName.setText(mTitle);

        //设置presenter中参数
        mPresenter.setData(mData);
        mPresenter.setCurSettingItemIndex(mCurItemIndex);
    }

    @Override
    protected void setListener() {
        //返回点击
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected index is sent as the result code itself, so a caller reads the
                // choice from resultCode rather than from an Intent. mCurSelectIndex is read here,
                // and the item click handler updates it on every tap, so it holds the latest choice.
                CameraParamsSetingActivity.this.setResult(mCurSelectIndex);
                CameraParamsSetingActivity.this.finish();
            }
        });

        //参数列表Item点击事件
        mLvParams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The field is set first so the back button returns this choice; the adapter and
                // presenter then receive the same index.
                mCurSelectIndex = i;
                mAdapter.setCurSelect(i);
                mPresenter.setPosition(i);
            }
        });
    }

    @Override
    protected CameraParamsSetingPresenter createPresenter() {
        return new CameraParamsSetingPresenter(this);
    }

    @Override
    public void showChangeCachePathConfirmDialog(int index) {
        mTempCachePathIndex = index;//缓存起来供后面的按钮点击事件中使用
        // Built lazily on the first request; later calls only refresh mTempCachePathIndex and show
        // the existing dialog again.
        if (mChangeCachePathConfirmDialog == null) {
            mChangeCachePathConfirmDialog = new StyleDialog(this, false);
            mChangeCachePathConfirmDialog.setMsg(getResources().getString(R.string.msg_change_cache_confirm));
            mChangeCachePathConfirmDialog.setOkMsg(getResources().getString(R.string.str_ok));
            mChangeCachePathConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {

                @Override
                public void onclickOk(){
                    // The progress dialog is created before the move starts because
                    // updateMovingProgress ignores updates while the dialog is still null.
                    showMoveProgressDialog();
                    mPresenter.moveCachePath(mTempCachePathIndex);
                    mChangeCachePathConfirmDialog.dismiss();
                }

                @Override
                public void onclickCancel(){
                    mChangeCachePathConfirmDialog.dismiss();
                    // The dialog closes first, then the presenter learns the move was declined.
                    mPresenter.moveCancle();
                }
            });
        }
        mChangeCachePathConfirmDialog.show();
    }

    public void showMoveProgressDialog() {
        if (mMoveProgressDialog == null) {
            mMoveProgressDialog = new ProgressDialog(this);
            mMoveProgressDialog.setTitleText(getResources().getString(R.string.moving));
            mMoveProgressDialog.setButtonText(getResources().getString(R.string.cancel));
            mMoveProgressDialog.setProgress(1);
            mMoveProgressDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
                @Override
                public void onclick() {
                    // The cancel button only writes a debug log, so the dialog stays open until
                    // dismissProgressDialog is called.
                    LogU.d(" progress dialog cancel clicked ");
                }
            });
        }
        // Reset on every show so a reused dialog starts again from 1 and does not keep the
        // previous move's final value.
        mMoveProgressDialog.setProgress(1);
        mMoveProgressDialog.show();
    }

    @Override
    public void updateMovingProgress(int progress) {
        // Progress that arrives before showMoveProgressDialog has ever run is dropped.
        if (mMoveProgressDialog != null) {
            mMoveProgressDialog.setProgress(progress);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mMoveProgressDialog != null) {
            mMoveProgressDialog.dismiss();
        }
    }
}
