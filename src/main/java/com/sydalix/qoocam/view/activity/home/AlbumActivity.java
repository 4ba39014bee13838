/*
 * Shows one of three media albums (type 0, 1 or 2) in a sticky-header grid and switches between a
 * browsing mode and a file-operation mode in which items can be selected, deleted and, for type 1
 * only, downloaded. initData reads the album type from the launching intent and builds an
 * AlbumAdapterFactory whose listener toggles the no-data background and the waiting dialog. It
 * then posts switchAdapter and initTab to run later on the UI thread. User actions go to the
 * current BaseAlbumAdapter, while AlbumPresenter drives downloads and reports back through the
 * AlbumActivityCallBack methods implemented here. mAdapter, mCurAlbumType, downLoadButtonVisible,
 * allSelected, isCancelling and mInCurActivity are shared by the UI handlers and those callbacks.
 */
package com.sydalix.qoocam.view.activity.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotix.sbcapp.Tools.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.MediaGroup;
import com.sydalix.qoocam.module.camera.CameraConnect;
import com.sydalix.qoocam.module.file.DownloadWorker;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.ThumbnailManager;
import com.sydalix.qoocam.module.util.FirmwareUpgradeManager;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.home.AlbumPresenter;
import com.sydalix.qoocam.presenter.callback.AlbumActivityCallBack;
import com.sydalix.qoocam.util.CameraMessenger;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.view.adapter.AlbumAdapterFactory;
import com.sydalix.qoocam.view.adapter.BaseAlbumAdapter;
import com.sydalix.qoocam.view.customview.NoticeTextView;
import com.sydalix.qoocam.view.dialog.AlbumSelectDialog;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.WaitingDialog;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

/**
 * The activity is its own presenter callback: createPresenter hands this instance to
 * AlbumPresenter, which later calls methods such as showDownLoadProgress and showDownloadFailed on
 * it.
 */
public class AlbumActivity extends BaseActivity<AlbumActivityCallBack, AlbumPresenter> implements AlbumActivityCallBack {
    private ImageButton mBtnMenu = null;
    private LinearLayout mLinearTitle = null;
    private TextView mTextTitle = null;
    private ImageView mImgDownArrow = null;
    private Button mBtnAll = null;
    private Button mBtnCancel = null;
    private FrameLayout mNoDataBackgroung = null;
    private TabLayout mTabTl = null;
    private Button mBtnAlbum = null;
    private Button mBtnSettings = null;
    private Button mBtnDownload = null;
    private Button mBtnDelete = null;
    private Button mBtnTempalte = null;
    private Button mBtnTutorial = null;
    private ImageButton mBtnCameraList = null;
    private Button mBtnNoUse = null;
    private RelativeLayout mLinDownloadDelete = null;
    private AlbumSelectDialog mAlbumSelectDialog = null;
    private ProgressDialog mDownloadingDialog = null;
    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mDownloadConfirmDialog = null;
    private StyleDialog mPlayWarningDialog = null;
    private StyleDialog mPlayConfirmDialog = null;
    private WaitingDialog mWaitingDialog = null;
    /**
     * Set when the user taps cancel in the downloading dialog. showDownloadFailed reads it to show
     * a "cancelled" message instead of a failure, then clears it.
     */
    private Boolean isCancelling = false;
    private ListView mListView = null;
    private StickyGridHeadersGridView mGridView = null;

