/*
 * Drives a bottom-anchored share dialog where the user picks between a screenshot and a VR-media
 * export, previews it, optionally edits a caption and exports through a PlatformExportCallBack
 * supplied by the caller. Missing preview bitmaps are requested from that callback, and the caller
 * pushes them back through the bitmap setters. For an edited proxy video, the high-quality button
 * either exports at once or runs a camera connect, optional playback-mode switch and download
 * chain before exporting. Camera events, download callbacks and timeouts are all funnelled into
 * mHandler, which does the dialog work. The camera callback is registered in onStart and removed
 * in onStop, and the download listener is removed in onStop.
 */
package com.sydalix.qoocam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalix.camera.ICameraEventCallBack;
import com.sydalix.common.util.LogU;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.camera.connect.CameraConnectNew;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.Media8K;
import com.sydalix.qoocam.model.media.manage.DownLoadManager;
import com.sydalix.qoocam.model.media.manage.DownloadWorker;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ShareHelper;
import com.sydalix.qoocam.ui.view.customview.UnderlineTextView;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;

import uk.co.senab.photoview.PhotoView;

// 分享弹框
public class PlatformShareDialog extends Dialog {

	// 分享VR类型
	public static final int VIDEO_360 = 0;
	public static final int VIDEO_3D = 1;
	public static final int PHOTO_360 = 2;
	public static final int PHOTO_3D = 4;
	/**
	 * Message codes handled only by mHandler; each posts one step of the connect, download or
	 * export flow onto the handler's thread.
	 */
	private static final int SHOW_WAIT_DIGLOG = 100;
	private static final int DISMISS_WAIT_DIGLOG = 101;
	private static final int CONNECT_TIME_OUT = 102;
	private static final int DOWNLOAD_FILE = 103;
	private static final int ENTER_PLAYBACKNET_MODE = 107;
	/**
	 * Chooses which title strings setShareVrMediaType puts on the two options; it is stored even
	 * before views exist.
	 */
	private int mShareVrMediaType = VIDEO_360;
	private static final int EXPORT_MEDIA = 105;
	private static final int FILE_NOT_FETCHED = 106;
	/**
	 * Delay in milliseconds (15 seconds) after which CONNECT_TIME_OUT closes the connecting wait
	 * dialog if no camera event has closed it first.
	 */
	private static final int MAX_TIME_OUT = 15 * 1000;

	private Context mContext = null;
	private UnderlineTextView mTvScreenShot = null;
	private UnderlineTextView mTvVrMedia= null;
	private Button mBtBack = null;
	private TextView mTvExportMedia = null;
	private TextView mTvPlatformTitle = null;
	private PlatformExportCallBack mExportCallBack = null;
	/** 当前分享的媒体类型:200为电影截屏,201为VR媒体 */
	private int mCurExportType = ShareHelper.SHARE_SCREEN_SHOT;
	/**
	 * Passed back unchanged to every getSharePreview and exportMedia call, so the caller can tell
	 * which platform is being shared to.
	 */
	private String mCurPlatformName = "";
	private View layoutPlatformChoose;
	// 当前是否是只分享2D媒体,true为只能分享2D媒体
	private boolean isOnlyShare2DMedia = false;
	// 当前是否是只分享360媒体
	private boolean isOnlyShare360Media = false;

	private PhotoView mPhotoPreview = null;
	/**
	 * Cached previews; a null entry makes setPreview ask the callback for a new one the next time
	 * that export type is shown.
	 */
	private Bitmap mScreenShotBitmap = null;
	private Bitmap mVrMediaBitmap = null;

	private TextView mTvDescription;

	private ListView mLvNoticetion = null;
	private boolean isShowCaptionEditor;
	/**
	 * Mirrors the caption text on each edit and is read back through getVideoCaption.
	 */
	private String mVideoCaption;
	private EditText mEtCaption;
	private NoticeViewManager mNoticeViewManager;

