package com.le4.photovault.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the main pager's pages. The view comes from getContentViewId() and is handed to
 * initView; initData runs once, the first time the page is resumed (the pager resumes only the
 * current page), and again only if the view is recreated.
 */
abstract class AbstractLazyLoadFragment : Fragment() {

    private var isDataLoaded = false

    abstract fun getContentViewId(): Int

    /** 查找控件；子类覆盖时先调用 super */
    open fun initView(view: View?) {}

    /** 页面第一次可见时加载数据；子类覆盖时先调用 super */
    open fun initData() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getContentViewId(), container, false)
        initView(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) {
            isDataLoaded = true
            initData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDataLoaded = false
    }

    /** 返回 true 表示页面自己处理了返回键 */
    open fun onBackPressed(): Boolean = false
}
