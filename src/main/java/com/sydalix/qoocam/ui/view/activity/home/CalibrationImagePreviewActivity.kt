/*
 * Downloads the currently selected camera file into the calibration cache, previews it and returns
 * its path to the caller. initData starts the download once from onCreate. Its callback may delete
 * the camera copy through checkDeleteCameraFile, then records mOutPath and decodes the image off
 * the main thread into ivPreview. The waiting dialog stays up from the start of the download until
 * the decode finishes or a failure is reported. The calibration button returns mOutPath under
 * "key_uri" with RESULT_OK.
 */
package com.sydalix.qoocam.ui.view.activity.home

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity

import com.sydalix.common.util.ThreadUtils
import com.sydalix.qoocam.R
import com.sydalix.qoocam.databinding.ActivityImagePreviewBinding
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.model.configure.Constants
import com.sydalix.qoocam.model.configure.GlobalSetting
import com.sydalix.qoocam.model.media.Media
import com.sydalix.qoocam.model.media.manage.FileManager
import com.sydalix.qoocam.ui.view.dialog.NewToast
import com.sydalix.qoocam.ui.view.dialog.SaveDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CalibrationImagePreviewActivity : AppCompatActivity() {
    lateinit var mBinding: ActivityImagePreviewBinding
    private var mWaitingDialog: SaveDialog? = null
    private var disposable: Disposable? = null
    private var mOutPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivityImagePreviewBinding.inflate(layoutInflater)
        mBinding.layoutTitle.tvTitle.text = ""
        setContentView(mBinding.root)
        setListener()
        initData()
    }

    private fun initData() {
        val selectMedia = GlobalSetting.getInstance().curSelectedMedia
        // With no selected media the screen stays empty and no dialog appears.
        selectMedia?.let {
            if (CameraManager.getInstance().checkCameraConnect()) {
                showLoadingDialog()
                CameraManager.getInstance().camera.also {
                    // The media is converted back to the camera's own file record before
                    // downloading, and the same cache path later serves as both the decode source
                    // and the returned result.
                    it.downloadFile(
                        it.fileInfoConverter.backward(selectMedia),
                        Constants.CALIBRATION_CACHE_DIR
                    ) { code, params, result ->
                        if (result is Boolean && result) {
                            checkDeleteCameraFile(selectMedia)
                            mOutPath = Constants.CALIBRATION_CACHE_DIR
                            // The decode runs on the io scheduler and its result arrives on the
                            // main thread, and the disposable is kept so onDestroy can cancel it.
                            // RxJava 2 rejects null values, so a decode that returns null ends in
                            // the error branch and shows the loading-failed toast.
                            disposable =
                                Observable.just(Constants.CALIBRATION_CACHE_DIR)
                                    .map { BitmapFactory.decodeFile(it) }
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                        {
                                            dismissLoadingDialog()
                                            if (it != null) {
                                                mBinding.ivPreview.setImageBitmap(it)
                                            }
                                        },
                                        {
                                            dismissLoadingDialog()
                                            NewToast.showCenterToast(
                                                this,
                                                getString(R.string.loading_fail)
                                            )
                                        })
                        } else if (code< 0) {
                            checkDeleteCameraFile(selectMedia)
                            ThreadUtils.runOnUiThread {
                                dismissLoadingDialog()
                                NewToast.showCenterToast(this, getString(R.string.loading_fail))
                            }
                        }
                    }
                }
            }else{
                NewToast.showCenterToast(this, getString(R.string.notice_disconnected))
            }
        }
    }

    private fun checkDeleteCameraFile(media: Media){
        // Deletion happens only when the launching Intent set KEY_DELETE_FILE to true, and it runs
        // after both a successful and a failed download. Its outcome is only logged.
        if(intent?.getBooleanExtra(KEY_DELETE_FILE, false) == true){
            FileManager.getInstance().deleteRemoteFile(listOf(media)){code,result->
                Log.e("devlog", "checkDeleteCameraFile: code:$code,result:$result" )
            }
        }
    }

    fun showLoadingDialog() {
        showWaitDialog(resources.getString(R.string.str_loading))
    }

    fun showWaitDialog(text: String?) {
        if (mWaitingDialog == null) {
            mWaitingDialog = SaveDialog.Builder(this).create()
            // Consumes the back key's ACTION_DOWN so back presses do not dismiss the dialog during
            // the download.
            mWaitingDialog?.setOnKeyListener { dialog, keyCode, event ->
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        mWaitingDialog?.setMessage(text)
        mWaitingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        if (mWaitingDialog != null && !isFinishing) {
            mWaitingDialog?.dismiss()
        }
    }

    private fun setListener() {
        //返回键处理
        mBinding.layoutTitle.titleBack.setOnClickListener { finish() }
        // If this is tapped before a successful download, mOutPath is still null and the result
        // extra carries null.
        mBinding.cdCalibration.setOnClickListener{
            val intent = Intent()
            intent.putExtra("key_uri", mOutPath)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing keeps a pending decode from delivering a bitmap into the views of a destroyed
        // activity.
        disposable?.dispose()
    }

    companion object{
        const val KEY_DELETE_FILE = "key_delete_file"
    }
}