	private Button mBtnHighQualityVideoShare = null;

	private String mProxyEditVideoPath = null;

	private DownLoadManager mDownLoadManager = null;
	/**
	 * Built from the proxy path by getProxy8kMedia; it is the file downloaded before a
	 * high-quality export.
	 */
	private Media mCurRemoteMedia = null;
	private ProgressDialog mDownloadingDialog = null;
	private WaitingDialog mWaitingDialog;
	private ShareStateDialog mConnectCameraDialog = null;
	/**
	 * True only when a proxy path was set and it parsed into a Media, so the quick-edit layout
	 * appears only when there is something to download.
	 */
	private boolean isProxyVideo = false;
	private View mQuickEditLayout;
	// 8K视频简单编辑的限制
	private TextView mTvRestrictedExport;
	/**
	 * Only decides whether the restricted-export notice shows on the VR tab.
	 */
	private boolean mIs8KVideo = false;

	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that constructs
	 * the dialog, so all message cases below run there.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			case SHOW_WAIT_DIGLOG:
				showWaitDialog(Util.getStringById(com.sydalix.qoocam.R.string.status_connecting));
				break;
				
			case DISMISS_WAIT_DIGLOG:
			case CONNECT_TIME_OUT:
				displayWaitDialog();
				break;
				
			case DOWNLOAD_FILE:
				downloadFile();
				break;
				
			case ENTER_PLAYBACKNET_MODE:
				enterPlaybackNetMode();
				break;
			case EXPORT_MEDIA:
				LogU.i("install11  exportType---33=");
				// isLocal is true on this path, because it is reached only after the high-quality
				// file exists locally; the export button passes false instead.
				mExportCallBack.exportMedia(mCurPlatformName, mCurExportType, true);
				break;
			case FILE_NOT_FETCHED:
				if(mDownloadingDialog != null && mDownloadingDialog.isShowing()){
					mDownloadingDialog.dismiss();
				}
				Toast.makeText(mContext,Util.getStringById(R.string.str_not_obtained_8k_resources), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Registered with the camera manager while the dialog is started. Every handled event only asks the
	 * handler to dismiss the wait dialog, keeping view work off the callback's thread.
	 */
	private ICameraEventCallBack mCameraEventCallBack = (eventId, data) -> {
        switch (eventId){
            case 21:
                mHandler.sendEmptyMessage(DISMISS_WAIT_DIGLOG);
                break;

            case 22:
            case 24:
                mHandler.sendEmptyMessage(DISMISS_WAIT_DIGLOG);
                break;
            default:
                break;
        }
    };

	/**
	 * initView must run first, because initData and setListener dereference the views it looks up.
	 */
	public PlatformShareDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;

		initView();
		initData();
		setListener();
	}

	public int getCurExportType() {
		return mCurExportType;
	}

	public PlatformShareDialog(Context context) {
		this(context, R.style.Share_Dialog);
	}

	/**
	 * The title view always exists after construction, so the text updates immediately as well as
	 * being kept for callback calls.
	 */
	public void setCurPlatformName(String platformName) {
		this.mCurPlatformName = platformName;
		if (mTvPlatformTitle != null) {
			mTvPlatformTitle.setText(platformName);
		}
	}

	/**
	 * A null bitmap only clears the cache without touching the shown image; a non-null one
	 * refreshes the preview for whichever type is current.
	 */
	public void setScreenShotBitmap(Bitmap bitmap) {
		mScreenShotBitmap = bitmap;
		if (mScreenShotBitmap != null) {
			setPreview();
		}
	}

	public void setVrMediaBitmap(Bitmap bitmap) {
		mVrMediaBitmap = bitmap;
		if (mVrMediaBitmap != null) {
			setPreview();
		}
	}

