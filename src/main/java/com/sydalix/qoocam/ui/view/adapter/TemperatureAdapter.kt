/*
 * Binds each Temperature item to a row of the given layout, writing its content to the title view
 * and showing the check mark only when the item's isCheck flag is set.
 */
package com.sydalix.qoocam.ui.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.camera.configure.Temperature

class TemperatureAdapter(layout: Int, data: ArrayList<Temperature>) :
    BaseQuickAdapter<Temperature, BaseViewHolder?>(layout, data) {
    override fun convert(helper: BaseViewHolder?, item: Temperature?) {
        if (helper != null && item != null) {
            val check = item.isCheck
            helper.setText(R.id.tv_title, item.content)
                .setVisible(R.id.iv_check, check)
        }
    }
}
