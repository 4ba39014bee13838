/*
 * Runs an Android editing screen for a depth photo. It passes the selected photo's path to the
 * presenter and attaches the presenter's renderer to the render view. It then switches between a
 * console mode and a refocus mode, driven by the on-screen buttons. The presenter reports back
 * through the Edit3DImageCallBack methods, most of which post to the UI thread, to update the
 * notice text, the blur seek bar, the crop overlay bounds and a single shared waiting dialog.
 * Saving opens a share panel built once around a ShareHelper, whose export and preview requests go
 * back to the presenter. initData and setListener use the views looked up in initView, so they
 * depend on it having run first.
 */
package com.sydalix.qoocam.ui.view.activity.edit;

import android.content.Context;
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

import com.sydalix.common.AppConstant;
import com.sydalix.common.util.LogU;
import com.sydalix.meidacore.view.RenderView;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.presenter.activity.edit.Edit3DImagePresenter;
import com.sydalix.qoocam.ui.presenter.callback.Edit3DImageCallBack;
import com.sydalix.qoocam.ui.view.activity.BaseActivity;
import com.sydalix.qoocam.ui.view.activity.home.AlbumActivity;
import com.sydalix.qoocam.ui.view.activity.player.VrPlayerActivity;
import com.sydalix.qoocam.ui.view.customview.CropRenderView;
import com.sydalix.qoocam.ui.view.customview.OverlayView;
import com.sydalix.qoocam.ui.view.customview.VerticalImageTextView;
import com.sydalix.qoocam.ui.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.StyleDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

/**
 * Acts both as the view and as the presenter's callback target, so every UI change the presenter
 * asks for passes through the overridden callback methods below.
 */
