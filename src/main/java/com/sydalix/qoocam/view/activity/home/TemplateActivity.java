/*
 * Hosts a home screen that shows one of two lists in a single RecyclerView: templates with an
 * advertising banner header, or camera tutorials. The mode comes from a boolean read from the
 * launch intent and is flipped by two tab buttons. Pull to refresh, scroll to load more, item taps
 * and tab switches are forwarded to TemplatePresenter, which calls back through the callback
 * methods to stop the spinner, notify an adapter, set the load-more footer or open another screen.
 * Both adapters and the banner header are created lazily and then kept, so a tab switch rebinds
 * rather than rebuilds them. A firmware download also runs here as a chain of dialogs: offer,
 * progress, then finished or failed with retry.
 */
package com.sydalix.qoocam.view.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.AdvertisingBean;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.presenter.activity.home.TemplatePresenter;
import com.sydalix.qoocam.presenter.callback.TemplateAcitivityCallback;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.adapter.CameraTutorialsAdapter;
import com.sydalix.qoocam.view.adapter.TemplateAdpater;
import com.sydalix.qoocam.view.customview.MyLoadMoreView;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.squareup.picasso.Picasso;

/**
 * The activity is its own presenter callback, so every callback method below runs against the
 * views and adapters held in these fields.
 */
