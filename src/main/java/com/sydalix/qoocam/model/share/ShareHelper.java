/*
 * Drives sharing of photos and videos from an Activity: show() builds a ShareDialog whose grid
 * clicks store the chosen platform in mCurSharePlatform, then either open a PlatformShareDialog
 * (panorama style) or call shareToPlatform directly. shareToPlatform checks the network and
 * dispatches on that platform to an export-finished prompt that launches an app, an album copy, a
 * third-party SDK share, or an OkHttp upload on a worker thread, then records a usage point.
 * Worker results come back through mHandler, which also carries the 90-second street-view timeout.
 * Share settings live in fields and shareParamsMap, so setters such as setShareFileUrl,
 * setShareType, setShareMode and setVR360Mode must run before show() or the share call that reads
 * them.
 */
package com.sydalix.qoocam.model.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.sydalix.common.util.LogU;
import com.sydalix.common.util.QRCodeUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.account.thirdparty.BaiduVRSingleton;
import com.sydalix.qoocam.model.account.thirdparty.KwaiSocialSingleton;
import com.sydalix.qoocam.model.camera.connect.HiWifiManager;
import com.sydalix.qoocam.model.common.IntegerCallback;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.streetview.GoogleServiceManager;
import com.sydalix.qoocam.model.util.AppUtil;
import com.sydalix.qoocam.model.util.FillingPointUtil;
import com.sydalix.qoocam.ui.view.dialog.PlatformShareDialog;
import com.sydalix.qoocam.ui.view.dialog.ProgressDialog;
import com.sydalix.qoocam.ui.view.dialog.SaveDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareDialog;
import com.sydalix.qoocam.ui.view.dialog.ShareStateDialog;
import com.sydalix.qoocam.ui.view.viewutil.NoticeViewManager;
import com.velotech.sdk.share.VeeRSDK;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper implements Handler.Callback {

    /**
     * Values stored under the "ShareType" key by setShareType and returned by getShareType;
     * getShareType falls back to SHARE_TYPE_3D when nothing was stored.
     */
    private static final int SHARE_TYPE_VR360 = 0;
    private static final int SHARE_TYPE_3D = 1;
    /**
     * Modes passed to show(int) and setShareMode; SHARE_PANORAMA_MODE routes grid clicks to the
     * PlatformShareDialog, and SHARE_SMALL_VIDEO_MODE stops the share dialog from closing on
     * outside touches until an export-finished prompt is shown.
     */
    public static final int SHARE_PICTURE_MODE = 100;
    public static final int SHARE_VIDEO_MODE = 101;

    public static final int SHARE_PANORAMA_MODE = 102;
    public static final int SHARE_SMALL_VIDEO_MODE = 103;

    /**
     * Preview and export kinds: setPreview uses them to pick which cover to store, and
     * shareToPlatform treats an export type of SHARE_VR_MEDIA as 3D media when recording a usage
     * point.
     */
    public static final int SHARE_SCREEN_SHOT = 200;
    public static final int SHARE_VR_MEDIA = 201;

    /**
     * Result codes read from Message.arg1 in handleMessage; each picks one notice text.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int CANCEL = 3;
    public static final int EXPORT_SUCCESS = 4;
    private static final int TIMEOUT_TIME = 90000;// 90S

    // 要分享的文件路径
    private String mShareFilePath = null;

    /**
     * When true, every panorama-style click forces the platform dialog to 2D-only media, whatever
     * platform was chosen.
     */
    private boolean onlyAllowShare2D;

    private HiWifiManager mWifiManager;

    private NoticeViewManager mNoticeViewManager;

    private static final String TAG = "ShareHelper";

    /**
     * Set only by the first show(int) call, because it is assigned only while mShareDialog is
     * still null; later show calls keep the first style.
     */
    private int mDialogStyle = SHARE_PICTURE_MODE; // 分享类型

    /**
     * When true, show() replaces any title taken from shareParamsMap with getShareTitle().
     */
    private boolean mChangeShareTitle;

    private ShareDialog.ShareDialogCallBack mShareDialogCallBack = null;

    private Activity mContext = null;

    /**
     * Key of the platform last clicked in the grid, compared with ShareItem.Text constants by
     * shareToPlatform and the upload-cancel button; starts empty so those equals calls never run
     * on null.
     */
    private String mCurSharePlatform = "";

    /**
     * When true, every show() call puts a warning on mNoticeViewManager, which must already exist
     * by then.
     */
    private boolean mShowExportCompleteFlag;

    // 分享dialog
    private ShareDialog mShareDialog = null;

    // 分享时候获取参数的地方
    private HashMap<String, Object> shareParamsMap;

    /**
     * Time in milliseconds of the last accepted grid click, used by the 3-second click guard in
     * show().
     */
    private long mLastTime = 0;

    /**
     * Worker that copies the panorama to the album; the save-progress cancel button interrupts it
     * and drops the reference.
     */
    private Thread mSaveGalleryThread;

    // 保存图库的进度对话框
    private ProgressDialog mSaveProgress;

    /**
     * Upload progress dialog shared by the street-view and ShareItem.Text.KWAI uploads; created
     * once and reset to 0 every time it is shown.
     */
    private ProgressDialog mUploadDialog;

    private ShareStateDialog mNoInternetDialog;

    private ShareStateDialog mExportVideoFinishedDialog;

    /**
     * Read by getShareTitle, share2Kwai for its cover and caption, and the small-video
     * outside-touch handling; defaults to picture mode.
     */
    private int mShareMode = SHARE_PICTURE_MODE;

    /**
     * Combined with the media type by getShareVrMediaType and getShareTitle to choose between the
     * 360 and 3D variants.
     */
    private boolean isVR360Mode = true;// 默认全景模式

    private boolean isMoreSelfMode = false;

    private PlatformShareDialog mPlatformShareDialog;

    private PlatformShareDialog.PlatformExportCallBack mPlatformExportCallBack;

    private String mProxyEditVideoPath;

    /**
     * Handed to the platform dialog on every panorama-style click.
     */
    private boolean mIs8KVideo = false;

    /**
     * Covers passed to the ShareItem.Text.KWAI upload: mPanoCover in panorama mode and m2DCover
     * otherwise; filled by setPreview or setCoverBitmap.
     */
    private Bitmap mPanoCover;
    private Bitmap m2DCover;

    private static final String BAIDU_VR_PLATFORM_URL = "https://penglai.baidu.com";
    private String mBaiduVRShareTaskId;

    /**
     * Maps each share item key to the package of the app it opens, or to a placeholder where no
     * app is launched; filled by initSharePlatformMap.
     */
    private Map<String, String> sharePlatform = new HashMap<>();

    /**
     * When false, grid clicks only ask mPlatformExportCallBack for a screenshot preview and share
     * nothing.
     */
    private boolean mPlatformShareDialogShow = true;

    private boolean mShowEgoPlatform = false;

    private boolean mIsConnect = false;

    /**
     * what code of the delayed message that ends a street-view upload running too long.
     */
    private static final int GOOGLE_STREET_VIEW_TIMEOUT = 202;

    private GoogleServiceManager mGoogleServiceManager;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs ShareHelper; worker-thread results are posted through it. Its one handled
     * message, GOOGLE_STREET_VIEW_TIMEOUT, closes the loading and upload dialogs and shows the
     * failure notice once the 90-second delay set in uploadGoogleStreetView runs out.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == GOOGLE_STREET_VIEW_TIMEOUT) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                }
                mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
            }
        };
    };

    // 支持全景媒体分享的平台
    private String[] aPanoramaVideoFilter = {ShareItem.Text.YOUTUBE, ShareItem.Text.FACEBOOK,
            ShareItem.Text.ALBUM, ShareItem.Text.VEEK, ShareItem.Text.GENERATE_QRCODE,
            ShareItem.Text.YUN_720, ShareItem.Text.GOOGLE_STREET_VIEW, ShareItem.Text.KWAI};

    // 仅支持360分享的平台
    private String[] aOnly360Platform = {ShareItem.Text.VEEK, ShareItem.Text.GENERATE_QRCODE,
            ShareItem.Text.YUN_720, ShareItem.Text.GOOGLE_STREET_VIEW};

    private SaveDialog mLoadingDialog;

    /**
     * Marker name, not a package: startActivityByPackage opens the gallery intent when it receives
     * this value.
     */
    private String ALBUM_PACKAGE = "album";

    /**
     * Applied to the platform dialog only when that dialog is first created, so later changes do
     * not reach an existing dialog.
     */
    private int platformChooseVisible = View.VISIBLE;

    /**
     * Needs an Activity because dialogs, intents and the notice view all use it; the platform map
     * is filled right away.
     */
    public ShareHelper(Activity context, ShareDialog.ShareDialogCallBack cb) {
        mContext = context;
        LogU.d(TAG, context.getClass().getSimpleName());
        mWifiManager = new HiWifiManager(context);
        mShareDialogCallBack = cb;
        shareParamsMap = new HashMap<String, Object>();
        initSharePlatformMap();
    }

    /**
     * Public and safe to repeat in effect: another call puts the same keys and values back.
     * ShareItem.Text.WECHAT and ShareItem.Text.MOMENTS map to the same package.
     */
    public void initSharePlatformMap() {
        sharePlatform.put(ShareItem.Text.FACEBOOK, "com.facebook.katana");
        sharePlatform.put(ShareItem.Text.INSTARGAM, "com.instagram.android");
        sharePlatform.put(ShareItem.Text.WHATSAPP, "com.whatsapp");
        sharePlatform.put(ShareItem.Text.WECHAT, "com.tencent.mm");
        sharePlatform.put(ShareItem.Text.MOMENTS, "com.tencent.mm");
        sharePlatform.put(ShareItem.Text.SINAWEIBO, "com.sina.weibo");
        sharePlatform.put(ShareItem.Text.QQ, "com.tencent.mobileqq");
        sharePlatform.put(ShareItem.Text.YOUTUBE, "com.google.android.youtube");
        sharePlatform.put(ShareItem.Text.DOUYIN, "com.ss.android.ugc.aweme");
        sharePlatform.put(ShareItem.Text.VEEK, "no need");
        sharePlatform.put(ShareItem.Text.GENERATE_QRCODE, "no need");
        sharePlatform.put(ShareItem.Text.PHOTO_3D, "no need");
        sharePlatform.put(ShareItem.Text.GOOGLE_STREET_VIEW, "GOOGLE_STREET_VIEW");
        sharePlatform.put(ShareItem.Text.YUN_720, "com.seven.two.zero.yun");
        sharePlatform.put(ShareItem.Text.ALBUM, "no need");
        sharePlatform.put(ShareItem.Text.KWAI, "com.smile.gifmaker");
    }

    /**
     * Returns the live map, so a caller that changes it changes this helper's map.
     */
    public Map<String, String> getSharePlatform() {
        return sharePlatform;
    }

    public void setPlatformShareDialogShow(boolean flag) {
        mPlatformShareDialogShow = flag;
    }

    public void setShowEgoPlatform(boolean flag) {
        mShowEgoPlatform = flag;
    }

    public void setIsConnect(boolean flag) {
        mIsConnect = flag;
    }

    /**
     * 设置要分享的文件路径
     *
     * @param fileUrl
     */
    public void setShareFileUrl(String fileUrl) {
        mShareFilePath = fileUrl;
    }

    public void setShowExportCompleteFlag(boolean flag) {
        mShowExportCompleteFlag = flag;
    }

    /**
     * Creates the notice manager only once; later calls, and calls with a null list, keep the
     * existing one.
     */
    public void setNoticeView(ListView listview) {
        if (listview != null && mNoticeViewManager == null) {
            mNoticeViewManager = new NoticeViewManager(mContext, listview);
        }
    }

    public void setOnlyAllowShare2D(boolean onlyAllow2D) {
        onlyAllowShare2D = onlyAllow2D;
    }

    /**
     * Dismisses the loading dialog first so the upload dialog takes its place. The cancel button
     * reads mCurSharePlatform when tapped, so the one instance cancels whichever upload is
     * current: the street-view upload plus its pending timeout, or the ShareItem.Text.KWAI share;
     * the cancelled notice appears for any platform when a notice manager exists.
     */
    private void showUploadDialog() {
        dismissLoadingDialog();
        if (mUploadDialog == null) {
            mUploadDialog = new ProgressDialog(mContext);
            mUploadDialog.setTitleText(Util.getStringById(R.string.str_uploading));
            mUploadDialog.setButtonText(Util.getStringById(R.string.str_cancle_upload));
            mUploadDialog.setButtonListener(() -> {
                if (mCurSharePlatform.equals(ShareItem.Text.GOOGLE_STREET_VIEW)) {
                    if (mGoogleServiceManager != null) {
                        mGoogleServiceManager.cancle();
                    }
                    if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
                        mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
                    }
                } else if (mCurSharePlatform.equals(ShareItem.Text.KWAI)) {
                    KwaiSocialSingleton.getInstance().cancelShare(true);
                }
                if (null != mNoticeViewManager) {
                    mNoticeViewManager.showMessage(Util.getStringById(R.string.share_cancelled));
                }
            });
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
     * Cancelling interrupts the album-copy thread and deletes the file of the same name under
     * FileUtils.QOOCAM_DIR_DCIM_PRIVATE. Example: sharing /x/a.mp4 deletes QOOCAM_DIR_DCIM_PRIVATE
     * + "a.mp4" if it exists.
     */
    private void showSaveProgressDialog() {
        if (mSaveProgress == null) {
            mSaveProgress = new ProgressDialog(mContext);
            mSaveProgress.setTitleText(Util.getStringById(R.string.str_uploading));
            mSaveProgress.setButtonListener(() -> {
                // 中断线程，并删除保存的片源。
                if (mSaveGalleryThread != null && mSaveGalleryThread.isAlive()) {
                    mSaveGalleryThread.interrupt();
                    mSaveGalleryThread = null;
                }
                File file = new File(mShareFilePath);
                String fileName = file.getName();
                String destFfilePath = FileUtils.QOOCAM_DIR_DCIM_PRIVATE + fileName;
                File destFile = new File(destFfilePath);
                if (destFile.exists()) {
                    destFile.delete();
                }
            });
        }
        mSaveProgress.setProgress(0);
        mSaveProgress.show();
    }

    private void dismissSaveProgressDialog() {
        if (mSaveProgress != null) {
            mSaveProgress.dismiss();
        }
    }

    private void showSaveProgress(int progress) {
        if (mSaveProgress != null) {
            mSaveProgress.setProgress(progress);
        }
    }

    /**
     * Builds the share dialog and its listeners only on the first call; every call then refreshes
     * media type, modes, file path, callback and title before showing. Title order: a non-empty
     * "title" from shareParamsMap goes in first, then getShareTitle() replaces it when
     * mChangeShareTitle is set. In video style the dialog's own notice view becomes the notice
     * target if none was set yet.
     */
    public void show(int mode) {
        if (mShareDialog == null) {
            mDialogStyle = mode;
            mShareDialog = new ShareDialog(mContext, mode);

            mShareDialog.setOnDismissListener((dialog) -> {
                if (mShareDialogCallBack != null) {
                    mShareDialogCallBack.dismissDialog();
                }
            });
            // Clicks less than 3000 ms after the last accepted one are dropped. Example: with a
            // click accepted at 1000, one at 3500 is ignored (2500 < 3000) and one at 4000 is
            // accepted.
            mShareDialog.setGridViewOnItemClickListener((parent, view, position, id) -> {
                long curTime = System.currentTimeMillis();
                if (curTime - mLastTime < 3000) {// 3S间隔点击
                    return;
                }
                mLastTime = curTime;

                // Each grid item is a map whose "shareitem_text" entry holds the ShareItem.Text
                // key of the platform.
                HashMap<String, Object> hashMap = (HashMap<String, Object>) parent.getItemAtPosition(position);
                String type = (String) hashMap.get("shareitem_text");
                mCurSharePlatform = type;

                LogU.i(TAG, "show --00--mDialogStyle=" + mDialogStyle);
                if (!mPlatformShareDialogShow) {
                    mPlatformExportCallBack.getSharePreview(mCurSharePlatform, SHARE_SCREEN_SHOT);
                    return;
                } else if (mDialogStyle == SHARE_PANORAMA_MODE) {
                    LogU.i(TAG, "show --11--");
                    if (!ShareItem.Text.PHOTO_3D.equals(mCurSharePlatform)) {
                        LogU.i("mBtnSave NOT PHOTO_3D");
                        LogU.i(TAG, "show --22--");
                        // The platform dialog is created once and reused, and reuse clears its
                        // previous preview. Caption editing is turned on here only when the
                        // platform is ShareItem.Text.KWAI.
                        if (mPlatformShareDialog == null) {
                            mPlatformShareDialog = new PlatformShareDialog(mContext);
                            mPlatformShareDialog.setLayoutPlatformChooseVisible(platformChooseVisible);
                        } else {
                            mPlatformShareDialog.resetPreview();
                        }
                        if (ShareItem.Text.KWAI.equals(mCurSharePlatform)) {
                            mPlatformShareDialog.setShowCaptionEditor(true);
                        }
                        mPlatformShareDialog.setPlatformExportCallback(mPlatformExportCallBack);
                        mPlatformShareDialog.setCurPlatformName(mCurSharePlatform);
                        // With onlyAllowShare2D set the platform does not decide; otherwise the
                        // two filter arrays do, and the 360-only flag is not touched in the
                        // 2D-only branch.
                        if (onlyAllowShare2D) {
                            mPlatformShareDialog.setOnlyShare2DMedia(true);
                        } else {
                            mPlatformShareDialog.setOnlyShare2DMedia(onlyAllowShare2DMedia(mCurSharePlatform));
                            mPlatformShareDialog.setOnlyShare360Media(onlyAllowShare360Media(mCurSharePlatform));
                        }
                        LogU.i(TAG, "show --44--");
                        mPlatformShareDialog.setShareVrMediaType(getShareVrMediaType());
                        if (mProxyEditVideoPath != null) {
                            LogU.i(TAG, "show --55--mProxyEditVideoPath=" + mProxyEditVideoPath);
                            mPlatformShareDialog.setProxyEditVideoPath(mProxyEditVideoPath);
                        }
                        mPlatformShareDialog.set8kVideo(mIs8KVideo);
                        mPlatformShareDialog.show();
                        mShareDialog.dismiss();
                    } else {
                        // For ShareItem.Text.PHOTO_3D the share dialog closes and the callback
                        // handles the 3D photo; with no callback the dialog stays open and nothing
                        // happens.
                        LogU.i("mBtnSave is PHOTO_3D");
                        LogU.i(TAG, "show --33--");
                        if (mShareDialogCallBack != null) {
                            mShareDialog.dismiss();
                            mShareDialogCallBack.share3DPhoto();
                        }
                    }
                } else {
                    // Every other dialog style shares straight away to the clicked platform.
                    LogU.i(TAG, "show --22--");
                    shareToPlatform();
                }
            });
        }

        // These setters run on every call, so state changed between show() calls reaches the
        // existing dialog.
        mShareDialog.setMediaType(changeShareTypeToMediaType());
        mShareDialog.setVR360Mode(isVR360Mode);
        mShareDialog.setMoreSelfMode(isMoreSelfMode);
        mShareDialog.setIsShareEgoPlatform(mShowEgoPlatform, mIsConnect);
        mShareDialog.setShareMode(mShareMode);
        mShareDialog.setShareFileUrl(mShareFilePath);
        mShareDialog.setDialogCallBack(mShareDialogCallBack);
        if (shareParamsMap.containsKey("title") && !shareParamsMap.get("title").toString().isEmpty()) {
            mShareDialog.setShareTitle(shareParamsMap.get("title").toString());
        }
        LogU.i(TAG, "mShareFilePath=" + mShareFilePath);
        if (mChangeShareTitle) {
            mShareDialog.setShareTitle(getShareTitle());
        }
        if (!mShareDialog.isShowing()) {
            mShareDialog.show();
        }
        if (mDialogStyle == SHARE_VIDEO_MODE) {
            setNoticeView(mShareDialog.getNoticeView());
        }
        // Needs mNoticeViewManager to exist, from setNoticeView or the video-style step above.
        if (mShowExportCompleteFlag) {
            mNoticeViewManager.showWarning(Util.getStringById(R.string.export_photo_album));
        }
        // Small-video mode blocks closing by outside touch; showExportVideoFinishDialog turns it
        // back on.
        if (mShareMode == SHARE_SMALL_VIDEO_MODE) {
            mShareDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 分享视频的编辑视频
     */
    public void setProxyEditVideoPath(String proxyEditVideoPath) {
        mProxyEditVideoPath = proxyEditVideoPath;
    }

    /**
     * 分享视频是否是8k视频
     */
    public void set8kVideo(boolean is8K) {
        mIs8KVideo = is8K;
    }

    /**
     * Returns false only for platforms in aPanoramaVideoFilter; any other name, null included,
     * gives true. Example: ShareItem.Text.YOUTUBE gives false, ShareItem.Text.WECHAT gives true.
     */
    public boolean onlyAllowShare2DMedia(String platformName) {
        for (String media : aPanoramaVideoFilter) {
            if (media.equals(platformName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only for names in aOnly360Platform; null gives false.
     */
    public boolean onlyAllowShare360Media(String platformName) {
        for (String media : aOnly360Platform) {
            if (media.equals(platformName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Traces getShareType and isVR360Mode: 3D media with 360 mode off gives 4; 360 media gives 0
     * with 360 mode on and 1 with it off; 3D media with 360 mode on falls through to 2.
     * changeShareTypeToMediaType returns only 0 or 1, so the final return covers just that
     * 3D-with-360 case.
     */
    private int getShareVrMediaType() {
        if (changeShareTypeToMediaType() == SHARE_TYPE_3D) {
            if (!isVR360Mode) {
                return 4;
            }
        } else if (changeShareTypeToMediaType() == SHARE_TYPE_VR360) {
            if (isVR360Mode) {
                return 0;
            }
            return 1;
        }
        return 2;
    }

    public void setPlatformExportCallBack(PlatformShareDialog.PlatformExportCallBack cb) {
        mPlatformExportCallBack = cb;
    }

    /**
     * Built once; its retry button reruns shareToPlatform with whatever platform mCurSharePlatform
     * then holds, which repeats the network check.
     */
    private void showNoNetworkDialog() {
        if (mNoInternetDialog == null) {
            mNoInternetDialog = new ShareStateDialog(mContext, ShareStateDialog.FAILED_STYLE, true);
            mNoInternetDialog.setDialogTitle(Util.getStringById(R.string.no_internet));
            mNoInternetDialog.setDialogMsg(Util.getStringById(R.string.make_sure_connect_internet));

            mNoInternetDialog.setBtnOkText(Util.getStringById(R.string.try_again));
            mNoInternetDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
            mNoInternetDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {

                @Override
                public void onClickOk() {
                    shareToPlatform();
                }

                @Override
                public void onClickCancel() {
                }
            });
        }
        mNoInternetDialog.show();
    }

    /**
     * Every platform except ShareItem.Text.ALBUM needs mWifiManager to report availability, else
     * the no-network dialog appears and nothing is shared. A platform with no matching branch only
     * gets the platform dialog closed.
     */
    public void shareToPlatform() {
        if (!mCurSharePlatform.equals(ShareItem.Text.ALBUM) && !mWifiManager.checkWifiIsAvailable()) {
            showNoNetworkDialog();
            return;
        }
        // Stays null for ShareItem.Text.VEEK, GENERATE_QRCODE and PHOTO_3D, so those shares record
        // no usage point.
        String onlineTag = null;
        if (mCurSharePlatform.equals(ShareItem.Text.BILIBILI)) {
            saveMediaToGallery(true, "tv.danmaku.bili");
            onlineTag = "bilibili";
        } else if (mCurSharePlatform.equals(ShareItem.Text.WECHAT)) {
            shareToWechat();
            onlineTag = "wechat";
        } else if (mCurSharePlatform.equals(ShareItem.Text.QQ)) {
            shareToQQ();
            onlineTag = "qq";
        } else if (mCurSharePlatform.equals(ShareItem.Text.SINAWEIBO)) {
            shareToSinaWeibo();
            onlineTag = "weibo";
        } else if (mCurSharePlatform.equals(ShareItem.Text.FACEBOOK)) {
            // ShareItem.Text.FACEBOOK goes straight to the export-finished prompt for its package.
            showExportVideoFinishDialog("com.facebook.katana");
            onlineTag = "facebook";
        } else if (mCurSharePlatform.equals(ShareItem.Text.INSTARGAM)) {
            shareToInstargam();
            onlineTag = "ins";
        } else if (mCurSharePlatform.equals(ShareItem.Text.WHATSAPP)) {
            shareToWhatsApp();
            onlineTag = "whatsapp";
        } else if (mCurSharePlatform.equals(ShareItem.Text.MOMENTS)) {
            shareToWechatMoments();
            onlineTag = "moments";
        } else if (mCurSharePlatform.equals(ShareItem.Text.ALBUM)) {
            saveMediaToGallery(false, ALBUM_PACKAGE);
            onlineTag = "gallery";
        } else if (mCurSharePlatform.equals(ShareItem.Text.YOUTUBE)) {
            shareToYoutube();
            onlineTag = "youtube";
        } else if (mCurSharePlatform.equals(ShareItem.Text.DOUYIN)) {
            shareToDouyin();
            onlineTag = "douyin";
        } else if (mCurSharePlatform.equals(ShareItem.Text.VEEK)) {
            shareToVeek();
        } else if (mCurSharePlatform.equals(ShareItem.Text.GENERATE_QRCODE)) {
            updateImage();
        } else if (mCurSharePlatform.equals(ShareItem.Text.PHOTO_3D)) {
            upload3DPhoto();
        } else if (mCurSharePlatform.equals(ShareItem.Text.GOOGLE_STREET_VIEW)) {
            uploadGoogleStreetView();
            onlineTag = "google";
        }  else if (mCurSharePlatform.equals(ShareItem.Text.YUN_720)) {
            // ShareItem.Text.YUN_720 is the only branch here that copies a panorama to the album
            // on a worker thread before prompting.
            savePanoramaMediaToGallery(true, "com.seven.two.zero.yun");
            onlineTag = "720yun";
        } else if (mCurSharePlatform.equals(ShareItem.Text.KWAI)) {
            share2Kwai();
            onlineTag = "kuaishou";
        }
        if (onlineTag != null) {
            // Without a platform dialog the export type stays SHARE_SCREEN_SHOT, so the point is
            // recorded as non-3D.
            int exportType = SHARE_SCREEN_SHOT;
            if (mPlatformShareDialog != null) {
                exportType = mPlatformShareDialog.getCurExportType();
            }
            boolean is3DMedia = exportType == SHARE_VR_MEDIA;
            FillingPointUtil.addPointForShare(getShareType(), is3DMedia, onlineTag);
        }
        if (mPlatformShareDialog != null && mPlatformShareDialog.isShowing()) {
            mPlatformShareDialog.dismiss();
        }
    }

    /**
     * 显示导出完成对话框，点击确定后打开对应的应用。
     *
     * @param appPackageName 要打开的应用包名
     */
    private void showExportVideoFinishDialog(String appPackageName) {
        // Undoes the outside-touch lock that show() sets in small-video mode; relies on
        // mShareDialog having been built by show().
        if (mShareMode == SHARE_SMALL_VIDEO_MODE) {
            mShareDialog.setCanceledOnTouchOutside(true);
        }
        if (mExportVideoFinishedDialog == null) {
            mExportVideoFinishedDialog = new ShareStateDialog(mContext, ShareStateDialog.SUCCESS_STYLE, true);
            mExportVideoFinishedDialog.setDialogTitle(Util.getStringById(R.string.str_completed));
        }
        // The callback is replaced on every call, so OK launches the package passed this time even
        // though the dialog itself is reused.
        mExportVideoFinishedDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
            @Override
            public void onClickOk() {
                startActivityByPackage(appPackageName);
            }

            @Override
            public void onClickCancel() {
            }
        });
        // Both texts are format strings filled with the platform key from mCurSharePlatform.
        String mSharedText = String.format(Util.getStringById(R.string.share_video_reminder), mCurSharePlatform);
        String mOpenAppText = String.format(Util.getStringById(R.string.str_open), mCurSharePlatform);

        mExportVideoFinishedDialog.setBtnCancelText(Util.getStringById(R.string.cancel));
        mExportVideoFinishedDialog.setBtnOkText(mOpenAppText);
        mExportVideoFinishedDialog.setDialogMsg(mSharedText);
        mExportVideoFinishedDialog.show();
    }

    /**
     * 显示上传中对话框
     *
     * @param message 信息提示
     */
    private void showLoadingDialog(String message) {
        // Built once; the key listener consumes every key, back included, so only code can close
        // it.
        if (mLoadingDialog == null) {
            mLoadingDialog = new SaveDialog.Builder(mContext).create();
            mLoadingDialog.setOnKeyListener((dialog, keyCode, event) -> {
                return true;// 禁止所有按键
            });
        }
        mLoadingDialog.setMessage(message);
        mLoadingDialog.show();
    }

    /**
     * Closes only a showing dialog; an IllegalArgumentException from dismiss is printed and
     * swallowed so callers keep running.
     */
    private void dismissLoadingDialog() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies nothing itself: it only shows the export-finished prompt that offers to open
     * appPackageName.
     */
    private void saveMediaToGallery(boolean needOpenApp, String appPackageName) {
        showExportVideoFinishDialog(appPackageName);
    }

    /**
     * Shows the save dialog, then copies mShareFilePath to the system album on a new thread.
     * FileManager callbacks are posted through mHandler so dialog changes run on its looper. The
     * progress dialog closes on every finish, and the export prompt appears only for resultCode 0
     * with needOpenApp true and a non-null package.
     */
    private void savePanoramaMediaToGallery(boolean needOpenApp, String appPackageName) {
        showSaveProgressDialog();

        if (mHandler == null) {
            mHandler = new Handler();
        }

        mSaveGalleryThread = new Thread(() -> {
            FileManager.getInstance().savePanoramaMediaToSystemAlbum(mContext, mShareFilePath, new FileManager.CopyFileCallBack() {
                @Override
                public void onFinish(int resultCode, Object data) {
                    if (resultCode == 0) {
                        // save gallery success
                        if (needOpenApp) {// 立即分享
                            if (appPackageName != null) {
                                mHandler.post(() -> showExportVideoFinishDialog(appPackageName));
                            }
                        } else {
                            android.os.Message msg = new android.os.Message();
                            msg.arg1 = EXPORT_SUCCESS;
                        }
                    }
                    mHandler.post(() -> dismissSaveProgressDialog());
                }

                @Override
                public void showCopyProgress(int percent) {
                    mHandler.post(() -> showSaveProgress(percent));
                }
            }, changeShareTypeToMediaType(), true);
        });
        mSaveGalleryThread.start();
    }

    /**
     * Maps SHARE_TYPE_VR360 to 0 and any other share type to 1; with no type set, getShareType
     * gives SHARE_TYPE_3D, so the result is 1.
     */
    private int changeShareTypeToMediaType() {
        return getShareType() == SHARE_TYPE_VR360 ? 0 : 1;
    }

    private void shareToYoutube() {
        saveMediaToGallery(true, "com.google.android.youtube");
    }

    /**
     * Does nothing for a null hash. Otherwise fills the hash into the URL template and renders a
     * 200 dp square code; the loading dialog closes whether or not a bitmap came back. An empty
     * hash still gives a URL ending in fileHash=.
     */
    private void generateQrcode(String fileHash) {
        if (fileHash != null) {
            String downloadUrlTemplate = "http://m.vrshare.example/activity/Hi"
                    + "-Tech/index.html?mono=true&from=qoocam&fileHash=%s";
            String qrCodeUrl = String.format(downloadUrlTemplate, fileHash);
            Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(qrCodeUrl, Util.dp2px(200), Util.dp2px(200));
            if (bitmap != null) {
                showQrcodePhoto(bitmap);
            } else {
                mNoticeViewManager.showError(Util.getStringById(R.string.str_generate_qrcode_fail));
            }
            dismissLoadingDialog();
        }
    }

    /**
     * Shows the code in a 150 dp dialog pinned to the bottom right, 100 px above the edge; tapping
     * the image closes it, outside taps do not.
     */
    private void showQrcodePhoto(Bitmap bitmap) {
        if (bitmap != null) {
            final Dialog dialog = new Dialog(mContext, R.style.edit_AlertDialog_style);
            dialog.setContentView(R.layout.dialog_photo);
            final ImageView imageView = (ImageView) dialog.findViewById(R.id.qrcode_bitmap);
            imageView.setImageBitmap(bitmap);

            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            lp.x = 0;
            lp.y = 100;
            lp.width = Util.dp2px(150);
            lp.height = Util.dp2px(150);
            dialog.onWindowAttributesChanged(lp);
            imageView.setOnClickListener((v) -> dialog.dismiss());
            dialog.show();
        }
    }

    /**
     * Shows the loading dialog, arms a 90-second timeout and starts the upload. The manager and
     * its callback are made once and reused. startUpload swaps the loading dialog for the upload
     * dialog; success and failure both clear the pending timeout before closing dialogs, and their
     * notices run on the UI thread through ThreadUtils.
     */
    private void uploadGoogleStreetView() {
        showLoadingDialog(Util.getStringById(R.string.str_loading));
        if (mGoogleServiceManager == null) {
            mGoogleServiceManager = new GoogleServiceManager(mContext);
            mGoogleServiceManager.setUploadCallBack(new GoogleServiceManager.UploadCallBack() {

                @Override
                public void uploadProgress(int progress) {
                    showUploadDialogProgress(progress);
                }

                @Override
                public void uploadSuccess() {
                    if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
                        mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
                    }
                    if (mUploadDialog != null) {
                        mUploadDialog.dismiss();
                    }
                    ThreadUtils.runOnUiThread(()->{
                        mNoticeViewManager.showSuccess(Util.getStringById(R.string.share_successfully));
                    });
                }

                @Override
                public void uploadFail() {
                    if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
                        mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
                    }
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    if (mUploadDialog != null) {
                        mUploadDialog.dismiss();
                    }
                    ThreadUtils.runOnUiThread(()->{
                        mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
                    });

                }

                @Override
                public void startUpload() {
                    showUploadDialog();
                }
            });
        }

        // Clearing first keeps at most one timeout pending when an upload is started again.
        if (mHandler.hasMessages(GOOGLE_STREET_VIEW_TIMEOUT)) {
            mHandler.removeMessages(GOOGLE_STREET_VIEW_TIMEOUT);
        }
        mHandler.sendEmptyMessageDelayed(GOOGLE_STREET_VIEW_TIMEOUT, 90000);

        mGoogleServiceManager.uploadPhotoToGoogleStreetView(mShareFilePath);
    }

    /**
     * Binds first when not yet bound; a successful bind shows a notice and calls this method
     * again, which then finds the binding and shows the loading dialog. A bind failure with code
     * -1 shows the connect-to-internet message, any other code the bind error.
     */
    private void share2BaiduVR() {
        final IntegerCallback callback = new IntegerCallback() {
            @Override
            public void onSuccess() {
                mNoticeViewManager.showSuccess(Util.getStringById(R.string.bind_successfully));
                dismissLoadingDialog();
                share2BaiduVR();
            }

            @Override
            public void onFailed(Integer errorCode) {
                super.onFailed(errorCode);
                LogU.i(TAG, "share2BaiduVR errCode=" + errorCode);
                dismissLoadingDialog();
                if (errorCode != -1) {
                    mNoticeViewManager.showError(Util.getStringById(R.string.bind_error));
                } else {
                    mNoticeViewManager.showError(
                            Util.getStringById(R.string.make_sure_connect_internet)
                    );
                }
            }
        };

        if (!BaiduVRSingleton.getInstance().isBound()) {
            showLoadingDialog(Util.getStringById(R.string.binding));
            BaiduVRSingleton.getInstance().bind(mContext, callback);
            return;
        }

        LogU.i(TAG, "share2BaiduVR mShareFilePath=" + mShareFilePath);
        LogU.i(TAG, "share2BaiduVR mShareFilePath="
                + com.blankj.utilcode.util.FileUtils.isFileExists(mShareFilePath));
        showLoadingDialog(Util.getStringById(R.string.str_loading));
    }

    /**
     * 分享到快手
     */
    private void share2Kwai() {
        // Same bind-then-retry pattern: when not bound, binding starts and a successful bind calls
        // share2Kwai again.
        if (!KwaiSocialSingleton.getInstance().isBound()) {
            showLoadingDialog(Util.getStringById(R.string.binding));
            KwaiSocialSingleton.getInstance().bind(mContext, new IntegerCallback() {
                @Override
                public void onSuccess() {
                    mNoticeViewManager.showSuccess(Util.getStringById(R.string.bind_successfully));
                    dismissLoadingDialog();
                    share2Kwai();
                }

                @Override
                public void onFailed(Integer errorCode) {
                    super.onFailed(errorCode);
                    LogU.i(TAG, "KwaiSocialSingleton onFailed--00=" + errorCode);
                    dismissLoadingDialog();
                    mNoticeViewManager.showError(Util.getStringById(R.string.bind_error));
                }
            });
            return;
        }
        showLoadingDialog(Util.getStringById(R.string.str_loading));
        // Panorama mode uses mPanoCover, every other mode m2DCover; either may be null if no
        // preview or cover was set.
        Bitmap cover = null;
        if (mShareMode == SHARE_PANORAMA_MODE) {
            cover = mPanoCover;
        } else {
            cover = m2DCover;
        }
        // A caption typed in the platform dialog wins; a null or empty one falls back to the
        // default text for the current mode.
        String caption = mPlatformShareDialog == null ? null :
                mPlatformShareDialog.getVideoCaption();
        if (TextUtils.isEmpty(caption)) {
            caption = Util.getStringById(
                    mShareMode == SHARE_PANORAMA_MODE ?
                    R.string.kwai_panoramic_video_default_caption :
                    R.string.kwai_video_default_caption);
        }
        IntegerCallback callback = new IntegerCallback() {

            @Override
            public void onSuccess() {
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                ThreadUtils.runOnUiThread(() -> {
                    mNoticeViewManager.showSuccess(Util.getStringById(R.string.share_successfully));
                    ShareStateDialog stateDialog = new ShareStateDialog(mContext, ShareStateDialog.GO_TO_STYLE, true);
                    stateDialog.setTitle(R.string.str_completed);
                    stateDialog.setDialogMsg(Util.getStringById(R.string.upload_to_kwai_successfully));
                    stateDialog.setBtnOkText(Util.getStringById(R.string.jump_to_kwai));
                    stateDialog.setBtnCancelText(Util.getStringById(R.string.back));
                    stateDialog.setDialogCallback(new ShareStateDialog.DialogCallBack() {
                        @Override
                        public void onClickOk() {
                            Intent intent = mContext.getPackageManager().
                                    getLaunchIntentForPackage("com.smile.gifmaker");
                            // getLaunchIntentForPackage returns null when the app is not
                            // installed. startActivity is called only when an intent is returned.
                            if (intent != null) {
                                mContext.startActivity(intent);
                            }
                        }

                        @Override
                        public void onClickCancel() {
                            stateDialog.dismiss();
                        }
                    });
                    stateDialog.show();
                });
            }

            @Override
            public void onFailed(Integer errorCode) {
                super.onFailed(errorCode);
                if (mUploadDialog != null) {
                    mUploadDialog.dismiss();
                }
                LogU.i(TAG, "KwaiSocialSingleton onFailed--11=" + errorCode);
                // KWAI_ERR_PUBLISHING is not handled as a failure: the loading dialog is shown
                // again with the publishing text and left open.
                if (errorCode == KwaiSocialSingleton.KWAI_ERR_PUBLISHING) {
                    ThreadUtils.runOnUiThread(() -> {
                        showLoadingDialog(Util.getStringById(R.string.publishing));
                    });
                    return;
                }
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                // A user cancel closes the dialogs silently; every other code shows the failure
                // notice.
                if (errorCode != KwaiSocialSingleton.ERR_USER_CANCEL) {
                    ThreadUtils.runOnUiThread(()->{
                        mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
                    });
                }
            }

            @Override
            public void onStart() {
                showUploadDialog();
            }

            @Override
            public void onProgress(int progress) {
                showUploadDialogProgress(progress);
            }
        };
        KwaiSocialSingleton.getInstance().shareVideo(mContext, mShareFilePath, mShareMode == SHARE_PANORAMA_MODE, cover,
                caption, callback);
    }

    /**
     * Forwards a sign-in result to the street-view manager; ignored until uploadGoogleStreetView
     * has created it.
     */
    public void handleSignInResult(Intent resultData) {
        if (mGoogleServiceManager != null) {
            mGoogleServiceManager.handleSignInResult(resultData);
        }
    }

    /**
     * Does nothing, not even closing the loading dialog, when no notice manager is set.
     */
    public void shareGoogleStreetViewFail() {
        if (mNoticeViewManager != null) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
        }
    }

    /**
     * Forwards only once the manager exists; earlier calls are dropped, not stored.
     */
    public void setPublishState(boolean isPublish) {
        if (mGoogleServiceManager != null) {
            mGoogleServiceManager.setPublishState(isPublish);
        }
    }

    /**
     * Zips mShareFilePath to the same path plus ".zip" on the calling thread, then posts the
     * archive as multipart field "file" with OkHttp. Only a JSON reply whose "msg" equals
     * "Success" counts as success: it shows a notice for 10 * 1000 ms and deletes the zip. Network
     * errors and any other reply show the failure notice. All UI work is posted through mHandler.
     */
    private void upload3DPhoto() {
        showLoadingDialog(Util.getStringById(R.string.str_uploading));

        final String destZipFilePath = mShareFilePath + ".zip";
        FileUtils.zip(mShareFilePath, destZipFilePath);

        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            // multipart请求
            File currentFile = new File(destZipFilePath);
            MultipartBody mb = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", currentFile.getName(), // 设置文件名称
                            RequestBody.create(
                                    MediaType.parse("application/octet-stream"),
                                    currentFile)).build();

            Request request = new Request.Builder()
                    .url("https://3dphoto.vrshare.example/three/D/photo/upload/")
                    .post(mb).build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.post(() -> {
                        mNoticeViewManager.showError(Util
                                .getStringById(R.string.str_upload_3d_photo_fail));
                        dismissLoadingDialog();
                    });
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    String result = response.body().string();
                    String msg = "";
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            msg = jsonObject.optString("msg", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A parse error leaves msg empty, so such a reply lands in the failure
                        // branch.
                        if (msg != null && msg.equals("Success")) {// 上传成功
                            mHandler.post(() -> {
                                mNoticeViewManager.showSuccess(
                                        Util.getStringById(R.string.str_upload_3d_photo_success),
                                        10 * 1000);
                                dismissLoadingDialog();
                                FileUtils.delFilebyName(destZipFilePath);
                            });
                        } else {// 上传失败
                            mHandler.post(() -> {
                                mNoticeViewManager.showError(Util
                                        .getStringById(R.string.str_upload_3d_photo_fail));
                                dismissLoadingDialog();
                            });
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Posts mShareFilePath as an image/jpg multipart "file" field, then hands the "file_hash" from
     * the JSON reply to generateQrcode on mHandler's looper; a request failure shows the QR-code
     * error and closes the loading dialog.
     */
    private void updateImage() {
        showLoadingDialog(Util.getStringById(R.string.str_uploading));
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            // multipart请求
            File currentFile = new File(mShareFilePath);
            MultipartBody mb = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", currentFile.getName(), // 设置文件名称
                            RequestBody
                                    .create(MediaType.parse("image/jpg"), currentFile)).build();

            Request request = new Request.Builder()
                    .url("https://gjh.vrshare.example/rms/v1/upload_action_2/").post(mb).build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mHandler.post(() -> {
                        mNoticeViewManager.showError(Util
                                .getStringById(R.string.str_generate_qrcode_fail));
                        dismissLoadingDialog();
                    });
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    String result = response.body().string();
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optString returns an empty string when the "file_hash" field is
                            // missing, so a reply without a hash still reaches generateQrcode. A
                            // parse error shows an error and closes the loading dialog.
                            String mFileHash = jsonObject.optString("file_hash");
                            mHandler.post(() -> {
                                generateQrcode(mFileHash);
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.post(() -> {
                                mNoticeViewManager.showError(Util
                                        .getStringById(R.string.str_generate_qrcode_fail));
                                dismissLoadingDialog();
                            });
                        }
                    }
                }
            });
        }).start();
    }

    /**
     * Sends the file to VeeRSDK as mono, with 360 and 180 for SHARE_TYPE_VR360 and 180 and 90 for
     * SHARE_TYPE_3D; any other stored type shares nothing.
     */
    private void shareToVeek() {
        int shareType = getShareType();
        switch (shareType) {
            case SHARE_TYPE_VR360:
                VeeRSDK.sharePhotoToVeeR(mContext,
                        mShareFilePath,null,
                        VeeRSDK.StereoType.Mono, 360, 180);
                break;
            case SHARE_TYPE_3D:
                VeeRSDK.sharePhotoToVeeR(mContext,
                        mShareFilePath, null,
                        VeeRSDK.StereoType.Mono, 180, 90);
                break;
        }
    }

    /**
     * 分享到抖音
     */
    private void shareToDouyin() {
        saveMediaToGallery(true, "com.ss.android.ugc.aweme");
    }

    /**
     * 分享到WhatsApp，调用第三方自带的分享界面
     */
    private void shareToWhatsApp() {
        saveMediaToGallery(true, "com.whatsapp");
    }

    /**
     * 分享到instagram，调用第三方自带的分享界面
     */
    private void shareToInstargam() {
        saveMediaToGallery(true, "com.instagram.android");
    }

    /**
     * 分享到FaceBook，调用第三方自带的分享界面
     */
    private void shareToFaceBook() {
        // Chooses between the direct prompt and an album copy from share type and mode: 360 media
        // prompts at once in panorama mode and copies first otherwise, while 3D media does the
        // reverse.
        int shareType = getShareType();
        switch (shareType) {
            case SHARE_TYPE_VR360:
                if (mShareMode == SHARE_PANORAMA_MODE) {
                    showExportVideoFinishDialog("com.facebook.katana");
                } else {
                    savePanoramaMediaToGallery(true, "com.facebook.katana");
                }
                break;
            case SHARE_TYPE_3D:
                if (mShareMode == SHARE_PANORAMA_MODE) {
                    savePanoramaMediaToGallery(true, "com.facebook.katana");
                } else {
                    showExportVideoFinishDialog("com.facebook.katana");
                }
                break;
        }
    }

    /**
     * 分享到Sina，调用第三方自带的分享界面
     */
    private void shareToSinaWeibo() {
        saveMediaToGallery(true, "com.sina.weibo");
    }

    /**
     * 分享到微信，调用第三方自带的分享界面
     */
    private void shareToWechat() {
        saveMediaToGallery(true, "com.tencent.mm");
    }

    /**
     * 分享到消息朋友圈
     */
    private void shareToWechatMoments() {
        saveMediaToGallery(true, "com.tencent.mm");
    }

    /**
     * 分享到QQ，调用第三方自带的分享界面。
     */
    private void shareToQQ() {
        getShareType();
        saveMediaToGallery(true, "com.tencent.mobileqq");
    }

    /**
     * Picks a notice from msg.arg1; other values, or no notice manager, show nothing. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (mNoticeViewManager != null) {
            switch (msg.arg1) {
                case SUCCESS:
                    mNoticeViewManager.showSuccess(Util.getStringById(R.string.share_successfully));
                    break;
                case CANCEL:
                    mNoticeViewManager.showMessage(Util.getStringById(R.string.share_cancelled));
                    break;
                case FAIL:
                    mNoticeViewManager.showError(Util.getStringById(R.string.share_fail));
                    break;
                case EXPORT_SUCCESS:
                    mNoticeViewManager.showSuccess(Util.getStringById(R.string.export_success_warning));
                    break;
            }
        }
        return false;
    }

    private void showNotification(String notificationMessage) {
        Toast.makeText(mContext, notificationMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * 当设置分享标题的时候设置为true
     */
    public void setChangeShareTitle(boolean change) {
        mChangeShareTitle = change;
    }

    /**
     * 获取分享标题
     */
    public String getShareTitle() {
        // Modes without a case, such as SHARE_SMALL_VIDEO_MODE, keep the generic share_to title.
        // In panorama mode a SHARE_TYPE_3D type picks the photo titles and any other type the
        // video titles, each in its 360 or 3D form by isVR360Mode.
        String shareTitle = Util.getStringById(R.string.share_to);
        switch (mShareMode) {
            case SHARE_PICTURE_MODE:
                shareTitle = Util.getStringById(R.string.str_share_screen_photo);
                break;
            case SHARE_VIDEO_MODE:
                shareTitle = Util.getStringById(R.string.str_share_screen_video);
                break;
            case SHARE_PANORAMA_MODE:
                if (getShareType() == SHARE_TYPE_3D) {
                    shareTitle = isVR360Mode ? Util.getStringById(R.string.str_share_360_photo) : Util
                            .getStringById(R.string.str_share_3D_photo);
                } else {
                    shareTitle = isVR360Mode ? Util.getStringById(R.string.str_share_360_video) : Util
                            .getStringById(R.string.str_share_3D_video);
                }
                break;
            default:
                break;

        }
        return shareTitle;
    }

    /**
     * 设置分享的媒体类型
     */
    public void setShareType(int type) {
        // Any int is accepted; changeShareTypeToMediaType tells only SHARE_TYPE_VR360 apart, and
        // shareToVeek acts only on the two defined values.
        shareParamsMap.put("ShareType", type);
    }

    /**
     * 设置当前为视频分享还是图片分享模式
     */
    public void setShareMode(int mode) {
        mShareMode = mode;
    }

    /**
     * 获取分享的媒体类型
     */
    public int getShareType() {
        // Stored as an Integer by setShareType and unboxed here; with no value stored the result
        // is SHARE_TYPE_3D.
        if (shareParamsMap.containsKey("ShareType")) {
            return (Integer) shareParamsMap.get("ShareType");
        }
        return SHARE_TYPE_3D;
    }

    public void setTitle(String title) {
        shareParamsMap.put("title", title);
    }

    /**
     * These getters return null only for a missing key; a key stored with a null value comes back
     * as the text "null" through String.valueOf.
     */
    public String getTitle() {
        return shareParamsMap.containsKey("title") ? String.valueOf(shareParamsMap.get("title"))
                : null;
    }

    public void setText(String text) {
        shareParamsMap.put("text", text);
    }

    public String getText() {
        return shareParamsMap.containsKey("text") ? String.valueOf(shareParamsMap.get("text"))
                : null;
    }

    public void setImageUrl(String imagePath) {
        // Null or empty paths are ignored, keeping any earlier value.
        if (!TextUtils.isEmpty(imagePath)) {
            shareParamsMap.put("imageUrl", imagePath);
        }
    }

    public String getImageUrl() {
        return shareParamsMap.containsKey("imageUrl") ? String.valueOf(shareParamsMap
                .get("imageUrl")) : null;
    }

    public void setUrl(String url) {
        shareParamsMap.put("url", url);
    }

    public String getUrl() {
        return shareParamsMap.containsKey("url") ? String.valueOf(shareParamsMap.get("url"))
                : null;
    }

    public void setSite(String site) {
        shareParamsMap.put("site", site);
    }

    public String getSite() {
        return shareParamsMap.containsKey("site") ? String.valueOf(shareParamsMap.get("site"))
                : null;
    }

    public void setSiteUrl(String siteUrl) {
        shareParamsMap.put("siteUrl", siteUrl);
    }

    public String getSiteUrl() {
        return shareParamsMap.containsKey("siteUrl") ? String.valueOf(shareParamsMap
                .get("siteUrl")) : null;
    }

    public void setTitleUrl(String titleUrl) {
        shareParamsMap.put("titleUrl", titleUrl);
    }

    public String getTitleUrl() {
        return shareParamsMap.containsKey("titleUrl") ? String.valueOf(shareParamsMap
                .get("titleUrl")) : null;
    }

    public void setVR360Mode(boolean is360) {
        isVR360Mode = is360;
    }

    public void setMoreSelfMode(boolean isPasterMode) {
        isMoreSelfMode = isPasterMode;
    }

    public void setPreview(Bitmap preview, int previewType) {
        // Ignored until the platform dialog exists, and for preview types other than
        // SHARE_SCREEN_SHOT and SHARE_VR_MEDIA; a screenshot becomes the 2D cover, VR media the
        // panorama cover.
        if (mPlatformShareDialog != null) {
            switch (previewType) {
                case SHARE_SCREEN_SHOT:
                    m2DCover = preview;
                    mPlatformShareDialog.setScreenShotBitmap(preview);
                    break;
                case SHARE_VR_MEDIA:
                    mPanoCover = preview;
                    mPlatformShareDialog.setVrMediaBitmap(preview);
                    break;
            }
        }
    }

    /**
     * Sets a cover without needing the platform dialog: true fills the panorama cover used in
     * panorama mode, false the 2D cover.
     */
    public void setCoverBitmap(boolean is3D, Bitmap coverBitmap) {
        if (is3D) {
            mPanoCover = coverBitmap;
        } else {
            m2DCover = coverBitmap;
        }
    }

    /**
     * 完整包名，不包含activity的名字。
     */
    public void startActivityByPackage(String appPackageName) {
        // This empty intent is replaced in both branches below.
        Intent markIntent = new Intent();
        LogU.i(TAG, "startActivityByPackage packageName=" + appPackageName);

        // The album marker opens the gallery intent. Any other name is launched by package only
        // when the app is installed.
        if (appPackageName != null && appPackageName.equals(ALBUM_PACKAGE)) {
            markIntent = AppUtil.getGalleryIntent(mContext);
            mContext.startActivity(markIntent);
        } else {
            markIntent = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
            if (markIntent != null) {
                mContext.startActivity(markIntent);
            }
        }
    }

    /**
     * Takes effect only when the platform dialog is next created; an existing dialog keeps its old
     * visibility.
     */
    public void setPlatformChooseVisible(int visible) {
        platformChooseVisible = visible;
    }
}
