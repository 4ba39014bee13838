/*
 * Drives a home screen list that shows either camera templates (plus advertisements and background
 * music) or tutorials, pulling pages from the TemplateSampleManager singleton and pushing results
 * to the callback. The constructor starts the app and firmware update checks, resets the manager
 * and loads the lists for the starting mode. After that, loadMode fetches further pages, and
 * refresh resets the manager and sets mIsRefresh so the next successful page replaces the list
 * instead of appending to it. changeViewType switches modes and loads a list only when it is still
 * empty. Template pages also queue their http dot and audio URLs on DownloadTemplateManager, while
 * the firmware download, cancel and one-time file copy share mUpdateManager, mDownloadComplete and
 * mIsFirstStart.
 */
package com.sydalix.qoocam.ui.presenter.activity.home;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.sydalix.common.AppConstant;
import com.sydalix.common.util.FileUtil;
import com.sydalix.common.util.LogU;
import com.sydalix.common.util.ThreadUtils;
import com.sydalix.qoocam.BuildConfig;
import com.sydalix.qoocam.R;
import com.sydalix.qoocam.model.Util;
import com.sydalix.qoocam.model.advertisement.AdvertisingBean;
import com.sydalix.qoocam.model.camera.CameraManager;
import com.sydalix.qoocam.model.configure.GlobalSetting;
import com.sydalix.qoocam.model.configure.SettingSharedPreferences;
import com.sydalix.qoocam.model.template.DownloadTemplateManager;
import com.sydalix.qoocam.model.template.TemplateBean;
import com.sydalix.qoocam.model.template.TemplateSampleManager;
import com.sydalix.qoocam.model.tutorial.CameraTutorialBean;
import com.sydalix.qoocam.model.update.CheckUpdateNew;
import com.sydalix.qoocam.model.update.UpdateManager;
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter;
import com.sydalix.qoocam.ui.presenter.callback.TemplateAcitivityCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter for the template and tutorial lists.
 * <p>
 * Shows a low version tip when a template needs a newer engine than the current one.
 * </p>
 */
public class TemplatePresenter extends BasePresenter<TemplateAcitivityCallback> {
    private Context mContext;
    /**
     * Compared with each TemplateBean.mTag when outside filtering runs with media type 1, so that
     * only templates carrying exactly this tag are kept.
     */
    private static final String PHOTO_TAG = "360 PHOTO";
    /**
     * Template Data
     */
    private List<TemplateBean> mTemplateData = null;
    /**
     * Tutorial Data
     */
    private List<CameraTutorialBean> mTutorialData = null;
    /**
     * Advertisement data
     */
    private List<AdvertisingBean> mAdvertisingData = null;

    // Is the current mode template mode
    private boolean mIsTemplate;

    // Cache engine version number
    private int mCurAppVersionNumber;

    private TemplateSampleManager mTemplateManager = null;
    private DownloadTemplateManager mDownloadTemplateManager = null;
    /**
     * Lets copyFileFormRoot run its copy only once per presenter; it is cleared before the worker
     * thread starts, so a second call returns even if the first copy failed.
     */
    private boolean mIsFirstStart = true;

    private CheckUpdateNew mCheckUpdate = null;
    /**
     * Set only by the firmware download completion callback and reset at the start of each
     * downloadfirmware call; cancelDownload stops the download only while this is false.
     */
    private boolean mDownloadComplete = false;// Has download completed
    private UpdateManager mUpdateManager = null;

    /**
     * Receives list updates and load states; dialogs and download progress go through getView()
     * from BasePresenter instead.
     */
    private TemplateAcitivityCallback mCallBack;

    /**
     * The isTemplate flag decides which lists are created here; the lists of the other mode stay
     * null until changeViewType needs them.
     */
    public TemplatePresenter(Context context, TemplateAcitivityCallback callBack, boolean isTemplate) {
        mIsTemplate = isTemplate;
        this.mCallBack = callBack;
        this.mContext = context;
        // While mIsRefresh is true, the next successful page of the current mode clears its list
        // before appending.
        mIsRefresh = false;
        // Read once here; learnToShoot compares each template's mTemplateVersion against this
        // cached value.
        mCurAppVersionNumber = Util.getAppVersionNumber();
        mTemplateManager = TemplateSampleManager.getInstance();

        // Check version
        mCheckUpdate = CheckUpdateNew.getInstance();
        mCheckUpdate.checkAppUpdate();
        // Firmware availability is checked only when the saved preference says a camera has been
        // connected before.
        if (SettingSharedPreferences.readAlreadyConnect()) {
            mCheckUpdate.checkFirmwareAvailable();
        }

        // resetData runs before any pull, so the first loads start from the manager's reset state.
        mTemplateManager.resetData();

        if (mIsTemplate) {
            initTemplateData();
            initAdvertisingData();
            loadMusicData();
        } else {
            initTutorialData();
        }
    }

