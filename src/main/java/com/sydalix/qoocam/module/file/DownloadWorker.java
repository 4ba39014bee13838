/*
 * Downloads one camera file to local storage on its own thread and reports each step to a state
 * listener. The constructor picks the target path: the camera download directory when no encode
 * stage is given, the cache directory for any encode stage, or a directory the caller passes in.
 * run checks free space, downloads through FileOperation to a path with a .TMP suffix, then
 * renames it to the final name on success or deletes it on failure. Listeners should be set before
 * start, because run reads the listener as it goes and earlier events are not replayed.
 */
package com.sydalix.qoocam.module.file;

import android.util.Log;

import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.SystemInfo.SystemInfo;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.sydalix.apollo.sdk.util.FileUtil;
import com.sydalix.qoocam.module.util.LogU;
import com.sydalix.qoocam.util.Util;
import com.sydalix.qoocam.view.XemeApplication;

import java.io.File;

public class DownloadWorker implements Runnable {
    private final String TAG = "DownloadWorker";

    /**
     * For a target of dir/a.jpg the partial file is dir/a.jpg.TMP, so an unfinished download never
     * carries the final name.
     */
    public static final String TMP_FILE_SUFFIX = ".TMP";
    private String mName = null;
    private IOnProgressListener mProgressListener = null;
    private IDownLoadStateListener mDownloadStateListener = null;
    private ICatchFile mFile = null;
    /**
     * Full target path, built as a directory plus "/" plus the camera file name and set once in a
     * constructor.
     */
    private String LocalFileName = null;
    private ENCODE_STATE mCurEncodeState = ENCODE_STATE.ENCODE_NON;

    /**
     * Initial state; run reports its transitions through the listener, not through this field.
     */
    private DOWNLOAD_STATE currentState = DOWNLOAD_STATE.READY;


    /**
     * Any value other than ENCODE_NON sends the download to the cache directory instead of the
     * camera download directory.
     */
    public static enum ENCODE_STATE {
        ENCODE_NON,
        ENCODE_START,
        ENCODE_MIDDLE,
        ENCODE_END
    }

    public static enum DOWNLOAD_STATE {
        READY,
        DOWNLOADING,
        ERROR,
        FINISH,
        SDCARD_FULL,
        ALL_FINISH,
    }

    public interface IOnProgressListener {
        void onProgressChanged(String workName, int progress);
    }

    public interface IDownLoadStateListener {
        void onDownLoadStateChange(String workName, DOWNLOAD_STATE state);
    }

    public DownloadWorker(String name, ICatchFile file) {

        // Delegates with ENCODE_NON, so the file goes to the camera download directory.
        this(name, file, ENCODE_STATE.ENCODE_NON);
    }

    public DownloadWorker(String name, ICatchFile file, ENCODE_STATE encodeState) {
        mName = name;
        mFile = file;
        if (encodeState == ENCODE_STATE.ENCODE_NON) {
            LocalFileName = FileUtils.getCameraDownloadDir() + "/" + file.getFileName();
        } else {
            // ENCODE_START, ENCODE_MIDDLE and ENCODE_END all land here.
            LocalFileName = FileUtils.CACHE_DIR +"/"+file.getFileName();
        }
        mCurEncodeState = encodeState;
    }

    public DownloadWorker(String name, ICatchFile file, String localFilePath) {
        mName = name;
        mFile = file;
        mCurEncodeState = ENCODE_STATE.ENCODE_NON;
        // The encode stage is fixed at ENCODE_NON here, so getCurEncodeState reports none even
        // though the caller chose the directory.
        LocalFileName = localFilePath + "/" + file.getFileName();
    }


    public String getName() {
        return mName;
    }

    public String getLocalFileName() {
        return LocalFileName;
    }

    public ICatchFile getIcatchFile() {
        return mFile;
    }

    public ENCODE_STATE getCurEncodeState() {
        return mCurEncodeState;
    }

    public void run() {
        if (mDownloadStateListener != null) {
            mDownloadStateListener.onDownLoadStateChange(mName, DOWNLOAD_STATE.DOWNLOADING);
        }
        LogU.d(" start download "+mFile);
        // With no file, run returns right after reporting DOWNLOADING and sends no final state.
        if (mFile != null) {
            LogU.d(" file size "+mFile.getFileSize());
            // A free size of 500 against a file of 600 stops here before anything is written,
            // while equal values are let through.
            if (SystemInfo.getSDFreeSize(Util.getContext()) < mFile.getFileSize()) {
                LogU.e("sdcard full stop download!");
                if(mDownloadStateListener!=null){
                    mDownloadStateListener.onDownLoadStateChange(mName, DOWNLOAD_STATE.SDCARD_FULL);
                }
                return;
            }
            String localFileName=LocalFileName+TMP_FILE_SUFFIX;
            // Blocks this worker thread until the SDK download returns.
            boolean result = FileOperation.getInstance().downloadFile(mFile, localFileName);
            Log.d(TAG,"download result "+result+" LocalFileName "+localFileName);
            File file = new File(localFileName);
            if (result) {
                // Only a successful transfer gets the final name.
                file.renameTo(new File(LocalFileName));
                if (mDownloadStateListener != null) {
                    mDownloadStateListener.onDownLoadStateChange(mName, DOWNLOAD_STATE.FINISH);
                }
            } else {
                if (mDownloadStateListener != null) {
                    mDownloadStateListener.onDownLoadStateChange(mName, DOWNLOAD_STATE.ERROR);
                }
                // Deleting the partial file keeps a failed attempt from leaving a .TMP file
                // behind.
                file.delete();
            }
        }
    }

    /**
     * Each call starts a separate thread running run, so calling it twice downloads the file
     * twice.
     */
    public void start() {
        new Thread(this).start();
    }

    public DOWNLOAD_STATE getCurrentState() {
        return currentState;
    }


    /**
     * Writes the connected camera's lens parameters 0, 1 and 2, one per line, to lens.txt in the
     * given directory, then refreshes the album for that path; run never calls it.
     */
    public void saveLens(String LocalFileNameDirectory) {
        String lensParamsPath = LocalFileNameDirectory + "/lens.txt";
        String lensParams = XemeApplication.mCamera.getLensParams(0) + "\n" + XemeApplication.mCamera.getLensParams(1) + "\n" + XemeApplication.mCamera.getLensParams(2);
        FileUtil.writeStringToFile(lensParamsPath, lensParams);
        Util.refreshAlbum(lensParamsPath);
    }

    public void setProgressListener(IOnProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnDownLoadStateListener(IDownLoadStateListener listener) {
        mDownloadStateListener = listener;
    }
}
