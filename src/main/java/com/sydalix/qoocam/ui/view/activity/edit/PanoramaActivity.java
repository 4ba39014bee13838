/*
 * Hosts the edit screen for a single panoramic photo. It wires the toolbar buttons to
 * PanoramaPresenter and inflates the OpenGL crop and render view only after the window is up.
 * Touch gestures go to the renderer whenever it is a StitchRenderer. It also implements
 * PanoramaCallBack so the presenter can drive progress, share, export, upload and pin dialogs.
 * Dialogs, fragments and the ShareHelper are created on first use and reused afterwards. Every
 * edit path enables the reset button, and confirming a reset disables it again. The selected media
 * comes from GlobalSetting, which createPresenter may fill from the launching intent before the
 * presenter is built.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydalix.common.permission.KdPermissionUtil;
import com.sydalix.common.util.AppToast;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.PermissionUtil;
import com.sydalix.common.util.StringUtil;
import com.sydalix.common.util.TimeTools;
import com.sydalix.meidacore.renderer.StitchRenderer;
import com.sydalix.meidacore.view.GestureListener;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.kandao.KDAccountSingleton;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportModeHelper;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.streetview.GoogleServiceManager;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.presenter.activity.edit.PanoramaPresenter;
import com.sydalix.qoocam.ui.presenter.callback.PanoramaCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.AccountActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.ui.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.ui.view.customview.CenterSeekBar;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.dialog.BaseCenterRoundDialog;
import com.sydalix.qoocam.ui.view.dialog.NewToast;
import com.sydalix.qoocam.ui.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.RadioButtonSelectConfirmDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareCardDialogFragment;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog;
import com.sydalix.qoocam.ui.view.fragment.BeautySettingFragment;
import com.sydalix.qoocam.ui.view.fragment.CenterSeekBarFragment;
import com.sydalix.qoocam.ui.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.ui.view.fragment.SpecialEffectChoiceFragment;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Panorama Activity, it displays panorama photos. At present, it can be used to
 * display 360 photo
 */
public class PanoramaActivity extends BaseActivity<PanoramaCallBack, PanoramaPresenter> implements PanoramaCallBack {
    /**
     * Used as the log tag in the LogU.i calls of the save button and the platform export callback.
     */
    private final String TAG = PanoramaActivity.class.getSimpleName();
    /**
     * 裁剪框视图
     */
    private CropRenderView mCropRenderView = null;

    /**
     * OpenGL 视图
     */
    private RenderView mSurfaceView = null;

    /**
     * 返回按钮
     */
    private ImageButton mBtnBack = null;

    /**
     * 重置按钮
     */
    private ImageButton mBtnReset = null;

    /**
     * 保存按钮
     */
    private ImageButton mBtnSave = null;
    /**
     * 上传按钮
     */
    private ImageButton mBtnUpload = null;

    /**
     * 照片转视频按钮
     */
    private VerticalImageTextView mImgPhotoToVideo = null;

    /**
     * 投影模式
     */
    private VerticalImageTextView mBtnProjection = null;

    /**
     * 长宽比例
     */
    private VerticalImageTextView mBtnResolution = null;

    /**
     * 滤镜
     */
    private VerticalImageTextView mBtnFilter = null;

    /**
     * 特效
     */
    private VerticalImageTextView mBtnSpecialEffect = null;

    /**
     * VR
     */
    private VerticalImageTextView mBtnVr = null;

    /**
     * 2D变视差
     */
    private VerticalImageTextView mBtn2dParallel;

    /**
     * 美颜
     */
    private VerticalImageTextView mBtnBeauty;

    /**
     * 收敛距离按钮
     */
    private VerticalImageTextView mBtnConvergenceControl;

    /**
     * 删除按钮
     */
    private ImageButton mBtnDeleteVideo = null;

    /**
     * 手势切换
     */
    private VerticalImageTextView mBtnGesture = null;

    /**
     * 视图尺寸
     */
    private Point mViewPointSize = new Point();
    /**
     * 裁剪框视图矩阵
     */
    private final RectF mOriginRect = new RectF(0f, 0f, 1f, 1f);
    /**
     * Built on the first share after an upload and reused. Its OK handler turns the selected row
     * into a share duration in seconds.
     */
    private RadioButtonSelectConfirmDialog validityPeriodSelectDialog;
    /**
     * Photo-to-video progress dialog. It is created without a cancel button and reset to 0 on each
     * show. changeProgressDialog advances it, and photoToVideoComplete dismisses it.
     */
    private ProgressDialog mPTVprogressDialog = null;

    /**
     * One waiting dialog serves the loading, saving and generic wait tips; only its title text
     * changes between uses. displayShareDialog and dismissWaitingDialog close it.
     */
    private WaitingDialog mWaitingDialog = null;

    /**
     * Stays null until initShareHelper first runs. displayShareDialog uses it directly, so outside
     * more-self mode it depends on an earlier initShareHelper call, for example from
     * showSharePlatform.
     */
    private ShareHelper mShareHelper = null;
    /**
     * Crop bounds in view pixels, recomputed by setPanoramaType from mViewPointSize: a centred
     * horizontal band for type 3, otherwise the whole view.
     */
    private RectF mCropBoundsRect = new RectF();
    /**
     * The four StyleDialog fields are each built once. mConfirmDialog is the exception in use: it
     * is shared by every no-title confirmation, and its text and callback are overwritten on each
     * show.
     */
    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mConfirmDialog = null;
    private StyleDialog mPlayConfirmDialog = null;
    private StyleDialog mNoGpsInfoDialog = null;
    /**
     * Export progress dialog whose button cancels the export in the presenter. The listener is
     * reassigned and the progress reset to 0 on every showExportDialog.
     */
    private ProgressDialog mExportDialog;
    /**
     * Shows a generated pin in the tv_pin TextView of layout_pin_tips. Its OK button copies that
     * text to the clipboard.
     */
    private BaseCenterRoundDialog<TextView> mPinCopyDialog;

    /**
     * True means a two-finger gesture zooms; false selects the roll gesture. The gesture button
     * flips it, more-self equi mode forces it back to true, and setGesture pushes it to the render
     * view.
     */
    private boolean mDoubleFingerScale = true;
    /**
     * Upload progress dialog. Its cancel button closes it without the success prompt and then
     * cancels the upload in the presenter.
     */
    private ProgressDialog mUploadDialog;
    /**
     * Created in initData only when a media item is selected. photoToVideoComplete uses it to show
     * a conversion error.
     */
    private NoticeViewManager mNoticeViewManager = null;
    private StyleDialog mResetConfirmDialog = null;
    /**
     * The four secondary-menu fragments are created lazily and cached. The active one is swapped
     * into the secondary_menu container by replace.
     */
    private EffectChoiceFragment mFilterFragment = null;
    private SpecialEffectChoiceFragment mSpecialEffectFragment = null;
    private BeautySettingFragment mBeautySettingFragment = null;
    private CenterSeekBarFragment mCenterSeekBarFragment;
    /**
     * mSecondaryMenuView and m360PhotoSetting are toggled together: whenever the secondary menu is
     * visible the main settings bar is invisible, and the reverse.
     */
    private View mSecondaryMenuView = null;
    private View m360PhotoSetting = null;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity. initData queues the deferred render-view setup through it.
     */
    private Handler handler = new Handler();
    /**
     * Inflated exactly once, in initTimeConsumingData. A ViewStub removes itself from its parent
     * on inflation, so a second inflate call would throw.
     */
    private ViewStub viewStub = null;
    /**
     * Read from the SHOOT_TO_TEMPLATE intent extra. When true, finishing goes to TemplateActivity
     * as a fresh task, and the flag is forwarded to Edit360VideoActivity.
     */
    private boolean mShootToTemplate = false;
    /**
     * Set in initView. onDestroy reports the elapsed whole seconds as the stay time.
     */
    private long mEditStartTime = 0;
    /**
     * Scaling of image
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Divisor that turns a gesture delta into a rotation offset: offset = delta / 4000 * 360, so a
     * delta of 400 adds 36 to the stored angle.
     */
    private static final int mFactor = 4000;
    /**
     * Set by checkScreenOrientation when camera type 260 reports a connection.
     * initTimeConsumingData reads it to close the orientation listener of the render view it has
     * just created.
     */
    private boolean mRhinoCameraConnect = false;
    /**
     * Parallel-eye seek bar. It is visible only while the presenter's current projection index is
     * 7, and every progress change is forwarded to the presenter.
     */
    private CenterSeekBar mCenterSeekBarParallel;