    /***
     * Is Refresh
     */
    private boolean mIsRefresh;

    /**
     * These init helpers create an empty list and then pull; changeViewType treats a null list as
     * never initialised and calls them instead of the plain load.
     */
    private void initTutorialData() {
        mTutorialData = new ArrayList<CameraTutorialBean>();
        loadTurorails();
    }

    private void initTemplateData() {
        mTemplateData = new ArrayList<TemplateBean>();
        loadTemplate();
    }

    private void initAdvertisingData() {
        mAdvertisingData = new ArrayList<AdvertisingBean>();
        loadAdvertising();
    }

    /**
     * Get Template Data
     */
    public List<TemplateBean> getTemplateData() {
        return mTemplateData;
    }

    /**
     * Get Tutorials Data
     */
    public List<CameraTutorialBean> getTutorialData() {
        return mTutorialData;
    }

    public List<AdvertisingBean> getAdvertisingData() {
        return mAdvertisingData;
    }

    /**
     * Learn Shooting
     *
     * @param position
     */
    public void learnToShoot(int position) {
        // Position indexes mTemplateData, so it must be within the loaded list.
        String mGuideUrl = mTemplateData.get(position).mGuideUrl;

        // Example: a template with version 5 and an app version of 4 shows the low version tip and
        // stores no selection; version 4 or lower stores the template as current and opens its
        // details with the guide URL.
        if (mTemplateData.get(position).mTemplateVersion > mCurAppVersionNumber) {
            getView().showLowVersionTip();
        } else {
            mTemplateManager.setCurSelectTemplate(mTemplateData.get(position));
            mCallBack.startTempalteDetailsActivity(mGuideUrl);
        }
    }

    /**
     * Play Tutorial
     *
     * @param position
     */
    public void playTutorails(int position) {
        CameraTutorialBean bean = mTutorialData.get(position);
        // A mMimeType of 0 plays the URL in the video player; any other value opens the same URL
        // as a web page titled with the tutorial name.
        if (bean.mMimeType == 0) {
            mCallBack.startTutorailsPlayActivity(mTutorialData.get(position).mTutorialVideoUrl);
        } else {
            mCallBack.startWebActivity(bean.mTutorialVideoUrl, bean.mTutorialName);
        }
    }

    /**
     * Load Tutorials
     */
    public void loadTurorails() {

        // Codes sent to loadMoreTutorialsState: 100 after a page is appended, 101 on error
        // (together with networkError), and 102 when the manager reports no more.
        mTemplateManager.pullNextGroupTutorail(new TemplateSampleManager.NetDataCallBack() {

            @Override
            public void noMore() {
                mCallBack.loadMoreTutorialsState(102);
            }

            @Override
            public void onSuccess() {
                // A result that arrives after the mode has switched to templates is dropped;
                // mIsRefresh is shared with template loading, so it is cleared only by a tutorial
                // page here.
                if (!mIsTemplate) {
                    if (mIsRefresh) {
                        mIsRefresh = false;
                        mTutorialData.clear();
                    }
                    List<CameraTutorialBean> tutorails = mTemplateManager.getListTutorial();
                    if (tutorails != null) {
                        // Appends the manager's current group; the list is read from the manager
                        // again rather than reusing the local variable.
                        mTutorialData.addAll(mTemplateManager.getListTutorial());
                        mCallBack.notityTutorial();
                        mCallBack.loadMoreTutorialsState(100);
                    }
                }
            }

            @Override
            public void onError() {
                if (!mIsTemplate && mCallBack != null) {
                    mCallBack.loadMoreTutorialsState(101);
                    mCallBack.networkError();
                }
            }
        });
    }

