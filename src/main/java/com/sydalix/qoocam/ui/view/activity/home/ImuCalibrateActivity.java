/*
 * Guides gyroscope calibration through three stacked pages. Page one is the intro with a start
 * button. Page two is shown while the shared parameter holder from GlobalSetting applies its first
 * child option. The callback then shows page three on success, or returns to page one on failure
 * so the user can retry. Both outcomes are posted to the UI thread, because Android views may only
 * be changed there.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.BaseParamsSetHolder;
import com.sydalix.qoocam.ui.presenter.activity.setting.holder.ISetParamsCallBack;

/**
 * 陀螺仪校准界面
 */
public class ImuCalibrateActivity extends Activity{
    private Button mBtnBack = null;
    private Button mBtnStartImu = null;
    /**
     * Supplied by GlobalSetting, so it must already be set to the calibration holder before this
     * screen opens.
     */
    private BaseParamsSetHolder mHolder = null;

    private View mPageViewOne = null;
    private View mPageViewTwo = null;
    private View mPageViewThree = null;

    private TextView mTvCalibarteDescription = null;
    private ImageView mImgCameraAttitude = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imu_calibrate);
        initView();
        initData();
        setListener();
    }

    private void initView(){
        mBtnBack = (Button) findViewById(R.id.imu_set_title_back);
        mBtnStartImu = (Button) findViewById(R.id.btn_start);

        mPageViewOne = findViewById(R.id.layout_one);
        mPageViewTwo = findViewById(R.id.layout_two);
        mPageViewThree = findViewById(R.id.layout_three);

        mTvCalibarteDescription = (TextView) findViewById(R.id.tv_calibarte_description);
        mImgCameraAttitude = (ImageView) findViewById(R.id.camera_attitude_icon);
    }

    /**
     * Only cameras whose type equals 260 get the alternate description text and attitude icon;
     * every other type keeps the layout's defaults.
     */
    private void initData(){
        mHolder = GlobalSetting.getInstance().getParamsSetHolder();
        if(CameraManager.getInstance().getCameraType() == 260){
            mTvCalibarteDescription.setText(Util.getStringById(R.string.str_imu_calibrate_rhino));
            mImgCameraAttitude.setImageResource(R.drawable.icon_fungyroscope);
        }
    }

    private void setListener(){
        mBtnBack.setOnClickListener(view -> finish());
        mBtnStartImu.setOnClickListener(view -> {
            // Page two is shown before the request is sent, so the waiting state appears even if
            // the callback arrives at once.
            mPageViewOne.setVisibility(View.GONE);
            mPageViewTwo.setVisibility(View.VISIBLE);
            // Calibration is started by applying child index 0 of the holder; whether the callback
            // fires, and on which thread, depends on the holder.
            mHolder.setChildSelected(0, new ISetParamsCallBack() {
                @Override
                public void setParamsSuccess() {
                    ThreadUtils.runOnUiThread(() -> {
                        mPageViewTwo.setVisibility(View.GONE);
                        mPageViewThree.setVisibility(View.VISIBLE);
                    });
                }

                @Override
                public void setParamsFailure() {
                    // On failure, the screen goes back to page one, where the start button can
                    // launch another attempt.
                    ThreadUtils.runOnUiThread(() -> {
                        mPageViewTwo.setVisibility(View.GONE);
                        mPageViewOne.setVisibility(View.VISIBLE);
                    });
                }
            });

        });
    }
}
