/*
 * Runs the editing screen for one selected image. It binds the views, gives the image path to the
 * presenter, and plugs the presenter's renderer into the render view as both its renderer and its
 * gesture listener. User actions go to the presenter: the refocus toggle, press-and-hold compare,
 * the blur seek bar, cycling the aspect ratio, reset, save, delete and VR. The presenter reports
 * back through the callback overrides, and most of them move their view work onto the UI thread
 * with runOnUiThread. One waiting dialog is reused for the processing and saving messages. Saving
 * opens a share helper, created on first use, whose export and preview requests go back to the
 * presenter.
 */
package com.sydalix.qoocam.view.activity.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannotix.sbcapp.AppDialog.AppToast;
import com.sydalix.apollo.sdk.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.bean.Media;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.presenter.activity.edit.Edit3DImagePresenter;
import com.sydalix.qoocam.presenter.callback.Edit3DImageCallBack;
import com.sydalix.qoocam.util.ShareHelper;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.activity.BaseActivity;
import com.sydalix.qoocam.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.view.customview.CropRenderView;
import com.sydalix.qoocam.view.customview.OverlayView;
import com.sydalix.qoocam.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.view.dialog.SaveDialog;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.StyleDialog;

/**
 * createPresenter hands this activity to the presenter as its callback, so presenter results
 * arrive through the callback overrides further down.
 */
