/*
 * Runs the 360 photo editing screen: the user changes projection, aspect ratio, filter and
 * gestures on a rendered panorama, then saves, shares, deletes or converts it to video. Views are
 * bound in initView and the selected media is read in initData, but renderer setup is deferred
 * until after layout, into initTimeConsumingData, which inflates the render stub and hands the
 * presenter's renderer to the view. The presenter calls back through PanoramaCallBack and the
 * public methods here to drive dialogs, progress and sharing. mViewPointSize, set by
 * setMainViewSize, must be filled before setPanoramaType reads it. mScale is shared between the
 * projection button and the pinch handler.
 */
package com.sydalix.qoocam.view.activity.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannotix.sbcapp.AppDialog.AppToast;
import com.lannotix.sbcapp.Tools.TimeTools;
import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.edit.PanoramaPresenter;
import com.sydalix.qoocam.presenter.callback.PanoramaCallBack;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.view.activity.home.TemplateActivity;
import com.sydalix.qoocam.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.view.customview.CropRenderView;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;
import com.sydalix.qoocam.view.dialog.WaitingDialog;
import com.sydalix.qoocam.view.fragment.EffectChoiceFragment;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.sydalix.sdk.renderer.StitchRenderer;

import uk.co.senab.photoview.PhotoView;

public class PanoramaActivity extends BaseActivity<PanoramaCallBack, PanoramaPresenter> implements PanoramaCallBack {

    private final String TAG = PanoramaActivity.class.getSimpleName();

    /**
     * Lower bound for the pinch zoom level requested from the renderer; onScale clamps to it.
     */
    private static final float MIN_SCALE = 1.0f;

    /**
     * Upper bound for the pinch zoom level; a pinch that would pass 3.0 is clamped to it.
     */
    private static final float MAX_SCALE = 3.0f;

    private CropRenderView mCropRenderView = null;

    private RenderView mSurfaceView = null;

    private int currentPanoramaType;

    private ImageButton mBtnBack = null;
    private ImageButton mBtnReset = null;
    private ImageButton mBtnSave = null;

    private VerticalImageTextView mImgPhotoToVideo = null;
    private VerticalImageTextView mBtnProjection = null;
    private VerticalImageTextView mBtnResolution = null;
    private VerticalImageTextView mBtnFilter = null;
    private VerticalImageTextView mBtnVr = null;
    private ImageButton mBtnDeleteVideo = null;
    private VerticalImageTextView mBtnGesture = null;
    /**
     * Holds the render view's pixel size from the last setMainViewSize call; setPanoramaType
     * builds the crop bounds from it, so it stays 0x0 until the view has been sized.
     */
    private Point mViewPointSize = new Point();

