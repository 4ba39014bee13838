/*
 * Presents a list of option strings supplied by the caller, lets the user mark one, and returns
 * that position when the screen closes. onCreate may lock the orientation, then runs initView,
 * initData and setListener in that order, because each step uses the views or the adapter that the
 * step before set up. Row taps update both the adapter's highlight and mCurSelectIndex. The
 * overridden finish() packs that index and the title into the result, so the back button and any
 * other path that calls finish() report the latest choice.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalix.camera.ICamera;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.ui.view.adapter.ParamsSettingAdapter;

public class LiveParamsSettingActivity extends Activity {

    private ListView mLvParams = null;
    private TextView mTitltName = null;
    private Button mBtnBack=null;
    private int mCurSelectIndex = 0;
    private String mTitle="";
    private String [] mData = null;
    private ParamsSettingAdapter mAdapter = null;
    private int mCurItemIndex=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICamera curCamera = CameraManager.getInstance().getCamera();
        if (CameraManager.getInstance().getCameraType() == 260 && curCamera != null && curCamera.isConnect()) {
            // Lock the orientation while this camera type is connected
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        setContentView(R.layout.live_parameter_setting);
        initView();
        initData();
        setListener();
    }

    private void initView(){
        mLvParams = (ListView)findViewById(R.id.list_params);
        mTitltName = (TextView)findViewById(R.id.set_title_value);
        mBtnBack = (Button)findViewById(R.id.set_title_back);
    }

    private void initData(){
        Intent intent = getIntent();
        mCurItemIndex = intent.getIntExtra("item_index",0);
        mTitle = intent.getStringExtra("item_title");
        mCurSelectIndex = intent.getIntExtra("current_select_index",0);
        mData = intent.getStringArrayExtra("arry_data");
        // The rows come from the string array under arry_data, and the row under
        // current_select_index is marked at start, so these extra keys must match the ones the
        // caller puts in.
        mAdapter = new ParamsSettingAdapter(this, mData
                ,mCurSelectIndex,1);
        mLvParams.setAdapter(mAdapter);
        mTitltName.setText(mTitle);
    }

    private void setListener(){
        mBtnBack.setOnClickListener((v) -> {
            finish();
        });

        mLvParams.setOnItemClickListener((parent, view, position, id) -> {
            mAdapter.setCurSelect(position);
            mCurSelectIndex = position;
        });

    }

    @Override
    public void finish() {

        Intent intent = new Intent();
        intent.putExtra("title", mTitle);
        // The chosen row is sent as the result code itself, so the caller reads it from
        // resultCode; choosing the first row yields 0, the same value as RESULT_CANCELED.
        setResult(mCurSelectIndex, intent);
        super.finish();
    }
}
