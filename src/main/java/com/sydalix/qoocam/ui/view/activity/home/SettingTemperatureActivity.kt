/*
 * Lists temperature options for stopping recording automatically and forwards the chosen item's
 * command through TemperaturePresenter.setTemperate. initData asks the presenter for the options
 * with getData. The presenter answers by calling updateTemperateData, which pulls the list and
 * swaps it into both data and the adapter. showLoadingDialog and dismissDialog are the presenter's
 * callbacks for a single reused waiting dialog.
 */
package com.sydalix.qoocam.ui.view.activity.home

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.configure.Temperature
import com.sydalix.qoocam.ui.presenter.activity.home.TemperaturePresenter
import com.sydalix.qoocam.ui.presenter.callback.TemperatureCallBack
import com.sydalix.qoocam.ui.view.activity.BaseRecyclerViewActivity
import com.sydalix.qoocam.ui.view.activity.RecycleViewDivider
import com.sydalix.qoocam.ui.view.adapter.TemperatureAdapter
import com.sydalix.qoocam.ui.view.dialog.WaitingDialog

class SettingTemperatureActivity :
    BaseRecyclerViewActivity<TemperatureCallBack, TemperaturePresenter, TemperatureAdapter>(),
    TemperatureCallBack, BaseQuickAdapter.OnItemClickListener {
    override fun initView() {
        super.initView()
        setTitle(resources.getString(R.string.auto_stop_rec_temp))
    }

    private var loadingDialog: WaitingDialog? = null
    private var data: ArrayList<Temperature> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setItemDecoration(
            RecycleViewDivider(
                this, RecyclerView.VERTICAL, Util.dp2px(1f),
                resources.getColor(R.color.gray2)
            )
        )
    }

    override fun newAdapter(): TemperatureAdapter =
        TemperatureAdapter(R.layout.item_temperature, data)

    override fun initData() {
        mPresenter.getData()
    }

    override fun setListener() {
        super.setListener()
        mAdapter?.onItemClickListener = this
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // A tap only forwards the item's command, and the list changes only when the presenter
        // later calls updateTemperateData.
        mPresenter.setTemperate(data[position].command)
    }

    override fun createPresenter(): TemperaturePresenter {
        return TemperaturePresenter()
    }

    override fun updateTemperateData() {
        // data is replaced together with the adapter contents so that onItemClick's position index
        // refers to the same list.
        data = mPresenter.getTemperateData()
        mAdapter?.setNewData(data)
    }

    override fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = WaitingDialog(this)
        }
        // The dialog is created once, and show is skipped if it is already visible or the activity
        // is finishing, so repeated calls do not stack dialogs.
        if (loadingDialog != null && !loadingDialog!!.isShowing && !isFinishing) {
            loadingDialog!!.show()
        }
    }
    override fun dismissDialog() {
        // Does nothing if no dialog was ever created.
        loadingDialog?.dismiss()
    }

    override fun showToast() {

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_setting_temperature
    }

}
