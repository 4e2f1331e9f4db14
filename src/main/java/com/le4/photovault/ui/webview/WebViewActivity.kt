/*
 * Simple in-app browser. The title and URL come from intent extras, a missing URL opens
 * about:blank, and the toolbar's up arrow closes the activity.
 */
package com.le4.photovault.ui.webview

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.le4.photovault.R

/**
 * Shows the page of the "webView_url" extra under a toolbar titled by the "title" extra.
 */
class WebViewActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        setSupportActionBar(findViewById<Toolbar>(R.id.webview_toolbar))
        supportActionBar?.title = intent.getStringExtra("title")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        webView = findViewById(R.id.webview_activity_web)
        // 链接在本页面内打开
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("webView_url") ?: "about:blank")
    }

    /**
     * The up arrow enabled in onCreate acts like back. The activity just finishes and returns true
     * so the event goes no further; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
