/*
 * Web page screen: initView puts the title extra into the title view, and initViewData loads the
 * URL extra into a WebView with JavaScript enabled.
 */
package com.calvilix.manager.uis.activities.common

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.calvilix.manager.R
import com.solvotro.base.BaseActivity

/**
 * In-app web page opened by BaseActivity.gotoWebView: shows EXTRA_TITLE and loads EXTRA_URL.
 */
class SingleTBWebViewActivity: BaseActivity() {
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tb_web_view
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
    }

    override fun initViewData() {
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app, and a missing URL extra loads an empty string.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

}
