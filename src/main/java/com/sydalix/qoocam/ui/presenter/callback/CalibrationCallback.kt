/*
 * View contract for calibration dialogs and the success or failure result.
 */
package com.sydalix.qoocam.ui.presenter.callback

interface CalibrationCallback : BaseCallback {
    fun showCalibrationSuccess()
    fun showCalibrationFailed()
    fun showCalibrationDialog()
    fun dismissCalibrationDialog()
}