	// 设置是否是仅分享2D媒体
	public void setOnlyShare2DMedia(boolean isOnlyShare2DMedia) {
		this.isOnlyShare2DMedia = isOnlyShare2DMedia;
		if (mTvVrMedia != null) {
			// Forcing the screenshot type stops the export button from targeting the hidden VR
			// option.
			if (isOnlyShare2DMedia) {// 仅分享2D媒体,则需要隐藏VR的分享选项
				mTvVrMedia.setVisibility(View.GONE);
				mCurExportType = ShareHelper.SHARE_SCREEN_SHOT;
				mTvScreenShot.requestFocus();
			} else {
				mTvVrMedia.setVisibility(View.VISIBLE);
			}
		}
	}

	// 设置是否是只分享VR媒体
	public void setOnlyShare360Media(boolean isOnlyShare360Media) {
		this.isOnlyShare360Media = isOnlyShare360Media;
		if (mTvScreenShot != null) {
			if (isOnlyShare360Media) {// 仅分享VR媒体,则需要隐藏截屏的分享选项
				mTvScreenShot.setVisibility(View.GONE);
				mCurExportType = ShareHelper.SHARE_VR_MEDIA;
				if (mTvVrMedia != null) {
					mTvVrMedia.requestFocus();
				}
				// Called directly so the VR preview, or a request for it, appears as soon as the
				// screenshot option disappears.
				setPreview();
			} else {
				mTvScreenShot.setVisibility(View.VISIBLE);
				// Focus returns to the screenshot option only if it is already the selected type,
				// so a VR selection is kept.
				if (mCurExportType == ShareHelper.SHARE_SCREEN_SHOT) {
					mTvScreenShot.requestFocus();
				}
			}
		}
	}
	
	/**
	 * A non-null path that Media8K cannot parse leaves mCurRemoteMedia null and isProxyVideo
	 * false, which hides the quick-edit layout.
	 */
	public void setProxyEditVideoPath(String proxyEditVideoPath) {
		this.mProxyEditVideoPath = proxyEditVideoPath;
		if (mProxyEditVideoPath != null) {
			mCurRemoteMedia = getProxy8kMedia();
			if(mCurRemoteMedia != null){
				isProxyVideo = true;
			} else {
				isProxyVideo = false;
			}
		} else {
			isProxyVideo = false;
		}
	}

	public void set8kVideo(boolean is8KVideo) {
		this.mIs8KVideo = is8KVideo;
	}

	/**
	 * Copies uri, size, bits, name and duration into a plain Media so DownLoadManager can fetch it
	 * like any other remote file; returns null when parsing fails.
	 */
	private Media getProxy8kMedia(){
		Media media = null;
		Media8K media8k = Media8K.parseMedia8kByFile(mProxyEditVideoPath);
		if(media8k != null){
			media = new Media();
			media.setUri(media8k.getUrl());
			media.setSize(media8k.getSize());
			media.setBits(media8k.getBits());
			media.setName(media8k.getName());
			media.setDuration(media8k.getDuration());
		}
		return media;
	}

	/**
	 * For example, PHOTO_3D sets the VR title to photo_3d and the screenshot title to screen_shot.
	 * A value matching no case leaves both titles as empty strings.
	 */
	public void setShareVrMediaType(int mediaType){
		this.mShareVrMediaType = mediaType;
		if (mTvVrMedia != null) {
			String vrTitleText = "";
			String screenShotTitleText = "";
			switch(mShareVrMediaType){
			case PHOTO_360:
				vrTitleText = Util.getStringById(R.string.photo_360);
				screenShotTitleText = Util.getStringById(R.string.screen_shot);
				break;
			case PHOTO_3D:
				vrTitleText = Util.getStringById(R.string.photo_3d);
				screenShotTitleText = Util.getStringById(R.string.screen_shot);
				break;
			case VIDEO_360:
				vrTitleText = Util.getStringById(R.string.video_360);
				screenShotTitleText = Util.getStringById(R.string.screen_shot_video);
				break;
			case VIDEO_3D:
				vrTitleText = Util.getStringById(R.string.video_3d);
				screenShotTitleText = Util.getStringById(R.string.screen_shot_video);
				break;
			}
			mTvVrMedia.setTitleText(vrTitleText);
			if (mTvScreenShot != null) {
				mTvScreenShot.setTitleText(screenShotTitleText);
			}
		}
	}

