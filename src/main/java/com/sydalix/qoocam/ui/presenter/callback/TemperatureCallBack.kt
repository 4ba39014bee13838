/*
 * Calls a temperature screen answers: list redraw, loading dialog, toast.
 */
package com.sydalix.qoocam.ui.presenter.callback

interface TemperatureCallBack {

    fun updateTemperateData()

    fun showLoadingDialog()

    fun dismissDialog()

    fun showToast()
}