    private final RectF mOriginRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);

    private TypedArray mResRatioIconArray;

    private TypedArray mProjectionIconArray;

    private WaitingDialog mWaitingDialog = null;

    private ShareHelper mShareHelper = null;

    /**
     * Crop bounds in view pixels: either the whole viewport, or a centred band for output type 3,
     * as computed in setPanoramaType.
     */
    private RectF mCropBoundsRect = new RectF();

    private StyleDialog mDeleteConfirmDialog = null;
    private StyleDialog mPlayConfirmDialog = null;
    private StyleDialog mNoGpsInfoDialog = null;
    /**
     * Running zoom level that onScale multiplies each pinch factor into. It starts at 2 and the
     * projection button sets it back to 2.0.
     */
    private float mScale=2;
    /**
     * True means the two-finger gesture zooms and false means it rolls, as setGesture shows with
     * the zoom and roll icons.
     */
    private boolean mDoubleFingerScale = true;
    private ProgressDialog mPTVprogressDialog = null;
    private NoticeViewManager mNoticeViewManager = null;
    private StyleDialog mResetConfirmDialog = null;

    private EffectChoiceFragment mFilterFragment=null;
    private View mSecondaryMenuView = null;
    private View m360PhotoSetting = null;
    private PhotoView mMoreSelfEquiPreview = null;

    /**
     * Main-thread handler that initData uses to queue the heavy setup one step after the decor
     * view's post.
     */
    private Handler handler = new Handler();
    private ViewStub viewStub = null;
    /**
     * Set from the SHOOT_TO_TEMPLATE intent extra; it decides whether finishing goes to the
     * template screen and is passed on to the video editor.
     */
    private boolean mShootToTemplate = false;

    @Override
    protected int getlayoutResourceId() {
        LogU.d("play-edit, getlayoutResourceId");
        return R.layout.activity_panorama;
    }

    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogU.d("onKeyDown " + keyCode + " event= " + event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initView() {
        LogU.d("play-edit, initView");
        // Storage permission is requested before anything is loaded, because saving and sharing
        // write media files.
        Util.verifyStoragePermissions(this);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnReset = (ImageButton) findViewById(R.id.btn_reset);
        // The reset button starts disabled; every later edit path (projection, ratio, pinch,
        // rotate, filter) enables it, and resetAllSettings disables it again.
        setResetEnable(false);
        mBtnSave = (ImageButton) findViewById(R.id.btn_save);
        mBtnGesture = (VerticalImageTextView) findViewById(R.id.img_photo_gesture);
        mBtnDeleteVideo = (ImageButton) findViewById(R.id.btn_delete);
        mBtnProjection = (VerticalImageTextView) findViewById(R.id.btn_projection);
        mBtnResolution = (VerticalImageTextView) findViewById(R.id.btn_resolution_ratio);
        mSecondaryMenuView = (View) findViewById(R.id.secondary_menu);
        m360PhotoSetting = (View) findViewById(R.id.photo_edit_setting);
        mBtnFilter = (VerticalImageTextView) findViewById(R.id.btn_filter);
        mBtnVr = (VerticalImageTextView) findViewById(R.id.img_photo_vr);
        mImgPhotoToVideo = (VerticalImageTextView) findViewById(R.id.btn_photo_to_video);
        mMoreSelfEquiPreview = (PhotoView) findViewById(R.id.pv_more_self_preview);
        // The render view is not inflated here: the stub is kept and inflated only in
        // initTimeConsumingData, after layout.
        viewStub = (ViewStub) findViewById(R.id.renderview_stub);
    }

    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.black, false);
    }

    public void setMainViewSize(double ratio) {
        // Does nothing until initTimeConsumingData has inflated the stub and assigned
        // mCropRenderView.
        if (mCropRenderView == null)
            return;
        RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) mCropRenderView.getLayoutParams();
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The width is the shorter screen side, so the view stays square-bounded in either
        // orientation; the height is that width divided by the ratio. For a 1080x2340 screen and
        // ratio 2.0 the view becomes 1080x540.
        vParams.width = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;
        vParams.height = (int) (vParams.width/ratio);

        LogU.d("viewport w "+vParams.width +" h= "+vParams.height+ " left "+vParams.leftMargin+" top "+vParams.topMargin);
        // The applied size is mirrored into mViewPointSize so that setPanoramaType can compute
        // crop bounds without reading layout params.
        mViewPointSize.x = vParams.width;
        mViewPointSize.y = vParams.height;
        mCropRenderView.setLayoutParams(vParams);
    }

    @Override
    public void setMoreSelfEquiPhoto(boolean needShow) {
        // The preview is shown only when the presenter has a bitmap, and it is made visible only
        // when needShow is true; otherwise an existing preview just gets its image updated.
        Bitmap srcBmp = mPresenter.getMoreSelfEquiBitmap();
        if ( srcBmp != null ){
            if (needShow){
                mMoreSelfEquiPreview.setVisibility(View.VISIBLE);
            }
            mMoreSelfEquiPreview.setImageBitmap(srcBmp);
        }

    }

    @Override
    public void showNoGpsInfo() {
        showNoGpsInfoDialog();
    }

    @Override
    public void disConnectedCamera() {
        LogU.d("disConnectedCamera");
    }


    @Override
    protected void initData() {
        LogU.d("play-edit, initData");

        final Media file = GlobalSetting.getInstance().getCurSelectedMedia();

        //add fixed for shoot to template mvp
        Intent intent = getIntent();
        if ( intent != null){
            // The flag is read before the null-media check, so it is set even when the method
            // returns early.
            mShootToTemplate = intent.getBooleanExtra("SHOOT_TO_TEMPLATE",false);
        }

        // With no selected media the method stops here: no notice manager, icon arrays or renderer
        // are set up.
        if (file == null) {
            return;
        }

        mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));

        file.getUri();

        // Icon arrays are indexed by the presenter's ratio and projection indices; more-self mode
        // uses its own projection icon set, and the button starts at index 0.
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        if (mPresenter.isMoreSelfMode()){
            mProjectionIconArray = getResources().obtainTypedArray(R.array.more_self_projection_array);;
        }else {
            mProjectionIconArray = getResources().obtainTypedArray(R.array.projection_array);
        }
        mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(0, 0));

        // children must be set up after layout.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initTimeConsumingData();
                    }
                });
            }
        });
    }

    private void initTimeConsumingData() {

        // The processing dialog opens before the render view is inflated.
        showLoadingDialog();
        viewStub.inflate();
        mCropRenderView = (CropRenderView) findViewById(R.id.crop_render_view);
        mCropRenderView.setVisibility(View.VISIBLE);

        // mSurfaceView is only available from here on, which is why setGesture checks it for null.
        mSurfaceView = (RenderView) mCropRenderView.getRenderView();
        // More-self mode sizes the view to a fixed 2.0 ratio and hides the ratio button; otherwise
        // the first entry of the presenter's ratio table is used.
        if (mPresenter.isMoreSelfMode()){
            initMoreSelfData();
        }else{
            setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[0]);
        }

        // The presenter must create its renderer before it is attached to the view; the gesture
        // listener below casts that renderer to StitchRenderer.
        mPresenter.prepareRenderer();
        mSurfaceView.setRenderer(mPresenter.getRenderer());
        mSurfaceView.setRenderMode(1);
        mSurfaceView.setGestureListener(mGestureListener);//设置手势监听
        // Runs after the view has been sized so that the crop bounds use the real viewport.
        setPanoramaType(mPresenter.getStitchOutputType());
        resetCropAspectRatio();
        if (mPresenter.isMoreSelfMode()){
            setMoreSelfEquiPhoto(true);
        }
    }

    @Override
    protected void setListener() {

        LogU.d("play-edit, setListener ");

        mImgPhotoToVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPTVProgressDialog();
                mPresenter.changePhotoToVideo();
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("mBtnBack ");
                finish();
            }
        });
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("mBtnReset click ");
                showResetConfirmDialog();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("mBtnSave onClick");
                // TimeTools.isFastClick filters repeated taps, so a double tap does not start two
                // saves or two share panels.
                if(!TimeTools.isFastClick()) {
                    // More-self mode saves straight through the presenter, whose success path ends
                    // in saveFileSuccess; other modes open the share platform panel first.
                    if (mPresenter.isMoreSelfMode()){
                        mPresenter.saveMoreSelfMedia();
                    }else {
                        showSharePlatform(true);
                    }
                }else{
                    LogU.d("click too fast");
                }



            }
        });
        LogU.d("play-edit, setListener 1111");
        mBtnProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles to the presenter's next projection, updates the button icon from the same
                // index and returns the zoom level to its starting value of 2.0.
                int nextProjection = mPresenter.getNextProjectionIndex();
                mPresenter.setProjection(nextProjection);
                mScale = 2.0f;
                mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(nextProjection, 0));
                setResetEnable(true);
            }
        });

        mBtnResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter advances its ratio index; the same index selects both the view
                // aspect ratio and the button icon, so the two arrays must be in the same order.
                int index = mPresenter.getNextRatioIndex();
                setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[index]);
                mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(index, 0));
                setResetEnable(true);
            }
        });

        mBtnVr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The VR player is started first, and this editor finishes one second later on a
                // new main-thread handler, not right away.
                Intent intent =new Intent(PanoramaActivity.this, VrPlayerActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    } }, 1000);
            }
        });

        mBtnDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });

        mBtnGesture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between zoom and roll, but while the presenter reports more-self equi mode
                // the mode is forced back to zoom.
                mDoubleFingerScale = !mDoubleFingerScale;
                if (mPresenter.checkMoreSelfEquiMode()){
                    mDoubleFingerScale = true;
                }
                setGesture();
            }
        });

        mBtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterFragment(true);
            }
        });
    }


    @Override
    protected PanoramaPresenter createPresenter() {
        return new PanoramaPresenter(PanoramaActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogU.d("play-edit, onResume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 995 a successful result passes the returned data to the share helper's
        // sign-in handling; any other result reports a street view share failure. Both cases
        // return early.
        if (requestCode == 995) {
            if (resultCode == Activity.RESULT_OK) {
                // User signed successfully
                if (mShareHelper != null) {
                    mShareHelper.handleSignInResult(data);
                }
            } else if (mShareHelper != null) {
                mShareHelper.shareGoogleStreetViewFail();
            }

            return;
        } else if (997 == requestCode) {
            Toast.makeText(this, "permission for publish_street_view got.", Toast.LENGTH_LONG).show();
            if (resultCode == Activity.RESULT_OK) {
                // Task complete
                if (mShareHelper != null) {
                    mShareHelper.setPublishState(true);
                }
            } else {
                // Publishing complete with error
                if (mShareHelper != null) {
                    mShareHelper.setPublishState(false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogU.d("onDestroy");

        super.onDestroy();
    }

    private void setPanoramaType(int type) {
        LogU.d(" setPanoramaType " + type);
        // The stored type is later overwritten with the presenter's stitch output type by
        // resetCropAspectRatio.
        currentPanoramaType = type;

        // type 3 is the cylinder projection
        if (this.currentPanoramaType == 3)
        {
            LogU.d(" cylinder ratio " + PanoramaPresenter.CYLINDER_RATIO);

            RectF rc = new RectF();
            rc.left = 0;
            // The band is as wide as the viewport and as tall as width times CYLINDER_RATIO,
            // centred vertically. For a 1080x1080 viewport and a ratio of 0.5, the height is 540,
            // top is 270 and bottom is 810.
            rc.top = (mViewPointSize.y - (float) mViewPointSize.x * (float) PanoramaPresenter.CYLINDER_RATIO) / 2.0f;
            rc.right = mViewPointSize.x;
            rc.bottom = rc.top + (float) mViewPointSize.x * (float) PanoramaPresenter.CYLINDER_RATIO;
            mCropBoundsRect.set(rc);
        }
        else {
            // All other types use the full viewport, from (0,0) to the view size.
            mCropBoundsRect.set(0, 0, mViewPointSize.x, mViewPointSize.y);
        }
    }

    /**
     * Touch input from the render view is forwarded to the presenter's renderer, which must be a
     * StitchRenderer for these casts to succeed.
     */
    private RenderView.GestureListener mGestureListener = new RenderView.GestureListener() {

        @Override
        public void onDown() {
            ((StitchRenderer) mPresenter.getRenderer()).onDown();
        }

        @Override
        public void onSingTapUp(float x, float y) {
            ((StitchRenderer) mPresenter.getRenderer()).onSingTapUp(x, y);
        }


        @Override
        public float onScale(float focus,float scaleFactor) {


            // Any pinch counts as an edit, even one that the renderer then ignores.
            setResetEnable(true);
            float tempScale = scaleFactor;

            // The pinch factor is multiplied into the running zoom level and clamped to [1, 3].
            // With mScale 2, a factor of 1.2 gives 2.4, and a factor of 2 gives 4, which is
            // clamped to 3.
            tempScale = mScale * tempScale;
            if (tempScale < MIN_SCALE) {
                tempScale = MIN_SCALE;
            }
            if (tempScale > MAX_SCALE) {
                tempScale = MAX_SCALE;
            }
            if (tempScale < MIN_SCALE) {
                tempScale = MIN_SCALE;
            }

            if (tempScale > MAX_SCALE) {
                tempScale = MAX_SCALE;
            }
            StitchRenderer render = (StitchRenderer) mPresenter.getRenderer();

            // A zoom-in still passes once the field of view reaches 160, but a zoom-out is dropped
            // there.
            if (render.getScaleFov() >= 160 && scaleFactor <= 1) {
                // field of view already at its widest; ignore further zoom-out
            } else {

                // mScale takes the renderer's return value rather than tempScale, so the renderer
                // has the final say on the stored level.
                mScale = render.onScale(tempScale, focus);

            }

            // The return value is always 0, whatever the zoom result.
            return 0.0f;
        }

        @Override
        public void onRotate(float direction, float pitch,float angleX,float angleY) {

            StitchRenderer render = (StitchRenderer) mPresenter.getRenderer();
            // The new angles are the current rotation plus the finger movement scaled at 360
            // degrees per 4000 units. A horizontal move of 100 adds 100/4000*360 = 9 degrees to
            // the first angle.
            float[] rotation = render.getRotation();

            render.onRotate(direction, pitch,rotation[0]+direction/4000*360, rotation[1]+pitch/4000*360);
            setResetEnable(true);
        }

        @Override
        public void onRotateEnd(MotionEvent e) {
        }

        @Override
        public void onRotateRoll(float direction) {


            ((StitchRenderer) mPresenter.getRenderer()).onRotateRoll(direction);

        }
    };

    //add for more-self equi
    private final static int mFactor =(int) (1000 * 4.0f);
    private void initMoreSelfData() {
        // More-self mode always uses a fixed 2.0 width-to-height ratio, for example 1080x540 on a
        // 1080-wide screen, and switches the UI to its equi layout.
        setMainViewSize(2.0);
        showMoreSelfUIbyEqui(true);
    }

    private void resetCropAspectRatio() {
        LogU.d("resetCropAspectRatio");
        // Overwrites the type set by setPanoramaType with the presenter's current output type,
        // without touching mCropBoundsRect.
        currentPanoramaType = mPresenter.getStitchOutputType();
    }

    private void showLoadingDialog() {
        showWaitDialog(getResources().getString(R.string.processing));
    }

    private void showPTVProgressDialog() {
        // The progress dialog is built once with no cancel button and reused; each conversion
        // restarts it at 0.
        if ( null == mPTVprogressDialog){
            mPTVprogressDialog = new ProgressDialog(this);
            mPTVprogressDialog.setTitleText(Util.getStringById(R.string.processing));
            mPTVprogressDialog.hideCancelButton();
        }
        mPTVprogressDialog.setProgress(0);
        mPTVprogressDialog.show();
    }

    public void changeProgressDialog(int percentValue){
        // Progress updates are ignored until showPTVProgressDialog has created the dialog.
        if ( null != mPTVprogressDialog){
            mPTVprogressDialog.setProgress(percentValue);
        }
    }

    public void photoToVideoComplete(boolean success){
        // Success asks whether to play the new video; failure shows an error through the notice
        // manager created in initData.
        if (mPTVprogressDialog != null) {
            mPTVprogressDialog.dismiss();
        }
        if ( success){
            showPlayConfirmDialog();
        }else{
            mNoticeViewManager.showError(Util.getStringById(R.string.conversion_fail));
        }
    }

    public void startPlayVideo(){
        Intent intentToEdit =new Intent();

        intentToEdit.setClass(this, Edit360VideoActivity.class);

        // The template flag is passed on so that the video editor can continue the
        // shoot-to-template flow; this editor then finishes.
        if ( mShootToTemplate ){
            intentToEdit.putExtra("SHOOT_TO_TEMPLATE", true);
        }

        startActivity(intentToEdit);

        finish();

    }

    public void showMoreSelfUIbyEqui(boolean enable){
        // Equi mode hides the ratio button (the ratio is fixed at 2.0), shows the preview and
        // forces the two-finger gesture to zoom.
        if ( enable ){
            mBtnResolution.setVisibility(View.INVISIBLE);
            mMoreSelfEquiPreview.setVisibility(View.VISIBLE);
            mDoubleFingerScale = true;
            setGesture();
        }else {
            mBtnResolution.setVisibility(View.VISIBLE);
            mMoreSelfEquiPreview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showSavingDialog() {
        showWaitDialog(getResources().getString(R.string.saving));
    }

    @Override
    public void displayShareDialog(String shareUrlPath, int type, boolean bitmapIsCreated) {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }

        // More-self mode sets up the share helper here with type 100. Other modes use the helper
        // already built by initShareHelper, so mShareHelper must exist before this call.
        if (mPresenter.isMoreSelfMode()){
            initShareHelper(100);
        }

        mShareHelper.setShareFileUrl(shareUrlPath);
        mShareHelper.setShareMode(type);
        mShareHelper.setVR360Mode(bitmapIsCreated);
        // More-self mode opens the share panel; other modes go straight on to platform sharing.
        if (mPresenter.isMoreSelfMode()){
            mShareHelper.show(100);
        }else {
            mShareHelper.shareToPlatform();
        }

    }

    public void postSharePreview(Bitmap preview, int angle) {
        if (mShareHelper != null) {
            mShareHelper.setPreview(preview, angle);
        }

    }

    public void showWaitDialog(String msg) {
        // The waiting dialog is created once and reused; only its title changes between the
        // processing and saving messages.
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this);
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back pressed while the dialog is open calls onBackPressed directly, not
                        // through this activity's onKeyDown, which consumes the back key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        mWaitingDialog.setTitleText(msg);
        mWaitingDialog.show();
    }

    public void dismissWaitingDialog() {
        LogU.d("dismissWaitingDialog ");
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    public void showCropBitmap(final BitmapDrawable bitmap) {
        mCropRenderView.setVisibility(View.INVISIBLE);
    }


    public void showToast(final String Msg){
        // Runs on the UI thread, so presenter callbacks from worker threads can call it.
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AppToast.show(getApplicationContext(), Msg, 2000);
			}
		});

    }





    public void setResetEnable(boolean enable) {
        LogU.d("setResetEnable " + enable);
        mBtnReset.setEnabled(enable);
    }

    public void resetCropViews(boolean effectZoom) {
        LogU.d("resetCropViews");
        // The ratio icon always follows the presenter's current index, but the view is resized
        // only when effectZoom is true.
        mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));
        if (effectZoom){
            setMainViewSize(PanoramaPresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
        }
    }

    public void resetProjection() {
        LogU.d("resetProjection");
        // Sets the projection icon from the presenter's current index, for example after the
        // presenter resets.
        mBtnProjection.setImageSrc(mProjectionIconArray.getResourceId(mPresenter.getCurrentProjectionIndex(), 0));
    }

    public void setCropMaskArea(RectF area) {
        LogU.d("setCropMaskArea= " + area);
    }

    public void finishActivity() {
        //add for shoot to template;
        if ( mShootToTemplate){
            startTemplateActivity();
        }else {
            finish();
        }
    }

    public void showSharePlatform(boolean bitmapIsCreated) {

        // Posted to the UI thread because the share helper and its dialog are built and shown
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("show share ");
                initShareHelper(102);
                mShareHelper.show(102);
            }
        });
    }

    public void saveFileSuccess(String filePath) {
        LogU.d("saveFileSuccess "+filePath);
        // The saved file is registered with the album before the share dialog opens for it with
        // type 100.
        Util.refreshAlbum(filePath);

        dismissWaitingDialog();
        displayShareDialog(filePath, 100,true);
    }

    private void initShareHelper(int priviousShowType) {

        // The share helper is created only once; later calls reuse it and only reapply the
        // settings below.
        if (null == mShareHelper){
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack(){

                @Override
                public void dismissDialog() {
                }

                @Override
                public void gotoAppAlbum() {
                    startActivity(new Intent(PanoramaActivity.this, AlbumActivity.class));
                    finish();
                }

                @Override
                public void share3DPhoto() {
                }
            });
        }

        // The share type and notice list are reset on every call, whichever show type is passed.
        mShareHelper.setShareType(2);
        mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));

        // Only type 102, the platform panel, gets an export callback, and it sends the export and
        // preview requests to the presenter.
        if (priviousShowType == 102) {
            mShareHelper.setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {

                @Override
                public void exportMedia(String platform, int type) {
                    mPresenter.exportMedia(platform, type);
                }

                @Override
                public void getSharePreview(int type) {
                    mPresenter.getSharePreview(type);
                }
            });
        }
    }

    private void showDeleteConfirmDialog(){
        // Each confirm dialog is built on first use and reused; its callback always dismisses it,
        // and only OK acts.
        if ( mDeleteConfirmDialog == null) {
            mDeleteConfirmDialog = new StyleDialog(this, false);
            mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
            mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
            mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mPresenter.deleteVideo();
                    mDeleteConfirmDialog.dismiss();
                }

                @Override
                public void onclickCancel() {
                    mDeleteConfirmDialog.dismiss();
                }
            });
        }
        mDeleteConfirmDialog.show();
    }

    private void showPlayConfirmDialog(){
        if ( mPlayConfirmDialog == null) {
            mPlayConfirmDialog = new StyleDialog(this, false);
            mPlayConfirmDialog.setMsg(getResources().getString(R.string.conversion_success));
            mPlayConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    mPresenter.playVideo();
                    mPlayConfirmDialog.dismiss();
                }

                @Override
                public void onclickCancel() {
                    mPlayConfirmDialog.dismiss();
                }
            });
        }
        mPlayConfirmDialog.show();
    }


    private void showNoGpsInfoDialog(){
        if ( mNoGpsInfoDialog == null) {
            // Both callbacks are empty, so this dialog only informs the user.
            mNoGpsInfoDialog = new StyleDialog(this, false, 101, false);
            mNoGpsInfoDialog.setMsg(getResources().getString(R.string.str_nogps));
            mNoGpsInfoDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                }
                @Override
                public void onclickCancel() {
                }
            });
        }
        mNoGpsInfoDialog.show();
    }

    private void showResetConfirmDialog(){
        if ( mResetConfirmDialog == null) {
            mResetConfirmDialog = new StyleDialog(this, false);
            mResetConfirmDialog.setMsg(getResources().getString(R.string.reset_key_point));
            mResetConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
                @Override
                public void onclickOk() {
                    resetAllSettings();
                    mResetConfirmDialog.dismiss();
                }

                @Override
                public void onclickCancel() {
                    mResetConfirmDialog.dismiss();
                }
            });
        }
        mResetConfirmDialog.show();
    }

    private void resetAllSettings(){

        // The presenter resets its own state; this activity then disables reset and closes the
        // filter menu so the settings panel shows again.
        mPresenter.reset();
        setResetEnable(false);

        showFilterFragment(false);

    }

    private void setGesture(){
        if (mDoubleFingerScale) {
            // Icon and label show the current two-finger mode, and the render view receives it
            // once it exists.
            mBtnGesture.setImageSrc(R.drawable.btn_zoom);
            mBtnGesture.setTextID(R.string.str_zoom);
        } else {
            mBtnGesture.setImageSrc(R.drawable.btn_roll);
            mBtnGesture.setTextID(R.string.str_roll);
        }

        if ( mSurfaceView != null ) {
            mSurfaceView.setDoubleFingerScale(mDoubleFingerScale);
        }
    }

    private void showFilterFragment(boolean show){

        // The filter menu and the photo settings panel are shown one at a time, never both.
        if (show){
            mSecondaryMenuView.setVisibility(View.VISIBLE);
            m360PhotoSetting.setVisibility(View.INVISIBLE);
            // The fragment is added to the secondary menu only once; later openings only show it
            // and reselect the presenter's current filter.
            if (mFilterFragment == null){
                mFilterFragment = EffectChoiceFragment.newInstance(0);
                mFilterFragment.setCallBack(new EffectChoiceFragment.FilterCallBack(){
                    @Override
                    public void filterBack() {
                        showFilterFragment(false);
                    }
                    // Selecting an effect counts as an edit and sends the type to the presenter.
                    public void setEffectMode(int type){
                        setResetEnable(true);
                        mPresenter.setFilterMode(type);
                    }
                });

                getSupportFragmentManager().beginTransaction().add(R.id.secondary_menu, mFilterFragment, "").commit();
            }
            // commitAllowingStateLoss lets the show transaction go through even after the activity
            // state has been saved.
            getSupportFragmentManager().beginTransaction().show(mFilterFragment).commitAllowingStateLoss();
            mFilterFragment.setSelectPositon(mPresenter.getFilterMode());
        } else {
            mSecondaryMenuView.setVisibility(View.INVISIBLE);
            m360PhotoSetting.setVisibility(View.VISIBLE);
        }
    }

    private void startTemplateActivity(){
        // Used only from finishActivity when the shoot-to-template flag is set.
        Intent intent = new Intent(this, TemplateActivity.class);
        // CLEAR_TASK is set together with NEW_TASK, so the existing task is cleared.
        // This activity is finished explicitly as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
