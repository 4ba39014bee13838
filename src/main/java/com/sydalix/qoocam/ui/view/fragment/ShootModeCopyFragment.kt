/*
 * Builds a horizontal tab strip of shoot modes from the camera's "shoot_mode" config and reports
 * mode changes to an OnShootModeListener. Each config entry is labelled by the string resource of
 * the same name, and mListRealIndex keeps the matching mode value from mModeMap for each tab
 * position. User taps go from tab position to mode value through mListRealIndex, while setPosition
 * and setPositionNoNotify go back from mode value to tab position. The view must be created before
 * the position methods run, because mUiIndicator is set only in onCreateView.
 */
package com.sydalix.qoocam.ui.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.Utils
import com.sydalix.common.util.LogU
import com.sydalix.qoocam.R
import com.sydalix.qoocam.model.Util
import com.sydalix.qoocam.model.camera.CameraManager
import com.sydalix.qoocam.ui.view.customview.HorizontailIndicator

/**
 * A simple [Fragment] subclass.
 * Use the [ShootModeCopyFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ShootModeCopyFragment : Fragment() {
    /**
     * Holds the int passed to newInstance, read back from the arguments in onCreate.
     */
    private var mParam1 = 0
    private var mView: View? = null
    private var mImagePoint: ImageView? = null
    private var mListener: OnShootModeListener? = null
    private lateinit var mUiIndicator: HorizontailIndicator
    /**
     * Reset to true in every onCreateView, so each new view gets its tabs built once.
     */
    private var isFirstLoad = true

    private val TAG = "ShootModeFragment"
    /**
     * Mode names known to mModeMap; an entry's place in this array is its mode value, 0 to 8.
     */
    private val shootMode = arrayOf(
        "dng8_mode",
        "photo_mode",
        "video_mode",
        "timelapse_mode",
        "str_live_mode",
        "str_live_pro",
        "str_vlog_mode",
        "str_hdr_mode",
        "panoramic_call"
    )

    // mode value of each shown tab, indexed by tab position
    private var mListRealIndex = mutableListOf<Int>()

    /**
     * Maps a config name to its mode value, for example "video_mode" to 2; a config name missing
     * here makes initListRealIndex throw on the non-null assertion.
     */
    private val mModeMap: MutableMap<String, Int> = HashMap()

    init {
        mModeMap[shootMode[0]] = 0
        mModeMap[shootMode[1]] = 1
        mModeMap[shootMode[2]] = 2
        mModeMap[shootMode[3]] = 3
        mModeMap[shootMode[4]] = 4
        mModeMap[shootMode[5]] = 5
        mModeMap[shootMode[6]] = 6
        mModeMap[shootMode[7]] = 7
        mModeMap[shootMode[8]] = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mParam1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mView = inflater.inflate(R.layout.fragment_shoot_mode_copy, container, false)
        // Throws if the inflated layout lacks either view.
        mUiIndicator = mView?.findViewById<HorizontailIndicator>(R.id.uiIndicator)!!
        mImagePoint = mView?.findViewById<ImageView>(R.id.point)!!
        isFirstLoad = true

        // getShootModeListData fills mListRealIndex before the tabs exist, so tab positions and
        // stored mode values line up.
        configShootModeChanged(getShootModeListData())

        return mView
    }

    private fun configShootModeChanged(shootModeListData: List<CharSequence>?) {
        LogU.i(TAG, "map size--00= ${shootModeListData?.size}")

        // Tabs and the selection listener are set only once per created view, so later calls for
        // the same view add no tabs.
        if (isFirstLoad) {
            isFirstLoad = false
            // An empty config gives a null list and so zero tabs.
            val mDatas: Array<HorizontailIndicator.Tab> =
                shootModeListData?.map { shoot -> HorizontailIndicator.Tab { "$shoot" } }
                    ?.toTypedArray() ?: emptyArray()
            mUiIndicator.apply {
                setTabs(*mDatas)
                setSelectedTextColor(Utils.getApp().getColor(R.color.xeme_green_light))
                // The index is a tab position; with config ["photo_mode", "video_mode"] the list
                // is [1, 2], so tapping tab 1 reports mode 2. Nothing is reported while no
                // listener is set.
                setOnSelectedChangedListener { index, tag ->
                    mListener?.apply {
                        LogU.i("index=$index , tag.text=${tag.text}")
                        onShootModeChanged(mListRealIndex[index], true)
                    }
                }
            }
        }
    }

    /**
     * Takes a tab position, not a mode value.
     */
    private fun notifyChange(index: Int) {
        mListener?.onShootModeChanged(mListRealIndex[index], true)
    }

    /**
     * Clears and rebuilds, so the list has one value per config entry, in config order.
     */
    private fun initListRealIndex(shootMode: Array<String>) {
        if (mListRealIndex.size > 0) {
            mListRealIndex.clear()
        }
        shootMode.forEach {
            mListRealIndex.add(mModeMap[it]!!)
        }
    }

    /**
     * Returns the first tab position whose mode value equals index; with [1, 2] and index 2 it
     * returns 1, and a mode with no tab makes the [0] lookup throw.
     */
    private fun getPositionByListIndex(index: Int): Int {
        return mListRealIndex.indices.filter {
            mListRealIndex[it] == index
        }[0]
    }

    fun refreshShootModeList() {
    }

    private fun getShootModeListData(): List<CharSequence>? {
        val shootModeArrayConfig =
            CameraManager.getInstance().camera.getConfig("shoot_mode") as Array<String>
        // Returning early leaves mListRealIndex as it was.
        if (shootModeArrayConfig.isEmpty()) {
            return null
        }

        // init mListRealIndex
        initListRealIndex(shootModeArrayConfig)

        LogU.i(TAG, "shootModeListData size--11= ${mListRealIndex.size}")

        val list = mutableListOf<CharSequence>()
        shootModeArrayConfig.forEach { value ->
            val name: CharSequence = Util.getStringByName(context, value)
            list.add(name)
        }
        return list
    }

    fun setListener(listener: OnShootModeListener) {
        mListener = listener
    }

    interface OnShootModeListener {
        fun onShootModeChanged(mode: Int, formUser: Boolean)
    }

    /**
     * Moves the strip to the mode's tab without calling notifyChange.
     */
    fun setPositionNoNotify(index: Int) {
        val position = getPositionByListIndex(index)
        mUiIndicator.currentIndex = position
    }

    /**
     * Mode value of the tab currently selected.
     */
    val position: Int
        get() = mListRealIndex[mUiIndicator.currentIndex]

    /**
     * Moves the strip to the mode's tab and reports it to the listener as a user change.
     */
    fun setPosition(index: Int) {
        val position = getPositionByListIndex(index)
        mUiIndicator.currentIndex = position
        notifyChange(position)
    }

    fun setDisallowTouch(disTouch: Boolean, gray: Boolean) {
    }

    companion object {
        private const val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(param1: Int) =
            ShootModeCopyFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
