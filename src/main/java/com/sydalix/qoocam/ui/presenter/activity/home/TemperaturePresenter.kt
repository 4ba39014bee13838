/*
 * Builds the list of temperature modes for a camera settings screen and changes the selected mode.
 * getData runs two camera queries in order, the supported-mode list and then the current mode, and
 * stores each answer in a field. After each answer, setRecyclerViewData rebuilds the shared data
 * list on the main thread and asks the view to redraw. setTemperate writes a new mode to the
 * option the current-mode query reads, and on success runs getData again.
 */
package com.sydalix.qoocam.ui.presenter.activity.home

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sydalix.bean.GetInfo
import com.sydalix.camera.ICamera
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.model.camera.configure.Temperature
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter
import com.sydalix.qoocam.ui.presenter.callback.TemperatureCallBack
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TemperaturePresenter : BasePresenter<TemperatureCallBack>() {
    private lateinit var camera: ICamera
    private lateinit var selectTemperature: String
    private lateinit var supportTemperatures: ArrayList<String>
    /**
     * getTemperateData returns this same instance, and setRecyclerViewData clears and refills it
     * in place, so anyone holding the reference sees each rebuild.
     */
    private lateinit var data: ArrayList<Temperature>

    companion object {
        var TAG = "TemperaturePresenter"
    }

    /**
     * The camera is taken once, when the presenter is built; both strings start empty, so a
     * rebuild before any answer gives an empty list.
     */
    init {
        data = ArrayList()
        camera = CameraManager.getInstance().camera
        supportTemperatures = ArrayList()
        selectTemperature = ""
    }

    /**
     * 先获取支持列表，再获取当前温度
     */
    @SuppressLint("CheckResult")
    fun getData() {
            // concat subscribes to the current-mode query only after the support query completes,
            // and the subscriber runs once per emission, so the list is rebuilt twice: first with
            // the previous selection, then with the new one.
            Observable.concat(getCameraTemperatureSupport(), getCameraTemperature())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe { setRecyclerViewData() }

    }

    fun getTemperateData(): ArrayList<Temperature> {
        return data
    }

    //获取相机温度支持列表
    private fun getCameraTemperatureSupport(): Observable<List<String>> {

            return Observable.create { e ->
                // 4418: 相机支持的温度模式列表
                camera.getOptionValue({ errCode, optKey, info ->
                    if (errCode >= 0) {
                        if (info is GetInfo){
                            val type = object : TypeToken<ArrayList<String>>() {
                            }.type

                            // The option value is parsed as a JSON array of strings, and the
                            // result replaces supportTemperatures rather than filling it.
                            val supports = Gson().fromJson(info.value, type) as ArrayList<String>
                            supportTemperatures = supports
                            e.onNext(supports)
                            e.onComplete()
                        }
                    }
                }, 4418)
            }
    }

    //获取相机当前温度
    private fun getCameraTemperature(): Observable<String> {
            return Observable.create { e ->
                // 4417: 相机当前温度模式
                camera.getOptionValue({errCode, optKey, data ->
                    if (errCode >= 0) {
                        // Inside this lambda, data is the callback argument and shadows the list
                        // field of the same name.
                        if (data != null && data is GetInfo){
                            val info = data.value
                            selectTemperature = info
                            e.onNext(info)
                            e.onComplete()
                        }
                    }
                }, 4417)
            }

    }

    private fun setRecyclerViewData() {
        data.clear()
        for (temperate in supportTemperatures) {
            // Each supported mode becomes one row, marked selected only on exact string equality;
            // for example, supports [Standard, Boost] with current Boost gives rows (standard,
            // false) and (temp_high, true).
            data.add(Temperature(getTemperateContent(temperate), temperate, temperate == selectTemperature))
        }
        view.updateTemperateData()
    }

    private fun getTemperateContent(content: String): String {
        // Only the exact, case-sensitive values Standard and Boost get a label; any other mode
        // gets an empty string.
        return if (content == "Standard") {
            Util.getStringById(R.string.standard)
        } else if (content == "Boost") {
            Util.getStringById(R.string.temp_high)
        } else {
            ""
        }
    }

    fun setTemperate(command: String) {
        view.showLoadingDialog()

        // Any answer closes the loading dialog; only an error type of exactly 0 reloads, so the list
        // shows the mode the camera now reports, and a refused change leaves the list as it was.
        camera.setOptionValue(4417, command){ err_type, optKey, message ->
            // A late answer (a timed-out change) can come after the screen left and detached.
            view?.dismissDialog()
            if (err_type == 0){
                getData()
            }
        }
    }
}
