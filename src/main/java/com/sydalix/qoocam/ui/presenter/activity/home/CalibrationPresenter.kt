/*
 * Presenter that computes a camera calibration from a file and writes it to the connected camera.
 * startCalibration shows a dialog, then either uses the given path or first downloads the selected
 * media into the calibration cache directory. Calibration runs on an IO thread, and the result is
 * stored in calibration and sent as a camera option. onResume registers a camera event listener
 * that resends a pending value on event 21. detachView disposes running work and unregisters that
 * listener. Camera callbacks switch to the UI thread before touching the view.
 */
package com.sydalix.qoocam.ui.presenter.activity.home

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.sydalix.camera.ICameraEventCallBack
import com.sydalix.common.util.SharedPreferencesUtils
import com.sydalix.common.util.ThreadUtils
import com.sydalix.meidacore.calibration.Calibration
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.model.configure.Constants
import com.sydalix.qoocam.model.configure.GlobalSetting
import com.sydalix.qoocam.model.media.Media
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter
import com.sydalix.qoocam.ui.presenter.callback.CalibrationCallback
import com.sydalix.qoocam.ui.view.dialog.NewToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class CalibrationPresenter(val mContext: Context) : BasePresenter<CalibrationCallback>() {

    var mCameraManager = CameraManager.getInstance()

    /**
     * The listener registered by onResume, or null when none is registered.
     */
    var cameraCallBack: ICameraEventCallBack? = null

    fun getData() {
    }

    override fun detachView() {
        super.detachView()
        // Stops pending calibrations from reaching the view after detach. Anything added to a
        // disposed CompositeDisposable is disposed at once, so this presenter cannot calibrate
        // again afterwards.
        compositeDisposable.dispose()
        cameraCallBack?.let {
            mCameraManager.unregisterCameraEventCallBack(it)
            cameraCallBack = null
        }
    }
    private val compositeDisposable = CompositeDisposable()

    fun startCalibration(filePath: String?) {

        getView()?.showCalibrationDialog()
        // A null or empty path means the currently selected media is downloaded first.
        if (filePath.isNullOrEmpty()) {
            downloadFile()
        } else {
            calibrationImp(filePath)
        }
    }

    private fun calibrationImp(filePath: String) {
        val disposable = Observable.just(filePath)
                .map {
                    Calibration.calibrate(it)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    // An empty calibration result counts as a failure.
                    if (TextUtils.isEmpty(it)) {
                        getView()?.showCalibrationFailed()
                    } else {
                        // Stored before uploading so the event 21 listener can resend it if the
                        // upload never gets an answer.
                        calibration = it
                        uploadCalibrationToEgoCamera(it)
                    }
                },
                {
                    getView()?.showCalibrationFailed()
                })
        compositeDisposable.add(disposable)
    }

    /**
     * The pending calibration. It is cleared in the camera's reply callback, whether that reply
     * reports success or failure.
     */
    var calibration:String?=null
    fun uploadCalibrationToEgoCamera(calibration: String) {
        Log.d("lzh","calibration"+calibration)
        // When the camera is disconnected, the value stays pending and the dialog is dismissed
        // with a toast.
        if (CameraManager.getInstance().checkCameraConnect()) {
            CameraManager.getInstance().camera?.let {

                // 55341: camera option holding the calibration value
                it.setOptionValue(55341, calibration) { errorCode, _, _ ->
                    this.calibration = null

                    // Any reply removes the listener, so no further resends happen.
                    cameraCallBack?.let {
                        CameraManager.getInstance().unregisterCameraEventCallBack(it)
                        cameraCallBack = null
                    }
                    // A non-negative errorCode means success. The value is then saved under the
                    // camera's serial number.
                    if (errorCode >= 0) {
                        ThreadUtils.runOnUiThread {
                            Log.d("lzh","uploadCalibrationToEgoCamera  success")
                            val cameraInfo = it.info
                            SharedPreferencesUtils.putString(cameraInfo?.serialNumber, calibration)
                            getView()?.showCalibrationSuccess()
                        }
                    } else {
                        Log.d("lzh","showCalibrationFailed  ")
                        ThreadUtils.runOnUiThread { getView()?.showCalibrationFailed() }
                    }
                }

            }
        } else {
            Log.d("lzh","dismissCalibrationDialog  ")
            getView()?.dismissCalibrationDialog()
            NewToast.showCenterToast(mContext, mContext.getString(R.string.notice_disconnected))
        }
    }

    private fun downloadFile() {
        // With no selected media nothing happens, and the dialog stays shown.
        val media: Media? = GlobalSetting.getInstance().curSelectedMedia
        if (media != null) {
            if (CameraManager.getInstance().checkCameraConnect()) {
                val camera = CameraManager.getInstance().camera
                val fileInfo = camera.fileInfoConverter.backward(media)
                // A true Boolean result means the download finished, and calibration then runs on
                // the cache directory path. A negative errorCode reports failure. All other
                // callbacks are ignored.
                camera.downloadFile(fileInfo, Constants.CALIBRATION_CACHE_DIR) { errorCode, _, o ->
                    if (o is Boolean && o) {
                        ThreadUtils.runOnUiThread { calibrationImp(Constants.CALIBRATION_CACHE_DIR) }
                    } else if (errorCode < 0) {
                        ThreadUtils.runOnUiThread { getView()?.showCalibrationFailed() }
                    }
                }
            } else {
                getView()?.dismissCalibrationDialog()
                NewToast.showCenterToast(mContext, mContext.getString(R.string.notice_disconnected))
            }
        }

    }

    fun onResume() {
        Log.d("lzh","onResume")
        // The null check keeps a single listener across repeated resumes.
        if (cameraCallBack == null) {
            cameraCallBack = ICameraEventCallBack { event, _ ->
                if (event == 21) {
                    calibration?.let {
                        uploadCalibrationToEgoCamera(it)
                    }
                }
            }
            mCameraManager.registerCameraEventCallBack(cameraCallBack)
        }
    }

    companion object {
        var TAG = CalibrationPresenter::class.java.simpleName
    }

}