	// 重置预览image之标题与caption
	public void resetPreview(){
		// Clearing both caches before the preview refresh makes setPreview request a fresh bitmap
		// for the current type from the callback, if one is set.
		mScreenShotBitmap = null;
		mVrMediaBitmap = null;
		setShowCaptionEditor(false);
		setShareDescription(null);
		setPreview();
	}
	
	private void initView() {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_platform_share, null);
		addContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mTvExportMedia = (TextView) contentView.findViewById(R.id.tv_right_text);
		mTvScreenShot = (UnderlineTextView) contentView.findViewById(R.id.tv_screen_shot);
		layoutPlatformChoose = contentView.findViewById(R.id.share_paltform_choose);
		mTvVrMedia = (UnderlineTextView) contentView.findViewById(R.id.tv_vr_media);
		mBtBack = (Button) contentView.findViewById(R.id.title_text_back);
		mTvPlatformTitle = (TextView) contentView.findViewById(R.id.title_text_value);
		mPhotoPreview = (PhotoView) contentView.findViewById(R.id.share_preview_photo);
		mLvNoticetion = (ListView) contentView.findViewById(R.id.lv_noticetion);
		mBtnHighQualityVideoShare = (Button) contentView.findViewById(R.id.btn_quality_video);
		mQuickEditLayout = contentView.findViewById(R.id.quick_edit_layout);
		mTvRestrictedExport = (TextView) contentView.findViewById(R.id.restricted_panorama_export);
		// The caption and description views below are looked up on the dialog itself, so this must
		// come before those lookups.
		setContentView(contentView);
		
		mCurExportType = ShareHelper.SHARE_SCREEN_SHOT;
		
