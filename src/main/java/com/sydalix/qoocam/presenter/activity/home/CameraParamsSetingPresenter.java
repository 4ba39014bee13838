/*
 * Applies settings chosen from a list screen and moves the cache folder between storage locations.
 * The caller sets the active setting row through setCurSettingItemIndex. setPosition then routes
 * the chosen option to the camera, to GlobalSetting, or to a confirmation dialog for the cache
 * path. Cache moves run in a MoveCacheFilesTask, which copies files in the background, reports
 * progress to the view, and updates GlobalSetting and FileManager once the copy returns.
 */
package com.sydalix.qoocam.presenter.activity.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.Tools.StorageUtil;
import com.lannotix.wificam.customer.exception.IchCameraModeException;
import com.lannotix.wificam.customer.exception.IchDevicePropException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchSocketException;
import com.sydalix.qoocam.module.file.FileManager;
import com.sydalix.qoocam.module.file.FileUtils;
import com.sydalix.qoocam.module.util.GlobalSetting;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.module.util.ThreadPoolManager;
import com.sydalix.qoocam.presenter.activity.BasePresenter;
import com.sydalix.qoocam.presenter.callback.CameraParamsSetingCallBack;
import com.sydalix.qoocam.util.Util;

import java.io.File;

public class CameraParamsSetingPresenter extends BasePresenter<CameraParamsSetingCallBack> {

    private Context mContext = null;
    private String[] mData = null;
    /**
     * Selects the branch taken in setPosition; it must be updated before a setPosition call meant
     * for a different row.
     */
    private int mCurSettingItemIndex = 0;
    private GlobalSetting mGlobalSetting = null;
    /**
     * Captured once at construction; if no camera is current then, sport mode changes are skipped
     * even if one appears later.
     */
    private MyCamera mCamera = null;
    private MoveCacheFilesTask mMoveCacheFilesTask = null;


    public CameraParamsSetingPresenter(Context context) {
        mContext = context;
        initData();

    }

    private void initData() {
        mGlobalSetting = GlobalSetting.getInstance();
        mCamera = GlobalInfo.getInstance().getCurrentCamera();
    }

    public void setData(String[] mData) {
        this.mData = mData;
    }
    public void setCurSettingItemIndex(int mCurSettingItemIndex) {
        this.mCurSettingItemIndex = mCurSettingItemIndex;
    }

    public void setPosition(final int position) {
        // Only rows 1, 3, 4, 8 and 12 act on the position; any other index leaves settings
        // unchanged.
        switch (mCurSettingItemIndex) {
        case 1://防闪灯 50hz  or  60hz
            setLightFreqency(position);
            break;
        case 3://time-lapse shoot mode
            mGlobalSetting.setCurTimeLapseShootMode(position);
            break;
        case 4://sport mode
            // The camera call runs on a pool thread, so setPosition returns without waiting for
            // it.
            ThreadPoolManager.executeTaskInThread(new Runnable() {
                @Override
                public void run() {
                    if (mCamera != null) {
                        mCamera.setSportMode(position);
                    }
                }
            });
            break;
        case 8://export bitrate
            mGlobalSetting.setCurExportBitrateGrade(position);
            break;
        case 12://cache path
            // The dialog is shown only when the chosen location differs from the current cache
            // mode; choosing the current one does nothing.
            if (GlobalSetting.getInstance().getCacheModeIndex() != position) {
                getView().showChangeCachePathConfirmDialog(position);
            }
            break;
        default:
            break;
        }
    }
    public void moveCachePath(int curIndex) {
        LogU.d(" moveCachePath " + curIndex);
        // A new task starts only when no earlier task exists or the earlier one has finished,
        // including one that was cancelled.
        if (mMoveCacheFilesTask == null || mMoveCacheFilesTask.getStatus() == AsyncTask.Status.FINISHED) {
            mMoveCacheFilesTask = new MoveCacheFilesTask();
            mMoveCacheFilesTask.execute(curIndex);
        }
    }
    /**
     * cancel(true) may interrupt the background copy; AsyncTask then calls onCancelled instead of
     * onPostExecute, so this task does not dismiss the progress dialog.
     */
    public void moveCancle(){
        if (mMoveCacheFilesTask != null)
            mMoveCacheFilesTask.cancel(true);
    }


    private void setLightFreqency(final int position) {
        // Uses the camera current at call time rather than mCamera; each of the four camera
        // exceptions is printed and the method carries on.
        try {
            GlobalInfo.getInstance().getCurrentCamera().getCameraPropertyClint().setLightFrequency(position);
        } catch (IchSocketException e) {
            e.printStackTrace();
        } catch (IchCameraModeException e) {
            e.printStackTrace();
        } catch (IchDevicePropException e) {
            e.printStackTrace();
        } catch (IchInvalidSessionException e) {
            e.printStackTrace();
        }
        // The index is stored even when the camera call threw, so the saved setting can differ
        // from the camera's.
        mGlobalSetting.setPerventFlashIndex(position);

    }

    private void setPhotoTimer(int position) {
        mGlobalSetting.setCurPhotoTimerIndex(position);
        // Stores the index in GlobalSetting before pushing it to the camera's capture delay
        // property.
        GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValueByPosition(position);
    }

    /**
     * Takes one Integer, the target cache index, publishes integer copy progress and returns a
     * Boolean.
     */
    class MoveCacheFilesTask extends AsyncTask<Integer, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... params) {
            // Files are copied between the external-storage project directory and the same relative
            // directory on the SD card: index 0 copies them back to external storage, any other
            // index copies them to the SD card.
            String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + FileUtils.PROJECT_DIR;
            String sdCardPath = StorageUtil.getSdCardPath(Util.getContext()) + FileUtils.PROJECT_DIR;
            String filePath = params[0] == 0 ? sdCardPath : internalPath;
            // The total passed in is the file count of the source folder, taken before copying
            // starts.
            FileManager.copyFolder(filePath, params[0] == 0 ? internalPath : sdCardPath,
                    FileManager.getFileCount(new File(filePath)), true, new FileManager.CopyFileCallBack() {
                        @Override public void showCopyPrograss(int mProgress) {
                            LogU.d(" showCopyPrograss progress  " + mProgress);
                            // publishProgress hands the value to onProgressUpdate on the UI
                            // thread.
                            MoveCacheFilesTask.this.publishProgress(mProgress);
                        }
                         @Override public void onFinish(int size, Object object) {

                        }
                    });
            LogU.d("MoveCacheFilesTask  move finished");
            // The new index is saved and FileManager re-initialised on this background thread once
            // copyFolder returns, before onPostExecute runs.
            GlobalSetting.getInstance().setCacheIndex(params[0]);
            FileManager.getInstance().init();
            // Always returns null, so onPostExecute receives null rather than a copy result.
            return null;
        }

        @Override protected void onProgressUpdate(Integer... progress) {
            // The view may be gone by the time progress arrives, so it is checked on each update.
            if (getView() != null) {
                getView().updateMovingProgress(progress[0]);
            }
        }
        @Override protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (getView() != null) {
                getView().dismissProgressDialog();

            }
        }
    }
}
