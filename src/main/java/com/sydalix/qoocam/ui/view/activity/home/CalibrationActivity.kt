/*
 * Screen that starts a lens calibration from a photo and reports how it went. The user picks a
 * source with toSelectPhoto (album) or toTakePhoto (live preview, only while a camera is
 * connected), and both open the picker under request code 100. onActivityResult then passes the
 * returned "key_uri" string to CalibrationPresenter.startCalibration. The presenter drives the
 * CalibrationCallback methods, which share one lazily created waiting dialog and one reused
 * message dialog. Only the success message finishes the activity, and only when its OK button is
 * pressed.
 */
package com.sydalix.qoocam.ui.view.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.sydalix.qoocam.R
import com.sydalix.qoocam.databinding.ActivityCalibrationBinding
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.ui.presenter.activity.home.CalibrationPresenter
import com.sydalix.qoocam.ui.presenter.callback.CalibrationCallback
import com.sydalix.qoocam.ui.view.activity.BaseActivity
import com.sydalix.qoocam.ui.view.activity.player.PreviewActivityNew
import com.sydalix.qoocam.ui.view.dialog.NewToast
import com.sydalix.qoocam.ui.view.dialog.SaveDialog
import com.sydalix.qoocam.ui.view.dialog.StyleDialog

class CalibrationActivity : BaseActivity<CalibrationCallback, CalibrationPresenter>(),
        CalibrationCallback {
    private var mWaitingDialog: SaveDialog? = null
    private var mNoCancelDialog: StyleDialog? = null

    lateinit var binding: ActivityCalibrationBinding

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_calibration
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCalibrationBinding.bind(mRootView)
    }

    override fun setListener() {

    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun setLoading(isShow: Boolean) {

    }

    override fun getLayoutView(): View? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result that is not RESULT_OK is dropped silently, while an OK result with no Intent is
        // shown as a canceled calibration. "key_uri" is the same key
        // CalibrationImagePreviewActivity fills, and its value, even null, is passed on unchanged.
        if (requestCode == RequestCode.CALIBRATION) {
            if (resultCode != RESULT_OK) {
                return
            }
            if (data == null) {
                showCalibrationCanceled()
                return
            }

            val url = data.getStringExtra("key_uri")
            mPresenter.startCalibration(url)
        }
    }

    fun toSelectPhoto(view: View) {
        val intent = Intent(this, AlbumActivity::class.java)
        // toTakePhoto passes the same SELECT_MEDIA_TYPE value of 1, so both pickers receive the
        // same extras and request code.
        intent.putExtra("SELECT_MEDIA_TYPE", 1)
        startActivityForResult(intent, RequestCode.CALIBRATION)
    }

    fun back(v: View) {
        onBackPressed()
    }

    fun toTakePhoto(view: View) {
        // The connection is checked before launching the preview, so a disconnected camera
        // produces only a toast and no activity result comes back.
        if (CameraManager.getInstance().checkCameraConnect()) {
            val intent = Intent(this, PreviewActivityNew::class.java)
            intent.putExtra("SELECT_MEDIA_TYPE", 1)
            startActivityForResult(intent, RequestCode.CALIBRATION)
        } else {
            NewToast.showCenterToast(this, getString(R.string.notice_disconnected))
        }
    }

    override fun createPresenter(): CalibrationPresenter {
        mPresenter = CalibrationPresenter(this)
        return mPresenter
    }

    override fun showCalibrationDialog() {
        showWaitDialog(getString(R.string.in_processing))
    }

    override fun dismissCalibrationDialog() {
        dismissLoadingDialog()
    }

    override fun showCalibrationFailed() {
        dismissLoadingDialog()
        showNoCancelDialog(getString(R.string.calibration_failed))
    }

    private fun showCalibrationCanceled() {
        dismissLoadingDialog()
        showNoCancelDialog(getString(R.string.calibration_canceled))
    }

    override fun showCalibrationSuccess() {
        dismissLoadingDialog()
        // Only the success dialog gets a callback: OK closes this screen and cancel does nothing.
        showNoCancelDialog(getString(R.string.calibration_completed), object : StyleDialog.DialogCallBack {
            override fun onClickOk() {
                finish()
            }

            override fun onClickCancel() {

            }
        })
    }

    fun showWaitDialog(text: String?) {
        if (mWaitingDialog == null) {
            mWaitingDialog = SaveDialog.Builder(this).create()
            // The listener returns true for the back key's ACTION_DOWN, which consumes it so back
            // presses do not reach the dialog's own handling while processing runs.
            mWaitingDialog?.setOnKeyListener { dialog, keyCode, event ->
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
            }
        }
        mWaitingDialog?.setMessage(text)
        mWaitingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        // Skipped while the activity is finishing, and if no waiting dialog was ever created the
        // safe call does nothing.
        if (!isFinishing) {
            mWaitingDialog?.dismiss()
        }
    }

    private fun showNoCancelDialog(msg: String?, callBack: StyleDialog.DialogCallBack? = null) {
        if (mNoCancelDialog == null) {
            // The dialog is built once and reused, and only its message and callback change
            // between shows.
            mNoCancelDialog = StyleDialog(this, false, 101, false)
            mNoCancelDialog!!.setOkMsg(getString(R.string.str_ok))
        }
        // The callback is passed on every show, and the failure and cancel messages pass null.
        mNoCancelDialog?.setCallBack(callBack)
        mNoCancelDialog?.setMsg(msg)
        mNoCancelDialog?.show()
    }

    override fun showToast(msg: String?) {
        NewToast.showCenterToast(this, msg)
    }

    override fun onResume() {
        super.onResume()
        val calibration = mPresenter.calibration
        // Presenter resume work runs only when calibration is non-null and non-empty, because a
        // null value fails the == true check.
        if (calibration?.isNotEmpty() == true) {
            mPresenter.onResume()
        }
    }

    object RequestCode {
        const val CALIBRATION = 100
    }
}
