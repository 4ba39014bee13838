/*
 * Exports an edited photo or video through a plane export manager chosen from ExportParams, then
 * sends the finished file on according to the share platform. The file can go to a connected
 * camera, to cloud albums, through a YouTube 3D metadata rewrite, or straight back to the view as
 * a success. init must run first: every public action checks mSourceExportManager, which only init
 * creates. Export progress and results come back through mSourceConverterListener. Background work
 * runs in RxJava chains on the io scheduler, delivers results on the main thread and is tracked in
 * compositeDisposable. The presenter also requests share PIN codes and builds a watermarked share
 * card from the last exported file.
 */
package com.sydalix.qoocam.ui.presenter.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.internal.LinkedTreeMap;
import com.sydalix.bean.StateItem;
import com.sydalix.camera.IUploadFileCallBack;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.meidacore.parser.SupportExtension;
import com.sydalix.meidacore.renderer.PlaneEffectRender;
import com.sydalix.meidacore.renderer.Renderer;
import com.sydalix.meidacore.tag.TagInfo;
import com.sydalix.meidacore.util.MetadataUtil;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.api.account.AccountApi;
import com.sydalix.qoocam.model.api.account.AccountErrorCodeManager;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.Constants;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.media.Media;
import com.sydalix.qoocam.model.media.manage.FileManager;
import com.sydalix.qoocam.model.media.manage.FileUtils;
import com.sydalix.qoocam.model.share.ExportParams;
import com.sydalix.qoocam.model.share.ShareItem;
import com.sydalix.qoocam.model.thumbnail.ThumbnailManager;
import com.sydalix.qoocam.model.util.WatermarkUtil;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.activity.home.edit.AccountCommand;
import com.sydalix.qoocam.ui.presenter.callback.ExportCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class ExportPresenter extends BasePresenter<ExportCallback> {

    /**
     * Created by init and left null when there is no intent, no params, or a type other than 0 or
     * 1; in that case most public methods do nothing.
     */
    private IPlaneSourceExportManager<PlaneEffectRender> mSourceExportManager;
    private ExportParams mExportParams;
    private String mSharePlatform;
    private Context mContext;
    /**
     * True when the platform extra equals ShareItem.Text.EGO; exportMediaFinish checks it before
     * any platform string, so it takes priority over the other routes.
     */
    private boolean exportCamera = false;
    /**
     * Collects the Rx subscriptions of the export, upload-prep and PIN chains; loadPinCodeImpl
     * recreates it if it is null.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AccountApi mAccountApi;
    /**
     * Set by cancelExport and reset by exportMedia; while true it hides progress updates and the
     * failure toast.
     */
    private boolean isCancelTransfer = false;//是否取消输出
    /**
     * Set in onComplete before the result is checked, so it can hold a path even after a failed
     * export; cancelTransfer deletes this file and createShareCard reads it.
     */
    private String mOutPath;//导出path
    /**
     * Created lazily on the first cloud upload, so cancelUpload does nothing until then.
     */
    private UploadCloudManager mUploadCloudManager;

    public ExportPresenter(Context context) {
        this.mContext = context;
    }

    @Override
    public void detachView() {
        super.detachView();
        // The listener is cleared before release; init must run again before another export.
        if (mSourceExportManager != null) {
            mSourceExportManager.setOnSourceConverterListener(null);
            mSourceExportManager.release();
        }
    }

    /**
     * Reads the "exportParams" parcelable and the "platform" string; type 0 builds a video
     * manager, type 1 an image manager, and any other type builds none.
     */
    public void init(Intent intent, GLSurfaceView glSurfaceView) {
        if (intent != null) {
            mExportParams = intent.getParcelableExtra("exportParams");
            exportCamera = ShareItem.Text.EGO.equals(intent.getStringExtra("platform"));
            mSharePlatform = intent.getStringExtra("platform");
            if (mExportParams != null) {
                if (mExportParams.getType() == 0) {
                    mSourceExportManager = new PlaneVideoExportManager(glSurfaceView, mExportParams,mSharePlatform);
                } else if (mExportParams.getType() == 1) {
                    mSourceExportManager = new PlaneImageExportManager(glSurfaceView,
                            mExportParams,mSharePlatform);
                }
                if(mSourceExportManager != null) {
                    mSourceExportManager.setOnSourceConverterListener(mSourceConverterListener);
                }
            }
        }
    }

    private final IPlaneSourceExportManager.OnSourceConverterListener mSourceConverterListener =
            new IPlaneSourceExportManager.OnSourceConverterListener() {
                @Override
                public void showLoading() {
                    if (getView() == null) return;
                    getView().showLoadingDialog();
                }

                @Override
                public void onProgressUpdate(float progress) {
                    // Progress arrives as a fraction and is scaled to a percent; 0.375 becomes 37
                    // because the int cast truncates.
                    int transferProgress=(int)(progress * 100);
                    if (getView() == null || isCancelTransfer) return;
                    getView().setTransferProgress(transferProgress);
                }

                @Override
                public void onComplete(String filePath, int rotation, boolean result) {
                    // The preview is restarted and the dialogs closed before routing; only a
                    // non-empty path together with result true goes on to exportMediaFinish.
                    mOutPath=filePath;
                    mSourceExportManager.rePlay();
                    if (getView() != null) {
                        getView().dismissTransferDialog();
                        getView().dismissLoadingDialog();
                    }
                    if (!TextUtils.isEmpty(filePath) && result) {
                        exportMediaFinish(filePath);
                    }
                }

                @Override
                public void onError(String error) {
                    mSourceExportManager.rePlay();
                    // A failure caused by the user cancelling only closes the dialogs, with no
                    // failure toast.
                    if (isCancelTransfer) {
                        if (getView() == null) return;
                        getView().dismissLoadingDialog();
                        getView().dismissTransferDialog();
                        return;
                    }
                    if (getView() == null) return;
                    getView().showToast(mContext.getString(R.string.loading_fail));
                    getView().dismissLoadingDialog();
                    getView().dismissTransferDialog();
                }
            };

    /**
     * Routing order: the camera flag first, then CLOUD_ALBUMS, then YOUTUBE, which only rewrites
     * the file when the manager's export type is 1. Every other case hands the file to
     * exportSuccess.
     */
    private void exportMediaFinish(String filePath) {
        if (exportCamera) {
            exportCamera(filePath);
            return;
        }
        if (ShareItem.Text.CLOUD_ALBUMS.equals(mSharePlatform)){
            exportEgoCloud(filePath);
            return;
        }
        if (ShareItem.Text.YOUTUBE.equals(mSharePlatform)){
            if(mSourceExportManager!=null && mSourceExportManager.getExportType()==1) {
                exportYoutube(filePath);
            }else {
                if (getView() == null)
                    return;
                getView().exportSuccess(filePath);
            }
        }else {
            if (getView() == null)
                return;
            getView().exportSuccess(filePath);
        }
    }

    private void exportEgoCloud(String filePath) {
        // On an io thread, builds a Media for the file, writes stabilization tags into it with
        // isFile false and copies the flags as 1 or 0. The upload then starts on the main thread.
        compositeDisposable.add(Observable.just(filePath)
                .map(new Function<String, Media>() {

                    @Override
                    public Media apply(String s) throws Exception {
                        Media media=new Media();
                        media.setUri(s);
                        TagInfo.StabInfo stabInfo = addStabInfoToFile(s,false);
                        if(stabInfo!=null) {
                            media.setCorrected(stabInfo.isRectified ? 1 : 0);
                            media.setAntiShaken(stabInfo.isStabilized ? 1 : 0);
                        }
                        return media;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        uploadToCloud(media);
                    }
                })
        );
    }



    private void exportCamera(String filePath) {
        // Three checks come before any work: the camera must be connected, have an SD card, and
        // have room for the file. Each failed check shows its message and stops.
        if (!CameraManager.getInstance().getCamera().isConnect()) {
            getView().showTransferFailedDialog();
            return;
        } else {
            StateItem stateItem = CameraManager.getInstance().getCamera().getState(null);
            if(!stateItem.existSDCard) {
                ToastUtils.showLong(Util.getStringById(R.string.notice_no_SD));
                return;
            }
            if(!hasEnoughCapacity(stateItem, filePath)){
                ToastUtils.showLong(Util.getStringById(R.string.sd_card_full));
                return;
            }
        }
        compositeDisposable.add(Observable.just(filePath)
                .map(new Function<String, String>() {

                    @Override
                    public String apply(String s) throws Exception {
                        // Counts as a video export for type 0 and also for a photo with special
                        // effects. Both thumbnails are embedded only when both were created.
                        if (isExportVideo()) {
                            Bitmap videoFrame = ThumbnailManager.getVideoFrame(s);
                            if (videoFrame != null) {
                                Bitmap thumbnail = ThumbnailUtils.extractThumbnail(videoFrame, 1920, 540);
                                // Option 2 is ThumbnailUtils.OPTIONS_RECYCLE_INPUT, so this call
                                // recycles videoFrame; the 1920x540 extract must therefore come
                                // first.
                                Bitmap miniThumbnail = ThumbnailUtils.extractThumbnail(videoFrame, 512, 144, 2);
                                if (thumbnail != null && miniThumbnail != null) {
                                    TagInfo.addThumbnail(s, thumbnail, miniThumbnail);
                                }
                                if (thumbnail != null && !thumbnail.isRecycled()) {
                                    thumbnail.recycle();
                                }
                                if (miniThumbnail != null && !miniThumbnail.isRecycled()) {
                                    miniThumbnail.recycle();
                                }
                            }
                        }
                        // Stabilization tags are written with isFile true before the file is sent;
                        // any exception in this map reaches the failure dialog.
                        addStabInfoToFile(s,true);
                        return s;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::transferFileToEgoCamera, e -> {
                    if (getView() != null) {
                        getView().showTransferFailedDialog();
                    }
                })
        );
    }


    private void exportYoutube(String filePath){
        compositeDisposable.add(Observable.just(filePath).map(new Function<String, String>() {

            @Override
            public String apply(String s) throws Exception {
                // The output name comes from the source path with an .mp4 extension; when no name
                // can be made, the exported path is returned unchanged.
                if (mExportParams!=null){
                    String outputFileName = FileUtils.getOutputFileName(mExportParams.getSourcePath(), ".mp4");
                    if (TextUtils.isEmpty(outputFileName)) {
                        return s;
                    }
                    Size resolution = FileUtils.getVideoResolution(s);
                    int width = 1920;
                    int height = 1080;
                    if(resolution!=null) {
                        // Only the width is halved: a 3840x1080 file gives 1920x1080. When the
                        // resolution cannot be read, 1920x1080 is used.
                        width = resolution.getWidth() / 2;
                        height = resolution.getHeight();
                    }

                    Log.d("lzh",outputFileName);
                    MetadataUtil.writeVideoYouTube3D(s, outputFileName, width,height);
                    // The rewritten file is registered with FileManager and the intermediate
                    // export is deleted, so the view receives only the new path.
                    FileManager.getInstance().changeFileList(outputFileName,101);
                    File file = new File(s);
                    if (file.exists()){
                        file.delete();
                    }
                    return outputFileName;
                }else {
                    return s;
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                Log.d("lzh","Schedulers"+s);
                if (getView() == null)
                    return;
                getView().exportYoutubeSuccess(s);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (getView() != null) {
                    getView().showTransferFailedDialog();
                }
            }
        }));
    }




    /**
     * Stabilization info is read from the original source path, not the exported file, so
     * mExportParams must be set. When the source is stabilizable, the flags are raised: rectified
     * if it already was or anti-shake is on; stabilized if it already was, or anti-shake is on and
     * stabMode is above 1. For example, anti-shake on with stabMode 1 sets only rectified. Videos
     * are tagged through the static call, other files through addJpgStabInfo with isFile. The info
     * is returned even when the write fails, and null when the source has none.
     */
    private TagInfo.StabInfo addStabInfoToFile(String filePath, boolean isFile) {
        boolean isVideo = SupportExtension.isVideo(filePath);
        TagInfo tagInfo = new TagInfo(mExportParams.getSourcePath(), isVideo);
        TagInfo.StabInfo stabInfo = tagInfo.getStabInfo();
        if (stabInfo != null) {
            boolean openAntiShake = mExportParams.isOpenAntiShake();
            int stabMode = mExportParams.getStabMode();
            if (stabInfo.isStabilizable) {
                if (stabInfo.isRectified || openAntiShake) {
                    stabInfo.isRectified = true;
                }
                if (stabInfo.isStabilized || (stabMode > 1 && openAntiShake)) {
                    stabInfo.isStabilized = true;
                }
            }
        }
        if (stabInfo != null) {
            boolean bAddStab;
            if (isVideo) {
                bAddStab = TagInfo.addStabInfo(filePath, stabInfo);
            } else {
                bAddStab = tagInfo.addJpgStabInfo(filePath, stabInfo,isFile);
            }
            Log.e("wuhan", "bAddStab: " + bAddStab + ",export: " + stabInfo);
        }
        return stabInfo;
    }

    /**
     * 获取Render
     */
    public Renderer getRender() {
        // This and the display-mode methods below forward to the export manager and do nothing
        // before init.
        if (mSourceExportManager != null)
            return mSourceExportManager.getRenderer();
        return null;
    }

    /**
     * 左右模式
     */
    public void showLeftRightMode() {
        if (mSourceExportManager != null) {
            mSourceExportManager.showLeftRightMode();
        }
    }

    public void showRight() {
        if (mSourceExportManager != null)
            mSourceExportManager.showRight();
    }

    public void showParallelEye() {
        if (mSourceExportManager != null)
            mSourceExportManager.showParallelEye();
    }

    /**
     * 半身
     */
    public void showHalfSize() {
        if (mSourceExportManager != null)
            mSourceExportManager.showHalfSize();
    }

    /**
     * 上下模式
     */
    public void showTopAndBottom() {
        if (mSourceExportManager != null)
            mSourceExportManager.showTopAndBottom();
    }

    /**
     * Resumes and pauses the manager's preview along with the screen's start and stop.
     */
    public void onStart() {
        if (mSourceExportManager!=null)
            mSourceExportManager.resume();
    }

    public void onStop() {
        if (mSourceExportManager!=null)
        mSourceExportManager.pause();
    }

    /**
     * Clears any earlier cancel flag. Video exports get a progress dialog and photos a loading
     * spinner; the platform is passed on to the manager.
     */
    public void exportMedia() {
        if(mSourceExportManager != null) {
            isCancelTransfer = false;
            if (isExportVideo()) {
                if (getView() != null)
                    getView().showTransferDialog(0, 1, Util.getStringById(R.string.video_exporting));
            } else {
                if (getView() != null)
                    getView().showLoadingDialog();
            }
            mSourceExportManager.exportMedia(mSharePlatform);
        }
    }

    private boolean isExportVideo() {
        if (mExportParams != null) {
            // A photo (type 1) with at least one special effect is treated as video, so it gets
            // the progress dialog and camera thumbnails.
            if (mExportParams.getType() == 0 || mExportParams.getSpecialEffects().size() > 0)
                return true;
        }
        return false;
    }

    private boolean hasEnoughCapacity(StateItem stateItem, String filePath) {
        // The capacity check measures the exported file passed in as filePath; the SD card must
        // have strictly more remaining capacity than that length.
        long fileLength = com.blankj.utilcode.util.FileUtils.getLength(new File(filePath));
        Log.d("hasEnoughCapacity",fileLength+"kb");
        // A remaining capacity equal to the file length fails the check; the two numbers are
        // compared exactly as read, with no unit conversion.
        if (stateItem.sdcardRemainCapacity > fileLength)
            return true;
        return false;
    }

    public void transferFileToEgoCamera(String filePath) {
        if(mSourceExportManager != null) {
            // The exported file is temporary here: it is deleted whether the camera upload
            // completes or fails, and then the matching dialog is shown.
            mSourceExportManager.transferFileToEgoCamera(filePath, new IUploadFileCallBack() {
                @Override
                public void uploadComplete(String object) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        boolean delete = file.delete();
                        Log.e("wuhan", "uploadComplete isDeleted: " + delete);
                    }
                    if (getView() != null)
                        getView().showTransferSuccessDialog();
                }

                @Override
                public void uploadFailure(String realCode) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (getView() != null)
                        getView().showTransferFailedDialog();
                }

                @Override
                public void uploadProgress(int progress) {
                    // Each progress callback shows the transfer dialog again with the new value
                    // and the camera transfer tip.
                    if (getView() != null)
                        getView().showTransferDialog(progress, 2, Util.getStringById(R.string.export_to_ego_tip));
                }
            });
        }
    }

    public void cancelTransfer() {
        if (mSourceExportManager != null) {
            // After stopping the transfer, the last export file in mOutPath is deleted if it
            // exists.
            mSourceExportManager.cancelTransfer();
            if (!TextUtils.isEmpty(mOutPath)){
                File file=new File(mOutPath);
                if (file.exists()){
                    file.delete();
                }
            }
        }
    }

    public void cancelExport() {
        if (mSourceExportManager != null) {
            // The flag is set before cancelling so that the cancel's onError and progress updates
            // stay silent.
            isCancelTransfer = true;
            mSourceExportManager.cancelExportMedia();

        }
    }

    public void cancelUpload(){
        if (mUploadCloudManager!=null){
            mUploadCloudManager.cancel();
        }
    }
    public void uploadToCloud(Media media) {
        Log.d("lzh",media.getUri());
        // The upload manager is reused across uploads once it exists.
        if (mUploadCloudManager == null) {
            mUploadCloudManager = new UploadCloudManager();
        }
        mSourceExportManager.getExportType();
        mUploadCloudManager.uploadMedia(media,2, new UploadCloudManager.Callback() {
            @Override
            public void onStart() {
                if (getView() != null)
                    getView().showUploadCloudProgressDialog();
            }

            @Override
            public void onError(int code) {
                if (getView() != null) {
                    getView().showUploadDialogFinish(false,"" ,0);
                    // Code -1 shows the 3D photo upload failure text; any other code is turned
                    // into a message by AccountErrorCodeManager.
                    if (code == -1) {
                        getView().showToast(Util.getStringById(R.string.str_upload_3d_photo_fail));
                    }else {
                        getView().showToast(AccountErrorCodeManager.getInstance().getErrorByCode(code));
                    }
                }
            }

            @Override
            public void onLoginAgain() {
                if (getView() != null){
                    getView().showUploadDialogFinish(false,"" ,0);
                    getView().gotoLogin();
                }
            }

            @Override
            public void onProgress(double progress) {
                if (getView() != null)
                    getView().setUploadDialogPercent(progress);
            }

            @Override
            public void onUploadSuccess(Map<String, Object> result) {
                if (getView() != null){
                    // The finish dialog opens only when the result holds "source_id"; it is passed
                    // together with the manager's export type.
                    int filetype=mSourceExportManager.getExportType();
                    Object obj = result.get("source_id");
                    if (obj != null) {
                        getView().showUploadDialogFinish(true, obj.toString(),filetype);
                    }
                }
            }
        });
    }

    /**
     * The loading dialog shown here stays open on success and is closed later by createShareCard.
     * Code 200 is success, 90005 starts a token refresh, and any other code shows the account
     * error text.
     */
    public void loadPinCodeImpl(final Map<String, Object> params, final int selectIndex) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        if (mAccountApi == null) {
            mAccountApi = new AccountApi();
        }
        if (getView() != null) {
            getView().showLoadingDialog();
        }
        compositeDisposable.add(mAccountApi.generateResourcePin(params).subscribe(resp -> {
            int loadCode = resp.getCode();
            if (loadCode == 200) {
                // Share settings are saved only when the request has a "duration"; the cast then
                // needs "add_psw" to be present as a Boolean.
                if (params.containsKey("duration")) {
                    SettingSharedPreferences.saveInt("share_time", selectIndex);
                    Log.d("lzh","save index"+selectIndex);
                    SettingSharedPreferences.saveBoolean("share_password", ((boolean) params.get("add_psw")));
                }
                Object pinObj = resp.getResult();
                // Gson gives the untyped result as a LinkedTreeMap. "pin" is required, "psw"
                // defaults to an empty string and "exp" defaults to "0".
                if (pinObj instanceof LinkedTreeMap){
                    LinkedTreeMap pinCode=(LinkedTreeMap) pinObj;
                    String pin = (String) pinCode.get("pin");
                    String psw = pinCode.containsKey("psw") ? (String) pinCode.get("psw") : "";
                    String exp = pinCode.containsKey("exp")? (String) pinCode.get("exp") : "0";
                    if (!TextUtils.isEmpty(pin) && getView() != null) {
                        createShareCard(pin,psw,exp);
                    } else {
                        if (getView() != null)
                            getView().dismissLoadingDialog();
                    }

                }else {
                    if (getView() != null)
                        getView().dismissLoadingDialog();
                }


            } else if (loadCode == 90005) {
                // The refresh receives a command that runs this method again with the same params
                // and index.
                compositeDisposable.add(mAccountApi.updateToken(new AccountCommand() {
                    @Override
                    public void execute() {
                        loadPinCodeImpl(params, selectIndex);
                    }
                }, new AccountApi.UpdateTokenCallback() {
                    @Override
                    public void onError(int code) {
                        if (getView() == null) return;
                        getView().dismissLoadingDialog();
                        getView().showToast(mAccountApi.getErrorStringByCode(code));
                    }

                    @Override
                    public void onLoginAgain() {
                        if (getView() == null) return;
                        getView().dismissLoadingDialog();
                        getView().showToast(mContext.getString(R.string.plz_login_expired_login_again));
                    }
                }));
            } else {
                if (getView() == null) return;
                getView().dismissLoadingDialog();
                getView().showToast(mAccountApi.getErrorStringByCode(loadCode));
            }
        }, e -> {
            // A failed request, as opposed to an error code, shows the network error toast.
            if (getView() == null) return;
            getView().dismissLoadingDialog();
            getView().showToast(mContext.getString(R.string.net_work_error));

        }));
    }

    /**
     * Works on the last exported file; with no export path it only closes the loading dialog.
     */
    private void createShareCard(String pin,String psw,String exp){
        if (TextUtils.isEmpty(mOutPath)){
            getView().dismissLoadingDialog();
            return;
        }
        // Decoding and watermarking run on a new thread. A photo is decoded directly; any other
        // file gives a video frame.
        new Thread(()->{
            boolean isLoadBitmap=true;
            try {
                Bitmap firstFrameBitmap = null ;
                boolean isVideo;
                if (SupportExtension.isPhoto(mOutPath)) {
                    firstFrameBitmap = BitmapFactory.decodeFile(mOutPath);
                    isVideo=false;
                } else {
                    firstFrameBitmap = FileUtils.getVideoFrame(mOutPath);
                    isVideo=true;
                }
                if (firstFrameBitmap!=null) {
                    Bitmap bitmap = WatermarkUtil.addWatermarkForBitmap(firstFrameBitmap, pin,psw, exp, isVideo);
                    // The watermarked card is saved to the screenshot cache dir, which the dialog
                    // later opens.
                    FileUtil.saveImage(bitmap, Constants.SCREENSHOT_CACHE_DIR);
                    bitmap.recycle();
                }else {
                    isLoadBitmap = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                isLoadBitmap=false;
            }
            // A final copy lets the UI-thread Runnable read the flag; the card dialog appears only
            // when a bitmap was made and saved.
            boolean finalIsLoadBitmap = isLoadBitmap;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView()!=null){
                        getView().dismissLoadingDialog();
                        if (finalIsLoadBitmap)
                        getView().showShareCardDialog(Constants.SCREENSHOT_CACHE_DIR);
                    }
                }
            }) ;

        }).start();
    }

}
