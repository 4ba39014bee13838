/*
 * Shows one of two lists in a single RecyclerView: templates with an advertising banner header, or
 * camera tutorials. The mode comes from isTempalteActitity, which createPresenter reads from the
 * intent and the two bottom buttons toggle. initData binds the adapter for the current mode, and
 * setListener wires its clicks. The presenter owns the data lists and reports back through the
 * callback methods here, which stop the refresh spinner and drive the adapters' load-more state.
 * Firmware and app upgrade dialogs are built on first use and then reused, and EventBus events can
 * start an app upgrade or a package check.
 */
package com.sydalix.qoocam.ui.view.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.sydalix.common.util.EventBusUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.TimeTools;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.advertisement.AdvertisingBean;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.live.LiveManager;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.ui.presenter.activity.home.TemplatePresenter;
import com.sydalix.qoocam.ui.presenter.callback.TemplateAcitivityCallback;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.adapter.CameraTutorialsAdapter;
import com.sydalix.qoocam.ui.view.adapter.TemplateAdpater;
import com.sydalix.qoocam.ui.view.customview.MyLoadMoreView;
import com.sydalix.qoocam.ui.view.dialog.PrivacyPolicyDialog;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TemplateActivity.java :  Camera/app template
 *
 */

public class TemplateActivity extends BaseActivity<TemplateAcitivityCallback, TemplatePresenter> implements TemplateAcitivityCallback {
    /**
     * Intent extra key; when present, its value replaces mIsFirstStart in initData.
     */
    public static final String IS_FIRST_START = "is_first_start";
    private static final String TAG = TemplateActivity.class.getCanonicalName();
    /**
     * Static, so the value outlives a single activity instance. initData clears it after the first
     * camera-connect check, so later instances skip that check unless their intent passes true.
     */
    public static boolean mIsFirstStart = true;
    private RecyclerView mRecyclerView = null;
    private TemplateAdpater mTemplateAdpater = null;
    private CameraTutorialsAdapter mTutorialsAdapter = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null; // 下拉刷新
    private Button mBtnSample = null;
    private Button mBtnAblum = null;
    private ImageButton mBtnCameraList=null;
    private Button mBtnCameraTutorial = null;
    private Button mBtnSetting = null;
    private TextView mTvActivityTitle = null;
    private BGABanner mBanner;
    private PrivacyPolicyDialog mPrivacyPolicyDialog;
    /**
     * Intent extra key read in createPresenter; a missing extra counts as true, which selects the
     * template list.
     */
    public static final String TEMPALE_ACTIVITY_SELECT = "is_template_activity";
    /**
     * True shows templates and false shows tutorials; initData, setListener and both notify
     * callbacks branch on it.
     */
    private boolean isTempalteActitity = false;
    /**
     * Set in initView to the most recently created instance of this activity.
     */
    public static TemplateActivity instance = null;
    /**
     * Inflated once by getHeaderView; being non-null also means mBanner has been found and given
     * its adapter.
     */
    private View mHeaderView = null;
    private Picasso picasso;
    private NoticeViewManager mNoticeViewManager = null;
    private FrameLayout mNoDataBackgroung=null;
    /**
     * The dialog fields below are built on the first call that needs them and reused afterwards,
     * so the message and style fixed at that first build stay for later calls.
     */
    private StyleDialog mDownloadFirmwareDialog = null;
    private StyleDialog mDownloadAppDialog = null;
    private ProgressDialog mDownloadingFirmwareDialog = null;
    private ShareStateDialog mDownloadFirmwareFinishDialog = null;
    private ShareStateDialog mDownloadFirmwareFailedDialog = null;
    private View mBottomActionBar = null;
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_template;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Registration runs before super.onCreate. The isRegistered check matters because EventBus
        // throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        super.onCreate(savedInstanceState);
        // The returned instance is discarded, so only whatever getInstance does on first access
        // matters here.
        LiveManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registration in onCreate, so a destroyed activity no longer receives events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // Holds this instance in the static field before any view lookup.
        instance = this;
        this.mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        this.mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_fresh);
        this.mBtnSample = (Button) findViewById(R.id.btn_sample);
        this.mBtnAblum = (Button) findViewById(R.id.btn_album);
        this.mBtnCameraList = (ImageButton) findViewById(R.id.img_camera_list);
        this.mBtnSetting = (Button) findViewById(R.id.btn_album_settings);
        this.mBtnCameraTutorial = (Button) findViewById(R.id.btn_tutorial);
        this.mTvActivityTitle = (TextView) findViewById(R.id.view_title);
        this.mNoDataBackgroung = (FrameLayout) findViewById(R.id.frame_no_template);
        this.mBottomActionBar = findViewById(R.id.bottom_action_bar);
        // Sets the colour of the pull-to-refresh spinner; pulling down calls fresh through the
        // listener set in setListener.
        this.mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        this.mSwipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void initData() {
        // Runs again on every mode switch, so each branch sets the button states, the title and
        // the adapter for its own mode.
        if (isTempalteActitity) {
            this.mBtnSample.setSelected(true);
            // The tutorial button shows a red variant of its icon when the tutorial data reports
            // an update.
            if (TemplateSampleManager.getInstance().isTutorialUpdated()) {
                Drawable drawableById = Util.getDrawableById(R.drawable.btn_tutorial_red_nor);
                // setCompoundDrawables draws nothing unless bounds are set, so the drawable is
                // sized to its minimum width and height first.
                drawableById.setBounds(0, 0, drawableById.getMinimumWidth(),
                        drawableById.getMinimumHeight());
                this.mBtnCameraTutorial.setCompoundDrawables(null, drawableById, null, null);
            } else {
                Drawable drawableById = Util.getDrawableById(R.drawable.btn_tutorial_nor);
                drawableById.setBounds(0, 0, drawableById.getMinimumWidth(),
                        drawableById.getMinimumHeight());
                this.mBtnCameraTutorial.setCompoundDrawables(null, drawableById, null, null);
            }
            this.mBtnCameraTutorial.setSelected(false);
            this.mTvActivityTitle.setText(Util.getStringById(R.string.str_smartclip));
            // Each adapter is built only once and then kept, so switching back reattaches the same
            // list. The spinner is turned on only at that first build, and notifyTemplate turns it
            // off again.
            if (mTemplateAdpater == null) {
                this.mTemplateAdpater = new TemplateAdpater(this, R.layout.layout_template_item, mPresenter.getTemplateData());
                mTemplateAdpater.setLoadMoreView(new MyLoadMoreView());
                this.mSwipeRefreshLayout.setRefreshing(true);
            }
            this.mRecyclerView.setAdapter(this.mTemplateAdpater);
            this.mTemplateAdpater.setEnableLoadMore(true);
            // The load-more listener is set again after each reattach, and it calls loadMore when
            // the list scrolls to its end.
            this.mTemplateAdpater.setOnLoadMoreListener(this::loadMore, this.mRecyclerView);
            // getHeaderView sets mHeaderView, so the banner header is added only once even though
            // initData runs on every switch to templates.
            if (mHeaderView == null) {
                this.mTemplateAdpater.addHeaderView(getHeaderView());
            }
        } else {
            this.mBtnSample.setSelected(false);
            Drawable drawableById = Util.getDrawableById(R.drawable.btn_tutorial_sel);
            drawableById.setBounds(0, 0, drawableById.getMinimumWidth(),
                    drawableById.getMinimumHeight());
            this.mBtnCameraTutorial.setCompoundDrawables(null, drawableById, null, null);
            this.mBtnCameraTutorial.setSelected(true);
            this.mTvActivityTitle.setText(Util.getStringById(R.string.str_camera_tutorial));
            if (this.mTutorialsAdapter == null) {
                this.mTutorialsAdapter = new CameraTutorialsAdapter(R.layout.layout_tutorials_item, mPresenter.getTutorialData());
                mTutorialsAdapter.setLoadMoreView(new MyLoadMoreView());
                this.mSwipeRefreshLayout.setRefreshing(true);
            }
            // The tutorial branch gets no banner header; only the template adapter has one.
            this.mRecyclerView.setAdapter(this.mTutorialsAdapter);
            this.mTutorialsAdapter.setEnableLoadMore(true);
            this.mTutorialsAdapter.setOnLoadMoreListener(this::loadMore, this.mRecyclerView);
        }

        // A new LinearLayoutManager is created on each call, replacing the previous one.
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (mNoticeViewManager == null) {
            mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
        }
        // The extra falls back to the current static value, so a missing extra leaves
        // mIsFirstStart unchanged.
        if (getIntent() != null)
            mIsFirstStart = getIntent().getBooleanExtra(IS_FIRST_START, mIsFirstStart);
        // The outside flag is set by checkFormOutside during createPresenter. In that case the
        // bottom bar is hidden and the camera check is skipped.
        if (GlobalSetting.getInstance().isFormOutside()) {
            mBottomActionBar.setVisibility(View.GONE);
        } else {
            if (mIsFirstStart) {
                // The flag is cleared before the check runs, so the camera-connect check happens
                // at most once while the flag stays false.
                mIsFirstStart = false;
                StartCameraPreview camera = new StartCameraPreview(this);
                camera.checkCameraConnect(false);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // On back-key down this ends the whole process with System.exit(0), so super.onKeyDown is
        // never reached for that key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                System.exit(0);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setListener() {
        // Called again on each mode switch. It rebinds only the adapter of the current mode; the
        // other adapter keeps its earlier listeners.
        if (isTempalteActitity) {
            this.mTemplateAdpater.setOnItemChildClickListener((adapter, view, position) -> {
                // A tap while the list is refreshing is dropped, so a position from the list being
                // reloaded is never passed to the presenter.
                if(!mSwipeRefreshLayout.isRefreshing())
                mPresenter.learnToShoot(position);
            });

            this.mTemplateAdpater.setOnItemClickListener((adapter, view, position) -> {
                if(!mSwipeRefreshLayout.isRefreshing())
                mPresenter.learnToShoot(position);
            });
        } else {
            this.mTutorialsAdapter.setOnItemClickListener((adapter, view, position) -> {
                if(!mSwipeRefreshLayout.isRefreshing())
                    mPresenter.playTutorails(position);
            });
        }
        // These setters replace the previous listener, so calling setListener again does not add
        // duplicate handlers.
        this.mSwipeRefreshLayout.setOnRefreshListener(this::fresh);
        this.mBtnAblum.setOnClickListener(view -> startOtherActivity(AlbumActivity.class));
        this.mBtnCameraList.setOnClickListener(view -> {
            StartCameraPreview camera = new StartCameraPreview(this);
            camera.startPreview();
        });
        this.mBtnSetting.setOnClickListener(view -> startOtherActivity(SettingActivity.class));
        // Acts only when leaving template mode. It stops any template spinner, tells the presenter
        // the new mode, then runs initData and setListener to rebind the adapter and its clicks in
        // that order.
        this.mBtnCameraTutorial.setOnClickListener(view -> {
            LogU.i(TAG, "mBtnCameraTutorial mBtnCameraTutorial=" + isTempalteActitity);
            if (isTempalteActitity) {
                isTempalteActitity = false;
                this.mSwipeRefreshLayout.setRefreshing(false);
                mPresenter.changeViewType(isTempalteActitity);
                initData();
                setListener();
            }
        });
        // The mirror switch into template mode. It does not clear the spinner, because initData
        // turns it on only when the template adapter is first built.
        this.mBtnSample.setOnClickListener(view -> {
            LogU.i(TAG, "mBtnCameraTutorial mBtnSample=" + isTempalteActitity);
            if (!isTempalteActitity) {
                isTempalteActitity = true;
                mPresenter.changeViewType(isTempalteActitity);
                initData();
                setListener();
            }
        });
    }

    private <T extends Activity> void startOtherActivity(final Class<T> nextActivityClass) {
        // Taps that TimeTools treats as too fast are ignored. The next screen then starts with no
        // transition and this one finishes, so it replaces this screen instead of stacking on it.
        if(TimeTools.isFastClick()){
            return;
        }
        Intent intent = new Intent(this, nextActivityClass);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    @Override
    protected TemplatePresenter createPresenter() {
        // Sets the mode before the presenter is built, and initData and setListener read the same
        // field.
        this.isTempalteActitity = getIntent().getBooleanExtra(TEMPALE_ACTIVITY_SELECT, true);
        // The returned validity is ignored here. Only the call's side effects on GlobalSetting and
        // TemplateSampleManager are used.
        checkFormOutside();
        return new TemplatePresenter(this, this, isTempalteActitity);
    }

    @Override
    public void startTempalteDetailsActivity(String templatePath) {
        // The fast-click guard stops a double tap from opening two detail screens.
        if(TimeTools.isFastClick()){
            return;
        }
        Intent intentList = new Intent(this, TemplateDetailsActivity.class);
        // The detail activity reads this extra key to get the template path.
        intentList.putExtra("cur_tempalte_path", templatePath);
        startActivity(intentList);
    }

    @Override
    public void notifyTemplate() {
        // The spinner always stops, but the template adapter is refreshed only while template mode
        // is shown.
        this.mSwipeRefreshLayout.setRefreshing(false);
        if (isTempalteActitity) {
            mTemplateAdpater.notifyDataSetChanged();
        }
    }

    @Override
    public void startTutorailsPlayActivity(String videoUrl) {
        Intent intent = new Intent(this, TutorailsPlayActivity.class);
        intent.putExtra("tutorails_video_url", videoUrl);
        startActivity(intent);
    }

    @Override
    public void startWebActivity(String url, String title) {
        // The title argument is not used; the url is parsed and handed to openUrl.
        openUrl(Uri.parse(url));
    }

    @Override
    public void notityTutorial() {
        // Same pattern as notifyTemplate, but for the tutorial adapter.
        this.mSwipeRefreshLayout.setRefreshing(false);
        if (!isTempalteActitity) {
            mTutorialsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notityAdvertising() {
        if (mBanner != null) {
            // Banner data arrives only after getHeaderView has inflated the header; before that
            // the update is skipped.
            this.mBanner.setData(R.layout.view_image, mPresenter.getAdvertisingData(), null);
        }
    }

    @Override
    public void loadMoreTempalteState(int state) {
        // Returns before checkDataState when the template adapter has not been built yet.
        if (mTemplateAdpater == null)
            return;
        mPresenter.checkDataState();
        // Maps the presenter's load state onto the adapter's load-more footer. Any other value
        // leaves the footer as it is.
        switch (state) {
            case Constants.LOAD_SUCCESS:
                mTemplateAdpater.loadMoreComplete();
                break;
            case Constants.LOAD_FAIL:
                mTemplateAdpater.loadMoreFail();
                break;
            case Constants.NO_MORE_LOAD:
                mTemplateAdpater.loadMoreEnd();
                break;
        }
    }

    @Override
    public void loadMoreTutorialsState(int state) {
        if (mTutorialsAdapter == null)
            return;
        // Same mapping as loadMoreTempalteState, applied to the tutorial adapter.
        mPresenter.checkDataState();
        switch (state) {
            case Constants.LOAD_SUCCESS:
                mTutorialsAdapter.loadMoreComplete();
                break;
            case Constants.LOAD_FAIL:
                mTutorialsAdapter.loadMoreFail();
                break;
            case Constants.NO_MORE_LOAD:
                mTutorialsAdapter.loadMoreEnd();
                break;
        }
    }

    @Override
    public void openUrl(Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // resolveActivity returns null when no installed app can view the url; the intent is then
        // dropped, which avoids ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void networkError() {
        // Shows the error through the notice list and stops the spinner, so the list does not stay
        // stuck refreshing.
        mNoticeViewManager.showError(Util.getStringById(R.string.net_work_error));
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshList() {
        // Guarded because the presenter may call this before initView has found the layout.
        if(mSwipeRefreshLayout!=null){
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void changeNodataUI(boolean status) {
        // True shows the empty-state frame and false hides it; the presenter decides which.
        if(status){
            mNoDataBackgroung.setVisibility(View.VISIBLE);
        }else {
            mNoDataBackgroung.setVisibility(View.GONE);
        }
    }

    private void fresh() {
        // Pull-to-refresh delegates the reload to the presenter, which later answers through the
        // notify callbacks.
        mPresenter.refresh();
    }

    private void loadMore() {
        // Called by the adapter's load-more listener when the list reaches its end.
        mPresenter.loadMode();
    }


    private void initBanner() {
        // RGB_565 uses 2 bytes per pixel instead of the 4 bytes of ARGB_8888. For example, a
        // 1000x500 thumbnail takes 1,000,000 bytes instead of 2,000,000.
        picasso = Picasso.with(this);
        this.mBanner.setAdapter((BGABanner.Adapter<ImageView, AdvertisingBean>) (banner, view, bean, position) -> {
            picasso.load(bean.mThumbnailUrl).config(Bitmap.Config.RGB_565).into(view);
        });
        // A banner tap passes only the item position, and the presenter looks up the advertisement
        // from its own list.
        this.mBanner.setDelegate((BGABanner.Delegate<ImageView, Object>) (banner, view, o, position) -> {
            mPresenter.openAdvertisingByPostion(position);
        });
    }

    public View getHeaderView() {
        if (mHeaderView == null) {
            // Inflated with a null parent, so the RecyclerView adapter places it as the header.
            mHeaderView = this.getLayoutInflater().inflate(R.layout.banner_view, null);
            this.mBanner = (BGABanner) mHeaderView.findViewById(R.id.banner);
            initBanner();
        }
        return mHeaderView;
    }

    @Override
    public void showDownloadFirmware(int downlownVersionCode, int size, String md5, String downlownVersionName) {
        //判断广角拼接版本是否是最新的
        if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
            // For equipment type 3, the dialog is skipped when the stored version code is at least
            // the offered one. For example, stored 11700 and offered 11603 returns at once.
            if (SettingSharedPreferences.getLastQoocamEgoVersionCode() >= downlownVersionCode) {
                return;
            }
        }
        // The style is chosen only at first build. A stored code of 11500 gives a reminder dialog
        // that cannot be cancelled. A stored code of 0 or 11603 gives the default dialog, because
        // the check requires a value above 0 and below 11603.
        if(mDownloadFirmwareDialog ==null){
            //Ego板升级需要先将EGO版本升级到11603
            if(GlobalSetting.getInstance().getCommonEquipmentType() == 3 && SettingSharedPreferences.getLastQoocamEgoVersionCode() > 0
                    && SettingSharedPreferences.getLastQoocamEgoVersionCode() < 11603){
                mDownloadFirmwareDialog = new StyleDialog(this, false, StyleDialog.REMINDER_STYLE, true);
                mDownloadFirmwareDialog.setCancelable(false);//第一次必须升级
            }else{
                mDownloadFirmwareDialog = new StyleDialog(this, true);
            }
            // The message is fixed when the dialog is first built, so later calls with a new
            // version name or md5 show the old text.
            String msg = String.format(Util.getStringById(R.string.download_firmware_content), downlownVersionName + "", md5);
            mDownloadFirmwareDialog.setAlertTitle(Util.getStringById(R.string.download_firmware_title));
            mDownloadFirmwareDialog.setOkMsg(Util.getStringById(R.string.str_download));
            mDownloadFirmwareDialog.setMsg(msg);
            mDownloadFirmwareDialog.setMoveScroll();
            mDownloadFirmwareDialog.setContentLeftDirection();
            mDownloadFirmwareDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                    // Starts the download through the presenter, then opens the progress dialog
                    // that showDownloadFirwareProgress updates.
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onClickCancel() {

                }
            });
        }

        // Checking isShowing keeps repeated calls from showing the same dialog on top of itself.
        if (!mDownloadFirmwareDialog.isShowing()) {
            mDownloadFirmwareDialog.show();
        }
    }

    @Override
    public void showDownloadApp(String downlownVersionName, String downloadUrl) {
        // Built once with the first version name, and later calls reuse that message.
        if(mDownloadAppDialog ==null){
            mDownloadAppDialog = new StyleDialog(this, StyleDialog.WARNING_REMINDER_STYLE, true);
            mDownloadAppDialog.setAlertTitle(Util.getStringById(R.string.str_warning));
            String msg = String.format(Util.getStringById(R.string.str_app_download_warning), downlownVersionName);
            mDownloadAppDialog.setMsg(msg);
            mDownloadAppDialog.setMoveScroll();
            mDownloadAppDialog.setContentLeftDirection();
            mDownloadAppDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onClickOk() {
                }

                @Override
                public void onClickCancel() {

                }
            });
        }

        if (!mDownloadAppDialog.isShowing()) {
            mDownloadAppDialog.show();
        }
    }

    @Override
    public void showDownloadFirwareProgress(int progress) {
        // Progress reports that arrive before the progress dialog exists are ignored.
        if(mDownloadingFirmwareDialog !=null){
            mDownloadingFirmwareDialog.setProgress(progress);
        }
    }

    private void showDownloadingFirmwareDialog() {
        // A dialog that is already open is dismissed and then shown again with its progress reset
        // to 0, so a retry starts from an empty bar.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if(mDownloadingFirmwareDialog ==null){
            mDownloadingFirmwareDialog = new ProgressDialog(this);
            mDownloadingFirmwareDialog.setTitleText(getResources().getString(R.string.downloading));
            mDownloadingFirmwareDialog.setButtonText(getResources().getString(R.string.cancel));
            mDownloadingFirmwareDialog.setProgress(0);
            mDownloadingFirmwareDialog.setButtonListener(() -> {
                // The button stays as first built and asks the presenter to stop the running
                // download.
                mPresenter.cancelDownload();//取消升级
            });
        }
        mDownloadingFirmwareDialog.setProgress(0);
        mDownloadingFirmwareDialog.show();
    }

    @Override
    public void showDownloadFirwareFailed() {
        // Closes the progress dialog before showing the failure.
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
                public void onClickOk() {
                    // Try again repeats the same steps as the first download: start it, then
                    // reopen the progress dialog.
                    mPresenter.downloadfirmware();
                    showDownloadingFirmwareDialog();
                }

                @Override
                public void onClickCancel() {

                }
            });
        }
        if(!mDownloadFirmwareFailedDialog.isShowing()){
            mDownloadFirmwareFailedDialog.show();
        }
    }

    @Override
    public void showLowVersionTip() {
        mNoticeViewManager.showMessage(Util.getStringById(R.string.low_version_tip));
    }

    @Override
    public void showDownloadFirwareFinish(String md5) {
        // Closes the progress dialog before showing the finish dialog. The md5 in the message is
        // fixed at first build, like the other dialogs.
        if (mDownloadingFirmwareDialog != null) {
            mDownloadingFirmwareDialog.dismiss();
        }
        if(mDownloadFirmwareFinishDialog ==null){
            mDownloadFirmwareFinishDialog = new ShareStateDialog(this, 107);
            String msg = String.format(Util.getStringById(R.string.download_firware_finish), md5);
            mDownloadFirmwareFinishDialog.setDialogMsg(msg);
            mDownloadFirmwareFinishDialog.setDialogTitle(Util.getStringById(R.string.download_successfully));
        }
        if(!mDownloadFirmwareFinishDialog.isShowing()){
            mDownloadFirmwareFinishDialog.show();
        }
    }


    // Returns false only when started from outside without a usable media file
    private boolean checkFormOutside() {
        boolean isValid = true;
        Intent intent = getIntent();
        // Without the outside extra, the method returns true and changes nothing.
        if (intent != null && intent.getBooleanExtra("from_the_outside", false)) {
            // The global outside flag is set even when the path is missing or fileToMedia returns
            // null.
            GlobalSetting.getInstance().setFormOutside(true);
            String outsideMediaPath = intent.getStringExtra("outside_media_path");
            isValid = false;
            if (outsideMediaPath != null) {
                File file = new File(outsideMediaPath);
                Media media = FileManager.getInstance().fileToMedia(file);
                if (media != null) {
                    // A usable file becomes the current selected media, which is the only path
                    // that sets isValid back to true.
                    TemplateSampleManager.getInstance().setCurSelectMedia(media);
                    isValid = true;
                }
            }
        }
        return isValid;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribe(EventBusUtil.MessageEvent event) {
        // Runs on the main thread, and only message code 203 triggers the app upgrade check in the
        // presenter.
        if (event.getMessageCode() == 203) {
            mPresenter.showAppUpgrade();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeFirmwareUpdate(EventBusUtil.ObjectEvent event) {
        String eventName = event.event;
        // Only events with this name are handled, and the package check runs only when the event
        // carries the value true.
        if(!eventName.isEmpty() && eventName.equals("bus_event_firmware_update")){
            if(!event.isEmpty()){
                boolean isUpdateSuccess =(boolean) event.obj;
                if(isUpdateSuccess){
                    mPresenter.detectAvailablePackage();
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
