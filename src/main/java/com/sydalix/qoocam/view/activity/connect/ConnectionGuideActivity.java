/*
 * Walks the user through a three-step connection guide on one layout, swapping the title, picture,
 * message and button text by page index 0 to 2 from parallel arrays. Next raises the index and,
 * past the last page, opens SelectWifiActivity and closes. Back lowers the index and, below page
 * 0, returns to TemplateActivity. On start it asks for storage access; its result callback sets up
 * the file store when read access is granted, then asks for location.
 */
package com.sydalix.qoocam.view.activity.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;

public class ConnectionGuideActivity extends Activity {

    private Button mBtnConnect = null;
    private ImageButton mBtnBack = null;
    private TextView mTitle = null;
    private ImageView mImage = null;
    private TextView mMessage = null;

    /**
     * Index into the four arrays below; pageChange reads them, so it must be 0, 1 or 2 whenever
     * pageChange runs.
     */
    private int mPageNumber = 0;
    int[] mTitleIds = null;
    int[] mImgIds = null;
    int[] mMessageIds = null;
    int[] mBtnTextIds = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_guide);
        Util.changeStatusBar(this, R.color.white, true);

        Util.verifyStoragePermissions(this);

        initViews();
        initData();
        setListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled, and only the first permission/result pair is checked.
        // The file store is set up only when that pair is read external storage and granted.
        switch (requestCode) {
            case 1:
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileManager.getInstance().init();
                    }
                }
                // Need to request location permission after storage permission.
                Util.requestLocation(this);
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title_guide);
        mImage = (ImageView) findViewById(R.id.img_guide);
        mMessage = (TextView) findViewById(R.id.text_guide_message);
        mBtnConnect = (Button) findViewById(R.id.btn_connect_guide);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
    }

    private void initData() {
        mTitleIds = new int[]{R.string.start_camera, R.string.start_wifi, R.string.choose_wifi};
        mImgIds = new int[]{R.drawable.pic_turn_on_camera, R.drawable.pic_turn_on_wifi, R.drawable.pic_select_camera};
        mMessageIds = new int[]{R.string.connect_start_camera, R.string.connect_start_wifi, R.string.connect_choose_wifi};
        mBtnTextIds = new int[]{R.string.next_step, R.string.next_step, R.string.connect_network};
    }

    //根据页码切换页面内容，布局不变
    private void setListener() {
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 1 a tap makes the index 2 and shows the choose-Wi-Fi page. From page 2
                // a tap makes it 3, which is past the arrays, so the Wi-Fi selection screen opens
                // instead.
                mPageNumber++;
                switch (mPageNumber) {
                    case 1:
                        pageChange(mPageNumber);
                        break;
                    case 2:
                        pageChange(mPageNumber);
                        break;
                    case 3:
                    case 4:
                        Intent intent = new Intent(ConnectionGuideActivity.this, SelectWifiActivity.class);
                        startActivity(intent);
                        ConnectionGuideActivity.this.finish();
                        mPageNumber = 3;
                        ConnectionGuideActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from page 0 gives -1, which is reset to 0 before leaving for
                // TemplateActivity.
                mPageNumber--;
                if (mPageNumber < 0) {
                    mPageNumber = 0;
                    Intent intent = new Intent(ConnectionGuideActivity.this, TemplateActivity.class);
                    startActivity(intent);
                    ConnectionGuideActivity.this.finish();
                } else {
                    pageChange(mPageNumber);
                }
            }
        });
    }


    //显示页面切换
    public void pageChange(int number)  {
        // The arrays are parallel: number 2 shows choose_wifi, pic_select_camera,
        // connect_choose_wifi and connect_network. Page 0 keeps the layout's own content until
        // back returns to it and calls pageChange(0).
        mTitle.setText(mTitleIds[number]);
        mImage.setImageResource(mImgIds[number]);
        mMessage.setText(mMessageIds[number]);
        mBtnConnect.setText(mBtnTextIds[number]);
    }



}
