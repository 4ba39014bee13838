/*
 * A three-step guide to connecting the camera. onCreate first asks for storage permission, unless
 * a saved preference shows the user already denied it, and on Android 12+ also asks for Bluetooth
 * permission. It then finds the views, fills four parallel resource arrays and attaches the button
 * listeners. The next and back buttons move mPageNumber, and pageChange redraws the page from the
 * arrays at that index. Stepping past the last page opens SelectWifiActivity, and stepping back
 * before the first page opens TemplateActivity.
 */
package com.sydalix.qoocam.ui.view.activity.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.PermissionUtil;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;

import java.util.Arrays;
import java.util.List;

public class ConnectionGuideActivity extends Activity{

    private Button mBtnConnect = null;

    private ImageButton mBtnBack = null;

    private TextView mTitle = null;

    private ImageView mImage = null;

    private TextView mMessage = null;

    /**
     * Current page index into the four resource arrays; pages 0 to 2 are shown, and higher values
     * only occur while leaving for SelectWifiActivity.
     */
    private int mPageNumber = 0;

    /**
     * The four arrays are parallel: index n in each belongs to page n. Each holds three entries,
     * so pageChange accepts only 0 to 2.
     */
    int [] mTitleIds = null;

    int [] mImgIds = null;

    /**
     * 描述文字的id
     */
    int [] mMessageIds = null;

    int [] mBtnTextIds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_guide);

        Util.changeStatusBar(this, R.color.white, true);

        //申请权限
        if (!PermissionUtil.checkStoragePermissions(this)
                && !SharedPreferencesUtils.getBoolean("s_key_storage_permission_request", false)){
            // onDenied sets this preference flag, so once the user denies storage, later launches
            // of this screen no longer ask.
            requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_STORAGE());
        }
        // VERSION_CODES.S is Android 12, which is the first release that needs runtime Bluetooth
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            //android12 需要bluetooth权限
            if (!KdPermissionUtil.Companion.getPermission().checkPermission(this,
                    KdPermissionUtil.Companion.getPERMISSIONS_BLUETOOTH())){
                requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_BLUETOOTH());
            }
        }

        initViews();
        initData();
        setListener();

    }

    /**
     * 定位，读存都同样适用该对话框
     */
    public void requestPermission(String[] permissions) {
        // The callback tells requests apart by comparing the toString of the reported list with
        // that of a known permission array. A result therefore matches only when it holds the
        // whole array in the same order. Bluetooth results match neither branch, so the callback
        // ignores them.
        KdPermissionUtil.Companion.getPermission().requestPermission(ConnectionGuideActivity.this, permissions, new KdOnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {

                if (permissions.toString().equals(Arrays.asList(KdPermissionUtil.Companion.getPERMISSIONS_STORAGE()).toString())) {
                    if (all){
                        // FileManager is set up only when every storage permission was granted.
                        // Location is then requested from inside this callback, so the location
                        // request always comes after the storage request.
                        FileManager.getInstance().init();

                        //申请定位权限
                        if (!SharedPreferencesUtils.getBoolean("s_key_location_permission_request", false)){
                            requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_LOCATION());
                        }
                    }

                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // Each denial is remembered in its own preference, which is what onCreate and the
                // location step check before asking again.
                if (permissions.toString().equals(Arrays.asList(KdPermissionUtil.Companion.getPERMISSIONS_STORAGE()).toString())) {
                    SharedPreferencesUtils.putBoolean("s_key_storage_permission_request", true);
                }
                if (permissions.toString().equals(Arrays.asList(KdPermissionUtil.Companion.getPERMISSIONS_LOCATION()).toString())) {
                    SharedPreferencesUtils.putBoolean("s_key_location_permission_request", true);
                }
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initViews() {

        mTitle = findViewById(R.id.title_guide);
        mImage = findViewById(R.id.img_guide);
        mMessage = findViewById(R.id.text_guide_message);

        mBtnConnect = findViewById(R.id.btn_connect_guide);
        mBtnBack = findViewById(R.id.btn_back);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        mTitleIds = new int[]{
                R.string.start_camera,
                R.string.start_wifi,
                R.string.choose_wifi
        };

        mImgIds = new int[]{
                R.drawable.pic_turn_on_camera,
                R.drawable.pic_turn_on_wifi,
                R.drawable.pic_select_camera

        };

        mMessageIds = new int[]{
                R.string.connect_start_camera,
                R.string.connect_start_wifi,
                R.string.connect_choose_wifi,
        };

        mBtnTextIds = new int[]{
                R.string.next_step,
                R.string.next_step,
                R.string.connect_network,
        };
    }

    /**
     * 设置组件的监听
     */
    private void setListener() {

        // Example: a click on page 0 makes the index 1 and shows page 1. A click on page 2 makes
        // it 3, which opens SelectWifiActivity. Setting the index back to 3 means a further click
        // before the activity closes reaches 4, and 4 takes the same branch.
        mBtnConnect.setOnClickListener(v -> {
            mPageNumber++;
            switch (mPageNumber) {
                case 1:
                case 2:
                    pageChange(mPageNumber);
                    break;
                case 3:
                case 4:
                    startActivity(new Intent(ConnectionGuideActivity.this, SelectWifiActivity.class));
                    finish();
                    mPageNumber = 3;
                    finish();
                    break;

            }
        });

        // Example: back on page 0 makes the index -1. It is clamped to 0 and the home screen opens
        // instead of showing a page.
        mBtnBack.setOnClickListener(view -> {
            mPageNumber--;
            if (mPageNumber < 0) {
                mPageNumber = 0;
                startActivity(new Intent(ConnectionGuideActivity.this, TemplateActivity.class));
                finish();
            } else {
                pageChange(mPageNumber);
            }
        });

    }

    /**
     * 翻页
     */
    public void pageChange(int page) {

        // page must be 0 to 2, or the array reads throw an out-of-bounds exception.
        mTitle.setText(mTitleIds[page]);

        mImage.setImageResource(mImgIds[page]);

        mMessage.setText(mMessageIds[page]);

        mBtnConnect.setText(mBtnTextIds[page]);
    }

}