    @Override
    protected int getLayoutResourceId() {
        LogU.d("play-edit, getlayoutResourceId");
        return R.layout.activity_panorama;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so only the toolbar back button, through finishActivity,
        // leaves the screen. All other keys fall through to the default handling.
        LogU.d("onKeyDown " + keyCode + " event= " + event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 屏蔽返回键
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        LogU.d("play-edit, initView");

        // The storage permission request does not block: the view lookups below run at once,
        // whatever the user later answers.
        if (!PermissionUtil.checkStoragePermissions(this)) {
            requestStoragePermission();
        }
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnReset = (ImageButton) findViewById(R.id.btn_reset);
        // Reset starts disabled; each edit path calls setResetEnable(true), and resetAllSettings
        // disables it again.
        setResetEnable(false);
        mBtnSave = (ImageButton) findViewById(R.id.btn_save);
        mBtnUpload = (ImageButton) findViewById(R.id.btn_upload);
        mBtnGesture = (VerticalImageTextView) findViewById(R.id.img_photo_gesture);

        mBtnDeleteVideo = (ImageButton) findViewById(R.id.btn_delete);

        // 裁剪区域
        mBtnProjection = (VerticalImageTextView) findViewById(R.id.btn_projection);
        mBtnResolution = (VerticalImageTextView) findViewById(R.id.btn_resolution_ratio);
        mSecondaryMenuView = findViewById(R.id.secondary_menu);
        m360PhotoSetting = findViewById(R.id.photo_edit_setting);
        mBtnSpecialEffect = findViewById(R.id.btn_special_effect);
        mBtnConvergenceControl = findViewById(R.id.btn_convergence_control);

        mBtnFilter = findViewById(R.id.btn_filter);
        mBtnBeauty = findViewById(R.id.btn_beauty);
        mBtnVr = (VerticalImageTextView) findViewById(R.id.img_photo_vr);
        mBtn2dParallel = findViewById(R.id.img_2d_parallel);
        mCenterSeekBarParallel = findViewById(R.id.center_seekbar_parallel);

        mImgPhotoToVideo = (VerticalImageTextView) findViewById(R.id.btn_photo_to_video);

        viewStub = findViewById(R.id.renderview_stub);

        // Start of the stay-time measurement reported in onDestroy.
        mEditStartTime = System.currentTimeMillis();
        // In 90FlatLR mode the toolbar is swapped: the gesture toggle, projection, ratio, beauty
        // and photo-to-video buttons are hidden, and 2D parallax, special effect, convergence and
        // upload are shown.
        if(mPresenter.is90FlatLR()){
            mBtnGesture.setVisibility(View.INVISIBLE);
            mBtn2dParallel.setVisibility(View.VISIBLE);
            mBtnSpecialEffect.setVisibility(View.VISIBLE) ;
            mBtnConvergenceControl.setVisibility(View.VISIBLE);
            mBtnProjection.setVisibility(View.GONE) ;
            mBtnResolution.setVisibility(View.GONE) ;
            mBtnBeauty.setVisibility(View.GONE) ;
            mImgPhotoToVideo.setVisibility(View.GONE) ;
            mBtnUpload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the shared permission helper for the storage permission group on behalf of this
     * activity. The third argument is passed as null.
     */
    public void requestStoragePermission() {
        KdPermissionUtil.Companion.getPermission().requestPermission(
                PanoramaActivity.this,
                KdPermissionUtil.Companion.getPERMISSIONS_STORAGE(), null);
    }

    /**
     * 横屏时根据相机连接状态锁定竖屏方向
     */
    @Override
    protected void checkScreenOrientation() {
        // -1 means no orientation request. When the configuration is already portrait nothing is
        // requested, and only landscape triggers a switch.
        int mWidowRotation = -1;
        // 260: Rhino 无线相机
        mRhinoCameraConnect = CameraManager.getInstance().getCameraType() == 260
                && CameraManager.getInstance().checkCameraConnect();
        // Landscape is forced to reverse portrait while the camera is connected and to plain
        // portrait otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWidowRotation = mRhinoCameraConnect ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        // On the first call mSurfaceView is still null because the render view is inflated later.
        // initTimeConsumingData repeats this close step using the stored flag.
        if (mRhinoCameraConnect && mSurfaceView != null) {
            mSurfaceView.closeOrientationListener();
        }
        if (mWidowRotation >= 0) {
            setRequestedOrientation(mWidowRotation);
        }
    }

    /**
     * 改变状态栏状态
     */
    @Override
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.black, false);
    }

    /**
     * 设置视图尺寸
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setMainViewSize(double ratio) {
        // Returns early until the deferred inflation has set mCropRenderView, so calls before that
        // do nothing. The width is the shorter screen side and the height is width / ratio,
        // truncated: on a 1080x2340 screen a ratio of 2 gives 1080x540.
        if (mCropRenderView == null)
            return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCropRenderView.getLayoutParams();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = wm.getDefaultDisplay();
        Point point = new Point();

        defaultDisplay.getSize(point);
        params.width = point.x > point.y ? point.y : point.x;
        params.height = (int) (params.width / ratio);
        LogU.d("viewport w " + params.width + " h= " + params.height + " left " + params.leftMargin
                + " top " + params.topMargin);

        // The computed size is cached so setPanoramaType can derive crop bounds from it.
        mViewPointSize.x = params.width;
        mViewPointSize.y = params.height;

        mCropRenderView.setLayoutParams(params);
    }

    @Override
    public void setMoreSelfEquiPhoto(boolean enableFullEquirect) {
        // The argument does not affect the call; the presenter is always asked to produce the
        // more-self equirect bitmap.
        mPresenter.getMoreSelfEquiBitmap();
    }

    @Override
    public void showNoGpsInfo() {
        showNoGpsInfoDialog();
    }

    @Override
    protected void initData() {
        LogU.d("play-edit, initData");
        // Reads the shared selection, which checkFormOutside may already have replaced during
        // createPresenter.
        Media mediaFile = GlobalSetting.getInstance().getCurSelectedMedia();
        Intent i = getIntent();
        if (i != null) {
            mShootToTemplate = i.getBooleanExtra("SHOOT_TO_TEMPLATE", false);
        }

        // With no selected media, the notice manager, icon arrays and deferred render-view setup
        // are all skipped.
        if (mediaFile == null) {
            return;
        }

        // Media opened from outside the app hides the delete button.
        if (GlobalSetting.getInstance().isFormOutside()) {
            mBtnDeleteVideo.setVisibility(View.INVISIBLE);
        }
        mNoticeViewManager = new NoticeViewManager(this,
                (ListView) findViewById(R.id.lv_noticetion));

        // Icon arrays are looked up by the same index the presenter uses for ratio and projection,
        // so their order must match the presenter's lists.
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);

        // More-self mode uses its own projection icon set. The projection button starts on entry
        // 0.
        if (mPresenter.isMoreSelfMode()) {
            mProjectionIconArray = getResources().obtainTypedArray(R.array.more_self_projection_array);
        } else {
            mProjectionIconArray = getResources().obtainTypedArray(R.array.projection_array);
        }
        mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(0, 0));
        // 延时加载
        getWindow().getDecorView().post(() -> handler.post(this::initTimeConsumingData));
    }

    /**
     * 初始化耗时数据
     */
    private void initTimeConsumingData() {
        // Runs from a message posted to the decor view and then posted once more through handler,
        // so the heavy setup starts after the window's pending work rather than during initData.
        // The loading dialog appears first. The stub is then inflated, and the crop view and its
        // render view are taken from it.
        showLoadingDialog();

        viewStub.inflate();
        mCropRenderView = findViewById(R.id.crop_render_view);
        mCropRenderView.setVisibility(View.VISIBLE);
        mSurfaceView = mCropRenderView.getRenderView();

        // The render view exists only from this point, so the orientation listener that
        // checkScreenOrientation could not reach is closed here.
        if (mRhinoCameraConnect) {
            mSurfaceView.closeOrientationListener();
        }
        // More-self mode fixes the aspect ratio at 2 and hides the ratio button; other modes start
        // with RES_RATIO_ARRAY[0].
        if (mPresenter.isMoreSelfMode()) {
            initMoreSelfData();
        } else {
            setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[0]);
        }
        // prepareRenderer must run before getRenderer hands the renderer to the view. setRenderer
        // comes before setRenderMode, the order GLSurfaceView requires.
        mPresenter.prepareRenderer();
        mSurfaceView.setRenderer(mPresenter.getRenderer());
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mSurfaceView.setGestureListener(mGestureListener);
        mPresenter.setGLSurfaceView(mSurfaceView);
        // Called after setMainViewSize so that mViewPointSize already holds the view size the crop
        // bounds are computed from.
        setPanoramaType(mPresenter.getStitchOutputType());
        resetCropAspectRatio();
        if (mPresenter.isMoreSelfMode()) {
            setMoreSelfEquiPhoto(true);
        }
    }

