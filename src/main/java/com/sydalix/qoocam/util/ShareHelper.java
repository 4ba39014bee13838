/*
 * Shares a captured photo or video. show(mode) builds a reusable ShareDialog whose item clicks
 * record mCurSharePlatform. shareToPlatform then sends the file by that name to a ShareSDK
 * platform, to a gallery export that ends in a dialog offering to open the target app, to an HTTP
 * multipart upload, or to a street-view upload through GoogleServiceManager. Callers must set
 * state through the setters first (file path, share type, mode, VR mode, notice view), because
 * every route reads fields, not parameters. Results from ShareSDK, OkHttp and the copy thread are
 * posted back to the UI thread before they touch dialogs or notices.
 */
package com.sydalix.qoocam.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.sydalix.qoocam.R;
import com.sydalix.qoocam.module.HiWifiManager;
import com.sydalix.qoocam.module.bean.ShareItem;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileManager.CopyFileCallBack;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.http.GoogleServiceManager;
import com.sydalix.qoocam.module.http.GoogleServiceManager.UploadCallBack;
import com.sydalix.qoocam.module.util.ThreadUtils;
import com.sydalix.qoocam.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.view.dialog.PlatformShareDialog.PlatformExportCallBack;
import com.sydalix.qoocam.view.dialog.ProgressDialog;
import com.sydalix.qoocam.view.dialog.ProgressDialog.IOnClickListener;
import com.sydalix.qoocam.view.dialog.SaveDialog;
import com.sydalix.qoocam.view.dialog.ShareDialog;
import com.sydalix.qoocam.view.dialog.ShareDialog.ShareDialogCallBack;
import com.sydalix.qoocam.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.view.dialog.ShareStateDialog.DialogCallBack;
import com.sydalix.qoocam.view.viewutil.NoticeViewManager;
import com.mob.tools.utils.UIHandler;
import com.velotech.sdk.share.VeeRSDK;
import com.velotech.sdk.share.VeeRSDK.StereoType;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so each Platform can report to it, and Handler.Callback so
 * UIHandler.sendMessage(msg, this) brings those results back into handleMessage.
 */
public class ShareHelper implements PlatformActionListener, Handler.Callback {
	/**
	 * Preview kinds for setPreview: 200 puts the bitmap in the platform dialog's screenshot slot
	 * and 201 in its VR media slot.
	 */
	public static final int SHARE_SCREEN_SHOT = 200;
	public static final int SHARE_VR_MEDIA = 201;
	/**
	 * Values held in mShareMode and mDialogStyle. SHARE_PANORAMA_MODE changes both the click
	 * routing in show and the album and Facebook export paths. SHARE_SMALL_VIDEO_MODE stops
	 * outside touches from closing the share dialog until an export finishes.
	 */
	public static final int SHARE_PICTURE_MODE = 100;
	public static final int SHARE_VEDIO_MODE = 101;
	public static final int SHARE_PANORAMA_MODE = 102;
	public static final int SHARE_SMALL_VIDEO_MODE = 103;
	/**
	 * Codes placed in Message.arg1 by the ShareSDK callbacks and the panorama export;
	 * handleMessage switches on them to pick a success, error, cancel or export notice.
	 */
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;
	public static final int CANCEL = 3;
	public static final int EXPORT_SUCCESS = 4;

