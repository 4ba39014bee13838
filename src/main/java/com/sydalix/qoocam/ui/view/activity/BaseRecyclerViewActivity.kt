/*
 * Base screen showing one RecyclerView under a header with a back button, a title and a hidden
 * right button. initView finds the views, creates the adapter through newAdapter and attaches it
 * with the chosen layout manager. It then calls initRecyclerListener, the hook for decorations and
 * listeners. Subclasses supply the adapter and may also set a layout manager, set the title or ask
 * for a refresh.
 */
package com.sydalix.qoocam.ui.view.activity

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.sydalix.qoocam.R
import com.sydalix.qoocam.ui.presenter.activity.BasePresenter

/**
 * V is the view callback type, T the presenter over it and S the adapter that newAdapter returns.
 */
abstract class BaseRecyclerViewActivity<V, T : BasePresenter<V>, S : BaseQuickAdapter<*, *>> : BaseActivity<V, T>() {


    protected var mAdapter: S? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var btnBack: Button
    private lateinit var tvTitle: TextView
    private lateinit var btnRight: Button

    /**
     * Null makes initView fall back to a vertical LinearLayoutManager.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null


    abstract fun newAdapter(): S

    /**
     * 设置自定义的Adapter和LayoutManager可设置
     * Decoration等
     */
    open fun initRecyclerListener() {

    }

    /**
     * mRecyclerView is assigned in initView, so call this from initRecyclerListener or later.
     */
    protected fun setItemDecoration(decoration: RecyclerView.ItemDecoration) {
        mRecyclerView.addItemDecoration(decoration)
    }

    /**
     * This only stores the value, so it has an effect only when called before initView.
     */
    open fun setRecyclerViewLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        this.layoutManager = layoutManager
    }

    private fun getRecyclerViewLayoutManager(): RecyclerView.LayoutManager {
        val layoutManager = if (this.layoutManager == null) {
            LinearLayoutManager(this)
        } else {
            this.layoutManager
        }
        return layoutManager as RecyclerView.LayoutManager
    }

    override fun setListener() {
        // btnBack is assigned in initView, so this relies on initView having run first.
        btnBack.setOnClickListener { finish() }
    }


    override fun initView() {
        mRecyclerView = findViewById<View>(R.id.mRecyclerView) as RecyclerView
        btnBack = findViewById<View>(R.id.btn_back) as Button
        tvTitle = findViewById<View>(R.id.text_header_title) as TextView
        btnRight = findViewById<View>(R.id.btn_right) as Button

        mAdapter = newAdapter()
        // The adapter is bound here and also assigned below, so initRecyclerListener runs with
        // both the adapter and the layout manager already in place.
        mAdapter?.bindToRecyclerView(mRecyclerView)

        mRecyclerView.layoutManager = getRecyclerViewLayoutManager()
        mRecyclerView.adapter = mAdapter
        initRecyclerListener()

        btnRight.visibility = View.GONE
    }


    override fun  getLayoutView(): View? {
        return null
    }

    open fun setTitle(title: String?) {
        tvTitle.text = title
    }

    /**
     * 刷新数据
     */
    open fun notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }
}