    /**
     * Mirrors whether mCurAlbumType is 1. It gates both the visibility and the enabling of the
     * download button.
     */
    private boolean downLoadButtonVisible = false;
    private boolean mAlbumEditMode = false;
    /**
     * Tracks the adapter's select-all state so the select-all button can flip between selecting
     * and deselecting. Several methods resync it from mAdapter.isSelectAll().
     */
    private boolean allSelected = false;
    private AlbumAdapterFactory mAdapterFactory = null;
    private BaseAlbumAdapter mAdapter = null;
    /**
     * Album type 0, 1 or 2. setTitleText maps these to the phone_album, camera_album and
     * other_album titles, and type 2 also skips thumbnail loading on scroll.
     */
    private int mCurAlbumType = 0;
    private NoticeViewManager mNoticeViewManager = null;
    /**
     * Cleared when an item is handed to the adapter for playing and set again in onResume.
     * Download-finished and download-failed notices are only shown while it is true.
     */
    private boolean mInCurActivity = true;
    private FirmwareUpgradeManager mFirmwareUpgradeManager = null;
    private String mActivityRole = null;
    private String mWarping = null;
    /**
     * One-shot guard for the tab listener. switchAdapter sets it to false before selecting the
     * first tab itself, so that programmatic selection skips a reload and just re-arms the flag.
     */
    private boolean isAllowChangeTabLoadData = true;
    public static final String ACTIVITY_ROLE_DISPLAY = "display";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // On return to this screen the current adapter reloads; loadData's result is treated as an
        // item count, and zero or less shows the no-data background. A positive count does not
        // hide it here.
        if (mAdapter != null && mAdapter.loadData() <= 0) {
            changeNodataUI(true);
        }
        super.onRestart();
    }

    @Override
    protected void initView() {
        Util.verifyStoragePermissions(this);
        mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
        mLinearTitle = (LinearLayout) findViewById(R.id.layout_title);
        mImgDownArrow = (ImageView) findViewById(R.id.img_down_arrow);
        // The album title text lives in the view whose id is btn_save.
        mTextTitle = (TextView) findViewById(R.id.btn_save);
        mNoDataBackgroung = (FrameLayout) findViewById(R.id.frame_nodata);
        mListView = (ListView) findViewById(R.id.list_album);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid_album);
        // file operations
        mBtnAll = (Button) findViewById(R.id.btn_all);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnAlbum = (Button)findViewById(R.id.btn_album);
        mBtnSettings = (Button)findViewById(R.id.btn_album_settings);
        mLinDownloadDelete = (RelativeLayout)findViewById(R.id.lin_download_delete);
        mBtnCameraList = (ImageButton)findViewById(R.id.img_camera_list);
        mBtnTempalte = (Button)findViewById(R.id.btn_sample);
        mBtnTutorial = (Button)findViewById(R.id.btn_tutorial);
        mBtnNoUse = (Button)findViewById(R.id.btn_no_use);
        // Starts in browsing mode. mAdapter is still null here, so only the button visibility
        // changes and no adapter edit flag is touched.
        setFileOperationsVisibility(false);
        mBtnAlbum.setSelected(true);
    }
    /**
     * Builds two fixed tabs whose tags, "photo" and "video", are passed to the adapter as the
     * media group filter when a tab is selected.
     */
    private void initTab(){
        mTabTl = (TabLayout)findViewById(R.id.tl_tab);
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        mTabTl.setSelectedTabIndicatorHeight(Util.dip2px(1.5f));
        mTabTl.setSelectedTabIndicatorColor(getResources().getColor(R.color.xeme_green_light));
        // Elevation is set through ViewCompat so the call also works on platform versions without
        // View.setElevation.
        ViewCompat.setElevation(mTabTl,10);
        TabLayout.Tab tab_photo = mTabTl.newTab();
        tab_photo.setText(R.string.photo);
        tab_photo.setTag("photo");
        TabLayout.Tab tab_video = mTabTl.newTab();
        tab_video.setText(R.string.video);
        tab_video.setTag("video");
        mTabTl.addTab(tab_photo);
        mTabTl.addTab(tab_video);
        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab changes before the first adapter exists are ignored.
                if (mAdapter != null){
                    if (isAllowChangeTabLoadData){
                        // The tag is applied to the current adapter. The factory is then asked
                        // again for the adapter of mCurAlbumType, and that adapter is reloaded and
                        // its selection cleared, leaving file-operation mode.
                        mAdapter.setMediaGroupType(-1,(String) tab.getTag());
                        mAdapter = mAdapterFactory.getAlbumAdapterByType(AlbumActivity.this,mCurAlbumType);
                        mAdapter.loadData();
                        setFileOperationsVisibility(false);
                        if (mAdapter != null){
                            mAdapter.deselect();
                        }
                    }else{
                        // A programmatic selection from switchAdapter lands here: no reload
                        // happens, and the guard is re-armed so the next user tap reloads
                        // normally.
                        isAllowChangeTabLoadData = true;
                    }
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. FileManager is initialised, behind a waiting dialog,
        // only when the first permission is READ_EXTERNAL_STORAGE and was granted. A location
        // request follows for every code-1 result, granted or not.
        if (requestCode == 1) {
            if (permissions.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // grantResults[0] is read on the assumption that it pairs with permissions[0],
                // which the length check above has shown exists.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showWaitDialog();
                    FileManager.getInstance().init();
                }
            }
            Util.requestLocation(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Error notice whose link opens SelectWifiActivity so the user can reconnect. It is used both
     * at start-up, via the show_disconnect extra, and when the camera disconnects.
     */
    private void showDisconnectNotice(){
        mNoticeViewManager.showError(Util.getStringById(R.string.notice_disconnected), Util.getStringById(R.string.notice_detedted), new NoticeTextView.linkListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlbumActivity.this, SelectWifiActivity.class));
            }
        },false);
    }

    @Override
    protected void initData() {
        // The notice manager must exist before any notice is shown, including the disconnect and
        // no-SD notices shown a few steps below.
        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        // AlbumType defaults to 0 when the extra is absent. The role and warping extras are only
        // stored.
        mCurAlbumType = getIntent().getIntExtra("AlbumType", 0);
        mActivityRole = getIntent().getStringExtra("role");
        mWarping = getIntent().getStringExtra("warping");
        setTitleText(mCurAlbumType);
        if(getIntent().getBooleanExtra("show_disconnect",false)){
            showDisconnectNotice();
        }
        // A missing SD card is reported at once. removedSdCard later removes this notice by its
        // title when a card is inserted.
        if(!CameraMessenger.getInstance().isSDCard()){
            mNoticeViewManager.showError(Util.getStringById(R.string.notice_no_SD));
        }
        mAdapterFactory = new AlbumAdapterFactory();
        // Factory callbacks may arrive off the UI thread. noData and loadingSuccess therefore hop
        // onto it before touching views, while startLoading calls showWaitDialog directly.
        mAdapterFactory.setFactoryListener(new AlbumAdapterFactory.IFactoryListener() {
            @Override
            public void noData(final int type, Boolean isPrepare) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogU.d(" type " + type + " mCurAlbumType " + mCurAlbumType);
                        // Results for an album type the user has already left are ignored for the
                        // no-data state. The waiting dialog is still dismissed whatever the type.
                        if (type == mCurAlbumType) {
                            changeNodataUI(true);
                        }
                        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                            mWaitingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void startLoading() {
                LogU.d("start loading ");
                showWaitDialog();
            }

            @Override
            public void loadingSuccess(final int type) {
                LogU.d("loadingSuccess " + String.valueOf(mWaitingDialog));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a success for the album currently shown hides the no-data view,
                        // closes the waiting dialog and reloads the adapter. Success for any other
                        // type changes nothing.
                        if (type == mCurAlbumType) {
                            changeNodataUI(false);
                            if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                                mWaitingDialog.dismiss();
                            }
                            if (mAdapter != null) {
                                mAdapter.loadData();
                            }
                        }
                    }
                });
            }
        });

        // Type 1 starts with the download button allowed. The title is set again with the same
        // type.
        if (mCurAlbumType == 1) {
            downLoadButtonVisible = true;
            setTitleText(mCurAlbumType);
        }
        LogU.d("initData: mCurAlbumType " + mCurAlbumType);
        // Posted so that adapter creation and tab building run later on the UI thread. Because
        // switchAdapter runs before initTab, mTabTl is still null on this first switch and its tab
        // reset is skipped.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                switchAdapter();
                initTab();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed and notices removed before super.onDestroy, while the activity
        // window still exists. The presenter and adapter are released afterwards.
        dismissAllDialog();
        mNoticeViewManager.removeAllMessage();
        super.onDestroy();
        mPresenter.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Dialogs are created lazily, so each one is dismissed only if it was ever built.
     */
    private void dismissAllDialog() {
        if (mDownloadingDialog != null) {
            mDownloadingDialog.dismiss();
        }
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
        if (mAlbumSelectDialog != null) {
            mAlbumSelectDialog.dismiss();
        }
        if (mDeleteConfirmDialog != null) {
            mDeleteConfirmDialog.dismiss();
        }
        if (mDownloadConfirmDialog != null) {
            mDownloadConfirmDialog.dismiss();
        }
        if (mPlayWarningDialog != null) {
            mPlayWarningDialog.dismiss();
        }
        if (mPlayConfirmDialog != null) {
            mPlayConfirmDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in the foreground, download notices are allowed again, and item views are redrawn
        // so that changes made while away show up.
        mInCurActivity = true;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The waiting dialog is closed whenever the activity stops; it is reopened only by later
        // loads or deletes.
        dismissWaitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key on key-down terminates the whole process through System.exit(0), so
        // super.onKeyDown is only reached for other keys and actions.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any scroll state change asks ThumbnailManager to load thumbnails, except in
                // album type 2.
                if (mCurAlbumType != 2) {
                    ThumbnailManager.getInstance().loadThumbnail();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        // A long press first enters file-operation mode. selectPosition then sees the delete
        // button visible and treats the press as a selection toggle rather than a play.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showSelectAll();
                selectPosition(position);
                return true;
            }
        });
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (mCurAlbumType != 2) {
                    ThumbnailManager.getInstance().loadThumbnail();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
        // The title opens the album selector. setFileOperationsVisibility(true) makes the title
        // non-clickable, so this only works in browsing mode.
        mLinearTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumSelect(v);
            }
        });
        mBtnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectAll();
            }
        });
        // Flips allSelected and applies it to the adapter. Example: with nothing selected, one tap
        // selects all, and a second tap deselects all. Delete and download are enabled only while
        // the adapter reports at least one selected item, so select-all on an empty album leaves
        // them disabled.
        mBtnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 选中所有（反选）
                allSelected = !allSelected;
                if (allSelected) {
                    mAdapter.selectAll();
                } else {
                    mAdapter.deselect();
                }
                if (mAdapter.getSelectCount() > 0) {
                    setFileOperationBtnEnable(true);
                } else {
                    setFileOperationBtnEnable(false);
                }
                setBtnAllText(allSelected);
            }
        });
        // Leaving file-operation mode also clears every selection so the next entry starts empty.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {// 文件操作取消
            @Override
            public void onClick(View v) {
                setFileOperationsVisibility(false);
                mAdapter.deselect();
            }
        });
        mBtnDelete.setOnClickListener(new View.OnClickListener() {// 删除
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });
        // ListView的条目点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBtnDelete.getVisibility() != View.VISIBLE) {
                    // Taps for which TimeTools.isFastClick(1000) returns true are dropped.
                    if (TimeTools.isFastClick(1000)) {
                        return;
                    }
                    // A playable item is played at once. An unplayable but downloaded item gets a
                    // warning dialog. An item not yet downloaded is selected and the user is asked
                    // whether to download it.
                    if (!mAdapter.isCanPlay(position)) {
                        if (mAdapter.isDownloaded(position)) {
                            showAppAlbumPlay();
                        } else {// 本地没有,选中然后问是否下载
                            mAdapter.selected(position);
                            showDownloadConfirmDialog();
                        }
                    } else {// 可以播放,直接播放
                        mAdapter.play(position);
                        mInCurActivity = false;
                    }
                } else {// 文件操作选中
                    mAdapter.selected(position);
                    setSelectStatusUI();
                }
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPosition(position);
            }
        });
        mBtnCameraList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new StartCameraPreview(AlbumActivity.this).startPreview();
            }
        });

        mBtnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Downloads from the toolbar pass false, so cancelling them does not clear the
                // selection.
                download(false);
            }
        });
        mBtnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Settings receives the current album type. The switch has no transition
                // animation, and this activity finishes.
                Intent intent = new Intent(AlbumActivity.this,SettingActivity.class);
                intent.putExtra("AlbumType",mCurAlbumType);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        mBtnTempalte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TemplateActivity opens for both the template and tutorial buttons;
                // is_template_activity is true here and false for the tutorial button.
                Intent intent = new Intent(AlbumActivity.this,TemplateActivity.class);
                intent.putExtra("is_template_activity",true);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        mBtnTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AlbumActivity.this,TemplateActivity.class);
                intent.putExtra("is_template_activity",false);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Enters file-operation mode and syncs the select-all text and the delete/download enabled
     * state with whatever the adapter already has selected.
     */
    private void showSelectAll() {
        setFileOperationsVisibility(true);
        allSelected = mAdapter.isSelectAll();
        setBtnAllText(allSelected);
        if (mAdapter.getSelectCount() > 0) {
            setFileOperationBtnEnable(true);
        } else {
            setFileOperationBtnEnable(false);
        }
    }

    /**
     * Negative positions are ignored. Whether the activity is in file-operation mode is judged by
     * the delete button's visibility, which only setFileOperationsVisibility changes.
     */
    private void selectPosition(int position) {
        if (position < 0) return;
        if (mBtnDelete.getVisibility() != View.VISIBLE) {// 非文件操作时
            if (!mAdapter.isCanPlay(position)) {
                if (mAdapter.isDownloaded(position)) {
                    showAppAlbumPlay();
                } else {// 本地没有,选中然后问是否下载
                    mAdapter.selected(position);
                    showDownloadConfirmDialog();
                }
            } else {// 其它情况为直接播放
                mAdapter.play(position);
                mInCurActivity = false;
            }
        } else {// 文件操作状态下的点击
            // In selection mode a tap toggles the item. allSelected and the button text then
            // follow the adapter, so selecting the last unselected item switches the label to
            // deselect_all.
            mAdapter.selected(position);
            allSelected = mAdapter.isSelectAll();
            setBtnAllText(allSelected);
            if (mAdapter.getSelectCount() > 0) {
                setFileOperationBtnEnable(true);
            } else {
                setFileOperationBtnEnable(false);
            }
        }
    }

    /**
     * adapter.download() returns how many files it queued, and the presenter is told that count.
     * Example: with three items selected and one already on the phone, size would be 2 and the
     * progress dialog opens. A size of 0 means nothing needed downloading, so selection mode
     * closes and the success notice shows.
     */
    private void download(boolean bDownLoadTimeLapse) {
        int size = mAdapter.download();
        mPresenter.setDownloadCount(size);
        LogU.d("download size " + size);
        if (size > 0) {
            showDownloadingDialog(bDownLoadTimeLapse);
        } else {// size == 0 ,已经全部下载了
            mAdapter.deselect();
            setFileOperationsVisibility(false);
            showNoticeDialog();
        }
    }

    /**
     * The progress dialog is built once and reused. Its progress is reset to 1 on every show so a
     * new batch does not start from the previous batch's value.
     */
    private void showDownloadingDialog(final boolean bDownLoadTimeLapse) {
        if (mDownloadingDialog == null) {
            mDownloadingDialog = new ProgressDialog(this);
            mDownloadingDialog.setTitleText(getResources().getString(R.string.downloading));
            mDownloadingDialog.setButtonText(getResources().getString(R.string.cancel));
            mDownloadingDialog.setProgress(1);
            mDownloadingDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
                @Override
                public void onclick() {
                    LogU.d(" progress dialog cancel clicked ");
                    // The flag is raised before cancelAllDownload so that the failure callback
                    // that follows a cancel is reported as a cancellation.
                    isCancelling = true;
                    mPresenter.cancelAllDownload();
                    if(bDownLoadTimeLapse){
                        mAdapter.deselect();
                    }
                }
            });
        }
        mDownloadingDialog.setProgress(1);
        mDownloadingDialog.show();
    }

    private void setBtnAllText(boolean selected) {
        if (selected) {
            mBtnAll.setText(R.string.deselect_all);
        } else {
            mBtnAll.setText(R.string.select_all);
        }
    }

    /**
     * The selector is built once and anchored just below the title view. On every open, the camera
     * album is enabled only while a camera is connected and reports an SD card, and the current
     * type is marked.
     */
    private void showAlbumSelect(View view) {
        if (mAlbumSelectDialog == null) {
            mAlbumSelectDialog = new AlbumSelectDialog(this);
            mAlbumSelectDialog.create();
            mAlbumSelectDialog.setStartY(view.getBottom());
            mAlbumSelectDialog.setmAlbumTypeSelectListener(new AlbumSelectDialog.IAlbumTypeSelectListener() {
                @Override
                public void onAlbumTypeChange(int type) {
                    LogU.d("album-switch click start");
                    // A new type resets download permission, leaves file-operation mode, updates
                    // the title and swaps in that type's adapter through switchAdapter.
                    mCurAlbumType = type;
                    if (mCurAlbumType == 1) {
                        downLoadButtonVisible = true;
                    } else {
                        downLoadButtonVisible = false;
                    }
                    setFileOperationsVisibility(false);
                    setTitleText(mCurAlbumType);
                    switchAdapter();
                    LogU.d("album-switch click end");
                }
            });
        }
        mAlbumSelectDialog.setCameraAlbumEnable(CameraConnect.getInstance().isCameraConnected() && CameraMessenger.getInstance().isSDCard());
        mAlbumSelectDialog.setCurrentAlbumType(mCurAlbumType);
        mAlbumSelectDialog.show();
    }

    @Override
    public void disConnectedCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                passivityChangeAdapter(true);
                changeSettingIcon(false);
            }
        });
    }

    /**
     * Only a camera album (type 1) falls back to type 0, with its selection cleared. Other types
     * keep their adapter. The notice is the disconnect notice when the flag is true and the no-SD
     * notice otherwise, and every open dialog is closed.
     */
    private void passivityChangeAdapter(final boolean isdisconnectCamera) {// 被动改变
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurAlbumType == 1) {
                    mCurAlbumType = 0;
                    setFileOperationsVisibility(false);
                    if (mAdapter != null) {
                        mAdapter.deselect();
                    }
                    switchAdapter();
                }
                setTitleText(mCurAlbumType);
                if(isdisconnectCamera){
                    showDisconnectNotice();
                }else{
                    mNoticeViewManager.showError(Util.getStringById(R.string.notice_no_SD));
                }
                dismissAllDialog();
            }
        });
    }

    public void showWaitDialog() {
        showWaitDialog(getResources().getString(R.string.str_loading));
    }

    /**
     * One WaitingDialog is reused and only its title text changes, so the loading, deleting and
     * connecting texts replace one another.
     */
    private void showWaitDialog(String string) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down is handled, so a single back press triggers onBackPressed once
                    // rather than on both down and up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN){
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    }else{
                        return false;
                    }
                }
            });
        }
        mWaitingDialog.setTitleText(string);
        mWaitingDialog.show();
    }
    private void showConnectingDialog(){
        showWaitDialog(getResources().getString(R.string.status_connecting));
    }

    private void dismissWaitDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Reason -1 means the phone is full (sdcardFull passes -1 and 0). Any other reason formats the
     * failed count into msg_download_fail. Nothing is shown while another activity is playing
     * media.
     */
    private void showDownloadFailedDialog(int reason, int count) {
        if (mInCurActivity) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
            String downloadErrorDesc = null;
            if (reason != -1) {
                downloadErrorDesc = String.format(getResources().getString(R.string.msg_download_fail), count);
            } else {
                downloadErrorDesc = getResources().getString(R.string.notice_phone_full);
            }
            mNoticeViewManager.showError(downloadErrorDesc);
        }
    }

    private void showDownloadCancelledDialog(){
        mNoticeViewManager.showMessage(Util.getStringById(R.string.msg_download_cancelled));
    }


    /**
     * While there is no data the menu button is disabled, so file-operation mode cannot be entered
     * from it.
     */
    private void changeNodataUI(boolean isnodata) {
        if (isnodata) {
            mNoDataBackgroung.setVisibility(View.VISIBLE);
            mBtnMenu.setEnabled(false);
        } else {
            mNoDataBackgroung.setVisibility(View.GONE);
            mBtnMenu.setEnabled(true);
        }
    }

    /**
     * The no-data view is cleared first, and the factory listener shows it again if the new album
     * turns out empty. The grid is always the visible view and the list is hidden.
     */
    private void switchAdapter() {
        LogU.d("album-switch switchAdapter start");
        changeNodataUI(false);
        mAdapter = mAdapterFactory.getAlbumAdapterByType(this, mCurAlbumType);
        mGridView.setAdapter(mAdapter);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        // When a different tab is selected, the guard is lowered so the listener skips its reload.
        // Example: switching albums while on "video" moves back to "photo" without a second
        // loadData.
        if (mTabTl != null && !mTabTl.getTabAt(0).isSelected()){
            isAllowChangeTabLoadData = false;
            mTabTl.getTabAt(0).select();
        }
        setSelectStatusUI();
        if (mCurAlbumType == 1) {
            downLoadButtonVisible = true;
        } else {
            downLoadButtonVisible = false;
        }
        // Group selection changes inside the adapter resync the select-all text and the button
        // enabled state.
        mAdapter.setGroupChangeListener(new BaseAlbumAdapter.IOnGroupSelectChangeListener() {
            @Override
            public void onGroupSelectChanged(MediaGroup mediaGroup) {
                setSelectStatusUI();
            }
        });
        LogU.d("album-switch switchAdapter end");
    }

    private void setSelectStatusUI() {
        LogU.d("album-switch setSelectStatusUI start");
        // allSelected and the button text both follow the adapter's current select-all state.
        if (mAdapter.isSelectAll()) {
            allSelected = true;
            mBtnAll.setText(R.string.deselect_all);
        } else {
            allSelected = false;
            mBtnAll.setText(R.string.select_all);
        }
        // Delete and download are enabled only while at least one item is selected.
        if (mAdapter.getSelectCount() > 0) {
            setFileOperationBtnEnable(true);
        } else {
            setFileOperationBtnEnable(false);
        }
        LogU.d("album-switch setSelectStatusUI end");
    }

    @Override
    protected AlbumPresenter createPresenter() {
        return new AlbumPresenter(this);
    }


    /**
     * The adapter's edit flag follows the mode. The delete button's visibility set here is what
     * selectPosition and the list click use to tell selection mode from browsing mode.
     */
    private void setFileOperationsVisibility(boolean visible) {
        if (mAdapter != null) {
            mAdapter.setEditAble(visible);
        }
        if (visible) {
            mBtnMenu.setVisibility(View.GONE);
            mBtnCameraList.setVisibility(View.GONE);
            mBtnAlbum.setVisibility(View.GONE);
            mBtnSettings.setVisibility(View.GONE);
            mBtnTempalte.setVisibility(View.GONE);
            mBtnTutorial.setVisibility(View.GONE);
            mBtnAll.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnNoUse.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDownload.setVisibility(View.VISIBLE);
            // Download is shown only for the camera album, where downLoadButtonVisible is true.
            if (!downLoadButtonVisible) {
                mBtnDownload.setVisibility(View.GONE);
            }
            mTextTitle.setText(R.string.select_files);
            // The title shows select_files and stops opening the album selector while in selection
            // mode.
            mLinearTitle.setClickable(false);
            mImgDownArrow.setVisibility(View.GONE);
            mAlbumEditMode = true;
        } else {
            mBtnMenu.setVisibility(View.VISIBLE);
            mBtnCameraList.setVisibility(View.VISIBLE);
            mBtnAlbum.setVisibility(View.VISIBLE);
            mBtnSettings.setVisibility(View.VISIBLE);
            mBtnTempalte.setVisibility(View.VISIBLE);
            mBtnTutorial.setVisibility(View.VISIBLE);
            // btn_no_use is INVISIBLE in browsing mode, keeping its space in the layout, but GONE
            // in selection mode.
            mBtnNoUse.setVisibility(View.INVISIBLE);
            mBtnAll.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);
            // setTitleText restores the album title, its down arrow and its clickability.
            setTitleText(mCurAlbumType);
            mAlbumEditMode = false;
        }
    }

    private void setFileOperationBtnEnable(boolean enable) {
        // When download is hidden, its enabled state is left untouched.
        if (downLoadButtonVisible) {
            mBtnDownload.setEnabled(enable);
        }
        mBtnDelete.setEnabled(enable);
    }

    /**
     * Restores the arrow and clickability on every call. A type other than 0, 1 or 2 leaves the
     * previous title text in place.
     */
    private void setTitleText(int type) {
        mImgDownArrow.setVisibility(View.VISIBLE);
        mLinearTitle.setClickable(true);
        switch (type) {
            case 1:
                mTextTitle.setText(R.string.camera_album);
                break;
            case 2:
                mTextTitle.setText(R.string.other_album);
                break;
            case 0:
                mTextTitle.setText(R.string.phone_album);
                break;
        }
    }

    private void showDeletingDialog() {
        String message = Util.getStringById(R.string.str_deleting);
        showWaitDialog(message);
    }

    /**
     * Shown when a tapped item cannot be played here even though it is already downloaded.
     */
    private void showAppAlbumPlay() {
        if (mPlayWarningDialog == null) {
            mPlayWarningDialog = new StyleDialog(this, 101, true);
            mPlayWarningDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            mPlayWarningDialog.setMsg(Util.getStringById(R.string.str_app_paly));
        }
        mPlayWarningDialog.show();
    }

    /**
     * The caller has already selected the tapped item, so OK downloads just that selection. true
     * makes a later cancel also clear the selection.
     */
    private void showDownloadConfirmDialog() {
        if (mDownloadConfirmDialog == null) {
            mDownloadConfirmDialog = new StyleDialog(this, false);
            mDownloadConfirmDialog.setOkMsg(getResources().getString(R.string.download));
            mDownloadConfirmDialog.setMsg(getResources().getString(R.string.str_choose_download));
            mDownloadConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    download(true);
                }

                @Override
                public void onclickCancel() {

                }
            });
        }
        mDownloadConfirmDialog.show();
    }

    /**
     * Offered after a type-1 download batch finishes. OK asks the presenter to play the media it
     * just downloaded.
     */
    private void showPlayConfirmDialog() {
        if (mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(R.string.play_confirm_dialog));
            mPlayConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mPresenter.playCurDownloadMedia();
                }

                @Override
                public void onclickCancel() {

                }
            });
        }
        mPlayConfirmDialog.show();
    }

    /**
     * OK leaves selection mode and shows the deleting dialog, which the delete callback closes.
     * The empty-album check runs right after delete is called.
     */
    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    setFileOperationsVisibility(false);
                    showDeletingDialog();
                    mAdapter.delete(new BaseAlbumAdapter.DeleteCallBack() {
                        @Override
                        public void deleteCompleteCallBack(int result) {
                            dismissWaitDialog();
                        }
                    });
                    if (mAdapter.getCount() <= 0) {
                        changeNodataUI(true);
                    }
                }

                @Override
                public void onclickCancel() {

                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    private void showNoticeDialog() {
        String message = Util.getStringById(R.string.download_success);
        mNoticeViewManager.showSuccess(message);
    }

    /**
     * Progress updates are dropped unless the downloading dialog is currently showing. The path is
     * only used by the caller.
     */
    @Override
    public void showDownLoadProgress(String path, int progress) {
        LogU.d(" showDownLoadProgress " + progress);
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.setProgress(progress);
        }
    }

    @Override
    public void showDownLoadState(String fileName, DownloadWorker.DOWNLOAD_STATE state) {
    }

    /**
     * Ignored while another activity is playing media. Otherwise it closes progress, shows
     * success, clears selection and leaves file-operation mode. Type 1 also offers to play the
     * result.
     */
    @Override
    public void showAllDownloadFinish(int type) {
        if (mInCurActivity) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
            showNoticeDialog();
            mAdapter.deselect();
            setFileOperationsVisibility(false);
            if (type == 1) {
                showPlayConfirmDialog();
            }
        }
    }

    @Override
    public void singleFileDownloaded(String path) {
        // Each finished file refreshes its own item and resyncs the select-all label, since a
        // downloaded item can change the selection.
        mAdapter.refreshSingleItem(path);
        allSelected = mAdapter.isSelectAll();
        setBtnAllText(allSelected);
    }

    @Override
    public void sdcardFull() {
        LogU.d("sdcard is full ");
        showDownloadFailedDialog(-1, 0);
    }

    @Override
    public void showDownloadFailed(int reason, int count) {
        if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
            mDownloadingDialog.dismiss();
        }
        // A cancelled batch only shows the cancel message and keeps the selection. A genuine
        // failure clears the selection and reports the reason.
        if(isCancelling){
            showDownloadCancelledDialog();
            isCancelling = false;
        }else{
            mAdapter.deselect();
            showDownloadFailedDialog(reason, count);
        }
    }

    @Override
    public void removedSdCard(boolean insert) {
        // Insertion removes the no-SD notice by its title text. Removal falls back from the camera
        // album like a disconnect, but with the no-SD notice.
        if (insert) {
            mNoticeViewManager.removeViewByTitileName(Util.getStringById(R.string.notice_no_SD));
        } else {
            passivityChangeAdapter(false);
        }
    }

    @Override
    public void startPlayActivity(int mediaType) {
        Intent intent = null;
        // Media type 0 opens Edit360VideoActivity, 1 opens PanoramaActivity and 2 opens
        // Edit3DImageActivity. Any other value starts nothing.
        switch (mediaType) {
            case 0:
                intent = new Intent(this, Edit360VideoActivity.class);
                break;
            case 1:
                intent = new Intent(this, PanoramaActivity.class);
                break;
            case 2:
                intent = new Intent(this, Edit3DImageActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    @Override
    public void changeSettingIcon(boolean connect) {
    }

    /**
     * No view object is supplied; the layout comes from getlayoutResourceId below.
     */
    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_album;
    }
}
