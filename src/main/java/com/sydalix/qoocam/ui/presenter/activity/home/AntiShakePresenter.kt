/*
 * Builds the anti-shake options from two parallel string arrays, marks the entry that matches the
 * saved "select_antishake" value, and passes the list to the view.
 */
package com.sydalix.qoocam.ui.presenter.activity.home

import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.configure.AntiShake
import com.sydalix.qoocam.model.configure.SettingSharedPreferences
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter
import com.sydalix.qoocam.ui.presenter.callback.AntiShakeCallBack

class AntiShakePresenter : BasePresenter<AntiShakeCallBack>() {

    fun initData() {
        val texts = Util.getStringArray(R.array.ego_anti_shake)
        val values = Util.getStringArray(R.array.ego_anti_shake_value)

        val curAntiShakeText = SettingSharedPreferences.getStringContent("select_antishake")
        val antiShakeList = mutableListOf<AntiShake>()
        // Stays 0 when nothing matches, so the first option is selected. If several values match,
        // the last one wins.
        var selectedPosition:Int = 0
        values.forEachIndexed { index, value ->
            if (curAntiShakeText == value){
                selectedPosition = index
            }
            // texts is indexed by the position in values, so it must be at least as long as
            // values.
            antiShakeList.add(AntiShake(texts[index],false,value))
        }
        // Throws if the values array is empty.
        antiShakeList[selectedPosition].isSelect = true

        mView.initListData(antiShakeList)

    }
}