	private Context mContext;
	/**
	 * Holds the optional share parameters written by the setters below. Getters return null for a
	 * missing key, except getShareType, which falls back to 2.
	 */
	private HashMap<String, Object> shareParamsMap;
	/**
	 * Local path of the file that every route shares, zips, uploads or copies. It is read when the
	 * action runs, not when the dialog is shown.
	 */
	private String mShareFileUrl = null;
	/**
	 * Mode captured when the ShareDialog is first built. A later show call with another mode keeps
	 * this value because the dialog is reused.
	 */
	private int mDialogStyle = SHARE_PICTURE_MODE;
	private ShareDialogCallBack mShareDialogCallBack = null;
	/**
	 * Display text of the last clicked share item. shareToPlatform compares it with ShareItem.Text
	 * values, and the completion dialog formats it into its message and button.
	 */
	private String mCurSharePlatform = "";
	private ShareDialog mShareDialog = null;
	/**
	 * Platforms whose successful completion shows no notice in onComplete; their errors and
	 * cancels are still reported.
	 */
	private String[] aIgnorePrompt = new String[] { Instagram.NAME,
			WhatsApp.NAME };
	/**
	 * Time of the last accepted item click, used to drop repeat clicks within 3000 ms.
	 */
	private long mLastTime = 0;
	/**
	 * Worker running the panorama copy. The save progress dialog's button interrupts it and
	 * deletes the partly written copy.
	 */
	private Thread mSaveGalleryThread = null;
	private ProgressDialog mSavePrograss = null;
	private ProgressDialog mUploadDialog = null;
	private ShareStateDialog mNoInternetDialog = null;
	private ShareStateDialog mExportVideoFinishedDialog = null;
	private HiWifiManager mWifiManager = null;
	private NoticeViewManager mNoticeViewManager = null;
	private GoogleServiceManager mGoogleServiceManager = null;
	private int mShareMode = SHARE_PICTURE_MODE;
	private boolean isVR360Mode = true;
	private boolean mChangeShareTitle = false;
	private boolean mShowExportCompleteFlag = false;
	private PlatformShareDialog mPlatformShareDialog = null;
	private PlatformExportCallBack mPlatformExportCallBack = null;
	private boolean onlyAllowShare2D = false;
	/**
	 * Street-view watchdog: a GOOGLE_STREET_VIEW_TIMEOUT message fires 90,000 ms after the upload
	 * starts unless the success or failure callback removes it first.
	 */
	private static final int TIMEOUT_TIME = 90 * 1000;
	private static final int GOOGLE_STREET_VIEW_TIMEOUT = 202;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GOOGLE_STREET_VIEW_TIMEOUT) {
				if (mLoadingDailog != null) {
					mLoadingDailog.dismiss();
				}

				if (mUploadDialog != null) {
					mUploadDialog.dismiss();
				}

				mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
			}
		}
	};

	/**
	 * Platforms allowed to receive 360 or panorama media; onlyAllowShare2DMedia returns false only
	 * for these names.
	 */
	private String[] aPanoramaVideoFilter = { ShareItem.Text.YOUTUBE, ShareItem.Text.FACEBOOK,
			ShareItem.Text.ALBUM, ShareItem.Text.VEEK, ShareItem.Text.GENERATE_QRCODE };

	/**
	 * Platforms that accept 360 media only, checked by onlyAllowShare360Media.
	 */
	private String[] aOnly360Paltform = { ShareItem.Text.VEEK, ShareItem.Text.GENERATE_QRCODE, ShareItem.Text.GOOGLE_STREET_VIEW };
	
	private SaveDialog mLoadingDailog = null;
	/**
	 * Marker passed in place of a package name for album exports; startActivityByPackage turns it
	 * into an image VIEW intent instead of a launch intent.
	 */
	private String ALBUM_PACKAGE = "album";

	/**
	 * The callback gets dismissDialog when the share dialog closes and share3DPhoto for the 3D
	 * photo item. It is also handed to the ShareDialog on every show.
	 */
	public ShareHelper(Context context, ShareDialogCallBack shareDialog) {
		mContext = context;
		mWifiManager = new HiWifiManager(mContext);
		mShareDialogCallBack = shareDialog;
		shareParamsMap = new HashMap<String, Object>();
	}

	public void setShareFileUrl(String url) {
		mShareFileUrl = url;
	}

	public void setShowExportCompleteFlag(boolean flag) {
		mShowExportCompleteFlag = flag;
	}

	/**
	 * Creates the notice manager only once, so the first ListView wins and later calls are
	 * ignored. Several result paths call mNoticeViewManager directly, so set a view here, or use
	 * show in SHARE_VEDIO_MODE, before sharing.
	 */
	public void setNoticeView(ListView view) {
		if (view != null&& mNoticeViewManager == null) {
			mNoticeViewManager = new NoticeViewManager(mContext, view);
		}
	}

	public void setOnlyAllowShare2D(boolean only) {
		this.onlyAllowShare2D = only;
	}

	/**
	 * Called when GoogleServiceManager reports startUpload. It swaps the loading dialog for a
	 * progress dialog, which is built once with its cancel button hidden and reset to 0 each time.
	 */
	private void showUploadDialog() {
		disLoadingDialog();

		if (mUploadDialog == null) {
			mUploadDialog = new ProgressDialog(mContext);
			mUploadDialog.setTitleText(Util.getStringById(R.string.str_exporting));
			mUploadDialog.setButtonText(Util.getStringById(R.string.cancel));
			mUploadDialog.hideCancelButton();
		}
		mUploadDialog.setProgress(0);
		mUploadDialog.show();
	}

	private void showUploadDialogProgress(int progress) {
		if (mUploadDialog != null) {
			mUploadDialog.setProgress(progress);
		}
	}

	/**
	 * Built once. Its button stops the copy thread and deletes the destination named after the
	 * source under FileUtils.QOOCAM_DIR; for a source ending in pano.jpg, the deleted file is
	 * QOOCAM_DIR + "pano.jpg".
	 */
	private void showSavePrograssDialog() {
		if (mSavePrograss == null) {
			mSavePrograss = new ProgressDialog(mContext);
			mSavePrograss
					.setTitleText(Util.getStringById(R.string.str_uploading));
			mSavePrograss.setButtonListener(new IOnClickListener() {
				@Override
				public void onclick() {
					// The field is cleared after the interrupt, so a second press does not act on
					// a finished thread.
					if (mSaveGalleryThread != null && mSaveGalleryThread.isAlive()) {
						mSaveGalleryThread.interrupt();
						mSaveGalleryThread = null;
					}

					String name = new File(mShareFileUrl).getName();
					String saveDir = FileUtils.QOOCAM_DIR + name;
					File saveDest = new File(saveDir);
					if (saveDest.exists()) {
						saveDest.delete();
					}
				}
			});
		}
		mSavePrograss.setProgress(0);
		mSavePrograss.show();
	}

	private void dismissSavePrograssDialog() {
		if (mSavePrograss != null) {
			mSavePrograss.dismiss();
		}
	}

	private void showSavePrograss(int percentage) {
		if (mSavePrograss != null) {
			mSavePrograss.setProgress(percentage);
		}
	}

	/**
	 * Builds the dialog and its listeners only on the first call. On every call it refreshes the
	 * media type, VR mode, share mode, file and callback, so the reused dialog matches the current
	 * setters.
	 */
	public void show(int mode) {
		if (mShareDialog == null) {
			mDialogStyle = mode;

			mShareDialog = new ShareDialog(mContext, mode);
			mShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mShareDialogCallBack != null) {
						mShareDialogCallBack.dismissDialog();
					}
				}
			});

			mShareDialog.setGridViewOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 防止短时间快速点击两次
					long currentTime = System.currentTimeMillis();
					// A click within 3000 ms of the last accepted one is ignored. For example,
					// clicks at t=1000 and t=3500 keep only the first, since mLastTime moves only
					// on accepted clicks.
					if (currentTime - mLastTime < 3000) {
						return;
					}

					mLastTime = currentTime;

					// Grid items are maps; their "shareitem_text" entry is the platform name used
					// by every dispatch below.
					HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
					mCurSharePlatform = map.get("shareitem_text");
					// In panorama style, every item except the 3D photo opens the
					// PlatformShareDialog, whose export callback performs the share later. In
					// other styles the share starts at once.
					if (mDialogStyle == SHARE_PANORAMA_MODE) {
						if (!mCurSharePlatform.equals(ShareItem.Text.PHOTO_3D)) {
								if (mPlatformShareDialog == null) {
									mPlatformShareDialog = new PlatformShareDialog(mContext);
								}
	
								// The platform dialog is reused across clicks, so its preview and
								// export callback are reset before it is shown again.
								mPlatformShareDialog.resetPreview();
								mPlatformShareDialog.setPlatformExportCallback(mPlatformExportCallBack);
								mPlatformShareDialog.setCurPlatformName(mCurSharePlatform);
								// setOnlyAllowShare2D overrides the per-platform lists. Otherwise
								// a VEEK click gets 2D-only false and 360-only true, while a
								// WECHAT click gets 2D-only true and 360-only false.
								if (onlyAllowShare2D) {
									mPlatformShareDialog.setOnlyShare2DMedia(true);
								} else {
									mPlatformShareDialog.setOnlyShare2DMedia(onlyAllowShare2DMedia(mCurSharePlatform));
									mPlatformShareDialog.setOnlyShare360Media(onlyAllowShare360Media(mCurSharePlatform));
								}
	
								mPlatformShareDialog.setShareVrMediaType(getShareVrMediaType());
								mPlatformShareDialog.show();
								mShareDialog.dismiss();
						} else {
							if (mShareDialogCallBack != null) {
								mShareDialog.dismiss();
								mShareDialogCallBack.share3DPhoto();
							}
						}
					} else {
						shareToPlatform();
					}
				}
			});
		}

		mShareDialog.setMediaType(changeShareTypeToMediaType());
		mShareDialog.setVR360Mode(isVR360Mode);
		mShareDialog.setShareMode(mShareMode);
		mShareDialog.setShareFileUrl(mShareFileUrl);
		mShareDialog.setDialogCallBack(mShareDialogCallBack);
		if (mChangeShareTitle) {
			mShareDialog.setShareTitle(getShareTitle());
		}
		if (!mShareDialog.isShowing()) {
			mShareDialog.show();
		}

		// Video style takes the dialog's own notice list, so notices appear inside the share
		// dialog. setNoticeView ignores it if a manager already exists.
		if (mDialogStyle == SHARE_VEDIO_MODE) {
			setNoticeView(mShareDialog.getNoticeView());
		}

		// Needs a notice manager to exist by this point.
		if (mShowExportCompleteFlag) {
			mNoticeViewManager.showWarning(Util.getStringById(R.string.export_photo_album));
		}

		// Small-video mode keeps the dialog open until showExportVideoFinishDialog lets outside
		// touches cancel it again.
		if (mShareMode == SHARE_SMALL_VIDEO_MODE) {
			mShareDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Returns false only when name appears in aPanoramaVideoFilter; a null name gives true, since
	 * equals(null) is false.
	 */
	public boolean onlyAllowShare2DMedia(String name) {
		boolean ret = true;
		for (String mName : aPanoramaVideoFilter) {
			if (mName.equals(name)) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Returns true only for names in aOnly360Paltform; a null name gives false.
	 */
	public boolean onlyAllowShare360Media(String name) {
		boolean ret = false;
		for (String nName : aOnly360Paltform) {
			if (nName.equals(name)) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Maps media type and VR mode to the platform dialog's type code. Media type 1 gives 2 in 360
	 * mode and 4 otherwise; media type 0 gives 0 in 360 mode and 1 otherwise. For example, share
	 * type 6 with isVR360Mode false gives 1.
	 */
	private int getShareVrMediaType() {
		int type = 2;
		if (changeShareTypeToMediaType() == 1) {
			if (!isVR360Mode) {
				type = 4;
			}
		} else if (changeShareTypeToMediaType() == 0) {
			type = isVR360Mode ? 0 : 1;
		}
		return type;
	}
	
	public void setPlatformExportCallBack(PlatformExportCallBack callback) {
		mPlatformExportCallBack = callback;
	}

	/**
	 * Built once. Its retry button calls shareToPlatform again with the same mCurSharePlatform,
	 * which repeats the availability check.
	 */
	private void showNoNetworkDiglog() {
		if (mNoInternetDialog == null) {
			mNoInternetDialog = new ShareStateDialog(mContext, 108, true);
			mNoInternetDialog.setDialogTitle(Util.getStringById(R.string.no_internet));
			mNoInternetDialog.setDialogMsg(Util.getStringById(R.string.share_title));
			mNoInternetDialog.setBtnOkText(Util.getStringById(R.string.try_again));
			mNoInternetDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
			mNoInternetDialog.setDialogCallback(new DialogCallBack() {
				@Override
				public void onclickOk() {
					shareToPlatform();
				}

				@Override
				public void onclickCancel() {
				}
			});
		}
		mNoInternetDialog.show();
	}

	/**
	 * Every destination except the album needs checkWifiisAvailable to pass; otherwise only the
	 * no-network dialog appears. After dispatch the platform dialog closes, whichever branch ran.
	 */
	public void shareToPlatform() {
		if (!mCurSharePlatform.equals(ShareItem.Text.ALBUM) && !mWifiManager.checkWifiisAvailable()) {
			showNoNetworkDiglog();
		} else {
			if (mCurSharePlatform.equals(ShareItem.Text.WECHAT)) {
				shareToWechat();
			} else if (mCurSharePlatform.equals(ShareItem.Text.QQ)) {
				shareToQQ();
			} else if (mCurSharePlatform.equals(ShareItem.Text.SINAWEIBO)) {
				shareToSinaWeibo();
			} else if (mCurSharePlatform.equals(ShareItem.Text.FACEBOOK)) {
				shareToFaceBook();
			} else if (mCurSharePlatform.equals(ShareItem.Text.INSTARGAM)) {
				shareToInstargam();
			} else if (mCurSharePlatform.equals(ShareItem.Text.WHATSAPP)) {
				shareToWhatsApp();
			} else if (mCurSharePlatform.equals(ShareItem.Text.MOMENTS)) {
				shareToWechatMoments();
			} else if (mCurSharePlatform.equals(ShareItem.Text.ALBUM)) {
				// Panorama mode copies the file with progress before offering to open the album;
				// other modes go straight to the completion dialog.
				if (mShareMode == SHARE_PANORAMA_MODE) {
					savePanoramaMediaToGallery(true, ALBUM_PACKAGE);
				} else {
					saveMediaToGallery(false, ALBUM_PACKAGE);
				}
			} else if (mCurSharePlatform.equals(ShareItem.Text.YOUTUBE)) {
				shareToYoutube();
			} else if (mCurSharePlatform.equals(ShareItem.Text.DOUYIN)) {
				shareToDouyin();
			} else if (mCurSharePlatform.equals(ShareItem.Text.VEEK)) {
				shareToVeek();
			} else if (mCurSharePlatform.equals(ShareItem.Text.GENERATE_QRCODE)) {
				updateImage();
			} else if (mCurSharePlatform.equals(ShareItem.Text.PHOTO_3D)) {
				upload3DPhoto();
			} else if (mCurSharePlatform.equals(ShareItem.Text.GOOGLE_STREET_VIEW)) {
				uploadGoogleStreetView();
			}

			if (mPlatformShareDialog != null && mPlatformShareDialog.isShowing()) {
				mPlatformShareDialog.dismiss();
			}
		}
	}

	/**
	 * This is also where small-video mode lets the share dialog close on outside touch again. The
	 * callback is replaced on each call so the OK button opens the package of the current request.
	 */
	private void showExportVideoFinishDialog(final String packageName) {
		if (mShareMode == SHARE_SMALL_VIDEO_MODE) {
			mShareDialog.setCanceledOnTouchOutside(true);
		}

		if (mExportVideoFinishedDialog == null) {
			mExportVideoFinishedDialog = new ShareStateDialog(mContext, 107, true);
			mExportVideoFinishedDialog.setDialogTitle(Util.getStringById(R.string.str_completed));
		}

		mExportVideoFinishedDialog.setDialogCallback(new DialogCallBack() {
			@Override
			public void onclickOk() {
				startActivityByPackage(packageName);
			}

			@Override
			public void onclickCancel() {
			}
		});

		String msg = String.format(Util.getStringById(R.string.share_video_reminder), mCurSharePlatform);
		String okMsg = String.format(Util.getStringById(R.string.str_open), mCurSharePlatform);
		mExportVideoFinishedDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
		mExportVideoFinishedDialog.setBtnOkText(okMsg);
		mExportVideoFinishedDialog.setDialogMsg(msg);
		mExportVideoFinishedDialog.show();
	}

	/**
	 * Built once. Its key listener consumes every key, back included, so only disLoadingDialog
	 * closes it.
	 */
	private void showLoadingDialog() {
		if (mLoadingDailog == null) {
			mLoadingDailog = new SaveDialog.Builder(mContext).create();
			mLoadingDailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					return true;
				}
			});

			mLoadingDailog.setMessage(Util.getStringById(R.string.str_uploading));
		}

		mLoadingDailog.show();
	}

	/**
	 * Swallows IllegalArgumentException from dismiss, so a failed dismissal only logs a stack
	 * trace.
	 */
	private void disLoadingDialog() {
		try {
			if (mLoadingDailog != null && mLoadingDailog.isShowing()) {
				mLoadingDailog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the completion dialog for packageName directly; no copy is made on this path.
	 */
	private void saveMediaToGallery(boolean isShare, final String packageName) {
		showExportVideoFinishDialog(packageName);
	}

	/**
	 * Copies mShareFileUrl into the system album on a new thread while the save progress dialog
	 * shows. FileManager reports progress and completion on that thread, so each UI step is posted
	 * to mHandler.
	 */
	private void savePanoramaMediaToGallery(final boolean isShare,
			final String packageName) {
		showSavePrograssDialog();
		if (mHandler == null) {
			mHandler = new Handler();
		}

		mSaveGalleryThread = new Thread(new Runnable() {
			@Override
			public void run() {
				FileManager.getInstance().savePanoramaMediaToSystemAlbum(
						mContext, mShareFileUrl, new CopyFileCallBack() {
							@Override
							public void onFinish(int code, Object obj) {
								// On code 0, a share request opens the completion dialog for
								// packageName, while a plain save sends EXPORT_SUCCESS through
								// UIHandler.
								if (code == 0) {
									if (isShare) {
										if (packageName != null) {
											mHandler.post(new Runnable() {
												public void run() {
													showExportVideoFinishDialog(
															packageName);
												}
											});

										}
									} else {
										Message msg = new Message();
										msg.arg1 = EXPORT_SUCCESS;
										UIHandler.sendMessage(msg, ShareHelper.this);
									}
								}

								// Runs for every code, so the progress dialog also closes after a
								// failed copy.
								mHandler.post(new Runnable() {
									public void run() {
										dismissSavePrograssDialog();
									}
								});
							}

							@Override
							public void showCopyPrograss(final int percentage) {

								mHandler.post(new Runnable() {
									public void run() {
										showSavePrograss(percentage);
									}
								});
							}

						}, changeShareTypeToMediaType(), true);
			}
		});
		mSaveGalleryThread.start();
	}

	/**
	 * Share type 6 maps to media type 0; every other value, including the default 2, maps to 1.
	 */
	private int changeShareTypeToMediaType() {
		return 6 == getShareType() ? 0 : 1;
	}

	/**
	 * Linear match against aIgnorePrompt; true means the success notice is suppressed.
	 */
	private boolean isIgnorePrompt(String sName) {
		boolean isPrompt = false;
		for (int i = 0; i < aIgnorePrompt.length; i++) {
			if (sName.equals(aIgnorePrompt[i])) {
				isPrompt = true;
				break;
			}
		}

		return isPrompt;
	}

	private void shareToYoutube() {
		// save video to gallery
		saveMediaToGallery(true, "com.google.android.youtube");
	}

	/**
	 * Encodes a viewer link containing the file hash as a 200 dp square bitmap (converted to px)
	 * and shows it, or shows an error if encoding returns null; either way the loading dialog
	 * closes.
	 */
	private void generateQrcode(String fileHash) {
		if (fileHash != null) {
			Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(
					String.format("http://m.vrshare.example/activity/Hi-Tech/index.html?mono=true&from=qoocam&fileHash=%s",
							fileHash),	Util.dip2px(200), Util.dip2px(200));
			if (bitmap != null) {
				showQrcodePhoto(bitmap);
			} else {
				mNoticeViewManager.showError(Util.getStringById(R.string.str_generate_qrcode_fail));
			}

			disLoadingDialog();
		}
	}

	/**
	 * Shows the code in a 150 dp dialog anchored bottom-right with a y offset of 100. Touching
	 * outside does not close it; tapping the image does.
	 */
	private void showQrcodePhoto(Bitmap bitmap) {
		if (bitmap != null) {
			final Dialog dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
			dialog.setContentView(R.layout.dialog_photo);
			ImageView image = (ImageView) dialog.findViewById(R.id.qrcode_bitmap);
			image.setImageBitmap(bitmap);
			dialog.setCanceledOnTouchOutside(false);
			Window win = dialog.getWindow();
			LayoutParams lp = win.getAttributes();
			win.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			lp.x = 0;
			lp.y = 100;
			lp.width = Util.dip2px(150);
			lp.height = Util.dip2px(150);
			dialog.onWindowAttributesChanged(lp);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	/**
	 * Shows the loading dialog, arms the timeout and starts the upload. The manager is created
	 * once, so its callback is registered once and reused by later uploads.
	 */
	private void uploadGoogleStreetView() {
		showLoadingDialog();

		if (mGoogleServiceManager == null) {
			mGoogleServiceManager = new GoogleServiceManager(mContext);
			mGoogleServiceManager.setUploadCallBack(new UploadCallBack() {
				@Override
				public void uploadSuccess() {
					// Notices go through ThreadUtils.runOnUiThread so they run on the UI thread
					// whichever thread calls back; clearing the timeout stops the watchdog from
					// reporting a second failure.
					if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
						mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
					}

					if (mUploadDialog != null) {
						mUploadDialog.dismiss();
					}

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mNoticeViewManager.showSuccess(
									Util.getStringById(R.string.share_successfully));
						}
					});
				}

				@Override
				public void uploadProgress(int progress) {
					showUploadDialogProgress(progress);
				}

				@Override
				public void uploadFail() {
					if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
						mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
					}

					if (mUploadDialog != null) {
						mUploadDialog.dismiss();
					}

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mNoticeViewManager.showError(
									Util.getStringById(R.string.share_fail));
						}
					});
				}

				@Override
				public void startUpload() {
					showUploadDialog();
				}
			});
		}

		// Any pending timeout from an earlier attempt is cleared, so a retry gets a full 90,000 ms
		// window.
		if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
			mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
		}

		mHandler.sendEmptyMessageDelayed(GOOGLE_STREET_VIEW_TIMEOUT, TIMEOUT_TIME);

		mGoogleServiceManager.uploadPhotoToGoogleStreetView(mShareFileUrl);
	}

	/**
	 * Forwards the sign-in result to the manager. It does nothing until the first street-view
	 * upload has created the manager.
	 */
	public void handleSignInResult(Intent result) {
		if (mGoogleServiceManager != null) {
			mGoogleServiceManager.handleSignInResult(result);
		}
	}

	/**
	 * Closes the loading dialog and shows a failure only when a notice manager exists; without one
	 * it does nothing.
	 */
	public void shareGoogleStreetViewFail() {
		if (mNoticeViewManager != null) {
			if (mLoadingDailog != null) {
				mLoadingDailog.dismiss();
			}

			mNoticeViewManager.showError((Util.getStringById(R.string.share_fail)));
		}
	}

	public void setPublishState(boolean state) {
		if (mGoogleServiceManager != null) {
			mGoogleServiceManager.setPublishState(state);
		}
	}

	/**
	 * Zips the share file synchronously on the calling thread, so /x/a.jpg becomes /x/a.jpg.zip. A
	 * new thread then posts the zip as the multipart "file" field. OkHttp delivers the reply on
	 * its own thread, so UI work is posted to mHandler.
	 */
	private void upload3DPhoto() {
		showLoadingDialog();

		final String strDestPath = mShareFileUrl + ".zip";
		FileUtils.zip(mShareFileUrl, strDestPath);

		new Thread(new Runnable() {
			public void run() {
				OkHttpClient client = new OkHttpClient();
				
				File file = new File(strDestPath);
				RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
					.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
					.build();

				Request request = new Request.Builder().url(
						"http://3dphoto.vrshare.example/three/D/photo/upload/").post(requestBody).build();

				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call arg0, IOException arg1) {
						mHandler.post(new Runnable() {
							public void run() {
								mNoticeViewManager.showError(Util.getStringById(R.string.str_upload_3d_photo_fail));
								disLoadingDialog();
							}
						});
					}

					@Override
					public void onResponse(Call arg0, Response resp) throws IOException {
						// A body that is not JSON leaves strJson empty, which falls into the error
						// branch.
						String respStr = resp.body().string();
						if (respStr != null) {
							String strJson = "";
							try {
								strJson = (new JSONObject(respStr)).optString("msg", "");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Only a JSON "msg" equal to "Success" counts as success. Any other
							// reply shows an error. Either way the loading dialog closes and the
							// zip is deleted.
							if (strJson != null && strJson.equals("Success")) {
								mHandler.post(new Runnable() {
									public void run() {
										mNoticeViewManager.showSuccess(Util.getStringById(
												R.string.str_upload_3d_photo_success), 10000);
										disLoadingDialog();
										FileUtils.delFilebyName(strDestPath);
									}
								});
							} else {
								mHandler.post(new Runnable() {
									public void run() {
										mNoticeViewManager.showError(Util.getStringById(R.string.str_upload_3d_photo_fail));
										disLoadingDialog();
										FileUtils.delFilebyName(strDestPath);
									}
								});
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Uploads the share file as image/jpg from a new thread; the reply's "file_hash" is passed to
	 * generateQrcode on mHandler's thread. optString returns an empty string when the field is
	 * absent, so such a reply still yields a code.
	 */
	private void updateImage() {
		showLoadingDialog();

		new Thread(new Runnable() {
			public void run() {
				OkHttpClient client = new OkHttpClient();

				File file = new File(mShareFileUrl);
				RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
						.addFormDataPart("file", file.getName(), 
							RequestBody.create(MediaType.parse("image/jpg"), file))
						.build();

				Request request = new Request.Builder().url("https://gjh.vrshare.example/rms/v1/upload_action_2/")
					.post(requestBody).build();
	
				client.newCall(request).enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(Call arg0, IOException arg1) {
						mHandler.post(new Runnable() {
							public void run() {
								mNoticeViewManager.showError(Util.getStringById(R.string.str_generate_qrcode_fail));
								disLoadingDialog();
							}
						});
					}
	
					@Override
					public void onResponse(Call arg0, Response resp) throws IOException {
						String respStr = resp.body().string();
						if (respStr != null) {
							try {
								final String strFileHash = (new JSONObject(respStr)).optString("file_hash");
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										generateQrcode(strFileHash);
									}
								});
							} catch (JSONException e) {
								// Unparseable replies close the loading dialog with the QR failure
								// notice, the same outcome as a network failure.
								e.printStackTrace();
								mHandler.post(new Runnable() {
									public void run() {
										mNoticeViewManager.showError(Util.getStringById(R.string.str_generate_qrcode_fail));
										disLoadingDialog();
									}
								});
							}
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Type 2 passes 180 and 90 to the SDK and type 6 passes 360 and 180, both as mono; any other
	 * type shares nothing.
	 */
	private void shareToVeek() {
		switch (getShareType()) {
		case 2:
			VeeRSDK.sharePhotoToVeeR(mContext, mShareFileUrl, null, StereoType.Mono, 180, 90);	
			break;

		case 6:
			VeeRSDK.sharePhotoToVeeR(mContext, mShareFileUrl, null, StereoType.Mono, 360, 180);
			break;

		default:
			break;
		}
	}

	private void shareToDouyin() {
		saveMediaToGallery(true, "com.ss.android.ugc.aweme");
	}

	/**
	 * Type 2 shares the image through ShareSDK with this helper as listener. Type 6 goes to the
	 * completion dialog for the target app's package. Other types do nothing; the same pattern
	 * repeats in the platform methods below.
	 */
	private void shareToWhatsApp() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			// 2、获取分享平台的对象
			Platform platform = ShareSDK.getPlatform(WhatsApp.NAME);
			platform.setPlatformActionListener(this);
			// 3、执行分享
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.whatsapp");
			break;

		default:
			break;
		}
	}

	private void shareToInstargam() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			// 2、获取分享平台的对象
			Platform platform = ShareSDK.getPlatform(Instagram.NAME);
			platform.setPlatformActionListener(this);
			// 3、执行分享
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.instagram.android");
			break;

		default:
			break;
		}
	}

	/**
	 * Branches on both share type and mode. Type 2 in panorama mode and type 6 outside it run the
	 * album copy before the prompt. Type 6 in panorama mode prompts directly. Type 2 otherwise
	 * shares through ShareSDK as SHARE_IMAGE by file path.
	 */
	private void shareToFaceBook() {
		switch (getShareType()) {
		case 2:
			if (mShareMode == SHARE_PANORAMA_MODE) {
				savePanoramaMediaToGallery(true, "com.facebook.katana");
			} else {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setFilePath(mShareFileUrl);
				sp.setShareType(Platform.SHARE_IMAGE);
				Platform platform = ShareSDK.getPlatform(Facebook.NAME);
				platform.setPlatformActionListener(this);
				platform.share(sp);
			}
			break;

		case 6:
			if (mShareMode == SHARE_PANORAMA_MODE) {
				showExportVideoFinishDialog("com.facebook.katana");
			} else {
				savePanoramaMediaToGallery(true, "com.facebook.katana");
			}
			break;

		default:
			break;
		}
	}

	private void shareToSinaWeibo() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			// 2、获取分享平台的对象
			Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.setPlatformActionListener(this);
			// 3、执行分享
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.sina.weibo");
			break;

		default:
			break;
		}
	}

	private void shareToWechat() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			// 2、获取分享平台的对象
			Platform platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.setPlatformActionListener(this);
			// 3、执行分享
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.tencent.mm");
			break;

		default:
			break;
		}

	}

	private void shareToWechatMoments() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
			platform.setPlatformActionListener(this);
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.tencent.mm");
			break;

		default:
			break;
		}
	}

	private void shareToQQ() {
		switch (getShareType()) {
		case 2:
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setImagePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			// 2、获取分享平台的对象
			Platform platform = ShareSDK.getPlatform(QQ.NAME);
			platform.setPlatformActionListener(this);
			// 3、执行分享
			platform.share(sp);
			break;

		case 6:
			saveMediaToGallery(true, "com.tencent.mobileqq");
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike the other platforms, type 6 is sent through ShareSDK itself, as SHARE_VIDEO by file
	 * path.
	 */
	@SuppressWarnings("unused")
	private void shareToQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		switch (getShareType()) {
		case 2:
			sp.setImagePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_IMAGE);
			break;

		case 6:
			sp.setFilePath(mShareFileUrl);
			sp.setShareType(Platform.SHARE_VIDEO);
			break;

		default:
			break;
		}
		Platform platform = ShareSDK.getPlatform(QZone.NAME);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	/**
	 * Called by ShareSDK, so the result is moved onto UIHandler before any UI work. Platforms in
	 * aIgnorePrompt produce no message.
	 */
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		if (!isIgnorePrompt(plat.getName())) {
			Message msg = new Message();
			msg.arg1 = SUCCESS;
			msg.arg2 = action;
			msg.obj = plat;
			UIHandler.sendMessage(msg, this);
		}
	}

	/**
	 * Failures are always reported, including for platforms in aIgnorePrompt.
	 */
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = FAIL;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Without a notice manager every result is dropped silently, since every case writes to it.
	 */
	public boolean handleMessage(Message msg) {
		if (mNoticeViewManager != null) {
			switch (msg.arg1) {
			case SUCCESS: {
				// 成功
				mNoticeViewManager.showSuccess(Util.getStringById(R.string.share_successfully));
				break;
			}

			case FAIL: {
				// 失败
				mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
				break;
			}

			case CANCEL: {
				// 取消
				mNoticeViewManager.showMessage(Util.getStringById(R.string.share_cancelled));
				break;
			}

			case EXPORT_SUCCESS: {
				mNoticeViewManager.showSuccess(Util.getStringById(R.string.export_success_warning));
				break;
			}

			default:
				break;
			}
		}

		return false;
	}

	@SuppressWarnings("unused")
	private void showNotification(String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	/**
	 * A key stored with a null value still passes containsKey, so String.valueOf returns the text
	 * "null" rather than null; the other text getters behave the same way.
	 */
	public String getTitle() {
		return shareParamsMap.containsKey("title") ? String.valueOf(shareParamsMap.get("title")) : null;
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public String getTitleUrl() {
		return shareParamsMap.containsKey("titleUrl") ? String.valueOf(shareParamsMap.get("titleUrl")) : null;
	}

	public void setChangeShareTitle(boolean flag) {
		mChangeShareTitle = flag;
	}

	/**
	 * The only writer of "ShareType", always as an Integer; until it is called, getShareType
	 * returns 2.
	 */
	public void setShareType(int platform) {
		shareParamsMap.put("ShareType", platform);
	}

	public void setShareMode(int mode) {
		mShareMode = mode;
	}

	public int getShareType() {
		return shareParamsMap.containsKey("ShareType") ? (Integer) shareParamsMap.get("ShareType") : 2;
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public String getText() {
		return shareParamsMap.containsKey("text") ? String
				.valueOf(shareParamsMap.get("text")) : null;
	}

	/**
	 * Null or empty URLs are ignored, so any earlier value stays in place.
	 */
	public void setImageUrl(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			shareParamsMap.put("imageUrl", imageUrl);
		}
	}

	public String getImageUrl() {
		return shareParamsMap.containsKey("imageUrl") ? String.valueOf(shareParamsMap.get("imageUrl")) : null;
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public String getUrl() {
		return shareParamsMap.containsKey("url") ? String.valueOf(shareParamsMap.get("url")) : null;
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public String getSite() {
		return shareParamsMap.containsKey("url") ? String.valueOf(shareParamsMap.get("url")) : null;
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public String getSiteUrl() {
		return shareParamsMap.containsKey("siteUrl") ? String.valueOf(shareParamsMap.get("siteUrl")) : null;
	}

	public void setVR360Mode(boolean is360) {
		isVR360Mode = is360;
	}
	
	/**
	 * Does nothing until a panorama click has created the platform dialog; other type values are
	 * ignored.
	 */
	public void setPreview(Bitmap bmp, int type) {
		if (mPlatformShareDialog != null) {
			switch (type) {
			case SHARE_SCREEN_SHOT:
					mPlatformShareDialog.setScreenShotBitmap(bmp);
				break;
			case SHARE_VR_MEDIA:
					mPlatformShareDialog.setVrMediaBitmap(bmp);
				break;
			}
		}
	}

	/**
	 * Defaults to the generic share-to text. Panorama mode chooses by share type 2 versus any
	 * other and by 360 versus non-360 mode; for example, type 6 with isVR360Mode false selects
	 * str_share_3D_video.
	 */
	public String getShareTitle() {
		String title = Util.getStringById(R.string.share_to);
		switch (mShareMode) {
			case SHARE_PICTURE_MODE:
				title = Util.getStringById(R.string.str_share_screen_photo);
				break;
			case SHARE_VEDIO_MODE:
				title = Util.getStringById(R.string.str_share_screen_video);
				break;
			case SHARE_PANORAMA_MODE:
				if (getShareType() == 2) {
					title = isVR360Mode ? Util.getStringById(R.string.str_share_360_photo)
							: Util.getStringById(R.string.str_share_3D_photo);
				} else {
					title = isVR360Mode ? Util.getStringById(R.string.str_share_360_video)
							: Util.getStringById(R.string.str_share_3D_video);
				}
				break;
			default:
				break;
		}

		return title;
	}

	public void startActivityByPackage(String pkgName) {
		Intent intent = new Intent();
		if (pkgName != null && pkgName.equals(ALBUM_PACKAGE)) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("image/*");
		} else {
			intent = mContext.getPackageManager().getLaunchIntentForPackage(pkgName); // 得到包名为packageName应用程序的启动Intent
		}

		if (intent != null) {
			mContext.startActivity(intent);
		}
	}
}
