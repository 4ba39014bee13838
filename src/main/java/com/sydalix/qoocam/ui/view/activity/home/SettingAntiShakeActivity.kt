/*
 * Lists the anti-shake options and stores the one chosen. AntiShakePresenter produces the list,
 * which arrives through initListData and replaces both data and the adapter contents. A tap writes
 * that item's settingValue to SettingSharedPreferences under "select_antishake" and asks the
 * presenter to build the list again.
 */
package com.sydalix.qoocam.ui.view.activity.home

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.configure.AntiShake
import com.sydalix.qoocam.model.configure.SettingSharedPreferences
import com.sydalix.qoocam.ui.presenter.activity.home.AntiShakePresenter
import com.sydalix.qoocam.ui.presenter.callback.AntiShakeCallBack
import com.sydalix.qoocam.ui.view.activity.BaseRecyclerViewActivity
import com.sydalix.qoocam.ui.view.activity.RecycleViewDivider
import com.sydalix.qoocam.ui.view.adapter.AntiShakeAdapter

/**
 * desc   : 防抖设置
 */
class SettingAntiShakeActivity :
    BaseRecyclerViewActivity<AntiShakeCallBack, AntiShakePresenter, AntiShakeAdapter>(),
    AntiShakeCallBack, BaseQuickAdapter.OnItemClickListener {

    private var data: ArrayList<AntiShake> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setItemDecoration(
            RecycleViewDivider(
                this, RecyclerView.VERTICAL, Util.dp2px(1f),
                resources.getColor(R.color.gray2)
            )
        )
    }

    /**
     * The adapter starts with the empty list, and real items arrive later through initListData.
     */
    override fun newAdapter(): AntiShakeAdapter =
        AntiShakeAdapter(R.layout.item_setting_anti_shake, data)


    override fun initData() {
        mPresenter.initData()
        setTitle(resources.getString(R.string.str_stablization))
    }

    override fun setListener() {
        super.setListener()
        mAdapter?.onItemClickListener = this
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        SettingSharedPreferences.saveString(
            "select_antishake",
            data[position].settingValue
        )
        // The list is rebuilt only after the new value has been stored.
        mPresenter.initData()

    }

    override fun createPresenter(): AntiShakePresenter {
        return AntiShakePresenter()
    }

    override fun initListData(data: List<AntiShake>) {
        // The cast requires the presenter to pass an ArrayList, otherwise it throws
        // ClassCastException. data must stay in step with the adapter because onItemClick indexes
        // it by adapter position.
        this.data = data as ArrayList<AntiShake>
        mAdapter?.setNewData(data)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_setting_anti_shake
    }
}