    /**
     * 设置监听器
     */
    @Override
    protected void setListener() {
        LogU.d("play-edit, setListener ");

        // The progress dialog is shown before the conversion starts so that changeProgressDialog
        // has something to update.
        mImgPhotoToVideo.setOnClickListener(v -> {
            showPTVProgressDialog();
            mPresenter.changePhotoToVideo();
            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "tovideo");
        });

        // 返回
        mBtnBack.setOnClickListener(v -> {
            LogU.d("mBtnBack ");
            finishActivity();
        });

        // Reset always goes through a confirmation dialog; only its OK button calls
        // resetAllSettings.
        mBtnReset.setOnClickListener(v -> {
            LogU.d("mBtnReset click ");
            showResetConfirmDialog();
        });

        // 保存
        mBtnSave.setOnClickListener(v -> {
            LogU.d("mBtnSave onClick");
            // TimeTools.isFastClick drops repeated taps. More-self mode saves straight away; other
            // modes open the share platform dialog, in 2D when 90FlatLR is set.
            if (TimeTools.isFastClick()) {
                LogU.d("click too fast");
                return;
            }
            LogU.i(TAG, "mBtnSave = " + mPresenter.isMoreSelfMode());
            if (mPresenter.isMoreSelfMode()) {
                mPresenter.saveMoreSelfMedia();
            } else {
                showSharePlatform(!mPresenter.is90FlatLR());
            }
            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "share");
        });

        mBtnUpload.setOnClickListener(v -> {
            // A logged-in user gets a cloud-album share preview from the presenter. Otherwise the
            // shared confirm dialog offers AccountActivity.
            if (KDAccountSingleton.getInstance().isLogin()) {
                mPresenter.getSharePreview(ShareItem.Text.CLOUD_ALBUMS, 200);
            } else {
                showNoTitleConfirmDialog(getString(R.string.no_login_to_login), getString(R.string.login_now), new StyleDialog.DialogOkCallBack() {
                    @Override
                    public void onClickOk() {
                        PanoramaActivity.this.startActivity(new Intent(PanoramaActivity.this, AccountActivity.class));
                    }
                });
            }
        });
        LogU.d("play-edit, setListener 1111");
        mBtnProjection.setOnClickListener(v -> {
            // The presenter chooses the next projection index. The icon is taken from
            // mProjectionIconArray at that same index, so the array must list projections in the
            // presenter's order.
            int indexProjection = mPresenter.getNextProjectionIndex();
            mPresenter.setProjection(indexProjection);
            mBtnProjection.setImageSrc(mProjectionIconArray
                    .getResourceId(indexProjection, 0));
            setResetEnable(true);
            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "propertion");
        });
        mBtnResolution.setOnClickListener(v -> {
            // A one-second click guard. The next ratio index selects both the view ratio and the
            // icon, so RES_RATIO_ARRAY and the icon array must line up.
            if (TimeTools.isFastClick(1000))
                return;
            int index = mPresenter.getNextRatioIndex();
            setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[index]);
            mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
            setResetEnable(true);
            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "ratio");
        });
        mBtnVr.setOnClickListener(v -> {
            // The VR player starts at once, and this activity finishes one second later on a new
            // main-thread handler.
            Intent intent = new Intent(PanoramaActivity.this, VrPlayerActivity.class);
            startActivity(intent);
            new Handler().postDelayed(() -> finish(), 1000);
        });
        mBtnDeleteVideo.setOnClickListener(v -> showDeleteConfirmDialog());
        // In more-self equi mode the toggle is undone straight away, so the gesture stays on zoom.
        mBtnGesture.setOnClickListener(v -> {
            mDoubleFingerScale = !mDoubleFingerScale;
            if (mPresenter.checkMoreSelfEquiMode()) {
                mDoubleFingerScale = true;
            }
            setGesture();
        });

        mBtnFilter.setOnClickListener(v -> {

            showFilterFragment(true);
            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "filters");

        });


        mBtnBeauty.setOnClickListener(v -> {
            showBeautyFragment(true);
        });
        mBtnSpecialEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpecialEffectFragment(true);

            }
        });
        mBtnConvergenceControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRangeSeekBarFragment(true);
            }
        });
        // The presenter switches projection, and the parallel seek bar is shown only when that
        // leaves projection index 7 active.
        mBtn2dParallel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResetEnable(true);
                mPresenter.switchProjection();
                mCenterSeekBarParallel.setVisibility(mPresenter.getCurrentProjectionIndex() == 7 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // The presenter is seeded with the seek bar's centre progress before the change listener
        // is attached, so this initial value does not enable reset.
        mPresenter.setParallelEyeRange(mCenterSeekBarParallel.getCenterProgress());
        mCenterSeekBarParallel.setOnSeekBarChangeListener(new CenterSeekBar.OnSeekBarChangeListener() {
            // Every progress change, including programmatic ones, enables reset and forwards the
            // value.
            @Override
            public void onProgressChanged(CenterSeekBar seekBar, int progress, boolean fromUser) {
                setResetEnable(true);
                mPresenter.setParallelEyeProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(CenterSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CenterSeekBar seekBar) {

            }
        });
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    /**
     * @return 返回 具体实现 BasePresenter子类
     */
    @Override
    protected PanoramaPresenter createPresenter() {
        // checkFormOutside runs before the presenter exists, so a photo passed by path is already
        // the global selection when the presenter is constructed. Its boolean result is not used
        // here.
        checkFormOutside();
        return new PanoramaPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogU.d("play-edit, onResume");
    }

    /**
     * 手势监听器
     */
    private GestureListener mGestureListener = new GestureListener() {

        // Each callback of this listener acts only when the presenter's renderer is a
        // StitchRenderer; with any other renderer the gesture is ignored.
        @Override
        public void onDown() {
            if (mPresenter.getRenderer() instanceof StitchRenderer) {
                ((StitchRenderer) mPresenter.getRenderer()).onDown();
            }
        }

        @Override
        public void onRotateEnd(MotionEvent e) {
        }

        @Override
        public void onSingleTapUp(float x, float y) {
            if (mPresenter.getRenderer() instanceof StitchRenderer) {
                ((StitchRenderer) mPresenter.getRenderer()).onSingleTapUp(x, y);
            }
        }

        @Override
        public float onScale(float detectorX, float detectorY) {
            // Reset is enabled on every pinch, even when no scale is applied. The step is skipped
            // when the field of view is already 160 or more and the Y factor is at most 1. The
            // method always returns 0.
            setResetEnable(true);
            if (mPresenter.getRenderer() instanceof StitchRenderer) {
                StitchRenderer renderer = (StitchRenderer) mPresenter.getRenderer();
                if (renderer.getScaleFov() >= 160 && detectorY <= 1) {
                    return 0f;
                }
                renderer.onScale(detectorX, detectorY);
            }
            return 0f;
        }

        @Override
        public void onRotate(float angleX, float angleY,
                             float angleAbsX, float angleAbsY) {
            // Rotation is suppressed while the presenter reports no-drag.
            if (!mPresenter.isNoDrag()) {
                // Raw deltas become offsets through mFactor and are added to the renderer's
                // current rotation. A current rotation of (10, 5) and deltas of (400, -200) give a
                // target of (46, -13). The raw deltas are passed along too.
                float offatx = angleX / mFactor * 360;
                float offaty = angleY / mFactor * 360;
                if (mPresenter.getRenderer() instanceof StitchRenderer) {
                    StitchRenderer render = (StitchRenderer) mPresenter.getRenderer();
                    float[] rotateXY = render.getRotation();
                    float tempY = rotateXY[1] + offaty;
                    render.onRotate(angleX, angleY, rotateXY[0] + offatx, tempY);
                    setResetEnable(true);
                }
            }
        }

        @Override
        public void onRotateRoll(float x) {
            if (mPresenter.getRenderer() instanceof StitchRenderer) {
                ((StitchRenderer) mPresenter.getRenderer()).onRotateRoll(x);
            }
        }
    };

    /**
     * Only the sign-in and street-view publish request codes are handled.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 995 handles the sign-in reply. Both results are ignored while mShareHelper
        // has not been created.
        if (requestCode == GoogleServiceManager.RC_SIGN_IN) { // google play services
            // A successful sign-in passes its data to the share helper; any other result marks the
            // street-view share as failed.
            if (resultCode == RESULT_OK) {
                if (null != mShareHelper) {
                    mShareHelper.handleSignInResult(data);
                }
            } else if (null != mShareHelper) {
                mShareHelper.shareGoogleStreetViewFail();
            }
        } else if (GoogleServiceManager.RC_AUTHORIZE_STREETVIEW_PUBLISH == requestCode) {
            // The toast appears for every publish-authorization result, including a cancelled one.
            // The publish state is then set to whether the result was RESULT_OK.
            Toast.makeText(this, "permission for publish_street_view got.", Toast.LENGTH_LONG)
                    .show();
            if (resultCode == RESULT_OK) {
                if (null != mShareHelper) {
                    mShareHelper.setPublishState(true);
                }
            } else {
                if (null != mShareHelper) {
                    mShareHelper.setPublishState(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogU.d("onDestroy");
        // Integer division truncates to whole seconds: 95,400 ms of editing reports 95.
        FillingPointUtil.addStayPoint("photo_stay", (int) ((System.currentTimeMillis() - mEditStartTime) / 1000));
        super.onDestroy();
    }

    /**
     * The latest stitch output type, written by setPanoramaType and resetCropAspectRatio.
     */
    private int currentPanoramaType;
    private TypedArray mResRatioIconArray;
    private TypedArray mProjectionIconArray;

    /**
     * Set Panorama type
     */
    private void setPanoramaType(int type) {
        LogU.d(" setPanoramaType " + type);
        currentPanoramaType = type;
        // 3: cylinder
        if (type == 3) {
            // Type 3 crops to a centred band of height width * CYLINDER_RATIO. For a 1080x1080
            // view and a ratio of 0.5 the band is 540 tall, from top 270 to bottom 810.
            LogU.d(" cylinder ratio " + PanoramaPresenter.CYLINDER_RATIO);
            RectF rect = new RectF();
            rect.left = 0;
            rect.top = (mViewPointSize.y - mViewPointSize.x
                    * (float) PanoramaPresenter.CYLINDER_RATIO) / 2;
            rect.right = mViewPointSize.x;
            rect.bottom = rect.top + mViewPointSize.x
                    * (float) PanoramaPresenter.CYLINDER_RATIO;

            mCropBoundsRect.set(rect);
        } else {
            // Every other type uses the full view size cached by setMainViewSize.
            mCropBoundsRect.set(0f, 0f, mViewPointSize.x, mViewPointSize.y);
        }
    }

    /**
     * Set gesture mode
     */
    private void setGesture() {
        // The icon and label always follow the flag. The render view gets the flag only once it
        // exists; before inflation only the button changes.
        if (mDoubleFingerScale) {
            // 滑动缩放
            mBtnGesture.setImageSrc(R.drawable.btn_zoom);
            mBtnGesture.setTextID(R.string.str_zoom);
        } else {
            // 滑动滚动
            mBtnGesture.setImageSrc(R.drawable.btn_roll);
            mBtnGesture.setTextID(R.string.str_roll);
        }
        if (mSurfaceView != null) {
            mSurfaceView.setDoubleFingerScale(mDoubleFingerScale);
        }
    }

    /**
     * A ratio of 2 makes the view half as tall as it is wide, for example 1080x540. The equi UI
     * then hides the ratio button and forces zoom gestures.
     */
    private void initMoreSelfData() {
        setMainViewSize(2);
        showMoreSelfUIbyEqui(true);
    }

    /**
     * reset crop aspect ratio
     */
    private void resetCropAspectRatio() {
        LogU.d("resetCropAspectRatio");
        // Only refreshes the cached panorama type from the presenter; the crop bounds stay
        // unchanged.
        currentPanoramaType = mPresenter.getStitchOutputType();

    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // Reuses the shared waiting dialog with the processing text.
        showWaitDialog(this.getResources().getString(R.string.processing));
    }

    /**
     * 显示P T v转换进度对话框
     */
    private void showPTVProgressDialog() {
        // Created once. The progress is reset to 0 on every show, so a second conversion does not
        // start from the last value.
        if (mPTVprogressDialog == null) {
            mPTVprogressDialog = new ProgressDialog(this);
            mPTVprogressDialog.setTitleText(Util.getStringById(R.string.processing));
            mPTVprogressDialog.hideCancelButton();
        }
        mPTVprogressDialog.setProgress(0);
        mPTVprogressDialog.show();
    }

    @Override
    public void changeProgressDialog(int progress) {
        // Ignored when no conversion dialog has been created yet.
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.setProgress(progress);
        }
    }

    @Override
    public void startPlayVideo() {
        // This activity finishes after starting the video editor. The template flag is forwarded
        // so the video screen can keep the template path.
        Intent intent = new Intent(this, Edit360VideoActivity.class);
        if (mShootToTemplate){
            intent.putExtra("SHOOT_TO_TEMPLATE", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void photoToVideoComplete(boolean successful) {
        // The dialog closes in both outcomes. Success asks whether to play the video, and failure
        // posts an error notice.
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.dismiss();
        }
        if (successful) {

            showPlayConfirmDialog();
        } else {
            mNoticeViewManager.showError(Util
                    .getStringById(R.string.conversion_fail));
        }

    }

    @Override
    public void showMoreSelfUIbyEqui(boolean haveFullEqui) {
        // With a full equirect the ratio button is hidden and zoom gestures are forced; without
        // one the ratio button is shown again.
        if (haveFullEqui) {
            mBtnResolution.setVisibility(View.GONE);
            mDoubleFingerScale = true;
            setGesture();
        } else {
            mBtnResolution.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示保存对话框
     */
    @Override
    public void showSavingDialog() {
        showWaitDialog(this.getResources().getString(R.string.saving));
    }

    @Override
    public void displayShareDialog(String capturePath, int type, boolean is360) {

        // More-self mode builds the helper without the platform export callback and shows the
        // picture share dialog. Other modes need the helper from an earlier initShareHelper call
        // and share straight to the platform.
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
        if (mPresenter.isMoreSelfMode()) {
            initShareHelper(100);
            mShareHelper.setMoreSelfMode(true);
        }
        mShareHelper.setShareFileUrl(capturePath);
        mShareHelper.setShareMode(type);
        mShareHelper.setVR360Mode(is360);
        if (mPresenter.isMoreSelfMode()) {
            mShareHelper.show(ShareHelper.SHARE_PICTURE_MODE);
        } else {
            mShareHelper.shareToPlatform();
        }

    }

    @Override
    public void postSharePreview(Bitmap preview, int type) {
        // Previews that arrive before any share helper exists are dropped.
        if (mShareHelper != null) {
            mShareHelper.setPreview(preview, type);
        }
    }

    @Override
    public void showWaitDialog(String tip) {

        // The key listener reacts only on ACTION_DOWN, so one back press calls onBackPressed once
        // while the dialog holds focus. Other keys return false and reach the dialog's default
        // handling.
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        onBackPressed();
                        return true;
                    default:
                        return false;
                }
            });
        }
        mWaitingDialog.setTitleText(tip);
        mWaitingDialog.show();

    }

    @Override
    public void dismissWaitingDialog() {
        LogU.d("dismissWaitingDialog ");
        // Dismisses only when the dialog exists and is showing, so repeated calls do no harm.
        if (null != mWaitingDialog && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    @Override
    public void showCropBitmap(BitmapDrawable bitmapDrawable) {
        // Hides the crop render view; it therefore needs the deferred inflation to have happened.
        mCropRenderView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showToast(final String message) {
        // Posted to the UI thread so the presenter can call it from any thread.
        runOnUiThread(() -> AppToast.show(getApplicationContext(), message, 2000));
    }

    @Override
    public void setResetEnable(boolean flag) {
        // Needs mBtnReset from initView; initView calls it right after the lookup.
        mBtnReset.setEnabled(flag);
    }

    @Override
    public void resetCropViews(boolean resolution) {
        // The ratio icon always follows the presenter's current index. The view is resized only
        // when resolution is true.
        LogU.d("resetCropViews");
        mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));
        if (resolution) {
            setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
        }
    }

    @Override
    public void resetProjection() {
        LogU.d("resetProjection");

        // Re-syncs the projection icon with the presenter's index after a reset.
        mBtnProjection.setImageSrc(mProjectionIconArray
                .getResourceId(mPresenter.getCurrentProjectionIndex(), 0));
    }

    @Override
    public void setCropMaskArea(RectF rect) {
        // Only logs the rectangle; no view changes.
        LogU.d("setCropMaskArea= " + rect);
    }

    @Override
    public void finishActivity() {
        // When the editor was entered from shooting, leaving goes to TemplateActivity as a fresh
        // task instead of returning to the caller.
        if (mShootToTemplate) {
            startTemplateActivity();
        } else {
            finish();
        }
    }

    @Override
    public void toExportActivity(String path) {
        //去导出，这里应当设置Pattern
        java.util.ArrayList<com.sydalix.qoocam.model.share.ExportPattern> pattern;
        // The export patterns for the path come from ExportModeHelper and are handed to
        // ExportActivity together with the presenter's export parameters.
        pattern = ExportModeHelper.INSTANCE.getExportPattern(path);
        startActivity(ExportActivity.newIntent(PanoramaActivity.this, path, pattern, mPresenter.getExportParams()));
    }

    @Override
    public void showExportDialog(String path) {
        // Created once with a cancel button. The title, cancel listener and zero progress are set
        // on every call, and showDialog skips it when it is already up or the activity is
        // finishing.
        if (mExportDialog == null) {
            mExportDialog = new ProgressDialog(this);
            mExportDialog.setButtonText(Util.getStringById(R.string.cancel));
            mExportDialog.setProgress(0);
        }
        mExportDialog.setTitleText(path);
        mExportDialog.setButtonListener(new ProgressDialog.IOnClickListener() {
            @Override
            public void onclick() {
                mPresenter.cancelExport();
            }
        });
        mExportDialog.setProgress(0);
        showDialog(mExportDialog);
    }

    @Override
    public void dismissExportDialog() {
        dismissDialog(mExportDialog);
    }

    @Override
    public void showShareCardDialog(String url) {
        // An empty or null URL shows no card and only closes the waiting dialog.
        if (!TextUtils.isEmpty(url)) {
            ShareCardDialogFragment.newInstance(url).show(getSupportFragmentManager(), "share card");
        } else {
            dismissWaitingDialog();
        }
    }

    @Override
    public void setExportProgress(final int progress) {
        // Progress is applied only while the export dialog is showing; updates after it is
        // dismissed are dropped.
        if (mExportDialog != null && mExportDialog.isShowing()) {
            mExportDialog.setProgress(progress);
        }
    }

    /**
     * Shows only a non-null dialog that is not already showing, and never once the activity is
     * finishing.
     */
    private void showDialog(Dialog dialog) {
        if (null != dialog && !dialog.isShowing() && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The mirror guard: dismisses only a showing dialog, and not once the activity is finishing.
     */
    private void dismissDialog(Dialog dialog) {
        if (null != dialog && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void showSharePlatform(boolean is360) {
        // The special effect pauses before the share UI appears; the helper's dismissDialog
        // callback resumes it. Setup runs on the UI thread with the export callback type.
        mPresenter.pauseSecialEffect();
        runOnUiThread(() -> {
            LogU.d("show share ");
            initShareHelper(102);
            mShareHelper.setVR360Mode(is360);
            mShareHelper.show(ShareHelper.SHARE_PANORAMA_MODE);
        });
    }

    /**
     * 保存文件完成
     */
    @Override
    public void saveFileSuccess(String path) {

        // Refreshes the album so the saved file is visible there. The share dialog then opens in
        // picture mode, in 360 unless 90FlatLR is active.
        LogU.d("saveFileSuccess " + path);
        FileUtils.refreshAlbum(this, path);
        dismissWaitingDialog();
        if(mPresenter.is90FlatLR()){
            displayShareDialog(path, ShareHelper.SHARE_PICTURE_MODE, false);
        }else{
            displayShareDialog(path, ShareHelper.SHARE_PICTURE_MODE, true);
        }

    }

    /**
     * @param shareType 102 registers the platform export callback, 100 does not
     */
    private void initShareHelper(int shareType) {
        // The helper and its dialog callbacks are fixed on the first call. The settings below are
        // applied again on every call, so they follow the current mode.
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(PanoramaActivity.this,
                            new ShareDialog.ShareDialogCallBack() {
                                @Override
                                public void share3DPhoto() {
                                }
                                @Override
                                public void gotoAppAlbum() {
                                    // Opening the album also finishes this editor.
                                    startActivity(new Intent(PanoramaActivity.this, AlbumActivity.class));
                                    finish();
                                }

                                @Override
                                public void dismissDialog() {
                                    mPresenter.resumeSpecialEffect();
                                }
                            });
        }
        // 90FlatLR limits sharing to 2D under an export title, hides the platform chooser and
        // shows the additional platform. The connected flag holds only for camera type 261.
        if(mPresenter.is90FlatLR()){
            mShareHelper.setOnlyAllowShare2D(true);
            mShareHelper.setTitle(getResources().getString(R.string.export));
            mShareHelper.setPlatformChooseVisible(View.INVISIBLE);
            mShareHelper.setShowEgoPlatform(true);
            mShareHelper.setIsConnect(CameraManager.getInstance().getCameraType() == 261 && CameraManager.getInstance().getCamera().isConnect());
        }
        mShareHelper.setShareType(1);
        mShareHelper.setPlatformShareDialogShow(!mPresenter.is90FlatLR());
        mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
        // Nothing in this class clears the export callback, so once a 102 call has registered it,
        // later calls with 100 leave it in place.
        if (shareType == 102) {
            mShareHelper
                    .setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {

                        @Override
                        public void exportMedia(String platformType, int exportMode, boolean is180Vr) {
                            LogU.i(TAG, "mBtnSave exportMedia 11");
                            mPresenter.exportMedia(platformType, exportMode);
                        }

                        @Override
                        public void getSharePreview(String platformType, int exportMode) {
                            mPresenter.getSharePreview(platformType, exportMode);
                        }
                    });
        }

    }

    /**
     * 显示删除确认对话框
     */

    private void showDeleteConfirmDialog() {
        // Built once. Confirming deletes through the presenter, closes the dialog and records the
        // click.
        if (mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(getResources().getString(
                    R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(getResources().getString(
                    R.string.delete));
            mDeleteConfirmDialog
                    .setCallBack(new StyleDialog.DialogCallBack() {

                        @Override
                        public void onClickOk() {
                            mPresenter.deleteVideo();
                            mDeleteConfirmDialog.dismiss();
                            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "delete");
                        }

                        @Override
                        public void onClickCancel() {
                            mDeleteConfirmDialog.dismiss();
                        }
                    });
        }
        mDeleteConfirmDialog.show();
    }

    /**
     * Uses the default cancel label. The shared dialog's message, labels and callback are replaced
     * on each call, so only the most recent caller's callback is live.
     */
    private void showNoTitleConfirmDialog(String message, String okBtn, StyleDialog.DialogCallBack callBack) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new StyleDialog(this, false);
        }
        mConfirmDialog.setMsg(message);
        mConfirmDialog.setOkMsg(okBtn);
        mConfirmDialog.setCancelMsg(getString(R.string.cancel));
        mConfirmDialog.setCallBack(callBack);
        mConfirmDialog.show();

    }

    /**
     * Same as the overload above, but the caller supplies the cancel label.
     */
    private void showNoTitleConfirmDialog(String message, String okBtn, String cancelBtn, StyleDialog.DialogCallBack callBack) {
        if (mConfirmDialog == null) {
            mConfirmDialog = new StyleDialog(this, false);
        }
        mConfirmDialog.setMsg(message);
        mConfirmDialog.setOkMsg(okBtn);
        mConfirmDialog.setCancelMsg(cancelBtn);
        mConfirmDialog.setCallBack(callBack);
        mConfirmDialog.show();
    }


    private void showPlayConfirmDialog() {
        // Created once after a successful conversion. OK asks the presenter to play the video;
        // both buttons close the dialog.
        if (mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(
                    R.string.conversion_success));
            mPlayConfirmDialog
                    .setCallBack(new StyleDialog.DialogCallBack() {

                        @Override
                        public void onClickOk() {
                            mPresenter.playVideo();
                            mPlayConfirmDialog.dismiss();

                        }

                        @Override
                        public void onClickCancel() {
                            mPlayConfirmDialog.dismiss();
                        }
                    });
        }
        mPlayConfirmDialog.show();
    }

    private void showNoGpsInfoDialog() {
        // A reminder-style dialog whose callbacks are empty, so its buttons add nothing beyond
        // StyleDialog's own handling.
        if (mNoGpsInfoDialog == null) {
            mNoGpsInfoDialog = new StyleDialog(this, false, StyleDialog.REMINDER_STYLE, false);
            mNoGpsInfoDialog.setMsg(getResources().getString(
                    R.string.str_nogps));
            mNoGpsInfoDialog.setOkMsg(Util
                    .getStringById(R.string.str_cancle_upload));
            mNoGpsInfoDialog
                    .setCallBack(new StyleDialog.DialogCallBack() {

                        @Override
                        public void onClickCancel() {

                        }

                        @Override
                        public void onClickOk() {

                        }
                    });
        }
        mNoGpsInfoDialog.show();
    }

    private void showResetConfirmDialog() {
        // Built once. OK runs resetAllSettings, closes the dialog and records the click.
        if (mResetConfirmDialog == null) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(getResources().getString(
                    R.string.reset_key_point));
            mResetConfirmDialog
                    .setCallBack(new StyleDialog.DialogCallBack() {

                        @Override
                        public void onClickOk() {
                            resetAllSettings();
                            mResetConfirmDialog.dismiss();
                            FillingPointUtil.addClickPoint("photo_edit_click", "button_type", "reset");
                        }

                        @Override
                        public void onClickCancel() {
                            mResetConfirmDialog.dismiss();

                        }
                    });
        }
        mResetConfirmDialog.show();
    }

    /**
     * Reset all modification
     */
    private void resetAllSettings() {
        // After the presenter resets, reset is disabled, the parallel bar is hidden and any open
        // secondary menu is closed.
        mPresenter.reset();
        setResetEnable(false);
        mCenterSeekBarParallel.setVisibility(View.INVISIBLE);
        resetSecondaryMenu();

    }

    /**
     * Chooses the hide routine by the fragment currently in the container. The range fragment's
     * routine also stops convergence and restores the 2D button; the other branches only swap menu
     * visibility. SpecialEffectChoiceFragment is tested before EffectChoiceFragment, so if it is a
     * subtype it still reaches its own branch.
     */
    private void resetSecondaryMenu() {
        Fragment menuFragment = getSupportFragmentManager()
                .findFragmentById(R.id.secondary_menu);
        if (menuFragment instanceof BeautySettingFragment) {
            showBeautyFragment(false);
        } else if (menuFragment instanceof SpecialEffectChoiceFragment) {
            showSpecialEffectFragment(false);
        } else if (menuFragment instanceof EffectChoiceFragment) {
            showFilterFragment(false);
        } else if (menuFragment instanceof CenterSeekBarFragment){
          showRangeSeekBarFragment(false);
        }
    }

    /**
     * commitAllowingStateLoss lets the swap happen even after state has been saved, where commit
     * would throw; such a change may be lost if the activity is restored.
     */
    private void showBeautyFragment(boolean isShowMenu) {
        if (isShowMenu) {
            mSecondaryMenuView.setVisibility(View.VISIBLE);
            m360PhotoSetting.setVisibility(View.INVISIBLE);
            if (mBeautySettingFragment == null) {
                mBeautySettingFragment = new BeautySettingFragment();
                mBeautySettingFragment
                        .setCallBack(new BeautySettingFragment.ICallBackBeautySet() {
                            @Override
                            public void onAdjustWhiteningStrength(int i) {
                                setResetEnable(true);
                                mPresenter.adjustWhiteningStrength(i);

                            }

                            @Override
                            public void onAdjustMicrodermabrasionStrength(int i) {
                                setResetEnable(true);
                                mPresenter.adjustMicrodermabrasionStrength(i);
                            }

                            @Override
                            public void onBeautyBack() {
                                showBeautyFragment(false);
                            }
                        });
            }
            // The value is multiplied before the cast, so a brightness of 0.75 becomes 75.
            int brightness = (int) (mPresenter.getBrightness() * 100);
            // The smoothness value is scaled the same way before it is passed to the fragment.
            int smoothness = (int) (mPresenter.getSmoothness() * 100);

            mBeautySettingFragment.setBeautyStrength(brightness, smoothness);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.secondary_menu,
                    mBeautySettingFragment, "");
            transaction.commitAllowingStateLoss();

        } else {
            mSecondaryMenuView.setVisibility(View.GONE);
            m360PhotoSetting.setVisibility(View.VISIBLE);
        }
    }

    private void showFilterFragment(boolean isShowMenu) {
        // The fragment is replaced on every open, and the presenter's current filter mode is
        // pushed into it as the selection.
        if (isShowMenu) {
            mSecondaryMenuView.setVisibility(View.VISIBLE);
            m360PhotoSetting.setVisibility(View.INVISIBLE);
            if (mFilterFragment == null) {

                mFilterFragment = EffectChoiceFragment.newInstance(EffectChoiceFragment.FILTER_FRAGMENT);
                mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack() {
                    @Override
                    public void filterBack() {
                        showFilterFragment(false);
                    }

                    @Override
                    public void setEffectMode(int filterMode, int nextvalue) {
                        setResetEnable(true);
                        mPresenter.setFilterMode(filterMode);
                    }

                });
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.secondary_menu, mFilterFragment, "");
            transaction.commitAllowingStateLoss();
            mFilterFragment.setSelectPosition(mPresenter.getFilterMode());
        } else {
            mSecondaryMenuView.setVisibility(View.GONE);
            m360PhotoSetting.setVisibility(View.VISIBLE);
        }
    }

    private void showSpecialEffectFragment(boolean isShowMenu) {
        // The callback's back action uses showFilterFragment(false), whose hide branch makes the
        // same visibility change as this method's own.
        if (isShowMenu) {
            mSecondaryMenuView.setVisibility(View.VISIBLE);
            m360PhotoSetting.setVisibility(View.INVISIBLE);
            if (mSpecialEffectFragment == null) {
                mSpecialEffectFragment = SpecialEffectChoiceFragment.newInstance(EffectChoiceFragment.SPECIAL_EFFECT);
                mSpecialEffectFragment
                        .setCallBack(new SpecialEffectChoiceFragment.Callback() {
                            @Override
                            public void filterBack() {
                                showFilterFragment(false);
                            }

                            @Override
                            public void effectSelected(String thumb, int index) {
                                setResetEnable(true);
                                mPresenter.setSpecialEffect(thumb,index);
                            }
                        });
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction
                    .replace(R.id.secondary_menu, mSpecialEffectFragment, "");
            transaction.commitAllowingStateLoss();
            mSpecialEffectFragment.setSelectPosition(mPresenter.getSpecialEffect());
        } else {
            mSecondaryMenuView.setVisibility(View.GONE);
            m360PhotoSetting.setVisibility(View.VISIBLE);
        }
    }

    private void showRangeSeekBarFragment(boolean isShowMenu){
        // Opening starts convergence in the presenter and hides the parallel bar and 2D button.
        // The fragment's current progress is pushed to the presenter on each open.
        // mConvergenceProgress seeds the fragment only when it is first created.
        if (isShowMenu) {
            mPresenter.startConvergence();
            mCenterSeekBarParallel.setVisibility(View.INVISIBLE);
            mSecondaryMenuView.setVisibility(View.VISIBLE);
            m360PhotoSetting.setVisibility(View.INVISIBLE);
            mBtn2dParallel.setVisibility(View.INVISIBLE);
            if (mCenterSeekBarFragment == null) {
                mCenterSeekBarFragment = CenterSeekBarFragment.newInstance(mConvergenceProgress);
                mCenterSeekBarFragment.setCallBack(new CenterSeekBarFragment.CallBack() {
                    @Override
                    public void onBack() {
                        showRangeSeekBarFragment(false);
                    }

                    @Override
                    public void onValueChange(int value) {
                        setResetEnable(true);
                        mPresenter.setConvergenceProgress(value);
                    }
                });
            }
            mPresenter.setConvergenceProgress(mCenterSeekBarFragment.getCurProgress());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction
                    .replace(R.id.secondary_menu, mCenterSeekBarFragment, "");
            transaction.commitAllowingStateLoss();
        } else {
            // Closing stops convergence and brings the parallel bar back only for projection index
            // 7.
            mPresenter.stopConvergence();
            mCenterSeekBarParallel.setVisibility(mPresenter.getCurrentProjectionIndex() == 7 ? View.VISIBLE : View.INVISIBLE);
            mSecondaryMenuView.setVisibility(View.GONE);
            m360PhotoSetting.setVisibility(View.VISIBLE);
            mBtn2dParallel.setVisibility(View.VISIBLE);
        }
    }

    private void startTemplateActivity(){
        // CLEAR_TASK with NEW_TASK makes TemplateActivity the only activity of a new task, and
        // this editor finishes as well.
        Intent home = new Intent(this, TemplateActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(home);
        finish();
    }
    /**
     * Latest convergence value from the presenter. It seeds the range fragment only when that
     * fragment is first created; later values are truncated to int and set on the fragment
     * directly.
     */
    private float mConvergenceProgress;

    @Override
    public void setConvergenceProgress(float progress){
        mConvergenceProgress = progress;
        if (mCenterSeekBarFragment != null)
            mCenterSeekBarFragment.setProgress((int) progress);
    }

    @Override
    public void setParallelEyeProgress(int progress) {
        // Ignored before the seek bar has been looked up in initView.
        if (mCenterSeekBarParallel != null) {
            mCenterSeekBarParallel.setProgress(progress);
        }
    }

    /**
     * Returns true when the intent is not from outside, or when its path resolves to a photo,
     * which then becomes the global selection. The outside flag is set before the path is checked,
     * so a missing or non-photo path returns false and leaves the old selection in place.
     */
    private boolean checkFormOutside() {
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("from_the_outside", false)) {
            GlobalSetting.getInstance().setFormOutside(true);
            String path = intent.getStringExtra("outside_media_path");
            if (path != null) {
                Media mediaFile = FileManager.getInstance().fileToMedia(new File(path));
                // 1: photo
                if (mediaFile != null && mediaFile.getMediaType() == Media.MEDIA_TYPE_PHOTO) {
                    GlobalSetting.getInstance().setCurSelectedMedia(mediaFile);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void gotoLogin() {
        // Shows the expired-login toast and opens AccountActivity on top of this editor.
        showToast(getString(R.string.plz_login_expired_login_again));
        startActivity(new Intent(this, AccountActivity.class));
    }

    @Override
    public void uploadSuccess() {
        // After an upload, the shared confirm dialog offers to share, which opens the
        // validity-period picker.
        showNoTitleConfirmDialog(getString(R.string.upload_successful), getString(R.string.p2p_go_share), new StyleDialog.DialogOkCallBack() {
            @Override
            public void onClickOk() {
                showSelectValidityPeriodDialog();
            }
        });


    }

    private void showSelectValidityPeriodDialog() {
        // The item order must match the switch below: rows 0 to 3 map to hour, day, week and
        // month.
        if (null == validityPeriodSelectDialog) {
            String[] items = new String[]{getString(R.string.share_one_hour), getString(R.string.share_one_day),
                    getString(R.string.share_seven_day), getString(R.string.share_one_month)};
            validityPeriodSelectDialog = new RadioButtonSelectConfirmDialog(PanoramaActivity.this);
            validityPeriodSelectDialog.setData(items);
            validityPeriodSelectDialog.setTitle(getString(R.string.sharing_code));
            validityPeriodSelectDialog.setOkMsg(getString(R.string.str_ok));
            validityPeriodSelectDialog.setCancelMsg(getResources().getString(R.string.back));
            validityPeriodSelectDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row 3 is 30 * 24 * 3600 = 2,592,000 seconds. Any other position leaves 0.
                    int second = 0;
                    int selectIndex = validityPeriodSelectDialog.getSelectedPosition();
                    switch (selectIndex) {
                        case 0:
                            second = 3600;
                            break;
                        case 1:
                            second = 86400;
                            break;
                        case 2:
                            second = 604800;
                            break;
                        case 3:
                            second = 30 * 24 * 3600;
                            break;
                    }
                    Map<String, Object> params = new HashMap<>();
                    // The duration and the password switch go to the presenter with the selected
                    // row index.
                    params.put("duration", second);
                    params.put("add_psw", validityPeriodSelectDialog.getCreatePassWord());
                    mPresenter.loadPinCode(params, selectIndex);
                    Log.d("dbg", "set index"+selectIndex);
                }
            });
        }
        // The last chosen row and password switch are restored from preferences each time the
        // picker opens.
        int index = SettingSharedPreferences.getInt("share_time");
        boolean isChecked = SettingSharedPreferences.getBoolean("share_password", false);
        validityPeriodSelectDialog.setSelectIndex(index);
        validityPeriodSelectDialog.setSwitchCheck(isChecked);
        validityPeriodSelectDialog.show();
    }

    @Override
    public void showUploadingDialog() {
        // Created once. The cancel button reports failure, so no success prompt follows, and then
        // cancels the upload.
        if (mUploadDialog == null) {
            mUploadDialog = new ProgressDialog(this);
            mUploadDialog.setTitleText(getResources().getString(R.string.str_uploading));
            mUploadDialog.setButtonText(getResources().getString(R.string.cancel));
            mUploadDialog.setButtonListener(() -> {
                showUploadingDialogFinish(false);
                mPresenter.cancelUpload();
            });
        }

        mUploadDialog.setProgress(0);
        mUploadDialog.show();
    }

    @Override
    public void showUploadingDialogFinish(boolean result) {
        // The dialog is closed whatever the result; only a successful upload leads on to the share
        // prompt.
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            mUploadDialog.dismiss();
        }
        if (result) {
            uploadSuccess();
        }
    }

    @Override
    public void setUploadPercent(double percent) {
        if (mUploadDialog != null && mUploadDialog.isShowing()) {
            // percent is a fraction: 0.456 becomes progress 45 after truncation.
            mUploadDialog.setProgress((int) (percent * 100));
        }
    }

    @Override
    public void showSDFull() {
        // The full-storage notice is posted to the UI thread, so it can be called from any thread.
        runOnUiThread(() -> {
            NewToast.showCenterToast(this, Util.getStringById(R.string.notice_phone_full));
        });
    }

    @Override
    public void showPinCopyDialog(String pin) {
        if (mPinCopyDialog == null) {
            // The anonymous dialog supplies its own layout and exposes tv_pin as the handle view.
            // It is built once, with no cancel button.
            mPinCopyDialog = new BaseCenterRoundDialog<TextView>(this) {
                @Override
                protected TextView initHandleView(View decorView) {
                    return (TextView) decorView.findViewById(R.id.tv_pin);
                }

                @Override
                protected int getCenterLayoutResource() {
                    return R.layout.layout_pin_tips;
                }

            };
            mPinCopyDialog.setShowCancel(false);
            mPinCopyDialog.setTitle(getString(R.string.pin_code_produced));
            mPinCopyDialog.setOkMsg(getString(R.string.copy));
            mPinCopyDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies whatever the handle view currently shows, which is the most recent
                    // pin set below.
                    String text = mPinCopyDialog.handleView().getText().toString();
                    if (StringUtil.copyStrToClipboard(PanoramaActivity.this, text)) {
                        NewToast.showCenterToast(Util.getContext(), getString(R.string.success_copy));
                    }
                }
            });
        }
        // The new pin replaces the text on every call before the dialog is shown.
        mPinCopyDialog.handleView().setText(pin);
        mPinCopyDialog.show();
    }

    @Override
    public void changeProjectionModel(String text, int icon) {
        // The presenter sets the 2D parallax button's icon and label to match the active
        // projection model.
        mBtn2dParallel.setImageSrc(icon);
        mBtn2dParallel.setText(text);
    }

}