		mEtCaption = (EditText) findViewById(R.id.et_video_caption);
		mTvDescription = (TextView) findViewById(R.id.tv_share_description);
		// Wraps the same list view that getNoticeView returns.
		mNoticeViewManager = new NoticeViewManager(getContext(), (ListView) findViewById(R.id.lv_noticetion));
		mTvExportMedia.setText(Util.getStringById(R.string.export));
	}

	private void initData() {
		mTvPlatformTitle.setText(mCurPlatformName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so camera events reach mHandler only while the
		// dialog is started.
		CameraManager.getInstance().registerCameraEventCallBack(mCameraEventCallBack);
	}

	@Override
	protected void onStop() {
		CameraManager.getInstance().unregisterCameraEventCallBack(mCameraEventCallBack);
		if (mDownLoadManager != null) {
			mDownLoadManager.unRegisterDownloadStateListener(mIDownloadListener);
			// Clearing the field makes the next downloadFile fetch the manager again and register
			// the listener anew.
			mDownLoadManager = null;
		}
		super.onStop();
	}

	public void setPlatformExportCallback(
			PlatformExportCallBack callback) {
		this.mExportCallBack = callback;
	}
	
	public void setLayoutPlatformChooseVisible(int visibility){
		if(layoutPlatformChoose != null){
			layoutPlatformChoose.setVisibility(visibility);
		}
	}

	private void setListener() {
		// Clicking and gaining focus both set the export type; only the focus callbacks also
		// refresh the preview.
		mTvScreenShot.setClickCallBack(() -> {
            mTvScreenShot.requestFocus();
            mCurExportType = ShareHelper.SHARE_SCREEN_SHOT;
        });
		mTvVrMedia.setClickCallBack(() -> {
            mCurExportType = ShareHelper.SHARE_VR_MEDIA;
            mTvVrMedia.requestFocus();
        });
		
		mTvScreenShot.setFocusChangedCallBack(hasFocus -> {
            if (hasFocus) {
                mCurExportType = ShareHelper.SHARE_SCREEN_SHOT;
                setPreview();
            }
        });
		mTvVrMedia.setFocusChangedCallBack(hasFocus -> {
            if (hasFocus) {
                mCurExportType = ShareHelper.SHARE_VR_MEDIA;
                setPreview();
            }
        });

		mBtBack.setOnClickListener(v -> dismiss());
		mTvExportMedia.setOnClickListener(v -> {
            if (mExportCallBack != null) {
                // A VR export is ignored until its preview bitmap has arrived.
                if(mCurExportType == ShareHelper.SHARE_VR_MEDIA && mVrMediaBitmap == null){
                    return;
                }
                LogU.i("install11  exportType---00=");
                mExportCallBack.exportMedia(mCurPlatformName, mCurExportType, false);
            }
        });

		mBtnHighQualityVideoShare.setOnClickListener(v -> {
            String highQualityVideoName = FileUtils.getFileName(mProxyEditVideoPath);
            highQualityVideoName = FileUtils.getFileNameNoEx(highQualityVideoName) + ".MOV";
            // If the .MOV file named from the proxy path is already downloaded, the export is
            // queued at once; otherwise the camera is checked, and the user is asked to reconnect
            // if it is not connected.
            if(FileManager.getInstance().highQualityVideoDownloaded(highQualityVideoName)){
                LogU.i("install11  exportType---11=");
                mHandler.sendEmptyMessage(EXPORT_MEDIA);
            } else {
                if(CameraManager.getInstance().checkCameraConnect()){
                    checkDownloadMedia();
                } else {
                    showConnectCameraDialog();
                }
            }
        });

		mEtCaption.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so mVideoCaption always matches the field's text.
				mVideoCaption = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	private void checkDownloadMedia(){
		// A media whose bits value is 10 must first switch the camera into playback net mode;
		// every other value downloads directly. Both routes go through mHandler.
		if(mCurRemoteMedia.getBits() == 10){
			mHandler.sendEmptyMessage(ENTER_PLAYBACKNET_MODE);
		} else {
			mHandler.sendEmptyMessage(DOWNLOAD_FILE);
		}
	}

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        //Display Dialog on the bottom and auto adjust width  
        Window dialogWindow = getWindow();  
        // The window is anchored to the bottom and finally sized MATCH_PARENT in both directions,
        // overriding the display-width assignment above.
        dialogWindow.setGravity(Gravity.BOTTOM);  
        Display d = getWindow().getWindowManager().getDefaultDisplay();   
        WindowManager.LayoutParams p =  getWindow().getAttributes();   
        p.width = d.getWidth();   
        p.x = 0;  
        p.y = 0;  
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(p);   
    }  
	
	private void setPreview(){
		// The caption editor's visibility and hint are refreshed on every call, whichever type is
		// selected.
		mEtCaption.setVisibility(isShowCaptionEditor ? View.VISIBLE : View.GONE);
		if(mCurExportType == ShareHelper.SHARE_SCREEN_SHOT){
			mTvRestrictedExport.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the layout's space, so the preview does not shift
			// when switching options.
			if(isProxyVideo && !isShowCaptionEditor) {
				mQuickEditLayout.setVisibility(View.VISIBLE);
			} else {
                mQuickEditLayout.setVisibility(View.INVISIBLE);
            }
			if(mScreenShotBitmap == null){
				// Without a cached bitmap the callback is asked for one; the image view keeps its
				// old content until a setter supplies the new bitmap.
				if(mExportCallBack != null){
					mExportCallBack.getSharePreview(mCurPlatformName, ShareHelper.SHARE_SCREEN_SHOT);
				}			
			} else {
				mPhotoPreview.setImageBitmap(mScreenShotBitmap);
			}
			mEtCaption.setHint(R.string.kwai_video_default_caption);
		} else {
			mQuickEditLayout.setVisibility(View.INVISIBLE);
			// The restricted-export notice appears only on the VR option and only for an 8K video.
			if (mIs8KVideo) {
				mTvRestrictedExport.setVisibility(View.VISIBLE);
			} else {
				mTvRestrictedExport.setVisibility(View.GONE);
			}
			if(mVrMediaBitmap == null){
				if(mExportCallBack != null){
					mExportCallBack.getSharePreview(mCurPlatformName, ShareHelper.SHARE_VR_MEDIA);
				}
			} else {
				mPhotoPreview.setImageBitmap(mVrMediaBitmap);
			}
			mEtCaption.setHint(R.string.kwai_panoramic_video_default_caption);
		}
	}
	
	public void showConnectCameraDialog() {
		// Built once and reused, so its texts and callback are set only on first use.
		if (mConnectCameraDialog == null) {
			mConnectCameraDialog = new ShareStateDialog(mContext, ShareStateDialog.FAILED_STYLE, true);
			mConnectCameraDialog.setBtnOkText(Util.getStringById(R.string.try_again));
			mConnectCameraDialog.setDialogMsg(Util.getStringById(R.string.str_connect_usb_camera));
			mConnectCameraDialog.setDialogTitle(Util.getStringById(R.string.str_reconnected_camera));
			mConnectCameraDialog.setBtnCancelText(Util.getStringById(R.string.cancel));

			mConnectCameraDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
				
				@Override
				public void onClickOk() {
					// Retry rechecks the connection: if connected it goes on to the download
					// check, otherwise it starts a connect attempt.
					if(CameraManager.getInstance().checkCameraConnect()){
						checkDownloadMedia();
					} else {
						connectCamera();
					}					
				}		
				@Override
				public void onClickCancel() {
				}
			});
		}
		mConnectCameraDialog.show();
		
	}
	
	private void connectCamera(){		
		// The timeout is scheduled before the wait dialog shows, so a connect that never reports
		// still ends. If the attempt cannot start, the reconnect dialog is shown again.
		if (CameraConnectNew.getInstance().checkAndConnectCamera(mContext)) {		
			mHandler.sendEmptyMessageDelayed(CONNECT_TIME_OUT, MAX_TIME_OUT);
			mHandler.sendEmptyMessage(SHOW_WAIT_DIGLOG);
		} else {
			showConnectCameraDialog();
		}
	}

	private void showWaitDialog(String message) {
		if (mWaitingDialog == null) {
			mWaitingDialog = new WaitingDialog(mContext);
			// Back presses are consumed on ACTION_DOWN, so the user cannot close the wait dialog.
			// It closes only through displayWaitDialog, reached by a camera event or the timeout.
			mWaitingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; // 默认返回 false
                }
            });
		}
		mWaitingDialog.setTitleText(message);
		mWaitingDialog.show();
	}

	private void displayWaitDialog(){
		// Removing the pending timeout stops it from later closing a wait dialog shown for a new
		// connect attempt.
		if(mHandler.hasMessages(CONNECT_TIME_OUT)){
			mHandler.removeMessages(CONNECT_TIME_OUT);
		}
		if(mWaitingDialog != null){
			mWaitingDialog.dismiss();
		}
	}

	/**
	 * A null mCurRemoteMedia means the proxy path gave no Media8K, so the not-fetched toast is
	 * shown instead. The listener is registered only on the first download after the dialog was
	 * started, which avoids duplicate state callbacks.
	 */
	private void downloadFile() {
		if(mCurRemoteMedia != null){
			showDownloadingDialog();
			if (mDownLoadManager == null) {
				mDownLoadManager = DownLoadManager.getInstance();
				mDownLoadManager.registerDownloadStateListener(mIDownloadListener);
			}
			mDownLoadManager.downloadSingleFile(mCurRemoteMedia);
			mDownLoadManager.startDownload();
		}else {
			mHandler.sendEmptyMessage(FILE_NOT_FETCHED);
		}
	}

	private void enterPlaybackNetMode() {
		showDownloadingDialog();
		// The reply's arguments are ignored. The download starts 1500 ms after any reply, posted
		// on mHandler.
		CameraManager.getInstance().getCamera().enterPlaybackNetMode((actionId, flag, data) -> {
            mHandler.postDelayed(() -> {
                downloadFile();
            }, 1500);
        });
	}

	private void showDownloadingDialog(){
		// Created once; its cancel button stops the download manager only if one has been
		// registered by downloadFile.
		if(mDownloadingDialog == null){
			mDownloadingDialog = new ProgressDialog(mContext);	
			mDownloadingDialog.setTitleText(Util.getStringById(R.string.str_get_8k_resources));
			mDownloadingDialog.setButtonText(Util.getStringById(R.string.cancel));
			mDownloadingDialog.setProgress(2);
			mDownloadingDialog.setButtonListener(() -> {
                LogU.d(" progress dialog cancel clicked ");
                if (mDownLoadManager != null) {
                    mDownLoadManager.stop();
                }
            });
		}
		// Progress is reset to the same starting value on every show, so a second download does
		// not start from the last percentage.
		mDownloadingDialog.setProgress(2);
		mDownloadingDialog.show();
	}
	
	private DownLoadManager.IDownLoadListener mIDownloadListener = new DownLoadManager.IDownLoadListener() {

        @Override
        public void onDownLoadStateChange(String filePath, DownloadWorker.DOWNLOAD_STATE newState) {
            switch (newState) {
                case FINISH:
                    // FINISH is posted to the handler so downloadComplete runs on its thread.
                    // ERROR reuses the not-fetched path, which closes the progress dialog and
                    // shows a toast.
                    mHandler.post(() -> {
                        downloadComplete();
                    });
                    break;
                case ERROR:
                    mHandler.sendEmptyMessage(FILE_NOT_FETCHED);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgressChanged(String path, int mAlreadyDownloadPercent) {
            // Forwarded as is; setDownloadPercent drops values while the progress dialog is not
            // showing.
            setDownloadPercent(mAlreadyDownloadPercent);
        }
    };
	
	public void setDownloadPercent(int percent){
		LogU.d("setDownloadPercent: " + percent);
		if(mDownloadingDialog != null && mDownloadingDialog.isShowing()){
			mDownloadingDialog.setProgress(percent);
		}
	}

	public void downloadComplete(){
		LogU.i("install11  exportType---22=");
		// The export is only queued here, so it runs after the progress dialog has been dismissed
		// below.
		mHandler.sendEmptyMessage(EXPORT_MEDIA);
		if(mDownloadingDialog != null){
			mDownloadingDialog.dismiss();
		}

	}

	/**
	 * getSharePreview is called whenever the current type has no cached bitmap. exportMedia gets
	 * isLocal true from the downloaded-file path and false from the export button.
	 */
	public interface PlatformExportCallBack {
		void getSharePreview(String platformName, int exportType);
		void exportMedia(String platformName, int exportType, boolean isLocal);
	}
	
	public ListView getNoticeView(){
		return mLvNoticetion;
	}
	
	public void setShowCaptionEditor(boolean isShowCaptionEditor) {
		this.isShowCaptionEditor = isShowCaptionEditor;
		// Clearing the text can fire the watcher, which would store an empty string, so
		// mVideoCaption is reset to null only afterwards.
		mEtCaption.setText(null);
		mVideoCaption = null;
		setPreview();
	}

	public String getVideoCaption() {
		return mVideoCaption;
	}
	
	public void setShareDescription(String text) {
		// Null or empty text hides the description instead of showing a blank line.
		if (TextUtils.isEmpty(text)) {
			mTvDescription.setVisibility(View.GONE);
		} else {
			mTvDescription.setVisibility(View.VISIBLE);
			mTvDescription.setText(text);
		}
	}
}