public class TemplateActivity extends BaseActivity<TemplateAcitivityCallback, TemplatePresenter> implements
        TemplateAcitivityCallback {

    private RecyclerView mRecyclerView = null;
    /**
     * Created only the first time template mode is shown and then reused, so it stays null if the
     * screen opens in tutorial mode and the user never switches.
     */
    private TemplateAdpater mTemplateAdpater = null;
    private CameraTutorialsAdapter mTutorialsAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private Button mBtnSample = null;
    private Button mBtnAblum = null;
    private ImageButton mBtnCameraList = null;
    private Button mBtnCameraTutorial = null;
    private Button mBtnSetting = null;
    private TextView mTvActivityTitle = null;

    /**
     * Holds the most recent instance that ran initView; it is overwritten, never cleared, in the
     * shown code.
     */
    public static TemplateActivity instance;

    /**
     * 用来区分是模板界面还是教程界面， true为模板界面
     */
    private boolean isTempalteActitity = false;
    /**
     * Besides holding the inflated banner layout, a non-null value marks that the header has
     * already been added to the template adapter.
     */
    private View mHeaderView = null;
    private BGABanner mBanner;
    private Picasso picasso;

    private NoticeViewManager mNoticeViewManager = null;
    private FrameLayout mNoDataBackgroung = null;

    /**
     * Static, so it survives recreation of this activity. The first-start checks in initData run
     * once per process unless other code resets this flag.
     */
    public static boolean mIsFirstStart = true;

    public static final String TEMPALE_ACTIVITY_SELECT = "is_template_activity";

    private StyleDialog mDownloadFirmwareDialog = null;
    private StyleDialog mDownloadAppDialog = null;
    private ProgressDialog mDownloadingFirmwareDialog = null;
    private ShareStateDialog mDownloadFirmwareFinishDialog = null;
    private ShareStateDialog mDownloadFirmwareFailedDialog = null;

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_template;
    }

    @Override
    protected void initView() {
        // Set before anything else so the static reference is valid as soon as views are bound.
        instance = this;
        Util.verifyStoragePermissions(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_fresh);
        mBtnSample = (Button) findViewById(R.id.btn_sample);
        mBtnAblum = (Button) findViewById(R.id.btn_album);
        mBtnCameraList = (ImageButton) findViewById(R.id.img_camera_list);
        mBtnSetting = (Button) findViewById(R.id.btn_album_settings);
        mBtnCameraTutorial = (Button) findViewById(R.id.btn_tutorial);
        mTvActivityTitle = (TextView) findViewById(R.id.view_title);
        mNoDataBackgroung = (FrameLayout) findViewById(R.id.frame_no_template);

        // The refresh spinner color is fixed as RGB 47, 223, 189.
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void initData() {

        // Reads the mode set in createPresenter, so the presenter must exist before this runs. The
        // method is called again on every tab switch, so each step is written to be repeatable.
        if (isTempalteActitity) {
            mBtnSample.setSelected(true);
            mBtnCameraTutorial.setSelected(false);
            mTvActivityTitle.setText(Util.getStringById(R.string.str_smartclip));
            // The spinner starts only when the adapter is first built; notifyTemplate or
            // networkError stops it. Coming back to a cached adapter shows its existing data with
            // no spinner.
            if (mTemplateAdpater == null) {
                mTemplateAdpater = new TemplateAdpater(this, R.layout.layout_template_item, mPresenter.getTemplateData());
                mTemplateAdpater.setLoadMoreView(new MyLoadMoreView());
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // Rebinding the kept adapter redraws the list from that adapter's current data,
            // including any updates it missed while the other tab was shown.
            mRecyclerView.setAdapter(mTemplateAdpater);
            mTemplateAdpater.setEnableLoadMore(true);
            mTemplateAdpater.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    loadMore();
                }
            }, mRecyclerView);
            // Adds the banner header at most once. If the screen started in tutorial mode, this
            // happens on the first switch to templates.
            if (mHeaderView == null) {
                mTemplateAdpater.addHeaderView(getHeaderView());
            }

        } else {
            mBtnSample.setSelected(false);
            mBtnCameraTutorial.setSelected(true);
            mTvActivityTitle.setText(Util.getStringById(R.string.str_camera_tutorial));
            if (mTutorialsAdapter == null) {
                mTutorialsAdapter = new CameraTutorialsAdapter(R.layout.layout_tutorials_item, mPresenter.getTutorialData
                        ());
                mTutorialsAdapter.setLoadMoreView(new MyLoadMoreView());
                mSwipeRefreshLayout.setRefreshing(true);
            }

            mRecyclerView.setAdapter(mTutorialsAdapter);
            mTutorialsAdapter.setEnableLoadMore(true);
            mTutorialsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                                        @Override
                                                        public void onLoadMoreRequested() {
                                                            loadMore();
                                                        }
                                                    }, mRecyclerView
            );
        }
        // A new LinearLayoutManager is attached on every call, replacing the previous one.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (mNoticeViewManager == null) {
            mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        }

        // The flag is cleared before the calls so they are not repeated if initData runs again.
        if (mIsFirstStart) {
            mIsFirstStart = false;
            mPresenter.detectAvailablePackage();
            new StartCameraPreview(this).checkCameraConnect(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is only handled here. File setup runs only when the first result is read
        // storage and it was granted. The location request runs for any result with this code,
        // even an empty one.
        if (requestCode == 1) {
            if (permissions.length > 0) {
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // permissions.length > 0 is checked above, and grantResults has one entry per
                    // permission, so index 0 exists here.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        FileManager.getInstance().init();
                    }
                }
            }
            Util.requestLocation(this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole process at once, so the call to super below is reached only for
        // other keys and actions.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        // Item listeners go only on the adapter of the current mode. This method is re-run after
        // each tab switch so the newly shown adapter gets its listeners; the button listeners
        // below are simply replaced by the same handlers.
        if (isTempalteActitity) {
            // Template rows react both to taps on child views and to taps on the row itself, and
            // both open the same item.
            mTemplateAdpater.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Taps are ignored while the refresh spinner is showing.
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mPresenter.learnToShoot(position);
                    }
                }
            });
            mTemplateAdpater.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mPresenter.learnToShoot(position);
                    }
                }
            });
        } else {
            mTutorialsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mPresenter.playTutorails(position);
                    }
                }
            });
        }

        // A pull gesture reaches the presenter only through fresh(); the spinner is stopped later
        // by a notify or networkError callback.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fresh();
            }
        });

        mBtnAblum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOtherActivity(AlbumActivity.class);
            }
        });

        mBtnCameraList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new StartCameraPreview(TemplateActivity.this).startPreview();
            }
        });

        mBtnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startOtherActivity(SettingActivity.class);
            }
        });

        mBtnCameraTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only when switching away from templates. Clearing the spinner first means a
                // refresh still running for the template list does not keep spinning over the
                // tutorials.
                if (isTempalteActitity) {
                    isTempalteActitity = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    // The presenter learns the new mode before initData asks it for the data of
                    // that mode.
                    mPresenter.changeViewType(isTempalteActitity);
                    initData();
                    setListener();
                }
            }
        });

        mBtnSample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the tutorial button, this leaves the spinner alone. initData turns it on
                // only if the template adapter is being built for the first time.
                if (!isTempalteActitity) {
                    isTempalteActitity = true;
                    mPresenter.changeViewType(isTempalteActitity);
                    initData();
                    setListener();
                }
            }
        });
    }

    /**
     * Passing 0, 0 disables the transition animation. finish() removes this screen, so Back from
     * the opened screen does not return here.
     */
    private void startOtherActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected TemplatePresenter createPresenter() {
        // A missing extra defaults to true, so a plain launch opens template mode.
        isTempalteActitity = getIntent().getBooleanExtra(TEMPALE_ACTIVITY_SELECT, true);
        return new TemplatePresenter(this, this, isTempalteActitity);
    }

    @Override
    public void startTempalteDetailsActivity(String templatePath) {
        Intent intent = new Intent(this, TemplateDetailsActivity.class);
        intent.putExtra("cur_tempalte_path", templatePath);
        startActivity(intent);
    }

    @Override
    public void notifyTemplate() {
        // The spinner is stopped in either mode, but only the template adapter is notified, and
        // only while it is on screen. Otherwise it is refreshed when rebound on the next switch.
        mSwipeRefreshLayout.setRefreshing(false);
        if (isTempalteActitity) {
            mTemplateAdpater.notifyDataSetChanged();
        }
    }

    @Override
    public void startTutorailsPlayActivity(String url) {
        Intent intent = new Intent(this, TutorailsPlayActivity.class);
        intent.putExtra("tutorails_video_url", url);
        startActivity(intent);
    }

    @Override
    public void notityTutorial() {
        // Same as notifyTemplate, but for the tutorial list.
        mSwipeRefreshLayout.setRefreshing(false);
        if (!isTempalteActitity) {
            mTutorialsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notityAdvertising() {
        // The banner exists only after getHeaderView has run. Ad data arriving before that is not
        // applied here, and getHeaderView does not load it later.
        if (mBanner != null) {
            mBanner.setData(R.layout.view_image, mPresenter.getAdvertisingData(), null);
        }
    }

    /**
     * @param state 100为完成，101为失败，102为结束
     */
    @Override
    public void loadMoreTempalteState(int state) {
        // The null guard covers a callback for a list that has never been shown. checkDataState
        // runs before the footer is updated, whatever the state. An unknown state leaves the
        // footer unchanged.
        if(mTemplateAdpater == null) {
            return;
        }

        mPresenter.checkDataState();
        switch (state) {
            case 100:
                mTemplateAdpater.loadMoreComplete();
                break;
            case 101:
                mTemplateAdpater.loadMoreFail();
                break;
            case 102:
                mTemplateAdpater.loadMoreEnd();
                break;
        }
    }

    /**
     * @param state 100为完成，101为失败，102为结束
     */
    @Override
    public void loadMoreTutorialsState(int state) {
        if(mTutorialsAdapter == null) {
            return;
        }

        mPresenter.checkDataState();
        switch (state) {
            case 100:
                mTutorialsAdapter.loadMoreComplete();
                break;
            case 101:
                mTutorialsAdapter.loadMoreFail();
                break;
            case 102:
                mTutorialsAdapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void openUrl(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Without an app that can handle the URI, nothing happens; this also avoids startActivity
        // throwing when no activity matches.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void networkError() {
        // mNoticeViewManager is created in initData, so this requires initData to have run at
        // least once.
        mNoticeViewManager.showError(Util.getStringById(R.string.net_work_error));
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshList() {
        // The null check lets the presenter request a refresh even if the views are not bound yet.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void changeNodataUI(boolean isNodata) {
        if (isNodata) {
            mNoDataBackgroung.setVisibility(View.VISIBLE);
        } else {
            mNoDataBackgroung.setVisibility(View.GONE);
        }
    }

    private void fresh() {
        mPresenter.refresh();
    }

    private void loadMore() {
        // Called by whichever adapter is currently bound. The presenter is expected to answer
        // through loadMoreTempalteState or loadMoreTutorialsState.
        mPresenter.loadMode();
    }

    /**
     * 初始化 Banner 的 View，设置点击事件和图片展示
     */
    private void initBanner() {
        // Loads with RGB_565, which uses 2 bytes per pixel instead of 4. For example, a 1080 by
        // 540 banner takes 1,166,400 bytes instead of 2,332,800.
        picasso = Picasso.with(this);
        mBanner.setAdapter(new BGABanner.Adapter<ImageView, AdvertisingBean>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable AdvertisingBean model, int
                    position) {
                // model is dereferenced without a check, so every item in the advertising data
                // must be non-null with a thumbnail URL.
                picasso.load(model.mThumbnailUrl).config(Bitmap.Config.RGB_565).into(itemView);
            }
        });
        mBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View itemView, @Nullable Object model, int position) {
                // Only the position is passed on; the presenter maps it back to its own
                // advertising list.
                mPresenter.openAdvertisingByPostion(position);
            }
        });

    }

    /**
     * Inflates with a null parent because the adapter attaches the view as a list header. The
     * banner is wired once here, at the moment the header is created.
     */
    public View getHeaderView() {
        if (mHeaderView == null) {
            mHeaderView = getLayoutInflater().inflate(R.layout.banner_view, null);
            mBanner = (BGABanner) mHeaderView.findViewById(R.id.banner);
            initBanner();
        }
        return mHeaderView;
    }

    @Override
    public void showDownloadFirmware(int firmwareVersion, String fireware) {
        // The dialog is built and its message formatted only on the first call. Later calls reshow
        // it with the text from the first call's version and string.
        if (mDownloadFirmwareDialog == null) {
            mDownloadFirmwareDialog = new StyleDialog(this, true);
            String content = String.format(Util.getStringById(R.string.download_firmware_content), firmwareVersion +
                    "", fireware);
            mDownloadFirmwareDialog.setAlertTitle(Util.getStringById(R.string.download_firmware_title));
            mDownloadFirmwareDialog.setOkMsg(Util.getStringById(R.string.str_download));
            mDownloadFirmwareDialog.setMsg(content);
            mDownloadFirmwareDialog.setMoveScroll();
            mDownloadFirmwareDialog.setContentLeftDirection();
            mDownloadFirmwareDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    // Starts the download in the presenter, then opens the progress dialog at 0
                    // percent.
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onclickCancel() {

                }
            });
        }

        if (!mDownloadFirmwareDialog.isShowing()) {
            mDownloadFirmwareDialog.show();
        }

    }

    @Override
    public void showDownloadApp(String name, String url) {
        // Built once, like the firmware dialog, so the message keeps the name passed on the first
        // call.
        if (mDownloadAppDialog == null) {
            mDownloadAppDialog = new StyleDialog(this, 103, true);
            mDownloadAppDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            String content = String.format(Util.getStringById(R.string.str_app_download_warning), name);

            mDownloadAppDialog.setMsg(content);
            mDownloadAppDialog.setMoveScroll();
            mDownloadAppDialog.setContentLeftDirection();
            mDownloadAppDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                }

                @Override
                public void onclickCancel() {

                }
            });
        }

        if (!mDownloadAppDialog.isShowing()) {
            mDownloadAppDialog.show();
        }
    }

    @Override
    public void showDownloadFirwareProgress(int percent) {
        // Progress reports are dropped until the progress dialog has been created by choosing to
        // download.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.setProgress(percent);
        }
    }

    private void showDownloadingFirmwareDialog() {
        // Dismissing before reshowing lets a retry from the failure dialog restart the same dialog
        // object.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if (mDownloadingFirmwareDialog == null) {
            mDownloadingFirmwareDialog = new ProgressDialog(this);
            mDownloadingFirmwareDialog.setTitleText(this.getResources().getString(R.string.downloading));
            mDownloadingFirmwareDialog.setButtonText(this.getResources().getString(R.string.cancel));
            mDownloadingFirmwareDialog.setProgress(0);
            //取消按钮回调
            mDownloadingFirmwareDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
                @Override
                public void onclick() {
                    // Cancel only asks the presenter to stop. Closing the dialog is left to the
                    // dialog itself or to the presenter's later callbacks.
                    mPresenter.cancelDownload();
                }
            });
        }
        // Reset on every call, not only on creation, so a retry starts at 0 percent instead of
        // where the last attempt stopped.
        mDownloadingFirmwareDialog.setProgress(0);
        mDownloadingFirmwareDialog.show();
    }

    @Override
    public void showDownloadFirwareFailed() {
        // The failed download's progress dialog is closed before the failure dialog appears.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if (mDownloadFirmwareFailedDialog == null) {
            mDownloadFirmwareFailedDialog = new ShareStateDialog(this, 108, true);
            mDownloadFirmwareFailedDialog.setBtnOkText(Util.getStringById(R.string.try_again));
            mDownloadFirmwareFailedDialog.setDialogMsg(Util.getStringById(R.string.download_faile_content));
            mDownloadFirmwareFailedDialog.setDialogTitle(Util.getStringById(R.string.download_fail));
            mDownloadFirmwareFailedDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
            mDownloadFirmwareFailedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    // Retry follows the same path as the first download: restart in the presenter,
                    // then reopen the progress dialog at 0 percent.
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onclickCancel() {

                }
            });
        }

        // The isShowing check stops repeated failure reports from stacking a second show on the
        // same dialog.
        if (!mDownloadFirmwareFailedDialog.isShowing()) {
            mDownloadFirmwareFailedDialog.show();
        }
    }

    @Override
    public void showLowVersionTip() {
        mNoticeViewManager.showMessage(Util.getStringById
                (R.string.low_version_tip));
    }

    @Override
    public void showDownloadFirwareFinish(int firmwareVersion) {
        // The progress dialog is closed before the completion notice. That notice, like the
        // others, is formatted only once, with the first version passed.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if (mDownloadFirmwareFinishDialog == null) {
            mDownloadFirmwareFinishDialog = new ShareStateDialog(this, 107);
            String msg = String.format(Util.getStringById(R.string.download_firware_finish), firmwareVersion + "");
            mDownloadFirmwareFinishDialog.setDialogMsg(msg);
            mDownloadFirmwareFinishDialog.setDialogTitle(Util.getStringById(R.string.str_completed));
        }

        if (!mDownloadFirmwareFinishDialog.isShowing()) {
            mDownloadFirmwareFinishDialog.show();
        }
    }
}