    /**
     * Load Advertisement
     **/
    public void loadAdvertising() {
        // Errors and end of data are ignored, and successes append only in template mode with no
        // refresh clearing, which is why refresh reloads advertisements only while their list is
        // empty.
        mTemplateManager.pullNextGroupAdvertising(new TemplateSampleManager.NetDataCallBack() {

            @Override
            public void onError() {

            }

            @Override
            public void noMore() {
            }

            @Override
            public void onSuccess() {
                if (mIsTemplate) {
                    List<AdvertisingBean> advertisings = mTemplateManager.getListAdvertising();
                    if (advertisings != null) {
                        mAdvertisingData.addAll(mTemplateManager.getListAdvertising());
                        mCallBack.notityAdvertising();
                    }
                }
            }
        });
    }

    /**
     * Load Music Data
     */

    public void loadMusicData() {

        // Music is pulled only for its effect inside the manager; all three callbacks are empty.
        mTemplateManager.pullNextGroupMusic(new TemplateSampleManager.NetDataCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void noMore() {

            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Load Template
     */
    public void loadTemplate() {

        // Uses the same codes on loadMoreTempalteState as tutorials: 100 appended, 101 error, 102
        // no more.
        mTemplateManager.pullNextGroupTempalte(new TemplateSampleManager.NetDataCallBack() {

            @Override
            public void noMore() {
                mCallBack.loadMoreTempalteState(102);
            }

            @Override
            public void onError() {
                if (mIsTemplate && mCallBack != null) {
                    mCallBack.loadMoreTempalteState(101);
                    mCallBack.networkError();
                }
            }

            @Override
            public void onSuccess() {
                if (mIsTemplate) {
                    if (mIsRefresh) {
                        mIsRefresh = false;
                        mTemplateData.clear();
                    }

                    List<TemplateBean> temps = mTemplateManager.getListTemplate();
                    if (temps != null) {

                        List<TemplateBean> list = mTemplateManager.getListTemplate();
                        // When GlobalSetting reports entry from outside, the manager's group is
                        // filtered before it is appended.
                        if (GlobalSetting.getInstance().isFormOutside()) {
                            if (list != null) {
                                final List<TemplateBean> newTems = new ArrayList<>();
                                // Media type 1 keeps only PHOTO_TAG templates; any other type
                                // keeps everything except the ids listed below.
                                if (TemplateSampleManager.getInstance().getCurSelectMeidaType() == 1) {
                                    // Photo only
                                    for (TemplateBean templateBean : list) {
                                        if (templateBean.mTag.equals(PHOTO_TAG)) {
                                            newTems.add(templateBean);
                                        }
                                    }
                                } else {
                                    // Not Photo
                                    final int[] ids = new int[]{7, 16, 17, 18, 19};
                                    // Example: a group with ids 3, 7 and 20 keeps 3 and 20,
                                    // because 7 is in the discard list.
                                    for (TemplateBean templateBean : list) {
                                        boolean discard = false;
                                        for (int id : ids) {
                                            if (templateBean.mId == id) {
                                                discard = true;
                                                break;
                                            }
                                        }
                                        if (!discard) {
                                            newTems.add(templateBean);
                                        }
                                    }
                                }
                                if (list != null) {
                                    // The manager's own list is cleared and refilled in place, so
                                    // it now holds only the filtered templates and the download
                                    // loops below see that filtered set.
                                    list.clear();
                                    list.addAll(newTems);
                                }
                            }
                        }
                        mTemplateData.addAll(list);

                        mCallBack.notifyTemplate();
                        mCallBack.loadMoreTempalteState(100);

                        if (mDownloadTemplateManager == null) {
                            mDownloadTemplateManager = DownloadTemplateManager.getInstance();
                        }
                        // Each dot URL and then each audio URL of the current group that starts
                        // with "http" is submitted, and null or other values are skipped;
                        // startDownload runs once after both loops.
                        for (int i = 0; i < mTemplateManager.getListTemplate().size(); i++) {
                            String url = mTemplateManager.getListTemplate().get(i).mDotUrl;
                            if (url != null && url.startsWith("http")) {
                                mDownloadTemplateManager.submitWorker(url);
                            }
                        }
                        for (int i = 0; i < mTemplateManager.getListTemplate().size(); i++) {
                            String url = mTemplateManager.getListTemplate().get(i).mAudioUrl;
                            if (url != null && url.startsWith("http")) {
                                mDownloadTemplateManager.submitWorker(url);
                            }
                        }
                        mDownloadTemplateManager.startDownload();
                    }
                }
            }
        });
    }

    /**
     * Load Data
     **/
    public void loadMode() {
        // Loads the next page for the current mode only.
        if (mIsTemplate) {
            loadTemplate();
        } else {
            loadTurorails();
        }
    }

    /**
     * Refresh Template
     */
    public void refresh() {

        // The visible list stays on screen until the new page succeeds and clears it through
        // mIsRefresh; advertisements are reloaded only when none exist, because their load always
        // appends.
        mTemplateManager.resetData();
        mIsRefresh = true;
        if (!mIsTemplate) {
            loadTurorails();
        } else {
            loadTemplate();

            if (mAdvertisingData == null || mAdvertisingData.size() <= 0) {
                loadAdvertising();
            }
        }
    }

    /**
     * Show the no data UI when the current lists are empty
     */
    public void checkDataState() {
        // A true result asks for the no-data UI; in template mode both templates and
        // advertisements must be empty, so 0 templates with 2 advertisements gives false.
        boolean ret = false;

        if (mIsTemplate) {
            ret = !(mTemplateData != null && mTemplateData.size() > 0);
            ret = ret && !(mAdvertisingData != null && mAdvertisingData.size() > 0);
        } else {
            ret = !(mTutorialData != null && mTutorialData.size() > 0);
        }

        if (mCallBack != null) {
            mCallBack.changeNodataUI(ret);
        }
    }

    /**
     * Change View Type
     *
     * @param isTemplate
     */
    public void changeViewType(boolean isTemplate) {
        // Hides the no-data UI first and clears mIsRefresh, so a pending refresh cannot clear the
        // list of the new mode; lists that already have data are kept without reloading.
        mCallBack.changeNodataUI(false);
        mIsTemplate = isTemplate;
        mIsRefresh = false;
        if (!mIsTemplate) {
            if (mTutorialData == null || mTutorialData.size() <= 0) {
                if (mCallBack != null) {
                    mCallBack.refreshList();
                }

                if (mTutorialData == null) {
                    initTutorialData();
                } else {
                    loadTurorails();
                }
            }
        } else {
            if (mTemplateData == null || mTemplateData.size() <= 0) {
                if (mCallBack != null) {
                    mCallBack.refreshList();
                }

                if (mTemplateData != null) {
                    loadTemplate();
                } else {
                    initTemplateData();
                }
            }
            // Advertisements that already have data are only re-notified; an existing empty list
            // is reloaded, and a null one is created and then loaded.
            if (mAdvertisingData != null && mAdvertisingData.size() > 0) {
                mCallBack.notityAdvertising();
            } else {
                if (mAdvertisingData != null) {
                    loadAdvertising();
                } else {
                    initAdvertisingData();
                }
            }
        }
    }

    /**
     * Open the advertisement at the given position and report the click
     */
    public void openAdvertisingByPostion(int pos) {
        // The click is reported under "click_advertising_event" with the advertisement's name
        // before anything opens; only a URL longer than 6 characters is opened, so "http:/" or an
        // empty URL is ignored.
        String url = mAdvertisingData.get(pos).mPopularizeUrl;
        HashMap<String, String> event = new HashMap<>();
        event.put("name", mAdvertisingData.get(pos).mName);
        MobclickAgent.onEvent(mContext, "click_advertising_event", event);

        if (url != null && url.length() > 6) {// Ignore empty
            Uri uri = Uri.parse(url);
            mCallBack.openUrl(uri);
        }
    }

    /**
     * Show the firmware download prompt when a different firmware is available
     */
    public void detectAvailablePackage() {
        // Firmware upgrade prompt interface
        LogU.i("detectAvailablePackage 00--=" + !mCheckUpdate.isUpdateReminded());
        // Runs its body only while the reminded flag is unset and then sets it, so later calls do
        // nothing; the dialog appears only when the server firmware code differs from the local
        // one, and it shows the connected camera's firmware code as the current one.
        if (!mCheckUpdate.isUpdateReminded()) {
            LogU.i("detectAvailablePackage 11--=" + mCheckUpdate.isFirmwareUpdateState());

            if (mCheckUpdate.isFirmwareUpdateState()) {
                if (mCheckUpdate.getSeviceUpdateCode()
                        != mCheckUpdate.getLocalFirmwareVersionCode()) {
                    Log.d("detectAvailablePackage", SettingSharedPreferences.getLastQoocamEgoVersionCode() + "");
                    getView().showDownloadFirmware(mCheckUpdate.getSeviceUpdateCode(),
                            CameraManager.getInstance().getCamera().getFirmwareVersionCode(),
                            mCheckUpdate.getDescription(), mCheckUpdate.getVersionName()); // Firmware package updates
                }
            }
            mCheckUpdate.setUpdateReminded(true);
        }
    }

    public void showAppUpgrade() {
        // Uses the same remind-once pattern for the app; the download dialog is never shown when
        // BuildConfig.IS_GOOGLE is true, but the flag is still set.
        if (!mCheckUpdate.isAppUpgrade()) {
            if (mCheckUpdate.isAppUpdateState()) { // APP updates
                if (!BuildConfig.IS_GOOGLE) {
                    getView().showDownloadApp(mCheckUpdate.getAppVersionName(), "");
                }
            }
            mCheckUpdate.setAppUpgrade(true);
        }
    }

    /**
     * DownLoad Firmware
     */
    public void downloadfirmware() {
        // The update manager is created on the first call and reused; its mode is set to 2 and
        // then to 3 before downloadFile, so 3 is the mode in effect for the download.
        mDownloadComplete = false;

        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(mContext);
        }

        mUpdateManager.setCurUpdateMode(2);

        mUpdateManager.setCallBack(new UpdateManager.updateCallBack() {

            @Override
            public void updatePrograss(final int prograss) {
                // Progress, finish and failure are posted to the UI thread before they touch the
                // view.
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getView().showDownloadFirwareProgress(prograss);
                    }
                });
            }

            @Override
            public void updatecomplete() {
                // The burn flag, the minimum firmware version and the firmware info are saved
                // before mDownloadComplete is set, so a cancel after this point no longer stops
                // the manager.
                mCheckUpdate.saveBurn();
                mCheckUpdate.saveMinFirmwareVersion();
                mCheckUpdate.savefirmwareInfo();
                mDownloadComplete = true;
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getView().showDownloadFirwareFinish(mCheckUpdate.getVersionName());
                    }
                });

            }

            @Override
            public void updateFailure(String msg) {
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getView().showDownloadFirwareFailed();
                    }
                });
            }
        });

        mUpdateManager.setCurUpdateMode(3);
        mUpdateManager.setDownLoadUrl(mCheckUpdate.getDownloadUrl());
        // Keep the server's file name of the upgrade package for this equipment type
        if (GlobalSetting.getInstance().getCommonEquipmentType() == 3) {
            // For equipment type 3 the server file name is the text after the last '/', so
            // "a/b/pkg.bin" gives "pkg.bin".
            CheckUpdateNew.getInstance().setServerFileName(mCheckUpdate.getDownloadUrl()
                    .substring(mCheckUpdate.getDownloadUrl().lastIndexOf("/") + 1));
        }
        mUpdateManager.downloadFile(mCheckUpdate.getFirmwareSavePath());
    }

    /**
     * Cancel Download
     */
    public void cancelDownload() {
        LogU.d(" mDownloadComplete " + mDownloadComplete);
        // Once the download is complete, a cancel is ignored.
        if (!mDownloadComplete) {
            mUpdateManager.stopDownLoad();
        }
    }

    public void copyFileFormRoot(String fromPath, String toPath) {
        if (!mIsFirstStart) {
            return;
        }
        mIsFirstStart = false;
        // Runs on a new thread: the source is deleted only after a successful copy; on a failed
        // copy, when the private upgrade directory does not exist and the device runs Android 10
        // or later, a notice toast is posted to the UI thread. Exceptions are printed and
        // swallowed.
        new Thread(() -> {
            try {
                if (FileUtils.isFileExists(fromPath)) {
                    boolean isCopySuccess = FileUtil.copy(fromPath, toPath);
                    if (isCopySuccess) {
                        FileUtils.delete(fromPath);
                    } else {
                        if (!FileUtils.isFileExists(AppConstant.ROOT_DIR_QOOCAM_UPGRADE_PRIVATE)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //move upgrade file in android10, we show notice
                                ThreadUtils.runOnUiThread(() -> ToastUtils.showLong(Util.getStringById(R.string.sdcard_move_notice)));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
