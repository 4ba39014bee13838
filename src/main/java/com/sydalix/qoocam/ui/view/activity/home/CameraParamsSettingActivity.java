/*
 * Lists the child options of the parameter holder that GlobalSetting currently shares, marks the
 * holder's selected option, and lets the user pick another. A tap asks the holder to apply the
 * option. The highlight moves either when the holder reports success or right away when the holder
 * needs no callback. The screen closes itself when the camera reports a disconnect. On back, it
 * returns the last applied index as the result code.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.camera.KDEvent;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.ISetParamsCallBack;
import com.sydalix.qoocam.ui.view.adapter.ParamsSettingAdapter;

/**
 * 选择相机参数（设置）界面
 */
public class CameraParamsSettingActivity extends Activity {
    private ListView mLvParams = null;
    private TextView mTitltName = null;
    private Button mBtnBack = null;
    private ParamsSettingAdapter mAdapter = null;
    private View mLayoutProxyTip = null;

    private BaseParamsSetHolder mHolder = null;
    private int mCurSelectIndex = 0;

    /**
     * Only the disconnect event matters here; any other event is ignored.
     */
    private ICameraEventCallBack mCameraEventCallBack = (event, message) -> {
        switch (event) {
            case KDEvent.EVENT_DISCONNECT:
                finishSelf();
                break;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params);
        Util.changeStatusBar(this, android.R.color.white, true);
        initView();
        initData();
        setListener();
    }

    protected void initView(){
        mLvParams = (ListView) findViewById(R.id.list_params);
        mTitltName = (TextView) findViewById(R.id.set_title_value);
        mBtnBack = (Button) findViewById(R.id.set_title_back);
        mLayoutProxyTip = findViewById(R.id.layout_proxy_tip);
    }

    /**
     * Must run after initView, because it fills mLvParams, mTitltName and mLayoutProxyTip.
     */
    protected void initData(){
        mHolder = GlobalSetting.getInstance().getParamsSetHolder();
        // The adapter starts from the holder's own selected index, but mCurSelectIndex stays 0
        // until a tap is applied.
        mAdapter = new ParamsSettingAdapter(this,mHolder.getChildData(), mHolder.getChildSelectedIndex());
        mLvParams.setAdapter(mAdapter);
        String title = mHolder.getChildTitle();
        mTitltName.setText(title);
        // The proxy tip is shown only when the holder's title equals the whether_enable_8k string;
        // every other title hides it.
        if(title.equals(Util.getStringById(R.string.whether_enable_8k))){
            mLayoutProxyTip.setVisibility(View.VISIBLE);
        } else {
            mLayoutProxyTip.setVisibility(View.GONE);
        }

        // The callback is registered only when a camera is connected, while onDestroy always
        // unregisters it.
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().registerCameraEventCallBack(mCameraEventCallBack);
        }
    }

    /**
     * This flag makes finish run at most once, even if several disconnect events arrive before the
     * activity closes.
     */
    boolean mStoped = false;
    private void finishSelf(){
        if (!mStoped) {
            mStoped = true;
            finish();
        }
    }

    protected void setListener(){
        mBtnBack.setOnClickListener(view -> {
            // The selected index is passed as the result code itself, not as RESULT_OK plus an
            // extra.
            setResult(mCurSelectIndex);
            finish();
        });
        mLvParams.setOnItemClickListener((adapterView, view, index, l) -> {
            // On failure, the highlight and mCurSelectIndex stay on the previous option.
            mHolder.setChildSelected(index, new ISetParamsCallBack() {
                @Override
                public void setParamsSuccess() {
                    mAdapter.setCurSelect(index);
                    mCurSelectIndex = index;
                }

                @Override
                public void setParamsFailure() {}
            });
            // Holders that don't wait for a callback are treated as applied at once. If such a
            // holder also calls setParamsSuccess, the same index is simply set again.
            if(!mHolder.needWaitCallBack()){
                mAdapter.setCurSelect(index);
                mCurSelectIndex = index;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is unconditional, to match any registration made in initData.
        CameraManager.getInstance().unregisterCameraEventCallBack(mCameraEventCallBack);
    }
}
