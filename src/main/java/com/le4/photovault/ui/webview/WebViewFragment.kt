/*
 * Shows one web page inside a lazily loaded fragment. initView binds the WebView, and initData
 * then enables JavaScript, installs a client and loads a fixed page, so initView has to run before
 * initData touches the lateinit field. onBackPressed steps back through the WebView's history
 * before it hands control to the base class.
 */
package com.le4.photovault.ui.webview

import android.os.Build
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.le4.photovault.R
import com.le4.photovault.ui.main.AbstractLazyLoadFragment

class WebViewFragment : AbstractLazyLoadFragment() {

    lateinit var webView: WebView

    override fun getContentViewId(): Int {
        return R.layout.fragment_webview
    }

    companion object {
        @JvmStatic
        fun newInstance(sectionNumber: Int): WebViewFragment {
            return WebViewFragment()
        }
    }

    override fun initView(view: View?) {
        super.initView(view)
        // A null root view, or a layout without this id, throws here rather than leaving webView
        // unset.
        webView = view?.findViewById(R.id.webview_layout) ?: throw NullPointerException()
    }


    override fun initData() {
        super.initData()
        webView.settings.javaScriptEnabled = true // 允许 JavaScript 执行

        webView.webViewClient = object :WebViewClient(){
            // Below Android O the link is loaded into the same WebView and the method returns
            // true. From O on it returns false, so the WebView loads the link itself, and
            // navigation stays in-app either way.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view?.loadUrl(url)
                    return true
                }
                return false
            }
        }


        webView.loadUrl("http://search-host.example/api/index/search")
    }

    /**
     * Returns true when a history step was consumed, otherwise whatever the base fragment decides.
     */
    override fun onBackPressed(): Boolean {
        if (webView.canGoBack()) { // 判断页面是否可以回退
            webView.goBack() // 回退页面
            return true
        }
        return super.onBackPressed()
    }

}
