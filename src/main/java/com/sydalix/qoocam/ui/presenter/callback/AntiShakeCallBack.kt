/*
 * Contract for a screen that is handed the anti-shake options to list.
 */
package com.sydalix.qoocam.ui.presenter.callback

import com.sydalix.qoocam.model.camera.configure.AntiShake

interface AntiShakeCallBack {
    fun initListData(data: List<AntiShake>)
}
