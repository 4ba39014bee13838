/*
 * Binds each AntiShake item to a row of the given layout, writing its content to the title view
 * and showing the check mark only when the item is selected.
 */
package com.sydalix.qoocam.ui.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.camera.configure.AntiShake

class AntiShakeAdapter(layout: Int, data: ArrayList<AntiShake>) :
    BaseQuickAdapter<AntiShake, BaseViewHolder?>(layout, data) {
    override fun convert(helper: BaseViewHolder?, item: AntiShake?) {
        // A null holder or item leaves the recycled row unchanged.
        if (helper != null && item != null) {
            val select = item.isSelect
            helper.setText(R.id.tv_title, item.content)
                .setVisible(R.id.iv_check, select)
        }
    }
}
