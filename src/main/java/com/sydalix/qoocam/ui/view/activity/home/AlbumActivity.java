/*
 * Shows the album screen: a sticky-header grid of phone, camera, other or cloud media, with a
 * browse mode (tap to play or download) and an edit mode (select, delete, download). With a
 * SELECT_MEDIA_TYPE extra of 1, a calibration mode instead lets the user pick one camera photo and
 * return it to the caller. Adapters come from AlbumAdapterFactory for mCurAlbumType and are
 * swapped in by switchAdapter; factory callbacks toggle the empty-state view and the waiting
 * dialog. Download, cancel and HDR work go through AlbumPresenter, which reports back through the
 * AlbumActivityCallBack methods here. mAdapter, mCurAlbumType, allSelected and
 * downLoadButtonVisible are shared state that most handlers read.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.sydalix.common.permission.KdOnPermissionCallback;
import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.SharedPreferencesUtils;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.MediaGroup;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.home.AlbumPresenter;
import com.sydalix.qoocam.ui.presenter.callback.AlbumActivityCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.connect.SelectWifiActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit360VideoActivity;
import com.sydalix.qoocam.ui.view.activity.edit.Edit3DImageActivity;
import com.sydalix.qoocam.ui.view.activity.edit.PanoramaActivity;
import com.sydalix.qoocam.ui.view.adapter.AlbumAdapterFactory;
import com.sydalix.qoocam.ui.view.adapter.BaseAlbumAdapter;
import com.sydalix.qoocam.ui.view.adapter.CameraAlbumAdapter;
import com.sydalix.qoocam.ui.view.adapter.CloudAlbumAdapter;
import com.sydalix.qoocam.ui.view.dialog.AlbumSelectDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.RadioButtonSelectConfirmDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.Arrays;
import java.util.List;

public class AlbumActivity
        extends BaseActivity<AlbumActivityCallBack, AlbumPresenter>
        implements AlbumActivityCallBack {
    private static final String TAG = AlbumActivity.class.getName();

    public static final String ACTIVITY_ROLE_DISPLAY = "display";
    /**
     * Message code for mHandler. The pull-to-refresh listener posts it with mTimeoutTime as delay,
     * and loadComplete removes it, so it fires only when no load callback arrived in time.
     */
    private static final int LOAD_TIME_OUT = 100;

    /**
     * Request code for CalibrationImagePreviewActivity; onActivityResult treats a RESULT_OK reply
     * with this code as a confirmed calibration pick.
     */
    public static final int REQUEST_CODE_IMAGE_PREVIEW = 101;

    /**
     * Refresh timeout in milliseconds: 15000 ms means the spinner is forced off 15 seconds after a
     * pull-to-refresh if neither loadComplete path has run by then.
     */
    private int mTimeoutTime = 15000;

    // Stops the refresh indicator when loading times out
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the timeout message is handled. If loadComplete already ran, it removed this
            // message, so the spinner is not stopped a second time.
            if (msg.what == LOAD_TIME_OUT && mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    private ListView mListView;
    private StickyGridHeadersGridView mGridView;
    private ImageButton mBtnMenu;
    private ImageButton mBtnCameraList;
    private Button mBtnNoUse;
    private Button mBtnAll;
    private Button mBtnCancel;
    private Button mBtnDownload;
    private Button mBtnAlbum;
    private Button mBtnSettings;
    private Button mBtnTemplate;
    private Button mBtnTutorial;
    private Button mBtnDelete;
    private TextView mTextTitle;
    private View mLinearTitle;
    /**
     * Adapter bound to mGridView for the current album type. switchAdapter replaces it, and so
     * does a tab change. Most click handlers dereference it without a null check, so they rely on
     * switchAdapter having run from the post in initData.
     */
    private BaseAlbumAdapter mAdapter;
    private AlbumAdapterFactory mAdapterFactory;
    private StyleDialog mDeleteConfirmDialog;
    private StyleDialog mDownloadConfirmDialog;
    private StyleDialog mPlayWarningDialog;
    private StyleDialog mPlayConfirmDialog;
    private StyleDialog mGotoLoginDialog;

    private FrameLayout mNoDataBackground;
    private RelativeLayout mLinDownloadDelete;
    /**
     * True only for camera and cloud albums. It decides whether edit mode shows the Download
     * button and whether setFileOperationBtnEnable updates that button's enabled state.
     */
    private boolean downLoadButtonVisible;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Album shown now; initData overrides the phone-album default from the "AlbumType" extra.
     * Factory callbacks compare their type against this, so results for an album the user has
     * already left do not toggle the empty view.
     */
    private int mCurAlbumType = AlbumAdapterFactory.PHONE_ALBUM;

    private AlbumSelectDialog mAlbumSelectDialog;
    private WaitingDialog mWaitingDialog;
    private WaitingDialog mHdrWaitDialog;
    /**
     * One progress dialog shared by camera and cloud downloads. It is created lazily and reused,
     * and progress updates are dropped while it is not showing.
     */
    private ProgressDialog mDownloadingDialog;
    private TextView mtvCloudCapa;
    private RadioButtonSelectConfirmDialog mDownLoadDialog;
    private ImageView mImgDownArrow;
    private StyleDialog mWarningDialog;
    private StyleDialog mTipsQuickEditDialog;
    private StyleDialog mWarning10BitVideoNoDownloadDialog;

    private NoticeViewManager mNoticeViewManager;

    //临时盘点按钮
    private Button mBtnCalibration;
    private TextView mTvPreview;
    private FrameLayout mFlCalibration;
    private Button mBtnBack;
    private TabLayout mTabTl;

    /**
     * Mode flag read from the SELECT_MEDIA_TYPE extra, with 0 as default. A value of 1 selects
     * calibration mode: one photo tab, single selection, Preview and Calibration buttons, and Back
     * finishing the screen instead of ending the process.
     */
    private int selectMediaType;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_album;
    }

    @Override
    protected View getLayoutView() {

        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is already set when any code started by the base
        // onCreate reads it.
        selectMediaType = getIntent().getIntExtra("SELECT_MEDIA_TYPE", 0);
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        // On return to this screen the adapter reloads. loadData returns the item count, and a
        // count of zero or less shows the empty view; a positive count does not hide it here,
        // because that is left to the factory's loadingSuccess callback.
        if (mAdapter != null) {
            if (mAdapter.loadData() <= 0) {
                changeNodataUI(true);
            }
        }
        super.onRestart();
    }

    @Override
    protected void initView() {
        TimeTools.setLastClickTime(0);
        // Storage permission is requested while views are being set up. requestPermission returns
        // early when the permission is already granted or an earlier full denial was stored.
        requestPermission(KdPermissionUtil.Companion.getPERMISSIONS_STORAGE());
        mBtnMenu = (ImageButton) findViewById(R.id.btn_menu);
        mLinearTitle = findViewById(R.id.layout_title);
        mtvCloudCapa = findViewById(R.id.tv_cloud_capa);
        mImgDownArrow = findViewById(R.id.img_down_arrow);
        mTextTitle = (TextView) findViewById(R.id.btn_save);
        mNoDataBackground = (FrameLayout) findViewById(R.id.frame_nodata);
        mListView = (ListView) findViewById(R.id.list_album);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.grid_album);
        mBtnAll = (Button) findViewById(R.id.btn_all);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnDelete = (Button) findViewById(R.id.btn_delete);
        mBtnAlbum = (Button) findViewById(R.id.btn_album);
        mBtnSettings = (Button) findViewById(R.id.btn_album_settings);
        mLinDownloadDelete = (RelativeLayout) findViewById(R.id.lin_download_delete);
        mBtnCameraList = (ImageButton) findViewById(R.id.img_camera_list);
        mBtnTemplate = (Button) findViewById(R.id.btn_sample);
        mBtnTutorial = (Button) findViewById(R.id.btn_tutorial);
        mBtnNoUse = (Button) findViewById(R.id.btn_no_use);
        mTvPreview = (TextView) findViewById(R.id.tv_preview);
        mBtnCalibration = (Button) findViewById(R.id.btn_calibration);
        mFlCalibration = (FrameLayout) findViewById(R.id.fl_calibration);
        mBtnBack = findViewById(R.id.btn_back);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_fresh);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(0x2f, 0xdf, 0xbd));
        // Starts in browse mode. mAdapter is still null at this point, so only the buttons and the
        // title change.
        setFileOperationsVisibility(false);
        mBtnAlbum.setSelected(true);
        Drawable topDrawable;
        // The tutorial button uses the red icon variant while TemplateSampleManager reports
        // updated tutorials.
        if (TemplateSampleManager.getInstance().isTutorialUpdated()) {
            topDrawable = Util.getDrawableById(R.drawable.btn_tutorial_red_nor);
        } else {
            topDrawable = Util.getDrawableById(R.drawable.btn_tutorial_nor);
        }
        // setCompoundDrawables draws only with bounds already set on the drawable, unlike the
        // WithIntrinsicBounds variant, so without this line the icon would not appear.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        mBtnTutorial.setCompoundDrawables(null, topDrawable, null, null);

    }

    /**
     * Turns the screen into the single-pick calibration layout. It forces the camera album,
     * disables the title selector and binds the adapter. It then enters edit mode and hides the
     * edit buttons this mode does not use. Preview and Calibration start disabled at half alpha
     * until selectPosition picks an item. Only the post in initData calls it, after switchAdapter
     * and initTab.
     */
    private void initCalibrationView() {
        findViewById(R.id.album_line).setVisibility(View.GONE);
        findViewById(R.id.album_line_1).setVisibility(View.VISIBLE);
        mLinearTitle.setEnabled(false);
        mTextTitle.setText(getResources().getString(R.string.camera_album));
        setFileOperationsVisibility(false);
        mCurAlbumType = AlbumAdapterFactory.CAMERA_ALBUM;
        setTitleText(mCurAlbumType);
        // The adapter must be bound before showSelectAll, which reads mAdapter's selection state.
        switchAdapter();
        mImgDownArrow.setVisibility(View.GONE);
        mBtnMenu.setVisibility(View.GONE);
        // showSelectAll sets the adapter to editable and hides the navigation buttons through
        // setFileOperationsVisibility(true); the following lines then hide the edit buttons it
        // made visible.
        showSelectAll();
        mBtnAll.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnDownload.setVisibility(View.GONE);
        mBtnDelete.setVisibility(View.GONE);

        mTvPreview.setVisibility(View.VISIBLE);
        mBtnCalibration.setVisibility(View.VISIBLE);
        mFlCalibration.setVisibility(View.VISIBLE);
        mTvPreview.setEnabled(false);
        mBtnCalibration.setEnabled(false);
        mBtnCalibration.setAlpha(0.5f);
        mTvPreview.setAlpha(0.5f);
        mAdapter.setSelectMediaType(1);

        mBtnBack.setVisibility(View.VISIBLE);
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no media.
        mBtnBack.setOnClickListener(v -> finish());
    }

    /**
     * Builds the media-type tabs. The first tab is tagged "photo", with a label that depends on
     * the mode; a second tab tagged "video" is added only outside calibration mode. The tags are
     * passed to the adapter's setMediaGroupType. initTab runs after the first switchAdapter, so
     * that call sees mTabTl as null and skips the tab sync.
     */
    private void initTab() {
        mTabTl = findViewById(R.id.tl_tab);
        mTabTl.setTabMode(TabLayout.MODE_FIXED);
        mTabTl.setSelectedTabIndicatorHeight(Util.dp2px(2f));
        mTabTl.setSelectedTabIndicatorColor(getResources().getColor(R.color.xeme_green_light));
        ViewCompat.setElevation(mTabTl, 0);
        TabLayout.Tab first = mTabTl.newTab();
        if (selectMediaType == 1) {
            first.setText(R.string.photo_mode);
        } else {
            first.setText(R.string.photo);
        }
        first.setTag("photo");
        // Adding a tab to an empty TabLayout selects it. The listener is registered afterwards, so
        // this first selection fires no onTabSelected.
        mTabTl.addTab(first);
        if (selectMediaType != 1) {
            TabLayout.Tab second = mTabTl.newTab();
            second.setText(R.string.video);
            second.setTag("video");

            mTabTl.addTab(second);
        }
        mTabTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (mAdapter != null) {
                    // With the flag set, the new tab's tag is applied to the current adapter. The
                    // adapter for mCurAlbumType is then fetched again from the factory, edit mode
                    // is left and the selection is cleared. With the flag cleared, this one
                    // selection event is skipped and the flag is reset to true.
                    if (isAllowChangeTabLoadData) {
                        mAdapter.setMediaGroupType(-1, (String) tab.getTag());
                        mAdapter = mAdapterFactory.getAlbumAdapterByType(AlbumActivity.this,
                                mCurAlbumType);
                        setFileOperationsVisibility(false);
                        if (mAdapter != null) {
                            mAdapter.deselect();
                        }
                    } else {
                        isAllowChangeTabLoadData = true;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Requests the given permissions unless they are already granted or the stored denial flag is
     * set. If all of them are granted, FileManager is initialised and the special-effect download
     * starts. The denial flag is stored only when the denied list matches the full storage list,
     * so a partial denial leaves it false and the next start asks again.
     */
    public void requestPermission(String[] permission) {
        if (KdPermissionUtil.Companion.getPermission().checkPermission(this, permission)) {
            return;
        }
        boolean isRequested = SharedPreferencesUtils.getBoolean("s_key_storage_permission_request", false);
        if (isRequested) {
            return;
        }
        KdPermissionUtil.Companion.getPermission().requestPermission(this, permission,
                new KdOnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            FileManager.getInstance().init();
                            DownLoadManager.getInstance().downloadSpecialEffect();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // The lists are compared through their toString forms, so the match also
                        // depends on element order, not only on which permissions were denied.
                        if (denied.toString().equals(Arrays.asList(KdPermissionUtil.Companion
                                .getPERMISSIONS_STORAGE()).toString())) {
                            SharedPreferencesUtils.putBoolean("s_key_storage_permission_request", true);
                        }
                    }
                });
    }


    /**
     * Shows a disconnected error notice whose action opens SelectWifiActivity so the user can
     * reconnect.
     */
    private void showDisconnectNotice() {
        mNoticeViewManager.showError(Util.getStringById(R.string.notice_disconnected),
                Util.getStringById(R.string.notice_detedted), v->{
                    Intent intent = new Intent(AlbumActivity.this,SelectWifiActivity.class);
                    startActivity(intent);
                },false);
    }

    @Override
    protected void initData() {
        mNoticeViewManager = new NoticeViewManager(this, findViewById(R.id.lv_noticetion));
        // Without the extra, the screen opens on the phone album.
        mCurAlbumType = getIntent().getIntExtra("AlbumType", AlbumAdapterFactory.PHONE_ALBUM);
        setTitleText(mCurAlbumType);

        if (getIntent().getBooleanExtra("show_disconnect", false)) {
            showDisconnectNotice();
        }

        mAdapterFactory = new AlbumAdapterFactory(selectMediaType);
        mAdapterFactory.setFactoryListener(new AlbumAdapterFactory.IFactoryListener() {
            @Override
            public void noData(int type, Boolean visible) {
                runOnUiThread(() -> {
                    LogU.d(" type " + type + " mCurAlbumType " + mCurAlbumType);
                    loadComplete();
                    if (type == mCurAlbumType) {
                        changeNodataUI(true);
                    }
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                });

            }

            @Override
            public void startLoading() {
                LogU.d("start loading ");
                showWaitDialog();
            }

            @Override
            public void loadingSuccess(int type) {
                LogU.d("loadingSuccess " + mWaitingDialog);
                runOnUiThread(() -> {
                    if (type == mCurAlbumType) {
                        changeNodataUI(false);
                        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                            mWaitingDialog.dismiss();
                        }
                        loadComplete();
                        if (mAdapter != null && !(mAdapter instanceof CloudAlbumAdapter)) {
                            mAdapter.loadData();
                        }
                    }
                });
            }
        });

        // Camera and cloud albums get the Download button; switchAdapter later sets the same flag
        // from the type again.
        if (mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM || mCurAlbumType == AlbumAdapterFactory.CLOUD_ALBUM) {
            downLoadButtonVisible = true;
            setTitleText(mCurAlbumType);
        }
        LogU.d("initData: mCurAlbumType " + mCurAlbumType);
        // Deferred to a later main-loop pass through the decor view. The order matters:
        // switchAdapter binds mAdapter before initTab's listener and initCalibrationView use it.
        getWindow().getDecorView().post(() -> {
            switchAdapter();
            initTab();
            if (selectMediaType == 1) {
                initCalibrationView();
            }

        });
    }

    /**
     * The dialogs are dismissed before super.onDestroy so that no dialog window stays attached to
     * the finishing activity. The presenter and the adapter are torn down after that.
     */
    @Override
    protected void onDestroy() {
        dismissAllDialog();
        mNoticeViewManager.removeAllMessage();
        super.onDestroy();
        mPresenter.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    /**
     * Closes the listed dialogs if they exist. The downloading dialog stays open while the
     * presenter reports HDR processing running. The HDR, warning and login dialogs are not closed
     * here.
     */
    private void dismissAllDialog() {
        if (!mPresenter.checkHdrRunning()) {
            if (mDownloadingDialog != null) {
                mDownloadingDialog.dismiss();
            }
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
        if (mAdapter != null) {
            // Refreshes the visible items in case their state changed while another screen was on
            // top.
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
        // The waiting dialog is closed whenever the screen is no longer visible, so it does not
        // stay up when the user returns.
        dismissWaitDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle keys
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Outside calibration mode, Back ends the whole process with System.exit
                    // before super sees the key. In calibration mode the key goes on to super's
                    // default Back handling.
                    if (selectMediaType != 1) {
                        System.exit(0);
                    }
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed preview finishes calibration, and the preview's result intent is forwarded
        // to this screen's caller.
        if (requestCode == REQUEST_CODE_IMAGE_PREVIEW && resultCode == RESULT_OK) {
            startCalibration(data);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change triggers a thumbnail load, except in the other album.
                if (mCurAlbumType != AlbumAdapterFactory.OTHER_ALBUM) {
                    ThumbnailManager.getInstance().loadThumbnail();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        mGridView.setOnItemLongClickListener((p, v, position, id) -> {
            // In calibration mode a long press selects just like a tap. Otherwise it first enters
            // edit mode and then toggles the pressed item. Returning true consumes the event, so
            // the item-click listener does not fire as well.
            if (selectMediaType == 1) {
                selectPosition(position);
            } else {
                showSelectAll();
                selectPosition(position);
            }

            return true;
        });

        mGridView.setOnHeaderClickListener((p, v, id) -> {
            // A header click lets the adapter select or deselect the whole group; the header id is
            // passed on as an int.
            mAdapter.selectHeaderByPosition(v, (int) id);
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mCurAlbumType != AlbumAdapterFactory.OTHER_ALBUM) {
                    ThumbnailManager.getInstance().loadThumbnail();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });

        // In edit mode, setFileOperationsVisibility makes the title non-clickable, so the album
        // selector opens only in browse mode.
        mLinearTitle.setOnClickListener(this::showAlbumSelect);

        mBtnMenu.setOnClickListener(v -> {
            showSelectAll();
        });

        mBtnAll.setOnClickListener(v -> {
            // Toggles between select-all and deselect-all. The enabled state of the buttons is
            // then recomputed from the new selection count, and the label is updated to offer the
            // opposite action.
            allSelected = !allSelected;
            if (allSelected) {
                mAdapter.selectAll();
            } else {
                mAdapter.deselect();
            }
            LogU.i(TAG, "selection  --00--=" + mAdapter.getSelectCount());
            if (mAdapter.getSelectCount() > 0) {
                setFileOperationBtnEnable(true);
            } else {
                setFileOperationBtnEnable(false);
            }
            setBtnAllText(allSelected);
        });

        mBtnCancel.setOnClickListener(v -> {
            // Edit mode is left first, and then the adapter's selection is cleared.
            setFileOperationsVisibility(false);
            mAdapter.deselect();
        });

        mBtnDelete.setOnClickListener(v -> {
            showDeleteConfirmDialog();
        });

        mGridView.setOnItemClickListener((p, v, position, id) -> {
            selectPosition(position);
        });

        mBtnCameraList.setOnClickListener(v -> {
            new StartCameraPreview(AlbumActivity.this).startPreview();
        });

        mBtnDownload.setOnClickListener(v -> {
            // The 8K quick-edit tip appears only once: the global flag is cleared before the
            // dialog opens, and the dialog's OK or Cancel then runs the download. Later downloads
            // go straight to download(false).
            if (checkPrompt8kQuickEdit()) {
                GlobalSetting.getInstance().setPrompt8kQuickEdit(false);
                showTipsQuickEditDialog(false);
            } else {
                download(false);
            }
        });

        mBtnSettings.setOnClickListener(v -> {
            // Settings, Template and Tutorial each replace this screen. The next activity is
            // started without a transition animation, and this one finishes. Settings receives the
            // current album type.
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("AlbumType", mCurAlbumType);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AlbumActivity.this.finish();
        });

        mBtnTemplate.setOnClickListener(v -> {
            Intent intent = new Intent(this, TemplateActivity.class);
            intent.putExtra("is_template_activity", true);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AlbumActivity.this.finish();
        });

        mBtnTutorial.setOnClickListener(v -> {
            Intent intent = new Intent(this, TemplateActivity.class);
            intent.putExtra("is_template_activity", false);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AlbumActivity.this.finish();
        });

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Only camera and cloud albums reload on pull. The camera file cache is cleared first
            // so the reload fetches a fresh list, and select-all is reset so the label matches.
            // The timeout is posted before loadData so the spinner still stops after 15 s if no
            // reply comes. Other albums stop the spinner at once.
            if (mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM || mCurAlbumType == AlbumAdapterFactory.CLOUD_ALBUM) {
                if (mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM) {
                    FileManager.getInstance().clearListCameraFile();
                }
                if (allSelected) {
                    allSelected = false;
                    mAdapter.deselect();
                    setBtnAllText(allSelected);
                }
                mHandler.sendEmptyMessageDelayed(LOAD_TIME_OUT, mTimeoutTime);
                mAdapter.loadData();
            } else {
                loadComplete();
            }
        });

        mTvPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a media is selected. The chosen media is stored in
                // GlobalSetting, where the preview screen reads it.
                Media media = mAdapter.getCurSelectMedia();
                if (media != null) {
                    GlobalSetting.getInstance().setCurSelectedMedia(media);
                    Intent intent = new Intent(AlbumActivity.this, CalibrationImagePreviewActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE_PREVIEW);
                }
            }
        });

        mBtnCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCalibration(null);
            }
        });
    }

    /**
     * Stores the current selection in GlobalSetting, even when it is null. The screen finishes
     * with RESULT_OK only when a media is selected; it forwards the preview's intent when one is
     * given and otherwise an empty intent.
     */
    private void startCalibration(Intent data) {
        Media media = mAdapter.getCurSelectMedia();
        GlobalSetting.getInstance().setCurSelectedMedia(media);
        if (media != null) {
            setResult(RESULT_OK, data == null ? new Intent() : data);
            finish();
        }
    }

    /**
     * Ends a refresh: the pending timeout is removed and the spinner stops. The factory callbacks
     * and the refresh listener for non-refreshable albums call it.
     */
    public void loadComplete() {
        if (mHandler.hasMessages(LOAD_TIME_OUT)) {
            mHandler.removeMessages(LOAD_TIME_OUT);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Enters edit mode and matches the All label and the Delete and Download enabled states to the
     * adapter's current selection.
     */
    private void showSelectAll() {
        LogU.i(TAG, "selection  --11--=" + mAdapter.getSelectCount());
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
     * Handles both tap and long press. Camera items that are damaged or still have size 0 are
     * rejected with a toast. In calibration mode the tapped item becomes the only selection and
     * Preview and Calibration are enabled. In edit mode the item's selection is toggled. In browse
     * mode the item plays if it can be played, gets a warning if it is downloaded but cannot play
     * here, or else is selected and offered for download.
     */
    private void selectPosition(int position) {
        LogU.i(TAG, "selection  --33--position=" + position);

        if (position < 0) {
            return;
        }

        // The bounds check guards only the lookup, so a position past the camera list's size skips
        // the damage and size checks and falls through to the mode handling.
        if (mAdapter instanceof CameraAlbumAdapter && position < mAdapter.getMediaLists().size()) {
            Media media = mAdapter.getMediaLists().get(position);
            if (media != null) {
                if (!media.isValid()) {
                    showToast(getString(R.string.file_is_damaged));
                    return;
                }
                if (media.getSize() == 0) {
                    showToast(getString(R.string.str_loading));
                    return;
                }
            }
        }

        if (selectMediaType == 1) {
            // Clearing before selecting keeps at most one item selected in calibration mode.
            mAdapter.deselect();
            mAdapter.selected(position);
            mBtnCalibration.setEnabled(true);
            mTvPreview.setEnabled(true);
            mBtnCalibration.setAlpha(1f);
            mTvPreview.setAlpha(1f);
        } else {

            LogU.i(TAG, "selectPosition position=" + position);
            // The visibility of the Delete button serves as the edit-mode flag;
            // setFileOperationsVisibility sets it when entering and leaving edit mode.
            if (mBtnDelete.getVisibility() == View.VISIBLE) {
                LogU.i(TAG, "selectPosition isCanPlay");
                mAdapter.selected(position);
                allSelected = mAdapter.isSelectAll();
                setBtnAllText(allSelected);
                LogU.i(TAG, "selection  --33--=" + mAdapter.getSelectCount());
                if (mAdapter.getSelectCount() > 0) {
                    setFileOperationBtnEnable(true);
                } else {
                    setFileOperationBtnEnable(false);
                }
            } else {
                if (mAdapter.isCanPlay(position)) {
                    LogU.i(TAG, "selectPosition isCanPlay");
                    mAdapter.play(position);
                } else {
                    LogU.i(TAG, "selectPosition not isCanPlay");
                    if (mAdapter.isDownloaded(position)) {
                        LogU.i(TAG, "selectPosition isDownloaded");
                        showAppAlbumPlay();
                    } else {
                        LogU.i(TAG, "selectPosition not isDownloaded");
                        // The item is selected before the dialog opens so that adapter.download()
                        // in the OK path finds it. Cancel unselects it again.
                        mAdapter.selected(position);
                        showDownloadConfirmDialog(position);
                    }
                }
            }
        }
    }

    /**
     * Counts the selected entries by walking the adapter's media list, and returns 0 for a null or
     * empty list. setFileOperationBtnEnable uses this count, not getSelectCount, to decide whether
     * the buttons can be enabled.
     */
    private int getTotalSelectCount() {
        int count = 0;
        List<Media> mediaList = mAdapter.getMediaLists();
        if (mediaList != null && mediaList.size() > 0) {
            for (Media media : mediaList) {
                if (media.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * adapter.download() returns how many files it queued. For a positive count, an analytics
     * event is tagged photo for camera-photo groups and video for every other group. Camera
     * downloads then show progress and start timing, while cloud downloads first ask for a
     * destination. Zero or a negative count leaves edit mode: -2 shows the 10-bit warning, and
     * every other value shows the same success notice used after a finished download.
     */
    private void download(boolean needPlay) {
        int downLoadCount = mAdapter.download();
        Log.d("xyz", "download success" + downLoadCount + needPlay);
        // The presenter receives the raw count, including zero and negative values.
        mPresenter.setDownloadCount(downLoadCount);
        LogU.d("download size " + downLoadCount);
        if (downLoadCount > 0) {
            if (mAdapter.getGroupType() == FileManager.GROUP_TYPE_CAMERA_PHOTO) {
                FillingPointUtil.addClickPoint("down_click",
                        "file_type", "photo");
            } else {
                FillingPointUtil.addClickPoint("down_click",
                        "file_type", "video");
            }
            if (!isEgoCloudMedia()) {
                showDownloadingDialog(needPlay);
                computeTime(downLoadCount);
            } else {
                showDownLoadDialog(mAdapter.getSelectItemData());
            }
        } else {
            mAdapter.deselect();
            setFileOperationsVisibility(false);
            if (downLoadCount == -2) {
                show10BitConfirmDialog();
            } else {
                showNoticeDialog();
            }
        }
    }

    /**
     * True when the adapter's group is a cloud photo or cloud video group. This choice picks
     * between the cloud and camera paths for both download and cancel.
     */
    private boolean isEgoCloudMedia() {
        return mAdapter.getGroupType() == FileManager.GROUP_TYPE_CLOUD_PHOTO || mAdapter.getGroupType() == FileManager.GROUP_TYPE_CLOUD_VIDEO;
    }


    /**
     * Set when the user presses cancel in the progress dialog. showDownloadFailed reads it to show
     * a cancelled message instead of a failure, then clears it.
     */
    private boolean isCancelling;

    /**
     * The dialog is created once, but its button listener is replaced on each call so it captures
     * this call's needPlay. Cancel routes to the cloud or camera cancel in the presenter, and
     * clears the selection only for the tap-to-play path. Progress is reset to 0 on every show.
     */
    private void showDownloadingDialog(final boolean needPlay) {

        if (mDownloadingDialog == null) {
            mDownloadingDialog = new ProgressDialog(this);
            mDownloadingDialog.setProgress(0);
        }

        mDownloadingDialog.setButtonListener(() -> {
            LogU.d(" progress dialog cancel clicked ");
            if (mAdapter.getGroupType() == FileManager.GROUP_TYPE_CAMERA_PHOTO) {
                FillingPointUtil.addClickPoint("canceldown_click",
                        "file_type", "photo");
            } else {
                FillingPointUtil.addClickPoint("canceldown_click",
                        "file_type", "video");
            }

            isCancelling = true;
            if (isEgoCloudMedia()) {
                mPresenter.cancelCloudDownload();
            } else {
                mPresenter.cancelAllDownload();
            }
            if (needPlay) {
                mAdapter.deselect();
            }
        });

        mDownloadingDialog.setTitleText(getResources().getString(R.string.downloading));
        mDownloadingDialog.setButtonText(getResources().getString(R.string.cancel));
        mDownloadingDialog.setProgress(0);
        mDownloadingDialog.show();
    }

    /**
     * Mirrors whether the adapter reports every item selected. It decides whether the All button
     * selects or deselects and which label it shows.
     */
    private boolean allSelected;

    private void setBtnAllText(boolean allSelected) {
        if (allSelected) {
            mBtnAll.setText(R.string.deselect_all);
        } else {
            mBtnAll.setText(R.string.select_all);
        }
    }

    /**
     * The selector is built once, so its list position and type listener come from the first call.
     * On each call the camera album is enabled only while a camera is connected. For camera types
     * other than 258 it must also be not shooting and have no HDMI input. When the config reports
     * has_sdcard, it must be true; a null value leaves the earlier result. Example: connected, not
     * shooting, no HDMI, has_sdcard false gives a disabled entry.
     */
    private void showAlbumSelect(View v) {
        if (mAlbumSelectDialog == null) {
            mAlbumSelectDialog = new AlbumSelectDialog(this);
            mAlbumSelectDialog.create();
            mAlbumSelectDialog.setStartY(v.getBottom());
            mAlbumSelectDialog.setmAlbumTypeSelectListener(albumType -> {
                LogU.d("album-switch click start");
                mCurAlbumType = albumType;
                // Picking an album recomputes the Download flag, leaves edit mode and updates the
                // title before the new adapter is bound.
                downLoadButtonVisible = mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM
                        || mCurAlbumType == AlbumAdapterFactory.CLOUD_ALBUM;
                setFileOperationsVisibility(false);
                setTitleText(mCurAlbumType);
                switchAdapter();
                LogU.d("album-switch click end");
            });
        }

        boolean isEnableCameraAlbum = CameraManager.getInstance().checkCameraConnect();
        if (isEnableCameraAlbum && CameraManager.getInstance().getCameraType() != 258) {
            isEnableCameraAlbum = !CameraManager.getInstance().getCamera().getState(null).isShooting;
            if (isEnableCameraAlbum && CameraManager.getInstance()
                    .getCamera()
                    .getState(null).mHdmiIn) {
                isEnableCameraAlbum = false;
            }
        }
        Boolean has_sdcard = (Boolean) CameraManager.getInstance()
                .getCamera()
                .getConfig("has_sdcard");
        if (has_sdcard != null) {
            isEnableCameraAlbum = isEnableCameraAlbum && has_sdcard;
        }
        mAlbumSelectDialog.setCameraAlbumEnable(isEnableCameraAlbum);
        mAlbumSelectDialog.setCurrentAlbumType(mCurAlbumType);
        mAlbumSelectDialog.show();
    }

    @Override
    public void disConnectedCamera() {
        // A camera disconnect moves a camera-album view back to the phone album and shows the
        // reconnect notice.
        runOnUiThread(() -> {
            passivityChangeAdapter(true);
            changeSettingIcon(false);
        });
    }

    @Override
    public void connectedCamera() {
        runOnUiThread(()->{
            // Removes the disconnect notice by matching its title text, the same text
            // showDisconnectNotice used.
            mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.notice_disconnected));
        });

    }

    /**
     * Shared by camera disconnect (true) and camera SD-card removal (false). Only a camera-album
     * view falls back to the phone album, with edit mode and the selection cleared first. The
     * title is always refreshed, then the matching notice is shown and the dialogs are closed.
     * runOnUiThread runs the block at once when already on the UI thread.
     */
    private void passivityChangeAdapter(boolean isDisconnectWithCamera) {
        runOnUiThread(() -> {
            if (mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM) {
                mCurAlbumType = AlbumAdapterFactory.PHONE_ALBUM;
                setFileOperationsVisibility(false);
                if (mAdapter != null) {
                    mAdapter.deselect();
                }
                switchAdapter();

            }
            setTitleText(mCurAlbumType);

            if (isDisconnectWithCamera) {
                showDisconnectNotice();
            } else {
                mNoticeViewManager.showError(Util.getStringById(R.string.notice_no_SD));
            }
            dismissAllDialog();
        });
    }


    public void showWaitDialog() {
        showWaitDialog(getResources().getString(R.string.str_loading));
    }

    @Override
    public void showWaitDialog(String title) {

        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                        break;
                }
                return false;
            });
        }
        mWaitingDialog.setTitleText(title);
        mWaitingDialog.show();

    }

    private void showConnectingDialog() {
        showWaitDialog(getResources().getString(R.string.status_connecting));
    }

    @Override
    public void dismissWaitDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * HDR waiting uses its own dialog, so dismissWaitDialog does not close it; showLowMemory and
     * startPlayActivity do.
     */
    @Override
    public void showHdrWaitDialog() {
        if (mHdrWaitDialog == null) {
            mHdrWaitDialog = new WaitingDialog(this);
        }
        mHdrWaitDialog.setTitleText(Util.getStringById(R.string.synthesizing_hdr));
        mHdrWaitDialog.show();
    }

    /**
     * After an HDR cancel, the phone album reloads and the grid comes back when loadData finds any
     * items.
     */
    @Override
    public void hdrCancelComplete() {
        dismissWaitDialog();
        if (mCurAlbumType == AlbumAdapterFactory.PHONE_ALBUM) {
            if (mAdapter != null && mAdapter.loadData() > 0) {
                changeNodataUI(false);
            }
        }
    }

    @Override
    public void showLowMemory() {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
        if (mHdrWaitDialog != null) {
            mHdrWaitDialog.dismiss();
        }
        mAdapter.deselect();
        setFileOperationsVisibility(false);
        if (mWarningDialog == null) {
            mWarningDialog = new StyleDialog(this, StyleDialog.WARNING_REMINDER_STYLE, false);
        }
        mWarningDialog.setMsg(Util.getStringById(R.string.low_memory));
        mWarningDialog.show();
    }

    /**
     * A first argument of -1 selects the phone-full message; any other value formats the failure
     * message with the second argument. sdcardFull passes (-1, 0).
     */
    private void showDownloadFailedDialog(int number, int type) {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
        String text;

        if (number != -1) {
            text = String.format(getResources().getString(R.string.msg_download_fail), type);
        } else {
            text = getResources().getString(R.string.notice_phone_full);
        }


        mNoticeViewManager.showError(text);
    }

    private void showDownloadCancelledDialog() {
        mNoticeViewManager.showMessage(Util.getStringById(R.string.msg_download_cancelled));
    }

    @Override
    public void changeNodataUI(boolean empty) {
        if (empty) {
            mNoDataBackground.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            mBtnMenu.setEnabled(false);
        } else {
            mNoDataBackground.setVisibility(View.GONE);
            mBtnMenu.setEnabled(true);
        }
    }

    /**
     * Gate checked in onTabSelected. While true, a tab change reloads the adapter; while false,
     * one tab change is passed over and the flag is restored.
     */
    private boolean isAllowChangeTabLoadData = true;


    /**
     * Binds the adapter for mCurAlbumType. The first tab is selected again, which runs
     * onTabSelected when another tab was active. The adapter is then fetched, set to the first
     * tab's group and bound to the grid, and the list view is hidden. Pull-to-refresh is enabled
     * only for camera and cloud albums. Adapter callbacks route group selection to the select UI
     * and HDR work to the presenter, with a timeout flag sending it to the low-memory path.
     */
    private void switchAdapter() {
        LogU.d("album-switch switchAdapter start");
        if (mTabTl != null) {
            if (!mTabTl.getTabAt(0).isSelected()) {
                // 切换相册 回到第一个 否则数据空
                mTabTl.getTabAt(0).select();
            }
        }
        // The empty view is hidden up front; the factory's noData callback shows it again if the
        // new album turns out empty.
        changeNodataUI(false);
        mAdapter = mAdapterFactory.getAlbumAdapterByType(this, mCurAlbumType);
        if (mAdapter != null && mTabTl != null) {
            mAdapter.setMediaGroupType(-1, (String) mTabTl.getTabAt(0).getTag());
        }
        mGridView.setAdapter(mAdapter);
        mListView.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
        setSelectStatusUI();

        if (mCurAlbumType == AlbumAdapterFactory.CAMERA_ALBUM || mCurAlbumType == AlbumAdapterFactory.CLOUD_ALBUM) {
            downLoadButtonVisible = true;
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            downLoadButtonVisible = false;
            mSwipeRefreshLayout.setEnabled(false);
        }

        mAdapter.setAdapterCallBack(new BaseAlbumAdapter.IAdapterCallBack() {
            @Override
            public void onGroupSelectChanged(MediaGroup mediaGroup) {
                setSelectStatusUI();
            }

            @Override
            public void processDownloadedHdrPhoto(List<Media> mediaList) {
                mPresenter.setbatchProcessHdrPhoto(mediaList);
            }

            @Override
            public void playUnsynthesizedHdrPhoto(Media media, boolean variableInTimeout) {
                if (variableInTimeout) {
                    showLowMemory();
                } else {
                    mPresenter.processSingleHdrPhoto(media);
                }
            }
        });
        LogU.d("album-switch switchAdapter end");
    }

    /**
     * Same selection sync as showSelectAll, but without entering edit mode. It runs after each
     * adapter switch and on group selection changes.
     */
    private void setSelectStatusUI() {
        LogU.d("album-switch setSelectStatusUI start");
        if (mAdapter.isSelectAll()) {
            allSelected = true;
            mBtnAll.setText(R.string.deselect_all);
        } else {
            allSelected = false;
            mBtnAll.setText(R.string.select_all);
        }
        LogU.i(TAG, "selection  --22--=" + mAdapter.getSelectCount());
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

    public AlbumPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * True enters edit mode: navigation buttons are hidden, All, Cancel and Delete appear,
     * Download appears only when downLoadButtonVisible is set, and the album selector is disabled.
     * The title changes to the select-files text except in calibration mode. False restores
     * navigation and keeps NoUse invisible but still taking space. setTitleText then makes the
     * title clickable again; calibration mode's setEnabled(false) stays in force.
     */
    private void setFileOperationsVisibility(boolean editable) {

        if (mAdapter != null) {
            mAdapter.setEditAble(editable);
        }

        if (editable) {
            mBtnMenu.setVisibility(View.GONE);
            mBtnCameraList.setVisibility(View.GONE);
            mBtnAlbum.setVisibility(View.GONE);
            mBtnSettings.setVisibility(View.GONE);
            mBtnTemplate.setVisibility(View.GONE);
            mBtnTutorial.setVisibility(View.GONE);
            mBtnAll.setVisibility(View.VISIBLE);
            mBtnCancel.setVisibility(View.VISIBLE);
            mBtnNoUse.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mBtnDownload.setVisibility(View.VISIBLE);
            if (!this.downLoadButtonVisible) {
                mBtnDownload.setVisibility(View.GONE);
            }
            if (selectMediaType != 1) {
                mTextTitle.setText(R.string.select_files);
            }

            mLinearTitle.setClickable(false);
            mImgDownArrow.setVisibility(View.GONE);
            mtvCloudCapa.setVisibility(View.GONE);
        } else {
            mBtnMenu.setVisibility(View.VISIBLE);
            mBtnCameraList.setVisibility(View.VISIBLE);
            mBtnAlbum.setVisibility(View.VISIBLE);
            mBtnSettings.setVisibility(View.VISIBLE);
            mBtnTemplate.setVisibility(View.VISIBLE);
            mBtnTutorial.setVisibility(View.VISIBLE);
            mBtnNoUse.setVisibility(View.INVISIBLE);
            mBtnAll.setVisibility(View.GONE);
            mBtnCancel.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mBtnDownload.setVisibility(View.GONE);
            setTitleText(mCurAlbumType);
        }
    }

    /**
     * The parameter matters only when something is selected. With nothing selected, Delete and,
     * for camera or cloud albums, Download are disabled whatever the caller passed. Download is
     * enabled only while at least one selected item is not yet downloaded. Example: three selected
     * files, all already downloaded, leave Download disabled and Delete enabled.
     */
    private void setFileOperationBtnEnable(boolean enable) {
        int count = getTotalSelectCount();
        if (count == 0) {
            if (downLoadButtonVisible) {
                mBtnDownload.setEnabled(false);
            }
            mBtnDelete.setEnabled(false);
        } else {
            if (downLoadButtonVisible) {
                if (mAdapter.getSelectNoDownLoadCount() > 0) {
                    mBtnDownload.setEnabled(true);
                } else {
                    mBtnDownload.setEnabled(false);
                }
            }
            mBtnDelete.setEnabled(enable);
        }
    }

    private void setTitleText(int albumType) {
        // Each call resets the arrow, the clickability and the capacity label. Only the cloud
        // album shows the capacity label, which cloudUsableCapa fills. An unknown type leaves the
        // title text unchanged.
        mImgDownArrow.setVisibility(View.VISIBLE);
        mLinearTitle.setClickable(true);
        mtvCloudCapa.setVisibility(View.GONE);
        switch (albumType) {
            case AlbumAdapterFactory.PHONE_ALBUM:
                mTextTitle.setText(R.string.phone_album);
                break;
            case AlbumAdapterFactory.CAMERA_ALBUM:
                mTextTitle.setText(R.string.camera_album);
                break;
            case AlbumAdapterFactory.OTHER_ALBUM:
                mTextTitle.setText(R.string.other_album);
                break;
            case AlbumAdapterFactory.CLOUD_ALBUM:
                mTextTitle.setText(R.string.ego_cloud_album);
                mtvCloudCapa.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void showDeletingDialog() {
        String title = Util.getStringById(R.string.str_deleting);
        showWaitDialog(title);
    }

    /**
     * Shown when a tapped item is already downloaded but cannot be played from this album.
     */
    private void showAppAlbumPlay() {
        if (mPlayWarningDialog == null) {
            mPlayWarningDialog = new StyleDialog(this, StyleDialog.REMINDER_STYLE, true);
            mPlayWarningDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            mPlayWarningDialog.setMsg(Util.getStringById(R.string.str_app_paly));
        }
        mPlayWarningDialog.show();
    }

    private void showDownloadConfirmDialog(int position) {
        if (mDownloadConfirmDialog == null) {
            mDownloadConfirmDialog = new StyleDialog(this, false);
            mDownloadConfirmDialog.setOkMsg(getResources().getString(R.string.download));
            mDownloadConfirmDialog.setMsg(getResources().getString(R.string.str_choose_download));
        }
        // The callback is replaced on each call so it captures this position. OK downloads with
        // needPlay true, or shows the quick-edit tip first. Cancel unselects the item that
        // selectPosition selected before opening the dialog.
        mDownloadConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                if (checkPrompt8kQuickEdit()) {
                    GlobalSetting.getInstance().setPrompt8kQuickEdit(false);
                    showTipsQuickEditDialog(true);
                } else {
                    download(true);
                }

            }

            @Override
            public void onClickCancel() {
                Log.d("xyz", "onClickCancel");
                mAdapter.unSelect(position);
            }
        });
        mDownloadConfirmDialog.show();
    }

    /**
     * True for camera-video groups while the global prompt flag is still set and the camera type
     * is neither 258 nor 261.
     */
    private boolean checkPrompt8kQuickEdit() {
        return mAdapter.getGroupType() == FileManager.GROUP_TYPE_CAMERA_VIDEO
                && GlobalSetting.getInstance().isPrompt8kQuickEdit()
                && CameraManager.getInstance().getCameraType() != 258
                && CameraManager.getInstance().getCameraType() != 261;
    }

    private void showPlayConfirmDialog() {
        if (mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(R.string.play_confirm_dialog));
            // Set once, so mCurAlbumType is read at click time. For the cloud album the
            // presenter's download path is cut to its file name, for example "/a/b/c.mp4" to
            // "c.mp4", and playback starts only when the adapter finds that name. Other albums let
            // the presenter play the downloaded media.
            mPlayConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    if (mCurAlbumType == AlbumAdapterFactory.CLOUD_ALBUM) {
                        String fname = mPresenter.getDownloadName();

                        int index = -1;
                        if (!TextUtils.isEmpty(fname)) {
                            java.io.File file = new java.io.File(fname);
                            fname = file.getName();
                            index = mAdapter.getIndexByName(fname);
                        }

                        if (index >= 0) {
                            mAdapter.play(index);
                        }
                    } else {
                        mPresenter.playCurDownloadMedia();
                    }
                }

                @Override
                public void onClickCancel() {
                    FileManager.getInstance()
                            .changeFileList(null, 103);
                }
            });
        }
        mPlayConfirmDialog.show();
    }

    private void showTipsQuickEditDialog(boolean needPlay) {
        if (mTipsQuickEditDialog == null) {
            mTipsQuickEditDialog = new StyleDialog(this, true);
            mTipsQuickEditDialog.setMsg(Util.getStringById(R.string.str_8k_quick_edit_details));
            mTipsQuickEditDialog.setAlertTitle(Util.getStringById(R.string.str_express_edit));
            mTipsQuickEditDialog.setOkMsg(Util.getStringById(R.string.str_enable));
        }
        // OK turns the proxy-file download switch on and downloads without the play prompt. Cancel
        // turns it off and keeps the caller's needPlay.
        mTipsQuickEditDialog.setCallBack(new StyleDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                GlobalSetting.getInstance().setDownloadProxyFileSwitch(true);
                download(false);
            }

            @Override
            public void onClickCancel() {
                GlobalSetting.getInstance().setDownloadProxyFileSwitch(false);
                download(needPlay);
            }
        });
        mTipsQuickEditDialog.show();
    }

    /**
     * Shown when adapter.download() returns -2. OK only dismisses the dialog, and no download is
     * started.
     */
    public void show10BitConfirmDialog() {
        if (null == mWarning10BitVideoNoDownloadDialog) {
            mWarning10BitVideoNoDownloadDialog = new StyleDialog(this,
                    StyleDialog.REMINDER_STYLE, true);
            mWarning10BitVideoNoDownloadDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            mWarning10BitVideoNoDownloadDialog.setMsg(
                    getResources().getString(R.string.no_download_10bit));
            mWarning10BitVideoNoDownloadDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    mWarning10BitVideoNoDownloadDialog.dismiss();
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        mWarning10BitVideoNoDownloadDialog.show();
    }

    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    // Edit mode is left and the deleting dialog is shown before the adapter starts
                    // deleting. The completion callback closes the dialog and shows the empty
                    // state when no items remain.
                    setFileOperationsVisibility(false);
                    showDeletingDialog();
                    mAdapter.delete(new BaseAlbumAdapter.DeleteCallBack() {
                        @Override
                        public void deleteCompleteCallBack(int position) {
                            dismissWaitDialog();
                            if (mAdapter.getCount() <= 0) {
                                changeNodataUI(true);
                            }
                        }
                    });
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    /**
     * before showNoticeDialog need dismiss some dialog
     */
    private void showNoticeDialog() {
        mNoticeViewManager.showSuccess(Util.getStringById(R.string.download_success));
    }

    @Override
    public void showDownLoadState(String message, DownloadWorker.DOWNLOAD_STATE state) {
        LogU.d("showDownLoadState " + state);
        // Only ERROR is handled: the progress dialog closes, the selection is cleared and edit
        // mode is left. Other states are only logged.
        if (state == DownloadWorker.DOWNLOAD_STATE.ERROR) {
            if (mDownloadingDialog != null) {
                if (mDownloadingDialog.isShowing()) {
                    mDownloadingDialog.dismiss();
                }
            }
            mAdapter.deselect();
            setFileOperationsVisibility(false);
        }
    }


    @Override
    public void showDownLoadProgress(String titleText, String cancelText, int progress) {
        LogU.d(" showDownLoadProgress " + progress);
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog.isShowing()) {
                if (titleText != null) {
                    mDownloadingDialog.setTitleText(titleText);
                }
                if (cancelText != null) {
                    mDownloadingDialog.setButtonText(cancelText);
                }
                mDownloadingDialog.setProgress(progress);
            }
        }
    }

    @Override
    public void showAllDownloadFinish(boolean needPlay) {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
        showNoticeDialog();

        mAdapter.deselect();
        setFileOperationsVisibility(false);
        if (needPlay) {
            showPlayConfirmDialog();
        }
        if (mCurAlbumType == AlbumAdapterFactory.PHONE_ALBUM) {
            if (mAdapter != null && mAdapter.loadData() > 0) {
                changeNodataUI(false);
            }
        }
        if (mUploadDownloadTime) {
            Media media = mAdapter.getSingleDownloadMedia();
            if (media != null) {
                FillingPointUtil.addPointForDownloadMeida(media.getMediaType(),
                        media.getSize(),
                        (int) ((System.currentTimeMillis() - mStartDownloadTime) / 1000));
            }
        }
    }

    @Override
    public void singleFileDownloaded(String fileName) {
        LogU.d(" singleFileDownloaded filename = " + fileName);
        mAdapter.refreshSingleItem(fileName);
        allSelected = mAdapter.isSelectAll();
        setBtnAllText(allSelected);

    }

    @Override
    public void sdcardFull() {
        LogU.d("sdcard is full ");
        showDownloadFailedDialog(-1, 0);
    }

    @Override
    public void showDownloadFailed(int type, int number) {
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }
        }
        if (isCancelling) {
            showDownloadCancelledDialog();
            isCancelling = false;
        } else {
            mAdapter.deselect();
            showDownloadFailedDialog(type, number);
        }
    }

    @Override
    public void removedSdCard(boolean fromCamera) {
        runOnUiThread(() -> {
            if (!fromCamera) {
                mNoticeViewManager.removeViewByTitleName(Util.getStringById(R.string.notice_no_SD));
            } else {
                passivityChangeAdapter(false);
            }
        });
    }

    @Override
    public void startPlayActivity(int type) {
        if (mHdrWaitDialog != null) {
            mHdrWaitDialog.dismiss();
        }
        Intent intent = null;
        switch (type) {
            case 0:
                intent = new Intent(this, Edit360VideoActivity.class);
                break;
            case 1:
                intent = new Intent(this, PanoramaActivity.class);
                break;
            case 2:
                intent = new Intent(this, Edit3DImageActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void changeSettingIcon(boolean claritySwitchEnable) {
    }

    @Override
    public void cloudUsableCapa(String capa) {
        mtvCloudCapa.setText(getString(R.string.usable_capacity) + capa);
    }

    @Override
    public void showToast(String text) {
        NewToast.showCenterToast(AlbumActivity.this, text);
    }

    @Override
    public void noLoginToLogin() {
        if (null == mGotoLoginDialog) {
            mGotoLoginDialog = new StyleDialog(this, false);
            mGotoLoginDialog.setMsg(getString(R.string.no_login_to_login));
            mGotoLoginDialog.setOkMsg(getString(R.string.login_now));
            mGotoLoginDialog.setCallBack(new StyleDialog.DialogOkCallBack() {

                @Override
                public void onClickOk() {
                    startActivity(new Intent(AlbumActivity.this, AccountActivity.class));
                }
            });
        }
        mGotoLoginDialog.show();
    }


    /**
     * Set by computeTime only when exactly one file is downloading; showAllDownloadFinish then
     * reports that file's download time.
     */
    private boolean mUploadDownloadTime;
    private long mStartDownloadTime = 0;

    /**
     * Example: a count of 1 records the start time, while 3, 0 or a negative count turn reporting
     * off.
     */
    private void computeTime(int downloadSize) {
        if (downloadSize == 1) {
            mUploadDownloadTime = true;
            mStartDownloadTime = System.currentTimeMillis();
        } else {
            mUploadDownloadTime = false;
        }
    }

    /**
     * Asks where cloud media should go. The chosen label is compared with the phone-album string:
     * a match selects APP_ALBUM, and anything else selects LOCAL_ALBUM. The OK listener is
     * replaced on each call so it captures this media list. OK then shows progress and hands the
     * list and group type to the presenter. Timing uses the count returned by adapter.download().
     */
    private void showDownLoadDialog(final List<Media> mediaList) {
        final String[] menuItems = {
                getString(R.string.phone_album),
                getString(R.string.device_album),
        };
        if (mDownLoadDialog == null) {
            mDownLoadDialog = new RadioButtonSelectConfirmDialog(this);
            mDownLoadDialog.setShowValidityPeriod(false);
            mDownLoadDialog.setData(menuItems);
            mDownLoadDialog.setTitle(getString(R.string.str_download));
            mDownLoadDialog.setOkMsg(getString(R.string.str_ok));

            mDownLoadDialog.setShowCancel(false);
            mDownLoadDialog.setShowPassWordView(false);
            mDownLoadDialog.setCanceledOnTouchOutside(true);
        }
        mDownLoadDialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectPosition = mDownLoadDialog.getSelectedPosition();

                if (menuItems[selectPosition].equals(getString(R.string.phone_album))) {
                    mPresenter.setDownLoadType(Constants.APP_ALBUM);
                } else {
                    mPresenter.setDownLoadType(Constants.LOCAL_ALBUM);
                }

                showDownloadingDialog(false);
                mPresenter.downloadCloudAlbum(mediaList, mAdapter.getGroupType());
                computeTime(mAdapter.download());
            }
        });
        mDownLoadDialog.show();
    }

    @Override
    public void showCloudDownLoadFinish() {
        // Ends a cloud download: the selection is cleared, the progress dialog closes and edit
        // mode is left.
        mAdapter.deselect();
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }

        }
        setFileOperationsVisibility(false);
    }

    @Override
    public void showSDFull() {
        NewToast.showCenterToast(this, Util.getStringById(R.string.notice_phone_full));
        if (mDownloadingDialog != null) {
            if (mDownloadingDialog != null && mDownloadingDialog.isShowing()) {
                mDownloadingDialog.dismiss();
            }

        }
    }

}