public class Edit3DImageActivity extends BaseActivity<Edit3DImageCallBack, Edit3DImagePresenter>
                                implements Edit3DImageCallBack {

    private ImageButton             mBtnBack = null;
    private VerticalImageTextView   mBtnTip = null;
    private ImageButton             mBtnReset = null;
    private TextView                mStatusNotice = null;
    private ImageButton             mBtnSave = null;
    private VerticalImageTextView             mBtnRefocus = null;
    private ImageButton             mBtnCompare = null;
    private CropRenderView          mCropRenderView = null;
    private RenderView              mMainView = null;
    private OverlayView             mOverlayView = null;
    private LinearLayout mLinearSetRefocus = null;
    private View                    mEditConsoleView = null;
    private SeekBar                 mSeekStrength = null;
    private SaveDialog              mWaitingDialog = null;
    private VerticalImageTextView             mBtnResolution = null;
    private VerticalImageTextView             mBtnVr = null;
    private ImageButton             mBtnDeleteVideo = null;
    /**
     * Left and top of the crop render container, captured in setMainViewSize before each new
     * layout is applied.
     */
    private Point                   mSurfaceViewOriginPoint = new Point();
    /**
     * Holds a copy of the most recent image area reported by the presenter, stored alongside the
     * overlay bounds.
     */
    private RectF                   mMaskBoundsRect = new RectF();
    private ShareHelper             mShareHelper = null;
    /**
     * Stays true until refocus mode is first entered, so the tap tip appears automatically only
     * once per activity instance.
     */
    private boolean                 mShowTipFlag = true;
    /**
     * Tracks whether refocus mode is on; the refocus button toggles it, and setCropOrRefocus keeps
     * it in step with the panel visibility.
     */
    private boolean                 mRefoucsing = false;

    /**
     * Holds one icon per aspect ratio, indexed like the presenter's ratio array, so the resolution
     * button icon matches the current ratio.
     */
    private TypedArray mResRatioIconArray;

    /**
     * Both confirm dialogs are built the first time they are needed and reused after that.
     */
    private StyleDialog         mDeleteConfirmDialog = null;
    private StyleDialog         mResetConfirmDialog = null;
    private ImageButton mImgbtnRefocusBack = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogU.d("onKeyDown " + keyCode + " event= " + event);
        // The back key is consumed and never reaches the superclass, so the hardware back key does
        // not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void initView() {
        getWindow().setStatusBarColor(Color.WHITE);
        mBtnSave = (ImageButton) findViewById(R.id.btn_save);
        mBtnReset = (ImageButton) findViewById(R.id.btn_reset);
        // Reset starts disabled; the next touch anywhere on the window enables it again through
        // dispatchTouchEvent.
        setResetEnable(false);
        mStatusNotice = (TextView) findViewById(R.id.text_status_notice);
        mBtnRefocus = (VerticalImageTextView) findViewById(R.id.btn_refocus);
        mBtnCompare = (ImageButton) findViewById(R.id.btn_compare);
        mBtnCompare.setEnabled(false);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mCropRenderView = (CropRenderView) findViewById(R.id.crop_render_view);
        // The render view and the crop overlay both come from the crop container rather than being
        // looked up by id.
        mMainView = (RenderView) mCropRenderView.getRenderView();
        mMainView.setEnabled(false);
        mBtnDeleteVideo = (ImageButton)findViewById(R.id.btn_delete);
        mOverlayView = mCropRenderView.getOverlayView();
        mBtnTip = (VerticalImageTextView) findViewById(R.id.btn_tap_tip);
        mLinearSetRefocus = (LinearLayout) findViewById(R.id.linear_set_refocus);
        mSeekStrength = (SeekBar) findViewById(R.id.progress_strength);
        mBtnResolution = (VerticalImageTextView) findViewById(R.id.btn_resolution_ratio);
        mEditConsoleView = findViewById(R.id.photo_3d_edit_setting);
        mBtnVr = (VerticalImageTextView) findViewById(R.id.img_3d_photo_vr);
        mImgbtnRefocusBack = (ImageButton) findViewById(R.id.btn_refocus_back);
        // The seek bar and the compare button stay disabled until refocusFinished enables them.
        mSeekStrength.setEnabled(false);
        showPreparingCircusUI();
        // The crop overlay starts with a square target ratio, the same one resetCropViews
        // restores.
        mOverlayView.setTargetAspectRatio(1.0F);
        // The waiting dialog is shown immediately; showReadyUI, refocusFinished or saveFileSuccess
        // dismiss it.
        showLoadingDialog();
    }

    @Override
    public void changeStatusBarStatus() {
        Util.changeStatusBar(this, R.color.black, false);
    }

    /**
     * The width is the shorter screen side and the height is that width divided by the ratio. For
     * example, a 1080x2340 screen with ratio 2.0 gives 1080x540, and ratio 0.5 gives 1080x2160.
     * The layout params are cast to the RelativeLayout type, so the container's parent must be a
     * RelativeLayout.
     */
    private void setMainViewSize(double ratio) {
        if (mCropRenderView == null) {
            return;
        }
        LogU.d("ratio " + ratio);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCropRenderView.getLayoutParams();
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point displayPoint = new Point();
        display.getSize(displayPoint);
        layoutParams.width = displayPoint.x > displayPoint.y? displayPoint.y : displayPoint.x;
        layoutParams.height = (int)(layoutParams.width / ratio);
        LogU.d("viewport w " + layoutParams.width + " h= " + layoutParams.height);
        // The origin is read before the new params are applied, so it reflects the previous layout
        // pass.
        mSurfaceViewOriginPoint.x = mCropRenderView.getLeft();
        mSurfaceViewOriginPoint.y = mCropRenderView.getTop();
        mCropRenderView.setLayoutParams(layoutParams);
    }

    @Override
    protected void initData() {
        Media curSelectedMedia = GlobalSetting.getInstance().getCurSelectedMedia();
        // With no selected media the method returns before the presenter gets a path, the render
        // view gets a renderer or the icon array is loaded.
        if (curSelectedMedia == null) {
            return;
        }
        String path = curSelectedMedia.getUri();
        // A media entry without a URI falls back to a fixed file path.
        if (path == null) {
            path = "/sdcard/xeme/Download/KD3D_20180518_170922.JPG";
        }
        mResRatioIconArray = getResources().obtainTypedArray(R.array.resolution_ratio_array);
        mPresenter.set3DImagePath(path);
        // The same renderer object serves as the view's renderer and its gesture listener, so taps
        // and drags on the view go straight to the presenter's renderer.
        mMainView.setRenderer(mPresenter.getCircusRenderer());
        mMainView.setRenderMode(1);
        mMainView.setGestureListener(mPresenter.getCircusRenderer());
        // The seek bar starts at the midpoint, the same value resetAllSettings restores in state
        // 3.
        mSeekStrength.setProgress(50);
        // The initial size and the icon both come from the presenter's current ratio index, so
        // they always agree.
        setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
        mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the window enables reset before normal dispatch, even touches that land
        // on disabled views; resetAllSettings disables it again.
        setResetEnable(true);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void setListener() {
        mBtnRefocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("refocus btn clicked ");
                setCropOrRefocus(!mRefoucsing);
            }
        });

        mImgbtnRefocusBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCropOrRefocus(false);
            }
        });


        // Pressing shows the original image and lifting the finger returns to the edited one.
        // Returning false leaves the event to the button's own handling.
        mBtnCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               LogU.d("btnCompare on touch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogU.d("btnCompare action down");
                    mPresenter.setIfShowOriginal(true);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogU.d("btnCompare action up");
                    mPresenter.setIfShowOriginal(false);
                    return false;
                }
                return false;
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogU.d("btn save clicked " + mPresenter.getProcessState());
                mBtnBack.setVisibility(View.VISIBLE);
                // Only in presenter states 3 or 4 does save leave refocus mode, hide the refocus
                // panel and overlay, and call done. In every state the back button becomes visible
                // and the share panel is opened.
                if (mPresenter.getProcessState() == 3
                        || mPresenter.getProcessState() == 4) {
                    mLinearSetRefocus.setVisibility(View.GONE);
                    mOverlayView.setVisibility(View.GONE);
                    setCropOrRefocus(false);
                    setResetEnable(true);
                    mPresenter.done();
                    mBtnReset.setVisibility(View.VISIBLE);
                }
                showSharePlatform(false);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetConfirmDialog();
            }
        });

        mSeekStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogU.d("onProgressChanged progress= " + progress + " fromuser= " + fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogU.d("onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blur is applied only when the thumb is released, not on every progress change,
                // and the waiting dialog covers the recomputation.
                LogU.d("onStopTrackingTouch");
                showLoadingDialog();
                mPresenter.getCircusRenderer().setBlurStrength(seekBar.getProgress());
            }
        });

        mBtnResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asking for the next index advances the presenter's ratio state, so the resize
                // and the icon both use that same returned index.
                int nextRatioIndex = mPresenter.getNextRatioIndex();
                setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[nextRatioIndex]);
                mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(nextRatioIndex, 0));
                setResetEnable(true);
            }
        });

        mBtnVr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Edit3DImageActivity.this, VrPlayerActivity.class);
                startActivity(intent);
                // This screen finishes one second after the VR player is launched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });

        mBtnDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });
    }

    /**
     * Switches between refocus mode and the edit console. Entering shows the refocus panel, hides
     * the console, shows the tap tip on the first entry only and starts refocus in the presenter.
     * Leaving reverses the visibility, hides the tip and stops refocus, even if refocus was never
     * started. It is synchronized on the activity and called from the click handlers, save and
     * reset.
     */
    private synchronized void setCropOrRefocus(boolean isSetRefocus) {
        mRefoucsing = isSetRefocus;
        if (isSetRefocus) {
            mLinearSetRefocus.setVisibility(View.VISIBLE);
            mEditConsoleView.setVisibility(View.GONE);
            mBtnRefocus.setSelected(true);
            if (mShowTipFlag) {
                mShowTipFlag = false;
                showTapTips();
            }
            mPresenter.startRefocus();
        } else {
            mBtnRefocus.setSelected(false);
            mBtnTip.setVisibility(View.GONE);
            mLinearSetRefocus.setVisibility(View.GONE);
            mEditConsoleView.setVisibility(View.VISIBLE);
            mPresenter.stopRefocus();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }




    @Override
    protected View getLayoutView() {
        return null;
    }

    @Override
    protected int getlayoutResourceId() {
        return R.layout.activity_edit_3d_image;
    }

    @Override
    public void disConnectedCamera() {
        LogU.d("disConnectedCamera");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Edit3DImagePresenter createPresenter() {
        return new Edit3DImagePresenter(this);
    }

    @Override
    public void showTapTips() {
        // The tip is shown for three seconds; leaving refocus mode or refocusFinished can hide it
        // sooner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnTip.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnTip.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setCropAspectRatio(int aspectRatio) {
    }

    @Override
    public void postSharePreview(Bitmap bitmap, int type) {
        if (mShareHelper != null) {
            mShareHelper.setPreview(bitmap, type);
        }
    }


    /**
     * Requires mShareHelper to exist already, as created by showSharePlatform. The file path,
     * share mode and VR flag are passed on before sharing to the platform.
     */
    @Override
    public void displayShareDialog(String imagePath, int shareType, boolean vr360Mode) {
        if (mWaitingDialog != null) { mWaitingDialog.dismiss(); }
        mShareHelper.setShareFileUrl(imagePath);
        mShareHelper.setShareMode(shareType);
        mShareHelper.setVR360Mode(vr360Mode);
        mShareHelper.shareToPlatform();
    }

    @Override
    public void setNoticeText(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusNotice.setText(text);
            }
        });


    }

    @Override
    public void showPreparingCircusUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatusNotice.setText("Preparing, please wait some seconds.");
            }
        });
    }

    @Override
    public void showReadyUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Refocus mode hides the crop overlay and cropping mode shows it, each with matching
     * instruction text.
     */
    @Override
    public void showRefocusUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOverlayView.setVisibility(View.INVISIBLE);
                mStatusNotice.setText("Single TapUp to refocus");
            }
        });
    }

    @Override
    public void showCroppingUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOverlayView.setVisibility(View.VISIBLE);
                mStatusNotice.setText("Drag/Zoom the box and image to crop");
            }
        });
    }

    @Override
    public void showToast(String msg) {
        AppToast.show(this, msg, 2000);
    }

    /**
     * After a save, the album is refreshed with the new file, the waiting dialog is closed and the
     * share dialog opens with share mode 100 and VR off.
     */
    @Override
    public void saveFileSuccess(String filePath) {
        LogU.d("saveFileSuccess " + filePath);
        Util.refreshAlbum(filePath);
        dismissWaitingDialog();
        displayShareDialog(filePath, 100, false);
    }

    /**
     * Creates the share helper once. Its dialog callbacks either open the album and finish this
     * screen, or save image and depth through the presenter. The export callback is set again on
     * every call and routes export and preview requests to the presenter. postSharePreview and
     * displayShareDialog are the callbacks that feed results back into this helper.
     */
    public void showSharePlatform(final boolean vr360Mode) {
        if (mShareHelper == null) {
            mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
                @Override
                public void dismissDialog() { }

                @Override
                public void gotoAppAlbum() {
                    startActivity(new Intent(Edit3DImageActivity.this, AlbumActivity.class));
                    finish();
                }

                @Override
                public void share3DPhoto() {
                    mPresenter.saveImageAndDepth();
                }
            });
        }
        mShareHelper.setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {

            @Override
            public void exportMedia(String MediaPath, int type) {
                mPresenter.exportMedia(MediaPath, type);
            }

            @Override
            public void getSharePreview(int type) {
                mPresenter.getSharePreview(type);
            }
        });
        mShareHelper.setVR360Mode(vr360Mode);
        mShareHelper.setShareType(2);
        mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
        // runOnUiThread runs the show call immediately when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogU.d("show share ");
                mShareHelper.show(102);
            }
        });

    }

    @Override
    public void showCropPhoto(Bitmap cropBitmap) {

    }

    @Override
    public void showCropPhotoView() {

    }

    @Override
    public void showLoadingDialog() {
        showWaitDialog(getResources().getString(R.string.processing));
    }

    @Override
    public void showSavingDialog() {
        showWaitDialog(getResources().getString(R.string.saving));
    }

    private void showResetConfirmDialog() {
        if (mResetConfirmDialog == null) {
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

    /**
     * Only in presenter state 3 is the seek bar reset to its midpoint and disabled. In every state
     * refocus mode is left, the presenter is reset, reset and compare are disabled, and the view
     * size and icon are resynced.
     */
    private void resetAllSettings() {
        LogU.d("mBtnReset clicked " + mPresenter.getProcessState());
        if (mPresenter.getProcessState() == 3) {
            mSeekStrength.setProgress(50);
            mSeekStrength.setEnabled(false);
        }
        setCropOrRefocus(false);
        mPresenter.reset();
        setResetEnable(false);
        mBtnCompare.setEnabled(false);
        // The ratio index is read after the presenter's reset, so the size follows whatever index
        // the reset restored.
        setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
        mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));
    }

    /**
     * Uses the existing share helper, so showSharePlatform must have run first.
     */
    @Override
    public void share3DPhoto(String filename) {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
        mShareHelper.setShareFileUrl(filename);
        mShareHelper.shareToPlatform();
    }


    /**
     * One dialog is built on the first call and reused; later calls only replace its message, so
     * the processing and saving texts share the same dialog.
     */
    public void showWaitDialog(final String msg) {
        if (mWaitingDialog == null) {
            SaveDialog.Builder builder = new SaveDialog.Builder(this);
            builder.setMessage(msg);
            mWaitingDialog = builder.create();
            mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only key-down events are handled, so one back press triggers onBackPressed
                    // once rather than on both down and up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    if (keyCode == KeyEvent.KEYCODE_BACK) { // pass the back key on to the activity
                        // onBackPressed is called directly, so the activity's onKeyDown, which
                        // consumes the back key, is bypassed.
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
        mWaitingDialog.setMessage(msg);
        mWaitingDialog.show();
    }

    @Override
    public void dismissWaitingDialog() {
        LogU.d("dismissWaitingDialog ");
        // The dialog is dismissed only when it is showing, so several callbacks may call this in a
        // row.
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Marks refocus results as ready: reset, the seek bar and compare become usable, the tap tip
     * is cut short if still visible, and the waiting dialog closes.
     */
    @Override
    public void refocusFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResetEnable(true);
                if (mBtnTip != null && mBtnTip.getVisibility() == View.VISIBLE) {
                    mBtnTip.setVisibility(View.GONE);
                }
                mSeekStrength.setEnabled(true);
                mBtnCompare.setEnabled(true);
                dismissWaitingDialog();
            }
        });
    }

    @Override
    public void setResetEnable(boolean isEnabled) {
        LogU.d("setResetEnable " + isEnabled);
        mBtnReset.setEnabled(isEnabled);
    }

    @Override
    public void setBlurStrength(final int progress, final boolean seekEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekStrength.setProgress(progress);
                if (seekEnable == false) {
                    mSeekStrength.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void setCropMaskArea(RectF area) {
        if (mOverlayView != null) {
            mOverlayView.setMaskGridArea(area);
        } else {
            LogU.e("mOverlayView is null ");
        }
    }

    @Override
    public void updateImageAreaInWindow(final RectF rect) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOverlayView != null) {
                    LogU.d(" updateImageAreaInWindow " + rect);
                    mMaskBoundsRect.set(rect);
                    mOverlayView.setBounds(rect);
                }
            }
        });
    }

    @Override
    public void resetCropViews() {
        mOverlayView.setTargetAspectRatio(1.0F);
        mOverlayView.setupCropBounds();
    }


    /**
     * Confirming asks the presenter to delete the media and closes the dialog; this method itself
     * neither finishes the activity nor navigates away.
     */
    private void showDeleteConfirmDialog() {
        if (mDeleteConfirmDialog == null) {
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

}