public class Edit3DImageActivity extends BaseActivity<Edit3DImageCallBack, Edit3DImagePresenter>
    implements Edit3DImageCallBack {
  private ImageButton mBtnBack = null;
  private VerticalImageTextView mBtnTip = null;
  private ImageButton mBtnReset = null;
  private TextView mStatusNotice = null;
  private ImageButton mBtnSave = null;
  private VerticalImageTextView mBtnRefocus = null;
  private ImageButton mBtnCompare = null;
  private CropRenderView mCropRenderView = null;
  private RenderView mMainView = null;
  private OverlayView mOverlayView = null;
  private LinearLayout mLinearSetRefocus = null;
  private View mEditConsoleView = null;
  private SeekBar mSeekStrength = null;
  /**
   * Created on the first showWaitDialog call and reused afterwards; each new call only replaces
   * its message.
   */
  private SaveDialog mWaitingDialog = null;
  private VerticalImageTextView mBtnResolution = null;
  private VerticalImageTextView mBtnVr = null;
  private ImageButton mBtnDeleteVideo = null;

  /**
   * Records the render view's left and top as they were before setMainViewSize applies its new
   * layout params.
   */
  private Point mSurfaceViewOriginPoint = new Point();
  /**
   * Copy of the last image area reported through updateImageAreaInWindow.
   */
  private RectF mMaskBoundsRect = new RectF();

  private ShareHelper mShareHelper = null;
  /**
   * Cleared the first time refocus mode opens, so the tap tip is shown at most once per activity
   * instance.
   */
  private boolean mShowTipFlag = true;
  /**
   * Current mode: true while the refocus panel is open; the refocus button flips it.
   */
  private boolean mRefoucsing = false;
  private StyleDialog mDeleteConfirmDialog = null;
  private StyleDialog mResetConfirmDialog = null;
  private ImageButton mImgbtnRefocusBack = null;
  /**
   * Icons indexed the same way as Edit3DImagePresenter.RES_RATIO_ARRAY, so one ratio index picks
   * both the size and the button icon.
   */
  private TypedArray mResRatioIconArray;
  private NoticeViewManager mNoticeViewManager = null;

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    LogU.d("onKeyDown " + keyCode + " event= " + event);
    // Returning true swallows the hardware back key here, so the default back handling never runs;
    // the on-screen back button is the exit path.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected int getLayoutResourceId() {
    return R.layout.activity_edit_3d_image;
  }

  @Override
  protected View getLayoutView() {
    return null;
  }

  @Override
  protected void initView() {
    getWindow().setStatusBarColor(Color.WHITE);
    mBtnSave = (ImageButton) findViewById(R.id.btn_save);
    mBtnReset = (ImageButton) findViewById(R.id.btn_reset);
    // Reset stays disabled until a touch, a ratio change, a save or a finished refocus turns it
    // on.
    setResetEnable(false);
    mStatusNotice = (TextView) findViewById(R.id.text_status_notice);
    mBtnRefocus = (VerticalImageTextView) findViewById(R.id.btn_refocus);
    mBtnCompare = (ImageButton) findViewById(R.id.btn_compare);
    // Compare and the strength bar stay disabled until refocusFinished enables them.
    mBtnCompare.setEnabled(false);
    mBtnBack = (ImageButton) findViewById(R.id.btn_back);
    mCropRenderView = (CropRenderView) findViewById(R.id.crop_render_view);
    mMainView = mCropRenderView.getRenderView();
    mMainView.setEnabled(false);
    mBtnDeleteVideo = (ImageButton) findViewById(R.id.btn_delete);

    mOverlayView = mCropRenderView.getOverlayView();
    mBtnTip = (VerticalImageTextView) findViewById(R.id.btn_tap_tip);
    mLinearSetRefocus = (LinearLayout) findViewById(R.id.linear_set_refocus);
    mSeekStrength = (SeekBar) findViewById(R.id.progress_strength);
    mBtnResolution = (VerticalImageTextView) findViewById(R.id.btn_resolution_ratio);
    mEditConsoleView = findViewById(R.id.photo_3d_edit_setting);
    mBtnVr = (VerticalImageTextView) findViewById(R.id.img_3d_photo_vr);
    mImgbtnRefocusBack = (ImageButton) findViewById(R.id.btn_refocus_back);
    mSeekStrength.setEnabled(false);

    // The notice text and the processing dialog stay up until a presenter callback such as
    // showReadyUI or refocusFinished dismisses the dialog.
    showPreparingCircusUI();
    // The crop overlay starts with a square target ratio, matching what resetCropViews restores.
    mOverlayView.setTargetAspectRatio(1.0F);
    showLoadingDialog();
  }

  @Override
  public void changeStatusBarStatus() {
    Util.changeStatusBar(this, R.color.black, false);
  }

  /**
   * Sizes the render view as a box whose width is the shorter screen side and whose height is
   * width divided by ratio. For example, a 1080x1920 display with ratio 2.0 gives 1080 wide and
   * 540 high.
   */
  private void setMainViewSize(double ratio) {
    if (mCropRenderView == null) {
      return;
    }

    LogU.d("ratio " + ratio);

    RelativeLayout.LayoutParams params =
        (RelativeLayout.LayoutParams) mCropRenderView.getLayoutParams();
    Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
                          .getDefaultDisplay();

    Point size = new Point();
    display.getSize(size);

    if (size.x > size.y) {
      params.width = size.y;
    } else {
      params.width = size.x;
    }

    params.height = (int) (params.width / ratio);
    LogU.d("viewport w " + params.width + " h= " + params.height);

    // Read before setLayoutParams, so the origin reflects the position from the previous layout.
    mSurfaceViewOriginPoint.x = mCropRenderView.getLeft();
    mSurfaceViewOriginPoint.y = mCropRenderView.getTop();
    mCropRenderView.setLayoutParams(params);
  }

  @Override
  protected void initData() {
    Media m = GlobalSetting.getInstance().getCurSelectedMedia();
    // With no selected media the method stops here, leaving the renderer unattached and the icon
    // array unloaded.
    if (m == null) {
      return;
    }

    String photoPath = m.getUri();
    if (photoPath == null) {
      // A fixed file under the private root directory is used when the media has no URI.
      photoPath = AppConstant.ROOT_DIR_XEME_PRIVATE + "/Download/KD3D_20180518_170922.JPG";
    }
    mResRatioIconArray = this.getResources().obtainTypedArray(R.array.resolution_ratio_array);

    mPresenter.set3DImagePath(photoPath);
    // The same renderer object receives drawing calls and gestures, so touches on the view go
    // straight to it; continuous mode redraws every frame.
    mMainView.setRenderer(mPresenter.getCircusRenderer());
    mMainView.setRenderMode(RenderView.RENDERMODE_CONTINUOUSLY);
    mMainView.setGestureListener(mPresenter.getCircusRenderer());
    // 50 is the starting strength, and resetAllSettings restores the same value.
    mSeekStrength.setProgress(50);

    setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
    mBtnResolution.setImageSrc(
        mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));

    mNoticeViewManager = new NoticeViewManager(this, (ListView) findViewById(R.id.lv_noticetion));
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Any touch anywhere in the window, even on a disabled view, enables reset before the event is
    // delivered.
    setResetEnable(true);
    return super.dispatchTouchEvent(event);
  }

  @Override
  protected void setListener() {
    mBtnRefocus.setOnClickListener(v -> {
      LogU.d("refocus btn clicked ");
      setCropOrRefocus(!mRefoucsing);
    });

    mImgbtnRefocusBack.setOnClickListener(v -> {
      setCropOrRefocus(false);
    });

    // Holding the button shows the original image and releasing restores the edited one; returning
    // false lets the button's own touch handling continue.
    mBtnCompare.setOnTouchListener((v, event) -> {
      LogU.d("btnCompare on touch");
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        LogU.d("btnCompare action down");
        mPresenter.setIfShowOriginal(true);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        LogU.d("btnCompare action up");
        mPresenter.setIfShowOriginal(false);
      }
      return false;
    });

    mBtnSave.setOnClickListener(v -> {
      LogU.d("btn save clicked " + mPresenter.getProcessState());
      mBtnBack.setVisibility(View.VISIBLE);
      // Only in presenter states 3 or 4 does saving first close refocus mode, hide the overlay and
      // call done(); the share panel opens in every state.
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
    });

    mBtnBack.setOnClickListener(v -> {
      finish();
    });

    mBtnReset.setOnClickListener(v -> {
      showResetConfirmDialog();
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
        // Blur is applied only when the drag ends, not on each progress change, and the processing
        // dialog covers the wait.
        LogU.d("onStopTrackingTouch");
        showLoadingDialog();
        mPresenter.getCircusRenderer().setBlurStrength(seekBar.getProgress());
      }
    });

    mBtnResolution.setOnClickListener(v -> {
      // getNextRatioIndex advances the presenter's index and returns the new one; index 1 shows a
      // notice but is still applied like any other.
      int currentIndex = mPresenter.getNextRatioIndex();
      if (currentIndex == 1 && mNoticeViewManager != null) {
        mNoticeViewManager.showMessage(Util.getStringById(R.string.msg_not_surpport_3d));
      }
      setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[currentIndex]);
      mBtnResolution.setImageSrc(mResRatioIconArray.getResourceId(currentIndex, 0));
      setResetEnable(true);
    });

    mBtnVr.setOnClickListener(v -> {
      Intent intent = new Intent(Edit3DImageActivity.this, VrPlayerActivity.class);
      this.startActivity(intent);
      // The editor finishes one second after the VR player is started rather than at once.
      new Handler().postDelayed(() -> {
        finish();
      }, 1000);
    });

    mBtnDeleteVideo.setOnClickListener(v -> {
      showDeleteConfirmDialog();
    });
  }

  /**
   * Synchronized on the activity. true opens the refocus panel, hides the edit console and starts
   * refocus in the presenter; false reverses each of these and stops refocus.
   */
  private synchronized void setCropOrRefocus(boolean start) {
    mRefoucsing = start;
    if (start) {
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
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected Edit3DImagePresenter createPresenter() {
    return new Edit3DImagePresenter(this);
  }

  @Override
  public void showTapTips() {
    // Posted to the UI thread so the presenter may call it from any thread; the tip hides itself
    // after 3000 ms, or sooner if refocusFinished runs.
    runOnUiThread(() -> {
      mBtnTip.setVisibility(View.VISIBLE);
      new Handler().postDelayed(() -> {
        mBtnTip.setVisibility(View.GONE);
      }, 3000);
    });
  }

  @Override
  public void showCropPhotoView() {

  }

  @Override
  public void setCropAspectRatio(int index) {

  }

  @Override
  public void showCropPhoto(Bitmap bitmap) {

  }

  @Override
  public void finishActivity() {
    finish();
  }

  @Override
  public void showToast(String msg) {
  }

  @Override
  public void postSharePreview(Bitmap previewBitmap, int shareType) {
    if (mShareHelper != null) {
      mShareHelper.setPreview(previewBitmap, shareType);
    }
  }

  /**
   * Relies on mShareHelper, which only showSharePlatform creates, so this must follow a
   * save-button press.
   */
  @Override
  public void displayShareDialog(String fileUrl, int type, boolean is360Mode) {
    if (mWaitingDialog != null) {
      mWaitingDialog.dismiss();
    }

    mShareHelper.setShareFileUrl(fileUrl);
    mShareHelper.setShareMode(type);
    mShareHelper.setVR360Mode(is360Mode);
    mShareHelper.shareToPlatform();
  }

  @Override
  public void setNoticeText(String text) {
    runOnUiThread(() -> {
      mStatusNotice.setText(text);
    });
  }

  @Override
  public void showPreparingCircusUI() {
    runOnUiThread(() -> {
      mStatusNotice.setText("Preparing, please wait some seconds.");
    });
  }

  @Override
  public void showReadyUI() {
    runOnUiThread(() -> {
      dismissWaitingDialog();
    });
  }

  @Override
  public void showRefocusUI() {
    runOnUiThread(() -> {
      mOverlayView.setVisibility(View.INVISIBLE);
      mStatusNotice.setText("Single TapUp to refocus");
    });
  }

  @Override
  public void showCroppingUI() {
    runOnUiThread(() -> {
      mOverlayView.setVisibility(View.VISIBLE);
      mStatusNotice.setText("Drag/Zoom the box and image to crop");
    });
  }

  @Override
  public void saveFileSuccess(String outputFileName) {
    LogU.d("saveFileSuccess " + outputFileName);
    // Refreshes the album so the new file is listed before it is offered for sharing as a plain
    // picture.
    FileUtils.refreshAlbum(this, outputFileName);
    dismissWaitingDialog();

    displayShareDialog(outputFileName, ShareHelper.SHARE_PICTURE_MODE, false);
  }

  /**
   * The helper and its dialog callbacks are built once and reused. The export callback is replaced
   * on every call, and export and preview requests are forwarded to the presenter.
   */
  public void showSharePlatform(boolean is3dImageFile) {
    if (mShareHelper == null) {
      mShareHelper = new ShareHelper(this, new ShareDialog.ShareDialogCallBack() {
        @Override
        public void gotoAppAlbum() {
          startActivity(new Intent(Edit3DImageActivity.this, AlbumActivity.class));
          finish();
        }

        @Override
        public void share3DPhoto() {
          mPresenter.saveImageAndDepth();
        }

        @Override
        public void dismissDialog() {
        }
      });
    }

    mShareHelper.setPlatformExportCallBack(new PlatformShareDialog.PlatformExportCallBack() {
      @Override
      public void exportMedia(String mediaPath, int exportMode, boolean is360Mode) {
        LogU.i("mBtnSave exportMedia 33");
        mPresenter.exportMedia(mediaPath, exportMode);
      }

      @Override
      public void getSharePreview(String mediaPath, int shareType) {
        mPresenter.getSharePreview(shareType);
      }
    });

    // The save button passes false here, while the panel itself is always opened in panorama mode.
    mShareHelper.setVR360Mode(is3dImageFile);
    mShareHelper.setShareType(1);
    mShareHelper.setNoticeView((ListView) findViewById(R.id.lv_noticetion));
    runOnUiThread(() -> {
      LogU.d("show share ");
      mShareHelper.show(ShareHelper.SHARE_PANORAMA_MODE);
    });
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
        public void onClickOk() {
          resetAllSettings();
          mResetConfirmDialog.dismiss();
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
   * Refocus mode is closed before presenter.reset(), and the view size is then recomputed from the
   * ratio index the presenter reports after its reset.
   */
  private void resetAllSettings() {
    LogU.d("mBtnReset clicked " + mPresenter.getProcessState());
    // The strength bar is reset to 50 and disabled only when the presenter is in state 3.
    if (mPresenter.getProcessState() == 3) {
      mSeekStrength.setProgress(50);
      mSeekStrength.setEnabled(false);
    }
    setCropOrRefocus(false);

    mPresenter.reset();
    setResetEnable(false);
    mBtnCompare.setEnabled(false);

    setMainViewSize(Edit3DImagePresenter.RES_RATIO_ARRAY[mPresenter.getCurrentRatioIndex()]);
    mBtnResolution.setImageSrc(
        mResRatioIconArray.getResourceId(mPresenter.getCurrentRatioIndex(), 0));
  }

  /**
   * Shares the same precondition as displayShareDialog: mShareHelper must already exist.
   */
  @Override
  public void share3DPhoto(String url) {
    if (mWaitingDialog != null) {
      mWaitingDialog.dismiss();
    }
    mShareHelper.setShareFileUrl(url);
    mShareHelper.shareToPlatform();
  }

  public void showWaitDialog(String msg) {
    if (mWaitingDialog == null) {
      SaveDialog.Builder builder = new SaveDialog.Builder(this);
      builder.setMessage(msg);
      mWaitingDialog = builder.create();

      // Back key pressed on the dialog is handed to the activity's back handling
      mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
          }
        }
        return false;
      });
    }

    // Runs for both new and reused dialogs, so a saving message replaces a processing one.
    mWaitingDialog.setMessage(msg);
    mWaitingDialog.show();
  }

  @Override
  public void dismissWaitingDialog() {
    LogU.d("dismissWaitingDialog ");
    // The isShowing check makes repeated calls, such as from showReadyUI and refocusFinished, do
    // nothing once the dialog is closed.
    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
      mWaitingDialog.dismiss();
    }
  }

  @Override
  public void refocusFinished() {
    // Marks the end of a refocus pass by enabling reset, compare and the strength bar and closing
    // any leftover tip and waiting dialog.
    runOnUiThread(() -> {
      setResetEnable(true);
      if (mBtnTip != null && mBtnTip.getVisibility() == View.VISIBLE) {
        mBtnTip.setVisibility(View.GONE);
      }
      mSeekStrength.setEnabled(true);
      mBtnCompare.setEnabled(true);
      dismissWaitingDialog();
    });
  }

  @Override
  public void setResetEnable(boolean isEnable) {
    LogU.d("setResetEnable " + isEnable);
    mBtnReset.setEnabled(isEnable);
  }

  @Override
  public void setBlurStrength(int strength, boolean enable) {
    runOnUiThread(() -> {
      mSeekStrength.setProgress(strength);
      // enable=false disables the bar, but enable=true leaves it as it is; only refocusFinished
      // turns it back on.
      if (!enable) {
        mSeekStrength.setEnabled(false);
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
  public void updateImageAreaInWindow(RectF rect) {
    runOnUiThread(() -> {
      if (mOverlayView != null) {
        LogU.d(" updateImageAreaInWindow " + rect);

        // Keeps its own copy of the rect, so later changes to the caller's object don't alter
        // mMaskBoundsRect.
        mMaskBoundsRect.set(rect);
        mOverlayView.setBounds(rect);
      }
    });
  }

  @Override
  public void resetCropViews() {
    // Restores the square target ratio, then recomputes the crop box from it.
    mOverlayView.setTargetAspectRatio(1.0F);
    mOverlayView.setupCropBounds();
  }

  /**
   * Built once and reused. OK asks the presenter to delete the media and then closes the dialog;
   * cancel only closes it.
   */
  private void showDeleteConfirmDialog() {
    if (mDeleteConfirmDialog == null) {
      mDeleteConfirmDialog = new StyleDialog(this, false);
      mDeleteConfirmDialog.setMsg(getResources().getString(R.string.delete_confirm));
      mDeleteConfirmDialog.setOkMsg(getResources().getString(R.string.delete));
      mDeleteConfirmDialog.setCallBack(new StyleDialog.DialogCallBack() {
        @Override
        public void onClickOk() {
          mPresenter.deleteVideo();
          mDeleteConfirmDialog.dismiss();
        }

        @Override
        public void onClickCancel() {
          mDeleteConfirmDialog.dismiss();
        }
      });
    }

    mDeleteConfirmDialog.show();
  }
}
